/*
 * Shows the account screen: a grid of packages and, when launched with a "title" extra, the
 * balance plus the SMS and email counts. getPackageList posts to the package-list endpoint, turns
 * a result of 1 into PackageBean items in mPackageData, and rebinds the grid adapter in onFinish.
 * getAccountInfo posts to the user-status endpoint, stores the values in fields during onSuccess
 * and writes them to the text views in onFinish. An UPDATE_PACKAGELIST broadcast reruns both
 * requests. The receiver is registered in init and unregistered in onDestroy.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellatro.esign.adapter.PackageAdapter;
import com.ellatro.esign.bean.PackageBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.RegGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener{
	/**
	 * The same action string is used for the receiver's IntentFilter, so a broadcast with this
	 * action triggers a reload of both the packages and the account info.
	 */
	public static final String UPDATE_PACKAGELIST="com.ellatro.esign.update.package";
	private Button mBtnToolBox;
	
	private Button mBtnBack;
	
	private Button mBtnTitle;
	
	private RegGridView mGdPackage;
	
	private ScrollView mScroll;
	
	private PackageBean mBean;
	
	private PackageAdapter mPackageAdapter;
	
	private TextView mTextAccount;
	private TextView mTextSmsCount;
	private TextView mTextEmailCount;
	
	/**
	 * Overwritten on each pass through the package loop, so after parsing it holds the id of the
	 * last package in the list.
	 */
	private String mPackageId;
	/**
	 * Null when the server sends the literal string "null" for moneys; onFinish then shows 0.
	 */
	private BigDecimal mMoney;
	private String mSmsCount;
	private String mEmailCount;
	
	private LinearLayout mLinearBalance;
	
	/**
	 * The grid adapter reads this list, and the list is cleared on each non-empty response before
	 * it is filled again.
	 */
	private List<PackageBean> mPackageData=new ArrayList<PackageBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		init();
	}
	
	public void init(){
		EsignApplication.getInstance().addActivity(this);		
		
		mBtnBack=(Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox=(Button)findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		mBtnTitle=(Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_setting_account));

		mGdPackage=(RegGridView)findViewById(R.id.gd_package);
		mScroll=(ScrollView)findViewById(R.id.sc);
		
		mTextAccount=(TextView)findViewById(R.id.text_account_balance);
		mTextSmsCount=(TextView)findViewById(R.id.text_account_sms);
		mTextEmailCount=(TextView)findViewById(R.id.text_account_email);
		mLinearBalance=(LinearLayout)findViewById(R.id.linear_balance);
		
		getPackageList();		
		IntentFilter filter=new IntentFilter(UPDATE_PACKAGELIST);
		registerReceiver(updateReceiver, filter);
	}	
	// Reloads the package list and account info when an update is broadcast
	BroadcastReceiver updateReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				getPackageList();
				getAccountInfo();
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	protected void onResume() {
		try {
			// Account info is fetched and the balance area is shown only when a non-empty "title"
			// extra was passed; that title also replaces the default top-bar text.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
				getAccountInfo();
				mLinearBalance.setVisibility(View.VISIBLE);
				mBtnTitle.setText(getIntent().getStringExtra("title"));
			}
			
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	public void getPackageList(){
		String reqURL="https://api.vendor.example/ecapi/api/manager/getPackageList";		
		RequestParams params=new RequestParams();
		params.put("euserid", GlobalVariable.euserid);
		params.put("type", 3);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			private int resultCode=-1;
			
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text_account), AccountActivity.this);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(!TextUtils.isEmpty(content)){
					
					try {
						// Clearing first makes a repeated request replace the list rather than
						// append to it; if a JSON error occurs mid-loop, the list keeps only the
						// items parsed before it.
						mPackageData.clear();
						JSONObject jsonObject=new JSONObject(content);
						resultCode=jsonObject.getInt("result");
						Log.i("data", "resultCode:"+resultCode);
						switch(resultCode){
						// Only a result of 1 fills the list; any other code leaves it empty after
						// the clear above.
						case 1:		
							JSONArray userArray=jsonObject.getJSONArray("list");
							if(userArray.length()>0){
								for(int i=0;i<userArray.length();i++){
									JSONObject userObj=userArray.getJSONObject(i);
									mPackageId=userObj.getString("id");
									String title=userObj.getString("title");
									String emailnum=userObj.getString("emailCount");
									String smsnum=userObj.getString("smsCount");
									String price=userObj.getString("price");
									
									mBean=new PackageBean();
									mBean.setId(mPackageId);
									mBean.setContent(title);
									mBean.setEmailnum(emailnum);
									mBean.setSmsnum(smsnum);
									mBean.setPrice(price);
									
									mPackageData.add(mBean);
									
									
								}
							}
							break;
						}							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The progress dialog is dismissed here and again in onFinish.
				super.onFailure(error, content);
				Utils.dismissProgress();
				Log.e("data", "error content = "+content);
			}

			@Override
			public void onFinish() {
			    Utils.dismissProgress();
				super.onFinish();
				try {
					// A new adapter is built over the same list on every finish, including after a
					// failure, so the grid then shows whatever the list holds, possibly nothing.
					mPackageAdapter=new PackageAdapter(AccountActivity.this, mPackageData);
					mGdPackage.setAdapter(mPackageAdapter);
					
					// Scrolls to a fixed offset of 20 pixels from the top after the grid is
					// rebound.
					mScroll.smoothScrollTo(0, 20);
				} catch (Exception e) {
				}
				
				
			}
		});
	}

	public void getAccountInfo(){
		String reqURL="https://api.vendor.example/ecapi/api/manager/userStatus";		
		RequestParams params=new RequestParams();
		// This request names the parameter "euserId", while the package request uses "euserid".
		params.put("euserId", GlobalVariable.euserid);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			// Starts at -1 so that onFinish leaves the text views untouched unless a response
			// actually parsed with result 1.
			private int resultCode=-1;
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(!TextUtils.isEmpty(content)){					
					try {				
						JSONObject jsonObject=new JSONObject(content);
						resultCode=jsonObject.getInt("result");
						switch(resultCode){
						case 1:		
							String moneys=jsonObject.getString("moneys");
							// For example, "12.50" becomes BigDecimal 12.50. A non-numeric value
							// throws NumberFormatException, which is caught below and leaves
							// mMoney as it was before.
							mMoney="null".equals(moneys)?null:new BigDecimal(moneys);
							mSmsCount=jsonObject.getString("smsCount");
							mEmailCount=jsonObject.getString("emailCount");
							
							break;
						}							
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.dismissProgress();
			}

			@Override
			public void onFinish() {
			    Utils.dismissProgress();
				super.onFinish();
				try {
					switch(resultCode){
					case 1:
						// The balance is shown with the currency suffix, and a null amount is
						// shown as 0. For example, 12.50 displays as "12.50" plus the suffix.
						if(mMoney!=null)
							mTextAccount.setText("" + String.valueOf(mMoney) + getString(R.string.text_setting_rms));
						else
							mTextAccount.setText("" + String.valueOf(0) + getString(R.string.text_setting_rms));
						// If the server sent the string "null" for a count, that text is shown
						// as-is before the suffix.
						mTextSmsCount.setText(mSmsCount+getString(R.string.text_setting_sms_count));
						mTextEmailCount.setText(mEmailCount+getString(R.string.text_setting_email_count));						
						break;
						default:
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// updateReceiver is set when the activity is created and registered in init, so this check
		// passes and the receiver is unregistered before the activity is destroyed.
		if(updateReceiver!=null){
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_topbar_title_back:
			finish();
			break;
		}
	}
}
