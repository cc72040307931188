/*
 * Binds MeetBean meetings to rows from R.layout.meeting_item. Each row shows a head image, title,
 * address, begin time, and a button labelled with the sign-up count. Rows are recycled: for a new
 * row, its views are found once and cached in a MyHolder stored as the row's tag, and a recycled
 * row gets its holder back from that tag.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.MeetBean;
import com.ellatro.esign.view.WebImageView;

import java.util.List;

public class MeetingListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MeetBean> mMeetData;
	private LayoutInflater inflater;
	/**
	 * Set on each getView call to the holder of the row being bound.
	 */
	private MyHolder myHolder;

	class MyHolder {
		WebImageView imgHeadImg;
		Button btnUserCount;
		TextView textTitle, textAddress, textBeginTime;
	}

	public MeetingListAdapter(Context context, List<MeetBean> meetData) {
		mContext = context;
		mMeetData = meetData;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return mMeetData.size();
	}

	@Override
	public Object getItem(int position) {
		return mMeetData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is null only when the list has no recycled row to offer. In that case the
		// row and its holder are built and tagged.
		if (convertView == null) {
			myHolder = new MyHolder();
			convertView = inflater.inflate(R.layout.meeting_item, null);
			myHolder.imgHeadImg = (WebImageView) convertView.findViewById(R.id.img_meeting_item_pic);// 会议图标
			myHolder.btnUserCount = (Button) convertView.findViewById(R.id.btn_meeting_item_usercount);// 会议报名人数
			myHolder.textTitle = (TextView) convertView.findViewById(R.id.text_meeting_item_title); // 会议标题
			myHolder.textAddress = (TextView) convertView.findViewById(R.id.text_meeting_item_address); // 会议地址
			myHolder.textBeginTime = (TextView) convertView.findViewById(R.id.text_meeting_item_time);// 会议开始时间
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}

		// A recycled row still shows the previous meeting, so every field is written on each call.
		// The text "null" is replaced by an empty address rather than skipped.
		if (!"null".equals(mMeetData.get(position).getAddress())) {
			myHolder.textAddress.setText(mMeetData.get(position).getAddress());// 会议地址
		} else {
			myHolder.textAddress.setText("");
		}
		myHolder.textTitle.setText(mMeetData.get(position).getTitle());// 会议标题
		myHolder.textBeginTime.setText(mMeetData.get(position).getBegintime());// 开始时间

		// 按钮人数
		if (!"null".equals(mMeetData.get(position).getUserCount())) {
			myHolder.btnUserCount.setText(mMeetData.get(position).getUserCount());
		} else {
			// A user count equal to the text "null" shows as "0". Writing the value explicitly
			// also overwrites the count left on a recycled button.
			myHolder.btnUserCount.setText("0");
		}
		// The image is set on every bind, with R.drawable.default_bg passed alongside the head
		// image URL.
		myHolder.imgHeadImg.setImageWithURL(mContext, mMeetData.get(position).getHeadimage(), R.drawable.default_bg);

		return convertView;
	}
}
