/*
 * Shows meeting roles, each with a title, a money value and a check mark that appears only on the
 * row whose position equals the selected index. Rows are reused through a holder kept in the
 * view's tag. Every bind sets the check mark's visibility one way or the other, so a recycled row
 * never keeps an old mark.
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
import com.ellatro.esign.bean.RoleBean;

import java.util.List;

/**
 * 会议身份适配器
 */
public class RoleAdapter extends BaseAdapter {
	private Context mContext;
	private List<RoleBean> mRoleData;
	/**
	 * Holder of the row being bound; each getView call replaces it.
	 */
	private MyHolder myHolder;
	/**
	 * Selected position. The start value of -1 matches no row, so no mark shows until
	 * setSelectIndex is called with a real position.
	 */
	private int mIndex = -1;

	public RoleAdapter(Context context, List<RoleBean> data) {
		mContext = context;
		mRoleData = data;
	}

	@Override
	public int getCount() {
		return mRoleData.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoleData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (null == contentView) {
			myHolder = new MyHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.role_item, null);
			myHolder.title = (TextView) contentView
					.findViewById(R.id.text_role_title);
			myHolder.money = (TextView) contentView
					.findViewById(R.id.text_role_money);
			myHolder.check = (ImageView) contentView
					.findViewById(R.id.img_role_check);
			contentView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) contentView.getTag();
		}
		if (mIndex == position) {
			myHolder.check.setVisibility(View.VISIBLE);
		} else {
			myHolder.check.setVisibility(View.GONE);
		}
		myHolder.title.setText(mRoleData.get(position).getTitle());
		// The money value is turned into text with String.valueOf before it is shown.
		myHolder.money.setText(String.valueOf(mRoleData.get(position)
				.getMoney()));
		return contentView;
	}

	class MyHolder {
		TextView title;
		ImageView check;
		TextView money;
	}

	/**
	 * Only stores the index. Rows change when the list next calls getView, so a selection at index
	 * 2 shows its mark on row 2 only after a redraw.
	 */
	public void setSelectIndex(int index) {
		this.mIndex = index;
	}

}
