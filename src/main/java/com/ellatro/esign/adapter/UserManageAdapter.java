/*
 * Shows meeting participants, each with a round head image, name, phone number, job title and
 * signed mark. Rows are recycled through a holder kept in the view's tag. Every bind rewrites all
 * fields, so a reused row shows only the new person. The head image URL is the bean's value with a
 * fixed suffix added, passed to the loader together with a default drawable.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.UserManage;
import com.ellatro.esign.view.WebImageView;

import java.util.List;

/**
 * 参会人员adapter
 */
public class UserManageAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserManage> mUserData;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; each getView call replaces it.
	 */
	private MyHolder myHolder;

	public UserManageAdapter(Context context, List<UserManage> userData) {
		mContext = context;
		mUserData = userData;
		// Inflater created once and reused for every row.
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mUserData.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A null contentView means no row is free for reuse, so the layout is inflated and its
		// five views are found once.
		if (null == contentView) {
			myHolder = new MyHolder();
			contentView = inflater
					.inflate(R.layout.user_participant_item, null);
			myHolder.imgHeadImg = (WebImageView) contentView
					.findViewById(R.id.img_user_manage_head);
			myHolder.textName = (TextView) contentView
					.findViewById(R.id.text_user_manage_name);
			myHolder.textPhoneNum = (TextView) contentView
					.findViewById(R.id.text_user_manage_phone);
			myHolder.textPosition = (TextView) contentView
					.findViewById(R.id.text_user_manage_position);
			myHolder.imgSigned = (ImageView) contentView
					.findViewById(R.id.img_signed);
			contentView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) contentView.getTag();
		}
		// Logs the raw head image value under the tag "data" on every bind, so a fast scroll
		// writes one log line per row shown.
		Log.i("data", "头像" + mUserData.get(position).getHeadimage());
		String imgURL = mUserData.get(position).getHeadimage()
				+ "@1e_80w_80h_1c_0i_1o_99Q_1x.jpg";
		myHolder.imgHeadImg.setRoundImageWithURL(mContext, imgURL,
				R.drawable.toolbox_username, 20, true);
		// The literal string "null" marks a missing field. Such fields show empty, so a recycled
		// row keeps no text of the person it showed before.
		if (!"null".equals(mUserData.get(position).getName())) {
			myHolder.textName.setText(mUserData.get(position).getName());
		} else {
			myHolder.textName.setText("");
		}
		if (!"null".equals(mUserData.get(position).getPhonenum())) {
			myHolder.textPhoneNum.setText(mUserData.get(position).getPhonenum());
		} else {
			myHolder.textPhoneNum.setText("");
		}
		if (!"null".equals(mUserData.get(position).getPosition())) {
			myHolder.textPosition.setText(mUserData.get(position).getPosition());
		} else {
			myHolder.textPosition.setText("");
		}
		try {
			// A status of 1 shows the signed mark; 0 or any other number hides it. A recycled row
			// therefore drops a mark left from the person it showed before.
			int checkstatus = mUserData.get(position).getCheckstatu();
			if (1 == checkstatus) {
				myHolder.imgSigned.setVisibility(View.VISIBLE);
			} else {
				myHolder.imgSigned.setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}
		return contentView;
	}

	class MyHolder {
		WebImageView imgHeadImg;
		TextView textName;
		TextView textPhoneNum;
		TextView textPosition;
		ImageView imgSigned;
	}
}
