/*
 * Lets a user pick a new password and sends it to the server. It reads "account" and "userid" from
 * the starting Intent. The confirm button checks both fields, then resetPassword posts the user id
 * and the MD5 digest of the password. onSuccess only parses the result code. onFinish then
 * dismisses the progress dialog and shows a message for that code. On code 1 it opens
 * LoginActivity with the account and closes this screen.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONObject;

public class SetNewPasswordActivity extends Activity implements
		OnClickListener {

	private Button mBtnBack;

	private Button mBtnToolBox;

	private Button mBtnTitle;
	private EditText mEditPwd;
	private EditText mEditPwdSure;
	/**
	 * Comes from the "userid" extra and is sent as the euserid parameter.
	 */
	private String mUserId;
	/**
	 * Comes from the "account" extra and is passed on to LoginActivity after a successful change.
	 */
	private String mAccount;
	private String mPwd;
	private String mPwdSure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_newpassword);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		
		mAccount = getIntent().getStringExtra("account");
		mUserId = getIntent().getStringExtra("userid");
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setOnClickListener(this);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_self_sign_sure));

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.top_title_set_pwd));
		
		mEditPwd = (EditText)findViewById(R.id.edit_forgetpwd_new);
		mEditPwdSure = (EditText)findViewById(R.id.edit_forgetpwd_new_sure);
	}
	/**
	 * 修改密码
	 * @param newpwd
	 */
	public void resetPassword(final String newpwd){
		String reqURL = "https://api.portal.example/ecapi/api/ehuimanager/modifyPassword";
		RequestParams params = new RequestParams();
		params.put("euserid", mUserId);
		// The request carries only the digest from Utils.getMD5, not the typed text.
		params.put("md5password", Utils.getMD5(newpwd));
		EsignApplication.client.post(reqURL, params,new AsyncHttpResponseHandler(){
			// Starts at 0, so a failed request or an unparsable body leaves it at 0, and onFinish
			// shows the text_register_tips0 message.
			private int resultCode =0;
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject result;
				try {
					result = new JSONObject(content);
					// Any parse error is swallowed and resultCode keeps its earlier value.
					resultCode = result.getInt("result");
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.dismissProgress();
			}
			
			@Override
			public void onFinish() {
				
				// onFinish runs after both success and failure, so the code is acted on here. A
				// code outside -3 to 1 shows no toast and leaves the screen open.
				Utils.dismissProgress();
				switch (resultCode) {
				case -3:
					ToastUtils.showShort(SetNewPasswordActivity.this, getString(R.string.text_register_tips_4));
					break;
				case -2:
					ToastUtils.showShort(SetNewPasswordActivity.this, getString(R.string.text_register_tips_2));
					break;

				case -1:
					ToastUtils.showShort(SetNewPasswordActivity.this, getString(R.string.text_register_tips_1));
					break;
				case 0:
					ToastUtils.showShort(SetNewPasswordActivity.this, getString(R.string.text_register_tips0));
					break;
				case 1:
					ToastUtils.showShort(SetNewPasswordActivity.this, getString(R.string.text_password_new_tip7));
					Intent regIt = new Intent(SetNewPasswordActivity.this, LoginActivity.class);
					regIt.putExtra("account", mAccount);
					startActivity(regIt);
					// Finishing removes this screen, so going back from login does not return to
					// the password form.
					finish();
					break;
					
				}
				super.onFinish();
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// Both fields are trimmed before they are compared and hashed, so " abc " and "abc"
			// match and give the same digest.
			mPwd = mEditPwd.getText().toString().trim();
			mPwdSure = mEditPwdSure.getText().toString().trim();
			
			// The checks run in order: empty new password, empty confirmation, then mismatch. Only
			// the first failure is shown, and the request goes out only when all three pass.
			if(TextUtils.isEmpty(mPwd)){
				ToastUtils.showShort(SetNewPasswordActivity.this,
						getString(R.string.text_password_new_tip1));
			}else if(TextUtils.isEmpty(mPwdSure)){
				ToastUtils.showShort(SetNewPasswordActivity.this,
						getString(R.string.text_password_new_tip6));
			}else if(!mPwd.equals(mPwdSure)){
				ToastUtils.showShort(SetNewPasswordActivity.this,
						getString(R.string.text_password_new_tip3));
			}else{
				resetPassword(mPwd);
			}
			break;

		default:
			break;
		}
	}
}
