/*
 * Grows to show every row. The height spec passed to ListView is replaced by AT_MOST of
 * Integer.MAX_VALUE >> 2, the biggest size that fits beside the two mode bits of a MeasureSpec.
 * The list then measures all children and never needs its own scrolling.
 */
package com.ellatro.esign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that is as tall as all its rows, for use inside a ScrollView. */
public class RegListView extends ListView {

	public RegListView(Context context) {
		super(context);
	}

	public RegListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
