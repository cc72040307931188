/*
 * Lists message packages and lets the user buy one. Each row shows the name, price, email count
 * and SMS count, and its buy label gets a packageListener bound to that row's position. A tap
 * opens a confirm dialog, and confirming posts a request carrying the user id, package id and the
 * adapter's order number. When the request finishes, the progress indicator is dismissed, a
 * package-update broadcast is sent, and the server's message text is shown as a toast.
 */
package com.ellatro.esign.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.PackageBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageAdapter extends BaseAdapter {

	private Context mContext;
	private List<PackageBean> mPackageData;
	private LayoutInflater mInflater;
	/**
	 * Holds only the listener of the row built most recently. Each row's buy label keeps its own
	 * instance through setOnClickListener.
	 */
	private packageListener listener;
	/**
	 * Built once when the adapter is created from "PE", the user id and the clock in milliseconds;
	 * for example, user 42 gives "PE42" followed by that reading. Every purchase made through this
	 * adapter instance sends the same value.
	 */
	private String orderNumber="PE"+GlobalVariable.euserid+System.currentTimeMillis();
	public PackageAdapter(Context context, List<PackageBean> mPackageData) {
		mContext = context;
		this.mPackageData=mPackageData;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mPackageData.size();
	}

	@Override
	public Object getItem(int position) {
		return mPackageData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row and listener are made on every call, so each listener's position always
		// matches the row it was created for.
		View view = mInflater.inflate(R.layout.package_item, null);
		listener = new packageListener(position);
		TextView textName = (TextView) view.findViewById(R.id.text_package_name);
		TextView textEmail = (TextView) view.findViewById(R.id.text_email_count);
		TextView textSms = (TextView) view.findViewById(R.id.text_sms_count);
		TextView textMoney = (TextView) view.findViewById(R.id.text_sms_money);
		TextView textBuy = (TextView) view.findViewById(R.id.text_package_buy);
		textBuy.setOnClickListener(listener);
		textName.setBackgroundColor(Color.parseColor("#40C3F9"));
		textName.setText(mPackageData.get(position).getContent());
		// The price sits between a fixed prefix and the currency-unit string.
		textMoney.setText("\u00a5\uff1a"+mPackageData.get(position).getPrice()+mContext.getString(R.string.text_setting_rms));
		textEmail.setText(mContext.getString(R.string.text_package_email_count)+mPackageData.get(position).getEmailnum()+mContext.getString(R.string.text_package_sms_count1));
		textSms.setText(mContext.getString(R.string.text_package_sms_count)+mPackageData.get(position).getSmsnum()+mContext.getString(R.string.text_package_sms_count1));
		
		return view;

	}


	private class packageListener implements View.OnClickListener{

		/**
		 * The row index captured at bind time. It is used on click to read the package from
		 * mPackageData.
		 */
		private int mPosition;
		
		public packageListener(int position) {
			mPosition=position;
		}
				@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_package_buy:
				// Any exception while opening the dialog, such as an index no longer in the list,
				// is swallowed, and the tap then does nothing.
				try {
					buyPackageDialog(mPackageData.get(mPosition).getId(),mPosition);
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	/**
	 * 提示购买套餐
	 */
	public void buyPackageDialog(final String id,final int index) {
		// The dialog message joins a tips string with the content of the package at index.
		AlertDialog.Builder buyDialog = new AlertDialog.Builder(mContext, R.style.DialogStyle).setTitle(mContext.getString(R.string.text_package_buy_tips)).setMessage(mContext.getString(R.string.text_package_buy_tips1)+mPackageData.get(index).getContent());
		buyDialog.setPositiveButton(mContext.getString(R.string.btn_self_sign_sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The package id is read again from the list at index when confirm is tapped; the
				// id parameter is not used.
				buyPackage(mPackageData.get(index).getId());
			}

		});
		buyDialog.setNegativeButton(mContext.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			// Cancel does nothing beyond the dialog's own dismissal.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		buyDialog.show();
	}
	/**
	 * 购买套餐
	 */
	public void buyPackage(String id) {
		// Every purchase goes to this single endpoint with four form fields, and type is always 2.
		String reqURL="https://api.payments.example/ecapi/api/ehuimanager/paySMSByBalance";
		RequestParams params=new RequestParams();
		params.put("euserId", GlobalVariable.euserid);
		params.put("packageId",id);
		params.put("orderNumber", orderNumber);
		params.put("type", 2);
		
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			// These defaults stay when no body arrives or parsing fails. onFinish shows resultDec,
			// so in those cases the toast text is empty.
			private int resultCode = -1;
			private String resultDec = "";
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(mContext.getString(R.string.loading_text_account_buy), mContext);//正在购买...
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// getInt throws if "result" is missing or not a number. resultDec is then
						// never read and keeps its empty default.
						resultCode = jsonObject.getInt("result");
						resultDec = jsonObject.getString("resultDec");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Logs the error body and shows no message of its own, so the user sees only what
				// onFinish shows.
				super.onFailure(error, content);
				Utils.dismissProgress();
				Log.e("data", "error content = " + content);
			}
			
			@Override
			public void onFinish() {
				// The broadcast carries only its action string and no extras. Exceptions from
				// sending it or from the toast are swallowed.
				Utils.dismissProgress();
				super.onFinish();
				try {
					Intent it=new Intent("com.ellatro.esign.update.package");
					mContext.sendBroadcast(it);
					ToastUtils.showShort(mContext, resultDec);
				} catch (Exception e) {
				}
			}
		});
	}

}
