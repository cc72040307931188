/*
 * Shows the sign-in worker accounts for the current meeting. init sets the title and list, then
 * getAccountList posts GlobalVariable.meetid as eventId. onSuccess rebuilds mAccountData from the
 * "signinWorker" array when the result is 1. onFinish always builds a new SignAccountAdapter over
 * that list and attaches it, so the list view is filled after success and after failure alike.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.ellatro.esign.adapter.SignAccountAdapter;
import com.ellatro.esign.bean.SignAccountBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignAccountActivity extends Activity implements OnClickListener {
	private SignAccountAdapter mAccountAdapter ;
	/**
	 * A working slot for the bean being built; each loop pass makes a new object, so every list
	 * entry is its own bean.
	 */
	private SignAccountBean mAccountBean;
	/**
	 * Filled in onSuccess and handed to the adapter in onFinish.
	 */
	private List<SignAccountBean> mAccountData = new ArrayList<SignAccountBean>();
	private ListView mAccountListView;
	private Button mBtnBack;
	private Button mBtnTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_account);
		init();
	}
	
	public void init(){
		mBtnBack = (Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_account_manager));
		mAccountListView = (ListView) findViewById(R.id.account_listview);
		getAccountList();
	}
	/**
	 * 获取签到帐号列表
	 */
	public void getAccountList(){
		String reqURL = HttpConstant.findSigninWorkerlist;
		RequestParams params = new RequestParams();
		params.put("eventId", GlobalVariable.meetid);
		EsignApplication.client.post(reqURL, params,new AsyncHttpResponseHandler(){
			// Starts at -1, so a body that never sets the code adds no entries.
			private int resultCode =-1;
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// An empty body skips parsing, and the list keeps whatever it held before.
				if(!TextUtils.isEmpty(content)){
					try {
						// The list is cleared before parsing, so repeated loads do not duplicate
						// rows. It stays empty when the result is not 1.
						mAccountData.clear();
						JSONObject result = new JSONObject(content);
						resultCode = result.getInt("result");
						if(resultCode==1){
							JSONArray accountArray = result.getJSONArray("signinWorker");
							if(accountArray.length()>0){
								for (int i = 0; i<accountArray.length(); i++) {
									JSONObject accountObj = accountArray.getJSONObject(i);
									mAccountBean = new SignAccountBean();
									// Every entry must have address, account and password. A
									// missing key throws JSONException, which ends the loop and
									// keeps only the entries added before it.
									mAccountBean.setPoint(accountObj.getString("address"));
									mAccountBean.setAccount(accountObj.getString("account"));
									mAccountBean.setPassword(accountObj.getString("password"));
									mAccountData.add(mAccountBean);
									
								}
							}
						}
					} catch (JSONException e) {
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
				
				// This runs whatever the outcome. For example, a result of 0 leaves mAccountData
				// empty, and an empty list is shown.
				Utils.dismissProgress();
				super.onFinish();
				try {
					// A new adapter is made on every load rather than refreshing the old one. Any
					// exception while attaching it is ignored.
					mAccountAdapter = new SignAccountAdapter(SignAccountActivity.this, mAccountData);
					mAccountListView.setAdapter(mAccountAdapter);
				} catch (Exception e) {
				}
				
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;

		default:
			break;
		}
	}

}
