package com.ellatro.esign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;

import java.util.List;
import java.util.Map;

/**
 * Each map supplies the device name under "devices" and the time under "time". A missing key
 * yields null text.
 */
public class DevicesAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDevicesData;
	private LayoutInflater mInflater;

	public DevicesAdapter(Context context, List<Map<String, String>> appData) {
		mContext = context;
		mDevicesData = appData;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDevicesData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDevicesData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int positon, View conventview, ViewGroup arg2) {

		// A new row is inflated on each call, and convertView is not reused.
		View mConventview = mInflater.inflate(R.layout.devices_item, null);

		TextView textDevice = (TextView) mConventview.findViewById(R.id.text_device_name);
		TextView textTime = (TextView) mConventview.findViewById(R.id.text_device_time);
		textDevice.setText(mDevicesData.get(positon).get("devices"));
		textTime.setText(mDevicesData.get(positon).get("time"));
		return mConventview;

	}

}
