/*
 * Lists registration fields by their "event_title" text and builds a new row on every call instead
 * of reusing convertView. The last row gets a plain background and a hidden image. This works only
 * because rows are never reused, so every other row keeps the layout's own defaults.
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

import java.util.List;
import java.util.Map;

/**
 * 会议报名展示adapter
 */
public class ShowRegAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mRegData;

	public ShowRegAdapter(Context context, List<Map<String, String>> regdata) {
		mContext = context;
		mRegData = regdata;
	}

	@Override
	public int getCount() {
		return mRegData.size();
	}

	@Override
	public Object getItem(int position) {
		return mRegData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.meet_reg_item, null);
		TextView textTeg = (TextView) view.findViewById(R.id.text_meet_reg_item);
		ImageView imgTeg = (ImageView) view.findViewById(R.id.img_reg_item);
		textTeg.setText(mRegData.get(position).get("event_title"));
		// With five entries, only position 4 equals size() - 1, so only that row gets this
		// styling.
		if (position == mRegData.size() - 1) {
			textTeg.setBackgroundResource(R.drawable.reg_meet_normal);
			imgTeg.setVisibility(View.GONE);
		}
		return view;
	}
}
