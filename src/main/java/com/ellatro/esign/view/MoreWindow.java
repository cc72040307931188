/*
 * A full-width popup pinned to the bottom of the screen that lists event types. init() must run
 * once before showMoreWindow, because it inflates the layout, sizes the window and wires every
 * entry and the close button to onClick. onClick finds the tapped view's position in ITEM_IDS and
 * starts ReleaseActivity with the code at the same position in EVENT_TYPES. Every click then
 * dismisses the popup.
 */
package com.ellatro.esign.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ellatro.esign.R;
import com.ellatro.esign.ReleaseActivity;

/**
 * The popup behind MainActivity's "+": one entry per event type. A tap opens ReleaseActivity with
 * the type's code in the "event_type" extra; "11" (other) lets ReleaseActivity offer its type
 * list. The close button dismisses the popup.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

	/** The entries in layout order and the event type code each one releases. */
	private static final int[] ITEM_IDS = { R.id.more_window_local, R.id.more_window_online,
			R.id.more_window_delete, R.id.more_window_collect, R.id.more_window_auto,
			R.id.more_window_external, R.id.more_window_custom, R.id.more_window_7,
			R.id.more_window_8 };
	/**
	 * Parallel to ITEM_IDS: position i of one goes with position i of the other, so both arrays
	 * must keep the same length and order. For example, more_window_7 sits at index 7 and releases
	 * "8".
	 */
	private static final String[] EVENT_TYPES = { "1", "2", "3", "4", "5", "6", "7", "8", "11" };

	private Activity mActivity;

	public MoreWindow(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Until this runs, the popup has no content view and its clicks are not wired. A second call
	 * inflates a fresh layout.
	 */
	public void init() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.center_music_more_window, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Focusable and outside-touchable with a background set, so a tap outside the popup or the
		// back key dismisses it. The colour is white at alpha 0xF2.
		setBackgroundDrawable(new ColorDrawable(0xF2FFFFFF));
		for (int id : ITEM_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.center_music_window_close).setOnClickListener(this);
	}

	/** Shows the popup along the bottom of the screen, bottomMargin pixels above its edge. */
	public void showMoreWindow(View anchor, int bottomMargin) {
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMargin);
	}

	@Override
	public void onClick(View v) {
		// A linear search for the tapped id. The close button matches no entry, so it falls
		// straight through to dismiss.
		for (int i = 0; i < ITEM_IDS.length; i++) {
			if (v.getId() == ITEM_IDS[i]) {
				Intent intent = new Intent(mActivity, ReleaseActivity.class);
				intent.putExtra("event_type", EVENT_TYPES[i]);
				mActivity.startActivity(intent);
				break;
			}
		}
		dismiss();
	}
}
