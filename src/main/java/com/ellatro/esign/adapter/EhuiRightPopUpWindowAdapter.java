/*
 * Feeds the popup's ListView with one inflated row per ItemClass. Rows are reused through a view
 * holder kept in each row's tag. The list is held by reference and not copied, so a caller that
 * changes it must call notifyDataSetChanged for the popup to follow.
 */
package com.ellatro.esign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.ItemClass;

import java.util.List;

/**
 * Rows of the top-right popup menu: one row per ItemClass, its icon (none while 0) and its title.
 * Row positions follow the list, which the callers' click handlers rely on.
 */
public class EhuiRightPopUpWindowAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemClass> mTitles;

	public EhuiRightPopUpWindowAdapter(Context context, List<ItemClass> titles) {
		mContext = context;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		MyHolder myHolder;
		// A row is inflated only when no recycled view is passed. Inflating with a null parent
		// drops the root layout params of the row layout.
		if (null == contentView) {
			myHolder = new MyHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.tap_ehui_popupwindow_item_layout, null);
			myHolder.icon = (ImageView) contentView
					.findViewById(R.id.pop_icon_ImageView);
			myHolder.name = (TextView) contentView
					.findViewById(R.id.pop_name_TextView);
			contentView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) contentView.getTag();
		}
		ItemClass item = mTitles.get(position);
		// setImageResource is called even for 0. That clears the icon of a recycled row instead of
		// leaving the previous row's image.
		myHolder.icon.setImageResource(item.icon);
		myHolder.name.setText(item.title);
		return contentView;
	}

	/**
	 * Keeps the row's views so getView skips findViewById on recycled rows.
	 */
	class MyHolder {
		ImageView icon;
		TextView name;
	}

}
