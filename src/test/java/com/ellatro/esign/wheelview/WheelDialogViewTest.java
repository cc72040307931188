/*
 * Opens WheelDialogView and checks that its city and district wheels follow the province wheel.
 * After a drag changes the province, both lower wheels are refilled and reset to their first item.
 * The confirm button then hands the three selected names to the MyListener callback. The expected
 * names depend on the order of the dialog's own data.
 */
package com.ellatro.esign.wheelview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ellatro.esign.MyListener;
import com.ellatro.esign.R;

@RunWith(RobolectricTestRunner.class)
public class WheelDialogViewTest {

	/**
	 * Asks the adapter for a fresh item view, with no convertView or parent, and reads its label,
	 * so the item views must be TextViews.
	 */
	private static String itemText(WheelView wheel, int index) {
		return ((TextView) wheel.getViewAdapter().getItem(index, null, null)).getText().toString();
	}

	@Test
	public void lowerWheelsFollowTheProvinceAndConfirmHandsTheNamesOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = new String[3];
		new WheelDialogView(activity, new MyListener() {
			@Override
			public void refreshActivity(String province, String city, String district) {
				picked[0] = province;
				picked[1] = city;
				picked[2] = district;
			}
		}).show();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView province = (WheelView) dialog.findViewById(R.id.id_province);
		WheelView city = (WheelView) dialog.findViewById(R.id.id_city);
		WheelView district = (WheelView) dialog.findViewById(R.id.id_district);
		// Picking non-zero items first lets the later reset to 0 be seen.
		city.setCurrentItem(1);
		district.setCurrentItem(1);
		assertEquals("伍家岗区", itemText(district, 1));

		// drag the province wheel up by two rows, slowly enough not to fling
		int x = province.getWidth() / 2;
		int y = province.getHeight() / 2;
		// The wheel's height divided by five is taken as one row, which assumes five visible
		// items.
		int row = province.getHeight() / 5;
		long down = SystemClock.uptimeMillis();
		province.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of row/5 each, 100 ms apart. Because i*row is multiplied before the division,
		// move 10 lands exactly 2*row up: a row of 40 gives 8, 16 and so on up to 80.
		for (int i = 1; i <= 10; i++) {
			province.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100,
					MotionEvent.ACTION_MOVE, x, y - i * row / 5, 0));
		}
		province.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x,
				y - 2 * row, 0));
		// Advances the main looper by one second so the settling scroll and the change listeners
		// that refill the lower wheels can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("浙江省", itemText(province, province.getCurrentItem()));
		assertEquals(0, city.getCurrentItem());
		assertEquals(2, city.getViewAdapter().getItemsCount());
		assertEquals("杭州市", itemText(city, 0));
		assertEquals(0, district.getCurrentItem());
		assertEquals("上城区", itemText(district, 0));

		city.setCurrentItem(1);
		// performClick runs the handler at once, so picked is filled without idling the looper.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertArrayEquals(new String[] { "浙江省", "宁波市", "海曙区" }, picked);
	}
}
