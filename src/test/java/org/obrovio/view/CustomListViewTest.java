/*
 * Exercises the pull-to-refresh and load-more footer of CustomListView on a three-item list laid
 * out by hand at 320x800, counting listener calls in fields. setUp builds a fresh list for each
 * test, so the counts start at zero.
 */
package org.obrovio.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ellatro.esign.R;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {

	private CustomListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new CustomListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		layout();
	}

	/**
	 * Measures and lays out directly, without attaching the list to the activity, so sizes are
	 * exact and can be read again after the footer changes.
	 */
	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 800);
	}

	/**
	 * One down, one move, and one up at the move's end, so only the distance from fromY to toY
	 * decides the outcome.
	 */
	private void drag(int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void releasingAPullPastTheHeaderRefreshesAndAShortPullDoesNot() {
		// A 30 px pull stays short of the header; the 450 px pull below passes it and refreshes
		// once.
		drag(50, 80);
		assertEquals(0, refreshes);
		drag(50, 500);
		assertEquals(1, refreshes);
	}

	@Test
	public void footerTapLoadsMoreOnlyWhenLoadMoreIsAllowed() {
		// Taps go to the parent of the load_more view, which is treated as the footer.
		View footer = (View) list.findViewById(R.id.load_more).getParent();
		footer.performClick();
		assertEquals(0, loads);
		list.setCanLoadMore(true);
		list.showLoadMoreView();
		footer.performClick();
		assertEquals(1, loads);
	}

	@Test
	public void hiddenLoadMoreTakesNoRoom() {
		list.showLoadMoreView();
		layout();
		View footer = (View) list.findViewById(R.id.load_more).getParent();
		assertEquals(true, footer.getHeight() > 0);
		// hidenLoadMoreView, named as declared, must collapse the footer to height 0, not just
		// hide it.
		list.hidenLoadMoreView();
		layout();
		assertEquals(0, footer.getHeight());
	}
}
