/*
 * Registers an account in two steps: send an SMS verification code, then submit the account with
 * that code. The send tap posts the account to the send-code endpoint, and a result of 1 starts a
 * 60-second Countdown that disables the send text and shows the seconds left. The submit tap posts
 * the account and code to the register endpoint. A result of 1 passes the returned user id and the
 * account to RegisterCompletionActivity and closes this screen. Each server result code is shown
 * to the user as its own toast message.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONObject;

/**
 * 账号基本信息
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private Button mBtnBack;
	private Button mBtnToolBox;
	private Button mBtnTitle;
	private TextView mTextSend; // 发送短信
	private EditText mEXAccount; // 账号
	private EditText mEXPassword; // 密码
	private EditText mEXVerCode; // 验证信息
	private Button mBtnSubmit; // 提交信息
	/**
	 * mAccount is re-read from the input on every click and read again when registration succeeds,
	 * so it holds the value typed at the last tap.
	 */
	private String mAccount, mPassword, mVerCode; // 手机号码，用户密码，短信验证信息
	/**
	 * Filled from the "euserid" field of the register reply.
	 */
	private String mUserID;

	/**
	 * 60,000 ms, which at the 1,000 ms interval used in sendNotice is 60 one-second ticks.
	 */
	private int time = 60 * 1000;
	private Countdown countDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		init();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so its callbacks stop updating views after the activity is
		// destroyed.
		if (countDown != null)
			countDown.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_login_register));
		mTextSend = (TextView) findViewById(R.id.text_vercode_send);
		mTextSend.setOnClickListener(this);
		mEXAccount = (EditText) findViewById(R.id.edit_register_num);
		mEXPassword = (EditText) findViewById(R.id.edit_register_pwd);
		mEXVerCode = (EditText) findViewById(R.id.edit_register_vercode);
		mBtnSubmit = (Button) findViewById(R.id.btn_register_next);
		mBtnSubmit.setOnClickListener(this);

	}

	/**
	 * 发送短信验证
	 */
	public void sendNotice(String keywords) {
		String reqURL = "https://api.example/ecapi/api/manager/checkAndSendCode";
		RequestParams params = new RequestParams();
		params.put("keywords", keywords);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// Starts at 0, which onFinish reports as text_veercode_send_tips. An empty
					// reply, a parse error or a network failure all land in that case.
					private int resultCode = 0;

					@Override
					public void onStart() {
						// Unlike the other requests, no progress dialog is shown here, although
						// onFinish still calls dismissProgress.
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject
									.getInt("result");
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
						Utils.dismissProgress();
						// Result codes 1, 0 and -1 to -4 each have a message; any other value
						// shows nothing.
						switch (resultCode) {
						case 1:
							// A new timer is made on each success, replacing a running one. Its
							// constructor disables the send button before start(), so it cannot be
							// tapped again during the countdown.
							if (countDown != null)
								countDown.cancel();
							countDown = new Countdown(time, 1000);
							countDown.start();
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_veercode_send_tips1));
							break;
						case 0:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_veercode_send_tips));
							break;
						case -1:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_veercode_send_tips2));
							break;
						case -2:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_veercode_send_tips3));
							break;
						case -3:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_veercode_send_tips4));
							break;
						case -4:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_veercode_send_tips5));
							break;
						}
						super.onFinish();
					}
				});
	}

	/**
	 * 提交验证信息
	 */
	public void accountCommit(String keywords, String validateCode) {
		String reqURL = "https://api.example/ecapi/api/manager/checkCodeAndRegister";
		RequestParams params = new RequestParams();
		params.put("keywords", keywords);
		params.put("validateCode", validateCode);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// The same 0 default applies here: a failed request or unparsable reply shows
					// text_register_tips0.
					private int resultCode = 0;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.text_veercode_submit_tips1),
								RegisterActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject
									.getInt("result");
							// resultCode is assigned first. A reply with result 1 but no "euserid"
							// still takes the success path, with mUserID left at its previous
							// value.
							mUserID = jsonObject
									.getString("euserid");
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
						Utils.dismissProgress();
						switch (resultCode) {
						case 1:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_register_tips1));
							Intent regIt = new Intent(RegisterActivity.this,
									RegisterCompletionActivity.class);
							regIt.putExtra("userid", mUserID);
							regIt.putExtra("account", mAccount);
							startActivity(regIt);
							// finish runs after startActivity, so pressing back on the completion
							// screen does not return to this form.
							finish();
							break;
						case 0:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_register_tips0));
							break;
						case -1:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_register_tips_1));
							break;
						case -2:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_register_tips_2));
							break;
						case -3:
							ToastUtils
									.showShort(
											RegisterActivity.this,
											getString(R.string.text_register_tips_3));
							break;
						}
						super.onFinish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_vercode_send: // 点击获取验证码
			// The input is trimmed, so an account of only spaces counts as empty.
			mAccount = mEXAccount.getText().toString().trim();
			if (!TextUtils.isEmpty(mAccount)) {
				sendNotice(mAccount);
			} else {
				// An empty account shows text_veercode_send_tips4, the same message used for
				// server result -3.
				ToastUtils.showShort(this,
						getString(R.string.text_veercode_send_tips4));
			}
			break;
		case R.id.btn_register_next: // 提交信息
			mAccount = mEXAccount.getText().toString().trim();
			mVerCode = mEXVerCode.getText().toString().trim();
			// The account is checked first and the code second; the request is sent only when both
			// are non-empty.
			if (TextUtils.isEmpty(mAccount)) {
				ToastUtils.showShort(this,
						getString(R.string.text_veercode_send_tips4));
			} else if (TextUtils.isEmpty(mVerCode)) {
				ToastUtils.showShort(this,
						getString(R.string.text_register_vercode));
			} else {
				accountCommit(mAccount, mVerCode);
			}
			break;
		case R.id.btn_topbar_title_back: // 返回
			finish();
			break;
		}
	}

	/**
	 * 内部类，验证码倒计时类
	 * */
	private class Countdown extends CountDownTimer {

		/**
		 * The send text is disabled and relabelled in the constructor, so this happens as soon as
		 * the timer is built, before start() is called.
		 */
		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTextSend.setClickable(false);
			// Both states use the same background; only whether it can be clicked and its text
			// change.
			mTextSend.setBackgroundResource(R.drawable.vercode_send);
			mTextSend.setText(getString(R.string.text_register_vercode_tips1));
		}

		/**
		 * 完成
		 * */
		@Override
		public void onFinish() {
			mTextSend.setClickable(true);
			mTextSend.setBackgroundResource(R.drawable.vercode_send);
			mTextSend.setText(getString(R.string.text_register_vercode_tips2));
		}

		/**
		 * 过程
		 * */
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 59,600 ms left shows as 59.
			long count = millisUntilFinished / 1000;
			mTextSend.setText(count
					+ getString(R.string.text_register_vercode_tips3));
		}

	}
}
