/*
 * Collects the remaining profile details for a user whose id and account arrive as intent extras,
 * checks them and posts them to the server. A submit click runs personInfoCheck, which copies the
 * trimmed fields into the mRegister strings and calls accountCommit only when name, a well-formed
 * email and a password are present; company and position may be empty. accountCommit reads those
 * strings, so it must run after the check has filled them. The response handler stores the
 * server's result code in onSuccess and acts on it in onFinish, opening LoginActivity with the
 * account when the code is 1.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONObject;

public class RegisterCompletionActivity extends Activity implements View.OnClickListener {
	private Button mBtnBack;
	private Button mBtnTitle;
	private Button mBtnToolBox;
	private Button mBtnSubmit;
	private EditText mEditName,mEditEmail,mEditCompany,mEditPosition,mEditPassword;
	/**
	 * Replaced in init by the userid extra, which is null if the extra is missing; it is sent as
	 * euserid.
	 */
	private String mUserId = "";
	private String mRegisterName, mRegisterEmial, mRegisterCompany,
			mRegisterPosition, mRegisterPassword;
	/**
	 * Kept only to hand back to LoginActivity after a successful submit.
	 */
	private String mAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe_completed);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mUserId = getIntent().getStringExtra("userid");
		mAccount = getIntent().getStringExtra("account");
		Log.i("data", "userid----" + mUserId);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_login_register));

		mEditName = (EditText) findViewById(R.id.edit_personal_name);
		mEditEmail = (EditText) findViewById(R.id.edit_personal_email);
		mEditCompany = (EditText) findViewById(R.id.edit_personal_company);
		mEditPosition = (EditText) findViewById(R.id.edit_personal_position);
		mEditPassword = (EditText) findViewById(R.id.edit_personal_password);
		mBtnSubmit = (Button) findViewById(R.id.btn_register_submit);
		mBtnSubmit.setOnClickListener(this);
	}
	
	public void personInfoCheck(){
		// Trimming means whitespace-only input counts as empty in the checks below.
		mRegisterName = mEditName.getText().toString().trim();
		mRegisterEmial = mEditEmail.getText().toString().trim();
		mRegisterPassword = mEditPassword.getText().toString().trim();
		mRegisterCompany = mEditCompany.getText().toString().trim();
		mRegisterPosition = mEditPosition.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, so one tap shows one toast; a blank
		// name with a bad email reports only the name.
		if (TextUtils.isEmpty(mRegisterName)) {
			ToastUtils.showShort(this,getString(R.string.text_user_create_inputname));
		} else if (TextUtils.isEmpty(mRegisterEmial)) {
			ToastUtils.showShort(this,getString(R.string.text_user_create_inputemail));
		} else if (!Utils.validateEmail(mRegisterEmial)) {
			ToastUtils.showShort(this,getString(R.string.text_user_create_inputemail1));
		} else if (TextUtils.isEmpty(mRegisterPassword)) {
			ToastUtils.showShort(this,getString(R.string.edit_login_pwd));
		} else {
			accountCommit();
		}
	}
	public void accountCommit() {
		String reqURL = "https://api.service.example/ecapi/api/ehuimanager/completeInformation";
		RequestParams params = new RequestParams();
		params.put("euserid", mUserId);
		params.put("realname", mRegisterName);
		params.put("email", mRegisterEmial);
		params.put("companyname", mRegisterCompany);
		params.put("position", mRegisterPosition);
		// Only the digest from Utils.getMD5 goes into the params, never the typed password itself.
		params.put("md5password", Utils.getMD5(mRegisterPassword));
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// Starts at 0 and changes only when the reply parses as JSON with an integer
					// result, so a failed request or malformed body leaves it at 0.
					private int resultCode = 0;

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opened here is dismissed in onFailure and again in
						// onFinish.
						Utils.showProgress(
								getString(R.string.text_veercode_submit_tips1),
								RegisterCompletionActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject data = new JSONObject(content);
							resultCode = data.getInt("result");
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
						// Result handling lives here because onFinish follows both success and
						// failure; 0 shows the tips0 toast, 1 completes, other codes show nothing.
						Utils.dismissProgress();
						switch (resultCode) {
						case 0:
							ToastUtils.showShort(RegisterCompletionActivity.this,
									getString(R.string.text_register_tips0));
							break;
						case 1:
							ToastUtils.showShort(RegisterCompletionActivity.this,
									getString(R.string.text_register_t));
							// Finishing after starting LoginActivity removes this form from the
							// back stack.
							Intent regIt = new Intent(RegisterCompletionActivity.this,LoginActivity.class);
							regIt.putExtra("account", mAccount);
							startActivity(regIt);
							finish();
							break;
						default:
							break;
						}
						super.onFinish();
					}

				});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_register_submit:
			personInfoCheck();
			break;
		default:
			break;
		}
	}
}
