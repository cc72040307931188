/*
 * Builds a SwipeMenuListView in a Robolectric activity, swipes its second row left with synthetic
 * touch events to open a two-item menu, then taps where the rightmost item lies. The swipe and
 * click callbacks all append to one shared log, so a single assertion checks both their order and
 * their positions. The creator and listeners are set before the adapter, and the main looper is
 * idled so rows are laid out before getChildAt reads them.
 */
package com.ellatro.esign.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	/**
	 * Callback log in call order; JUnit makes a new test instance per test method, so it starts
	 * empty.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Test
	public void swipedRowShowsItsMenuAndATapReachesOnMenuItemClick() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Two items 100 wide make a menu 200 wide, which is the scroll the first assertion
				// expects.
				for (int i = 0; i < 2; i++) {
					SwipeMenuItem item = new SwipeMenuItem(activity);
					item.setBackground(new ColorDrawable(Color.RED));
					item.setWidth(100);
					item.setTitle("m" + i);
					item.setTitleSize(16);
					item.setTitleColor(Color.WHITE);
					menu.addMenuItem(item);
				}
			}
		});
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				calls.append("start").append(position).append(' ');
			}

			@Override
			public void onSwipeEnd(int position) {
				calls.append("end").append(position).append(' ');
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				calls.append("click").append(position).append('/').append(index);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getChildAt(1);
		// 20 px in from the right edge, so once the row has scrolled 200 the same x falls inside
		// the rightmost menu item, index 1.
		int x = list.getWidth() - 20;
		int y = (row.getTop() + row.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 180, y, 0));
		// The release comes after only 180 px of travel, yet the expected scroll is 200, so the
		// row settles on the full menu width.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 180, y, 0));
		assertEquals(200, row.getScrollX());

		// the second menu item now sits at the right end of the row
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("start1 end1 click1/1", calls.toString());
		// The tap also closes the menu, returning the row to scroll 0.
		assertEquals(0, row.getScrollX());
	}
}
