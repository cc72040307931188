/*
 * Feeds a list view with registration field rows, one per map in the list, each showing the map's
 * "event_title" text beside an icon and a check box. getView builds a fresh row, stores its title
 * view in the shared holder field, and then calls setIcon with the same position. setIcon reads
 * that field, so it must run after the holder is filled. Called from anywhere but getView, it
 * would act on whichever row was built last.
 */
package com.ellatro.esign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellatro.esign.R;

import java.util.List;
import java.util.Map;

/**
 * 自定义注册界面adapter
 */
public class RegAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mRegData;
	/**
	 * Holder of the row currently being built. Each getView call replaces it, and setIcon reads
	 * it.
	 */
	private Myholder myholder;

	public RegAdapter(Context context, List<Map<String, String>> regdata) {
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
		// The id is just the position, so ids follow list order rather than the data in each map.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused. The holder field
		// always points at the row being built, and setIcon depends on that.
		myholder = new Myholder();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.event_reg_item, null);
		myholder.costomTitle = (TextView) view
				.findViewById(R.id.text_reg_item_name);
		CheckBox costomImg = (CheckBox) view
				.findViewById(R.id.img_event_required);
		// The box is for display only: every row shows it checked, and tapping it does not toggle
		// it.
		costomImg.setClickable(false);
		costomImg.setChecked(true);
		setIcon(position);
		// The title text comes from the "event_title" key. A map without that key gives null,
		// which the text view shows as empty.
		myholder.costomTitle.setText(mRegData.get(position).get("event_title"));
		return view;
	}

	class Myholder {
		TextView costomTitle;
	}

	/*
	 * 设置图标
	 */
	public void setIcon(int position) {
		Drawable img_on;
		Resources res = mContext.getResources();
		switch (position) { // 根据位置得到图标
		case 0:
			img_on = res.getDrawable(R.drawable.event_reg_name);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first. A drawable with empty bounds would not appear.
			img_on.setBounds(0, 0, img_on.getMinimumWidth(),
					img_on.getMinimumHeight());
			myholder.costomTitle.setCompoundDrawables(img_on, null, null, null);
			break;
		case 1:
			img_on = res.getDrawable(R.drawable.event_reg_phone);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(),
					img_on.getMinimumHeight());
			myholder.costomTitle.setCompoundDrawables(img_on, null, null, null);
			break;
		case 2:
			img_on = res.getDrawable(R.drawable.event_reg_email);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(),
					img_on.getMinimumHeight());
			myholder.costomTitle.setCompoundDrawables(img_on, null, null, null);
			break;
		case 3:
			img_on = res.getDrawable(R.drawable.event_reg_company);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(),
					img_on.getMinimumHeight());
			myholder.costomTitle.setCompoundDrawables(img_on, null, null, null);
			break;
		case 4:
			img_on = res.getDrawable(R.drawable.event_reg_position);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(),
					img_on.getMinimumHeight());
			myholder.costomTitle.setCompoundDrawables(img_on, null, null, null);
			break;
		default:
			break;
		}
	}

}
