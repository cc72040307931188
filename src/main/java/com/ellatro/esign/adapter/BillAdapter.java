/*
 * Binds a list of BillBean bills to ListView rows built from R.layout.bill_item. Each getView call
 * inflates a new row, collects its six TextViews in a Myholder, and then fills them in order:
 * weekday and relative time from the creation time, a pay-type label and background, a paid or
 * unpaid label, the price with a unit suffix, and the title. The adapter keeps the caller's list
 * itself rather than a copy, so changes to that list appear in the rows.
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
import com.ellatro.esign.bean.BillBean;
import com.ellatro.esign.util.Utils;

import java.util.List;

public class BillAdapter extends BaseAdapter {
	private Context mContext;
	private List<BillBean> mBillData;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row built most recently, because getView replaces it on every
	 * call.
	 */
	private Myholder myholder;

	public BillAdapter(Context context, List<BillBean> data) {
		mContext = context;
		mBillData = data;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mBillData.size();
	}

	@Override
	public Object getItem(int position) {
		return mBillData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so no value from
		// an earlier row can carry over.
		View view = inflater.inflate(R.layout.bill_item, null);
		myholder=new Myholder();
		myholder.time_tv=(TextView) view.findViewById(R.id.time_tv);
		myholder.date_tv=(TextView) view.findViewById(R.id.date_tv);
		myholder.text_order_title=(TextView) view.findViewById(R.id.text_order_title);
		myholder.text_order_price=(TextView) view.findViewById(R.id.text_order_price);
		myholder.text_order_type=(TextView) view.findViewById(R.id.text_order_type);
		myholder.text_isPay=(TextView) view.findViewById(R.id.text_isPay);
		String payType = mBillData.get(position).getPayType();//支付类型
		String isPay = mBillData.get(position).getIsPay();
		// Any exception in this block, such as a null creation time or pay type, skips its
		// remaining steps and is swallowed. The price and title below are still set.
		try {
			String date = mBillData.get(position).getCreateTime();
			myholder.date_tv.setText(Utils.getWeek(date,mContext));
			// The same creation time feeds both labels, but only the relative-time call gets it
			// trimmed.
			String time = mBillData.get(position).getCreateTime().trim();
			myholder.time_tv.setText(Utils.getTimeAgo(mContext, time));
			// A null payType throws here and falls into the catch, which leaves the type and paid
			// labels at the layout's defaults. Codes other than "1", "2" and "3" keep the default
			// text and background.
			switch (payType) {
			case "1":
				myholder.text_order_type.setText(mContext.getString(R.string.share_alipay));
				myholder.text_order_type.setBackgroundResource(R.drawable.bill_item_alipay);
				break;
			case "2":
				myholder.text_order_type.setText(mContext.getString(R.string.share_weixin));
				myholder.text_order_type.setBackgroundResource(R.drawable.bill_item_weichat);
				break;
			case "3":
				myholder.text_order_type.setText(mContext.getString(R.string.text_package_buy));
				myholder.text_order_type.setBackgroundResource(R.drawable.bill_item_pay);
				break;

			default:
				break;
			}
			
			// Only the exact text "0" means unpaid. "1", any other value, or null shows the paid
			// label.
			if ("0".equals(isPay)) {
				myholder.text_isPay.setText(mContext.getString(R.string.text_no_pay));
			}else {
				myholder.text_isPay.setText(mContext.getString(R.string.text_pay));
			}
		} catch (Exception e) {
		}
		myholder.text_order_price.setText(mBillData.get(position).getTotalPrice()
				+ mContext.getString(R.string.text_setting_rms));

		// A title equal to the text "null" is replaced by the recharge label. Any other title is
		// shown as it is.
		if (!"null".equals(mBillData.get(position).getTitle())) {
			myholder.text_order_title.setText(mBillData.get(position).getTitle());
		} else {
			myholder.text_order_title.setText(mContext.getString(R.string.text_setting_recharge));// 充值
		}
		return view;
	}

	/**
	 * A plain bundle of the six row views, so that getView can fill them by name.
	 */
	class Myholder {
		TextView time_tv;
		TextView date_tv;
		TextView text_order_title;
		TextView text_order_price;
		TextView text_order_type;
		TextView text_isPay;

	}

}
