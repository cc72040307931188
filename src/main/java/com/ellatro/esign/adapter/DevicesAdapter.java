/*
 * Shows a list of devices. Each row is a map whose "devices" value is the device name and whose
 * "time" value is its time text, displayed in a row inflated from R.layout.devices_item.
 */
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

public class DevicesAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDevicesData;
	private LayoutInflater mInflater;

	public DevicesAdapter(Context context, List<Map<String, String>> devicesData) {
		mContext = context;
		mDevicesData = devicesData;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDevicesData.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevicesData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call rather than reusing convertView, so each row is
		// built from scratch.
		View row = mInflater.inflate(R.layout.devices_item, null);

		TextView textDevice = (TextView) row.findViewById(R.id.text_device_name);
		TextView textTime = (TextView) row.findViewById(R.id.text_device_time);
		// Each map is expected to hold both keys; a missing key passes null to setText.
		textDevice.setText(mDevicesData.get(position).get("devices"));
		textTime.setText(mDevicesData.get(position).get("time"));
		return row;

	}

}
