/*
 * Reads a name, phone and email plus an optional company and position from the form and checks
 * them in a fixed order. It then posts them with the review flag isIn to the createUser endpoint
 * through the shared EsignApplication.client. A progress indicator covers the request, and the
 * response handler decides in onFinish whether to report success and close, using the result code
 * parsed in onSuccess.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONObject;

/**
 * Form that creates a user for the meeting in GlobalVariable.meetid. On a successful save it
 * broadcasts "com.ellatro.esign.update" and closes.
 */
public class UserAddActivity extends Activity implements View.OnClickListener {

	private EditText mEditAddName, mEditAddCompany, mEditAddPosition,
			mEditAddPhone, mEditAddEmail;
	private Button mBtnTitle, mBtnBack, mBtnToolBox;
	private String mAddName, mAddCompany = "", mAddPosition = "",
			mAddPhone, mAddEmail;
	private ImageView mImgEm;
	/**
	 * Review flag sent as isIn; it starts at "1" and flips between "1" and "0" with each tap on
	 * mImgEm.
	 */
	private String isIn = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_create);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_user_add));

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setOnClickListener(this);

		mEditAddName = (EditText) findViewById(R.id.edit_user_create_name);
		mEditAddCompany = (EditText) findViewById(R.id.edit_user_create_company);
		mEditAddPosition = (EditText) findViewById(R.id.edit_user_create_position);
		mEditAddPhone = (EditText) findViewById(R.id.edit_user_create_phone);
		mEditAddEmail = (EditText) findViewById(R.id.edit_user_create_email);

		mImgEm = (ImageView) findViewById(R.id.img_user_create_examine);
		mImgEm.setOnClickListener(this);

	}

	/**
	 * Builds the request body, where the server field names differ from the parameter names:
	 * meetid goes out as eventId and username as realname. Nothing here checks the arguments, so
	 * callers must validate them first.
	 */
	public void userAdd(String userid, String meetid, String username,
			String email, String mobilenum, String companyname,
			String position, String isIn) {
		String reqURL = "https://api.backend.example/ecapi/api/ehuimanager/createUser";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("eventId", meetid);
		params.put("realname", username);
		params.put("email", email);
		params.put("mobilenum", mobilenum);
		params.put("companyname", companyname);
		params.put("position", position);
		params.put("isIn", isIn);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// Stays -1 unless onSuccess parses a result, so a failed request, a non-JSON
					// body and a missing key all keep -1 and onFinish treats them alike as not
					// successful.
					private int resultCode = -1;
					private String resultDes = "";

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.text_user_add_tips1),
								UserAddActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// getInt throws if "result" is absent, which leaves resultCode at -1
							// and skips reading resultDes.
							resultCode = jsonObject.getInt("result");
							resultDes = jsonObject.getString("resultDes");
						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// onFinish hides the progress again, so every path ends with it dismissed.
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						// Only result 1 counts as success; any other code ends with the progress
						// hidden and the form left open, with no message shown.
						if (resultCode == 1) {
							ToastUtils.showShort(UserAddActivity.this,
									getString(R.string.text_user_add_tips3));
							// The broadcast lets a receiver for UserManageActivity.UPDATE_USERLIST
							// reload its list before this screen closes.
							Intent it = new Intent(UserManageActivity.UPDATE_USERLIST);
							sendBroadcast(it);
							finish();

						}
						super.onFinish();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_create_examine:
			// For example, isIn begins as "1", so the first tap takes the else branch, shows
			// examine_off and sets "0"; the next tap restores examine_on and "1".
			if ("0".equals(isIn)) {
				mImgEm.setBackgroundResource(R.drawable.examine_on);
				isIn = "1";
			} else {
				mImgEm.setBackgroundResource(R.drawable.examine_off);
				isIn = "0";
			}
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// Values are trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			mAddName = mEditAddName.getText().toString().trim();
			mAddCompany = mEditAddCompany.getText().toString().trim();
			mAddPosition = mEditAddPosition.getText().toString().trim();
			mAddPhone = mEditAddPhone.getText().toString().trim();
			mAddEmail = mEditAddEmail.getText().toString().trim();
			// The checks run in order (name, phone, phone format, email, email format), and the
			// first failure shows its toast and returns without sending. Company and position are
			// never checked and may go out empty.
			if (TextUtils.isEmpty(mAddName)) {
				ToastUtils.showShort(this,
						getString(R.string.text_user_create_inputname));
				return;
			}
			if (TextUtils.isEmpty(mAddPhone)) {
				ToastUtils.showShort(this,
						getString(R.string.text_user_create_inputphone));
				return;
			}
			if (!Utils.isMobilePhone(mAddPhone)) {
				ToastUtils.showShort(this,
						getString(R.string.text_user_create_inputphone1));
				return;
			}
			if (TextUtils.isEmpty(mAddEmail)) {
				ToastUtils.showShort(this,
						getString(R.string.text_user_create_inputemail));
				return;
			}
			if (!Utils.validateEmail(mAddEmail)) {
				ToastUtils.showShort(this,
						getString(R.string.text_user_create_inputemail1));
				return;
			}
			// The userid argument is always sent as an empty string.
			userAdd("", GlobalVariable.meetid, mAddName, mAddEmail, mAddPhone,
					mAddCompany, mAddPosition, isIn);
			break;
		}
	}
}
