/*
 * Lists sign-in points, one line of text per bean, taken from getSignpoint. The inflater is
 * created once in the constructor. getView inflates only when no recycled row is given, keeps the
 * title view in the row's tag, and on reuse reads it back and only resets the text.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.SignPointBean;

import java.util.List;

/**
 * 签到点图层适配器
 */

public class SignPointAdapter extends BaseAdapter {

	private Context mContext;
	private List<SignPointBean> mSignPointData;
	/**
	 * Holder of the row being bound; each getView call replaces it.
	 */
	private MyHolder myHolder;
	private LayoutInflater inflater;

	public SignPointAdapter(Context context, List<SignPointBean> signData) {
		mContext = context;
		mSignPointData = signData;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mSignPointData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSignPointData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			myHolder = new MyHolder();
			// The row is inflated without a parent; the list attaches it after getView returns.
			convertView = inflater.inflate(R.layout.meet_details_item, null);
			myHolder.textTitle = (TextView) convertView
					.findViewById(R.id.text_sign_point);

			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		myHolder.textTitle.setText(mSignPointData.get(position).getSignpoint());
		return convertView;
	}

	class MyHolder {
		TextView textTitle;
	}

}
