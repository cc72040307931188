/*
 * Shows sign-in accounts, each row holding one bean's point, account and password strings
 * unchanged. The first getView for a row inflates the layout, finds the three text views and tags
 * the row with the holder. Later calls on a recycled row read the holder back from the tag and
 * overwrite all three texts, so no earlier value stays.
 */
package com.ellatro.esign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.SignAccountBean;

import java.util.List;

public class SignAccountAdapter extends BaseAdapter{
	private LayoutInflater inflater;

	private Context mContext;
	private List<SignAccountBean> mAccountData;

	/**
	 * Holder of the row being bound. Each getView call replaces it, so it is valid only during
	 * that call.
	 */
	private Myholder myholder;


	public SignAccountAdapter(Context context, List<SignAccountBean> data) {
		mContext = context;
		mAccountData = data;
	}

	@Override
	public int getCount() {
		return mAccountData.size();
	}

	@Override
	public Object getItem(int position) {

		return mAccountData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// A null contentView means no row is free for reuse, so one is inflated and its views are
		// found once.
		if (null == contentView) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.sign_account_item, null);
			myholder = new Myholder();
			myholder.account = (TextView) contentView
					.findViewById(R.id.text_sign_account);
			myholder.password = (TextView) contentView
					.findViewById(R.id.text_sign_password);
			myholder.signpoint = (TextView) contentView
					.findViewById(R.id.text_sign_point);
			contentView.setTag(myholder);
		} else {
			myholder = (Myholder) contentView.getTag();
		}
		// The three values go straight to setText. A null value shows as an empty field.
		String point = mAccountData.get(position).getPoint();
		String account = mAccountData.get(position).getAccount();
		String password = mAccountData.get(position).getPassword();
		myholder.signpoint.setText(point);
		myholder.account.setText(account);
		myholder.password.setText(password);
		return contentView;
	}

	class Myholder {
		TextView account;
		TextView password;
		TextView signpoint;
	}

}
