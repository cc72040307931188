/*
 * Shows per-room statistics: room name, address, and a sign count followed by a fixed string
 * resource. Each getView inflates a fresh row and ignores the recycled view passed in.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.StatBean;

import java.util.List;

/**
 * 统计adapter
 */
public class StatByAdapter extends BaseAdapter {
	private Context mContext;
	private List<StatBean> mStatData;
	private LayoutInflater mInflater;

	public StatByAdapter(Context context, List<StatBean> statData) {
		mContext = context;
		mStatData = statData;
		// Inflater built once from the context and used by every getView call.
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mStatData.size();
	}

	@Override
	public Object getItem(int position) {
		return mStatData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.stat_by_item, null);
		TextView textTitle = (TextView) view.findViewById(R.id.stat_by_title);
		TextView textContent = (TextView) view
				.findViewById(R.id.stat_by_content);
		TextView textCount = (TextView) view.findViewById(R.id.stat_by_count);
		// Room name and address are shown as given, with no check for the "null" marker.
		textTitle.setText(mStatData.get(position).getRoomName());
		textContent.setText(mStatData.get(position).getAddress());
		// A count of "12" shows as "12" followed by the resource text. The literal "null" shows as
		// "0" followed by the same text.
		if (!"null".equals(mStatData.get(position).getSignCount())) {
			textCount.setText(mStatData.get(position).getSignCount()
					+ mContext.getString(R.string.text_noamal_sign_meet2));
		} else {
			textCount.setText("0"
					+ mContext.getString(R.string.text_noamal_sign_meet2));
		}
		return view;

	}
}
