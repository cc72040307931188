/*
 * Backs a list of one user's repeated sign-in records. The name is taken once from the
 * constructor, and each row's time is taken from its UserBean.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.UserBean;

import java.util.List;

/**
 * There is one row per record, and every row shows the same username given to the constructor.
 * Only the sign time from getOther1 differs per row.
 */
public class MultipleSignRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserBean> mRegData;
	private String username;

	public MultipleSignRecordAdapter(Context c, List<UserBean> appData,String username) {
		mContext = c;
		mRegData = appData;
		this.username=username;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not used.
		View row=LayoutInflater.from(mContext).inflate(R.layout.sign_record_item, null);
		TextView textName=(TextView) row.findViewById(R.id.text_name);
		TextView textSignTime=(TextView) row.findViewById(R.id.text_meet_reg_item);
		textName.setText(username);
		// The text "null" becomes an empty time. Any other value, including an empty string, is
		// shown as it is.
		if (!"null".equals(mRegData.get(position).getOther1())) {
			textSignTime.setText(mRegData.get(position).getOther1());
		} else {
			textSignTime.setText("");
		}
		
		return row;
	}

}
