/*
 * Turns each array element into a centred, single-line TextView for a wheel. Empty slots get the
 * same styling with no text. A view handed back for reuse is kept when it is already a TextView.
 * Labels come from String.valueOf, so a null element shows as "null".
 */
package com.ellatro.esign.wheelview.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each element of an array as one line of text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_SIZE = 18;
	private static final int PADDING_DP = 10;

	private Context context;
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = newTextView(cachedView);
		// There is no bounds check: index must lie in 0..getItemsCount()-1 or the array access
		// throws.
		view.setText(String.valueOf(items[index]));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = newTextView(cachedView);
		view.setText("");
		return view;
	}

	private TextView newTextView(View cachedView) {
		// A reused TextView keeps the styling it got when it was first built here. Any other kind
		// of cached view is ignored and a new one is made.
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView view = new TextView(context);
		// Converts dp to pixels and truncates. On a density-2.0 screen 10 dp gives 20 px above and
		// below; at 1.5 it gives 15 px.
		int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TEXT_SIZE);
		view.setSingleLine(true);
		view.setTextColor(0xff333333);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
