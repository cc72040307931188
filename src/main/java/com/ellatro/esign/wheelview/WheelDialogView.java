/*
 * Parses the region tree from a JSON asset into three parallel arrays indexed by province, city
 * and district, then shows a bottom dialog with three WheelViews. Changing the province rebuilds
 * the city wheel and resets it to index 0, which in turn rebuilds the district wheel. Changing the
 * city rebuilds only the districts. Tapping an item selects it. Confirm turns the three current
 * indexes into names for MyListener.refreshActivity, and cancel only dismisses.
 */
package com.ellatro.esign.wheelview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ellatro.esign.MyListener;
import com.ellatro.esign.R;
import com.ellatro.esign.wheelview.adapter.ArrayWheelAdapter;

/**
 * Province, city and district picker. The city wheel shows the cities of the chosen province and
 * the district wheel the districts of the chosen city; confirm hands the three names to the
 * listener.
 */
public class WheelDialogView implements OnWheelChangedListener, OnWheelClickedListener,
		View.OnClickListener {

	/**
	 * Asset path. The file must be a JSON array of objects, each with a "name" and a "city" array.
	 * Each city holds a "name" and a "district" array of strings.
	 */
	private static final String REGION_FILE = "province_data.json";

	private Context mContext;
	private MyListener mListener;
	private Dialog mDialog;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	private String[] mProvinceDatas;
	// Cities per province and districts per province and city, in the order of the data file
	private String[][] mCityDatas;
	private String[][][] mDistrictDatas;

	public WheelDialogView(Context context, MyListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	/**
	 * Re-reads the asset and builds a new Dialog on every call. The province adapter must be set
	 * before updateCities, which indexes mCityDatas by the province wheel's current item.
	 */
	public void show() {
		initProvinceDatas();
		mDialog = new Dialog(mContext, R.style.DialogStyle);
		mDialog.setContentView(R.layout.view_wheel);
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mViewProvince = (WheelView) mDialog.findViewById(R.id.id_province);
		mViewCity = (WheelView) mDialog.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) mDialog.findViewById(R.id.id_district);
		for (WheelView wheel : new WheelView[] { mViewProvince, mViewCity, mViewDistrict }) {
			wheel.setVisibleItems(5);
			wheel.addChangingListener(this);
			wheel.addClickingListener(this);
		}
		mDialog.findViewById(R.id.btn_confirm).setOnClickListener(this);
		mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);

		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
		updateCities();
		mDialog.show();
	}

	/**
	 * Reads the region file shipped in the assets.
	 */
	private void initProvinceDatas() {
		try {
			InputStream in = mContext.getAssets().open(REGION_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole file is buffered before decoding as UTF-8 in one step, so a multi-byte
			// character split across two 4096-byte reads stays intact.
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			mProvinceDatas = new String[provinces.length()];
			mCityDatas = new String[provinces.length()][];
			mDistrictDatas = new String[provinces.length()][][];
			// Index i means the same province in all three arrays, and j within it the same city.
			// The wheels' current items are used directly as these indexes.
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("city");
				mCityDatas[i] = new String[cities.length()];
				mDistrictDatas[i] = new String[cities.length()][];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					mCityDatas[i][j] = city.getString("name");
					JSONArray districts = city.getJSONArray("district");
					mDistrictDatas[i][j] = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						mDistrictDatas[i][j][k] = districts.getString(k);
					}
				}
			}
		} catch (IOException e) {
			// A missing or malformed file is rethrown unchecked, so show() fails before any dialog
			// is created.
			throw new IllegalStateException("region data " + REGION_FILE, e);
		} catch (JSONException e) {
			throw new IllegalStateException("region data " + REGION_FILE, e);
		}
	}

	private void updateCities() {
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				mCityDatas[mViewProvince.getCurrentItem()]));
		// setCurrentItem notifies onChanged, and so calls updateDistricts, only when the city
		// index was not already 0. The explicit call below covers the case where it stays 0, so
		// the districts are always rebuilt, sometimes twice.
		mViewCity.setCurrentItem(0);
		updateDistricts();
	}

	private void updateDistricts() {
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				mDistrictDatas[mViewProvince.getCurrentItem()][mViewCity.getCurrentItem()]));
		// The district wheel's change notification reaches onChanged but triggers nothing there.
		mViewDistrict.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only province and city changes cascade. A district change needs no follow-up.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateDistricts();
		}
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		// A tap jumps straight to the item without animation. For the province or city wheel this
		// fires onChanged and cascades to the lower wheels.
		wheel.setCurrentItem(itemIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			int province = mViewProvince.getCurrentItem();
			int city = mViewCity.getCurrentItem();
			// For example, province 2, city 0 and district 3 pass mProvinceDatas[2],
			// mCityDatas[2][0] and mDistrictDatas[2][0][3]. The wheels keep their indexes after
			// dismiss.
			mDialog.dismiss();
			mListener.refreshActivity(mProvinceDatas[province], mCityDatas[province][city],
					mDistrictDatas[province][city][mViewDistrict.getCurrentItem()]);
			break;
		case R.id.btn_cancel:
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
