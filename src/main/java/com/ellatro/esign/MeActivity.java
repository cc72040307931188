/*
 * Shows the signed-in user's account summary and links to the account-related screens. Every time
 * the screen resumes, it records network state and posts a user-status request. The response
 * handler parses the JSON into fields in onSuccess. It copies those fields into the views in
 * onFinish, but only when the result code was 1. Clicks open other activities, and two of them are
 * gated on the connectivity flag recorded at the last resume. The exit row logs out by stopping
 * the sync service, clearing login data and opening the login screen.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.service.SynchronizeService;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.WebImageView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends Activity implements View.OnClickListener {

	RelativeLayout relative_account, relative_email_message, relative_pay, relative_help;
	RelativeLayout relative_about, relative_check, relative_balance, relative_exit_login;
	private FrameLayout mManage;
	private WebImageView mHeadImage;
	private TextView mTextName, mTextMoney, mTextSmsCount, mTextEmailCount, mTextLeaver;
	private TextView mTextCheck, mTextDueTime, mTextTop;
	private ScrollView mSc;
	
	private String mImgHead;
	private String mName;
	private BigDecimal mMoney;
	private String mSmsCount;
	private String mEmailCount;
	private String mDueTime;
	private String mLeaver;
	private String mRoleId;
	/**
	 * Set only in onResume. The click handlers and the check row therefore see connectivity as of
	 * the last resume, not the live state.
	 */
	private boolean mIsConnection = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		
		init();
	}
	
	public void init() {
		relative_account = (RelativeLayout) findViewById(R.id.relative_account);
		relative_account.setOnClickListener(this);
		relative_email_message = (RelativeLayout) findViewById(R.id.relative_email_message);
		relative_email_message.setOnClickListener(this);
		relative_pay = (RelativeLayout) findViewById(R.id.relative_pay);
		relative_pay.setOnClickListener(this);
		relative_help = (RelativeLayout) findViewById(R.id.relative_help);
		relative_help.setOnClickListener(this);
		relative_about = (RelativeLayout) findViewById(R.id.relative_about);
		relative_about.setOnClickListener(this);
		relative_check = (RelativeLayout) findViewById(R.id.relative_check);
		relative_check.setOnClickListener(this);
		relative_balance = (RelativeLayout) findViewById(R.id.relative_balance);
		relative_balance.setOnClickListener(this);
		relative_exit_login = (RelativeLayout) findViewById(R.id.relative_exit_login);
		relative_exit_login.setOnClickListener(this);
		
		mManage = (FrameLayout) findViewById(R.id.permissions_manage);
		mManage.setOnClickListener(this);
		
		mHeadImage = (WebImageView) findViewById(R.id.head_image);
		mHeadImage.setOnClickListener(this);
		mTextName = (TextView) findViewById(R.id.text_account_name);
		mTextMoney = (TextView) findViewById(R.id.text_account_money);
		mTextSmsCount = (TextView) findViewById(R.id.text_account_money_sms);
		mTextEmailCount = (TextView) findViewById(R.id.text_account_email);
		mTextLeaver = (TextView) findViewById(R.id.text_accoun_leaver);
		mTextCheck = (TextView) findViewById(R.id.text_check_in);
		mTextDueTime = (TextView) findViewById(R.id.text_account_duetime);
		mTextTop = (TextView) findViewById(R.id.text_mine);
		mSc = (ScrollView) findViewById(R.id.sc);
	}

	@Override
	protected void onResume() {
		// Any exception from the network check or the request setup is swallowed, so
		// super.onResume still runs.
		try {
			mIsConnection = Utils.isNetworkConnected(this);
			getAccountInfo();
		} catch (Exception e) {
		}
		super.onResume();
	}

	public void getAccountInfo() {
		String reqURL = "https://api.service.example/ecapi/api/ehuimanager/userStatus";
		RequestParams params = new RequestParams();
		// The global euserId is sent as the only form parameter.
		params.put("euserId", GlobalVariable.euserid);

		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			// Each request gets its own handler, so this code starts at -1 per request. It stays
			// -1 unless a non-empty response parses and carries a result field, and in that case
			// onFinish leaves the views untouched.
			private int resultCode = -1;
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text), MeActivity.this);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// The code is stored before the fields are read. If a later field throws,
						// resultCode is already 1, and onFinish shows the newly parsed values next
						// to earlier ones, or null for fields never set.
						resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 1:
							mImgHead = jsonObject.getString("headimage");
							mName = jsonObject.getString("realname");
							String moneys = jsonObject.getString("moneys");
							// the server sends "null" when there is no balance
							mMoney = "null".equals(moneys) ? null : new BigDecimal(moneys);
							mSmsCount = jsonObject.getString("smsCount");
							mEmailCount = jsonObject.getString("emailCount");
							mDueTime = jsonObject.getString("expirationTime");
							JSONObject roleObj = jsonObject.getJSONObject("role");
							mLeaver = roleObj.getString("rolename");
							mRoleId = roleObj.getString("id");
							break;

						default:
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
				// onFinish runs after either success or failure, and views are updated here only
				// for result 1. Exceptions thrown while filling the views are swallowed.
				Utils.dismissProgress();
				super.onFinish();
				try {
					switch (resultCode) {
					case 1:
						mHeadImage.setRoundImageWithURL(MeActivity.this, mImgHead, R.drawable.user_default_headimage, 20, true);
						mTextName.setText(mName);
						mTextLeaver.setText(mLeaver);
						// When the role name equals this resource string, the indicator drawable
						// is removed and the manage click is disabled. Nothing in this activity
						// sets the listener again, because init runs only in onCreate.
						if (getString(R.string.text_account_leaver).equals(mLeaver)) {
							mTextLeaver.setCompoundDrawables(null, null, null, null);
							mManage.setOnClickListener(null);
						}
						// A missing balance is shown as "0" followed by the same suffix.
						if (mMoney != null) {
							mTextMoney.setText(mMoney+getString(R.string.text_setting_rms));
						} else {
							mTextMoney.setText(0+getString(R.string.text_setting_rms));
						}
						mTextSmsCount.setText(mSmsCount+getString(R.string.text_setting_sms_count));
						mTextEmailCount.setText(mEmailCount+getString(R.string.text_setting_email_count));
						// The due time is shown in parentheses after its label, for example "(" +
						// label + time + ")".
						mTextDueTime.setText("("+getString(R.string.text_due_time)+mDueTime+")");
						break;

					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Reports the flag recorded at the last resume: red text when connected, gray when
	 * disconnected.
	 */
	public void isConnection() {
		if (mIsConnection) {
			mTextCheck.setText(getString(R.string.text_setting_net_connection));
			mTextCheck.setTextColor(Color.RED);
		} else {
			mTextCheck.setText(getString(R.string.text_setting_net_disconnection));
			mTextCheck.setTextColor(Color.GRAY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_image:
			// The head image and permissions entries open their screens only when the last resume
			// saw a network connection; otherwise they show a toast.
			if (mIsConnection) {
				Intent intent = new Intent(MeActivity.this,
						PersonalActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showShort(MeActivity.this,getString(R.string.text_login_net_exception));
			}		
			break;
		case R.id.permissions_manage:
			if (mIsConnection) {
				Intent intent = new Intent(MeActivity.this,
						RoleListActivity.class);
				// Passes the role id from the last successful response, or null if no response has
				// set it yet.
				intent.putExtra("roleid", mRoleId);
				startActivity(intent);
			} else {
				ToastUtils.showShort(MeActivity.this,getString(R.string.text_login_net_exception));
			}
			
			break;
		case R.id.relative_balance:
			Intent balanceIntent = new Intent(MeActivity.this, AccountActivity.class);
			balanceIntent.putExtra("title", getString(R.string.text_setting_account3));
			startActivity(balanceIntent);
			break;
		case R.id.relative_account:
			Intent intent = new Intent(MeActivity.this, BillActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_pay:
			Intent payIntent = new Intent(MeActivity.this, PayActivity.class);
			payIntent.putExtra("title", getString(R.string.text_setting_recharge));
			startActivity(payIntent);
			break;
		case R.id.relative_email_message:
			// Opens the same AccountActivity as the balance row, but without a title extra.
			Intent packageIntent = new Intent(MeActivity.this, AccountActivity.class);
			startActivity(packageIntent);
			break;
		case R.id.relative_help: 
			Intent helpIntent = new Intent(MeActivity.this, HelpActivity.class);
			helpIntent.putExtra("url", "https://www.service.example/qdhelp/qdhelp.html");
			helpIntent.putExtra("title", getString(R.string.text_setting_help));
			startActivity(helpIntent);
			break;
		case R.id.relative_about:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.relative_check:
			isConnection();
			break;
		case R.id.relative_exit_login:
			// Logout order: exit through the application instance, stop the sync service, clear
			// the stored login data, then start the login screen.
			EsignApplication.getInstance().exit();
			stopService(new Intent(
			MeActivity.this,
			SynchronizeService.class));
			Utils.clearLoginData(MeActivity.this);
			Intent loginIntent = new Intent(MeActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		default:
			break;
		}
	}

}
