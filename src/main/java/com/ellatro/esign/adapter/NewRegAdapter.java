/*
 * Lists registration fields by title, one row per map. Each map's "event_title" value goes into a
 * row inflated fresh from R.layout.event_reg_item on every call.
 */
package com.ellatro.esign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellatro.esign.R;

import java.util.List;
import java.util.Map;

public class NewRegAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mRegData;

	public NewRegAdapter(Context c, List<Map<String, String>> appData) {
		mContext = c;
		mRegData = appData;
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.event_reg_item, null);
		TextView costomTitle = (TextView) view.findViewById(R.id.text_reg_item_name);
		// The CheckBox is looked up but left as the layout defines it. The OtherRegAdapter rows,
		// by contrast, turn off its focusability.
		CheckBox select = (CheckBox) view.findViewById(R.id.img_event_required);
		// A map without "event_title" passes null as the title.
		costomTitle.setText(mRegData.get(position).get("event_title"));
		return view;
	}
}
