/*
 * Runs the forgotten-password screen as two server calls. Tapping the send label posts the trimmed
 * phone number to ask for a verification code, and result 1 starts a 60-second countdown that
 * locks that label. The submit button posts the phone and the code, and result 1 opens
 * SetNewPasswordActivity with the phone and the returned user id, then closes this screen. In each
 * request, onSuccess stores the server's result code and onFinish acts on it. The fields mPhone,
 * mUserId and countDown carry state between the click handler, the callbacks and the timer.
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

public class ForgetPwdActivity extends Activity implements
		android.view.View.OnClickListener {
	// 标题
	private Button mBtnBack, mBtnToolBox, mBtnTitle;
	// 电话号码
	private EditText mEditPhone;
	/**
	 * Last trimmed phone number read on a click; it is also passed as "account" to the next
	 * screen.
	 */
	private String mPhone;
	private TextView mTextSend;
	/**
	 * Countdown length in milliseconds: 60 * 1000 = 60000, which is 60 ticks of 1000 ms each.
	 */
	private int time = 60 * 1000;
	/**
	 * Kept so that a new send can cancel the running timer and onDestroy can stop it.
	 */
	private Countdown countDown;
	// 验证码
	private EditText mEditCode;
	private String mCode;
	private Button mBtnSubmit;
	// userId
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_forget_pwd);
		init();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so that onTick no longer updates mTextSend after the screen is gone.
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
		mBtnTitle.setText(getString(R.string.top_title_forgetpwd));

		mTextSend = (TextView) findViewById(R.id.text_forgetpwd_send);
		mTextSend.setOnClickListener(this);

		mEditPhone = (EditText) findViewById(R.id.edit_forgetpwd_tips);

		mEditCode = (EditText) findViewById(R.id.edit_forgetpwd_vercode);

		mBtnSubmit = (Button) findViewById(R.id.btn_forgetpwd_submit);
		mBtnSubmit.setOnClickListener(this);
	}

	/**
	 * 发送验证码
	 */
	public void sendNotice(String mobilenum) {
		String url = "https://api.esign-service.example/ecapi/api/ehuimanager/forgetPassword";
		final RequestParams requestParams = new RequestParams();
		requestParams.put("mobilenum", mobilenum);

		EsignApplication.client.post(url, requestParams,
				new AsyncHttpResponseHandler() {
					// Starts at 0, so a reply that fails to parse leaves 0 and shows the tip5
					// message when onFinish runs.
					private int resultCode = 0;

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// getInt throws if "result" is missing or not numeric; the catch
							// swallows it and resultCode keeps its last value.
							resultCode = jsonObject.getInt("result");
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
						// Only 1 starts the countdown; -1 and 0 show their own messages, and any
						// other code shows nothing.
						switch (resultCode) {
						case 1:
							// 倒计时 1 分钟
							if (countDown != null)
								countDown.cancel();
							// The old timer is cancelled first so that two timers never write to
							// the label together.
							countDown = new Countdown(time, 1000);
							countDown.start();
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_veercode_send_tips1));
							break;
						case -1:
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_password_new_tip4));
							break;
						case 0:
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_password_new_tip5));
							break;
						default:
							break;
						}
						super.onFinish();
					}
				});
	}

	/**
	 * 重置密码提交验证码
	 */
	public void resetUpload(String mobilenum, String validateCode) {
		String url = "https://api.esign-service.example/ecapi/api/ehuimanager/cerificationCode";
		final RequestParams requestParams = new RequestParams();
		requestParams.put("mobilenum", mobilenum);
		requestParams.put("validateCode", validateCode);

		EsignApplication.client.post(url, requestParams,
				new AsyncHttpResponseHandler() {
					private int resultCode = 0;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.please_wait1),
								ForgetPwdActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject.getInt("result");
							// resultCode is stored before this read, so a reply without "euserid"
							// still reaches its case, with mUserId unchanged.
							mUserId = jsonObject.getString("euserid");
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
						// 1 moves on to the new-password screen; -1, -2, -3 and 0 each show a
						// different message.
						switch (resultCode) {
						case 1:
							Intent intent = new Intent(ForgetPwdActivity.this,
									SetNewPasswordActivity.class);
							intent.putExtra("account", mPhone);
							intent.putExtra("userid", mUserId);
							startActivity(intent);
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.sign_success));
							// Closing here means Back from the next screen does not return to this
							// form.
							ForgetPwdActivity.this.finish();
							break;
						case -1:
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_register_tips_1));
							break;
						case -2:
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_register_tips_2));
							break;
						case -3:
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_register_tips_4));
							break;
						case 0:
							ToastUtils.showShort(ForgetPwdActivity.this,
									getString(R.string.text_register_tips0));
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
		// 发送验证码
		case R.id.text_forgetpwd_send:
			// The number is trimmed; if it is empty after trimming, the tip4 toast is shown and
			// nothing is sent.
			mPhone = mEditPhone.getText().toString().trim();
			if (!TextUtils.isEmpty(mPhone)) {
				sendNotice(mPhone);
			} else {
				ToastUtils.showShort(ForgetPwdActivity.this,
						getString(R.string.text_veercode_send_tips4));
			}
			break;
		// 下一步
		case R.id.btn_forgetpwd_submit:
			// The phone is checked before the code, and both must be non-empty after trimming
			// before anything is posted.
			mCode = mEditCode.getText().toString().trim();
			mPhone = mEditPhone.getText().toString().trim();
			if (TextUtils.isEmpty(mPhone)) {
				ToastUtils.showShort(ForgetPwdActivity.this,
						getString(R.string.text_veercode_send_tips4));
			} else if (TextUtils.isEmpty(mCode)) {
				ToastUtils.showShort(ForgetPwdActivity.this,
						getString(R.string.text_register_vercode));
			} else {
				resetUpload(mPhone, mCode);
			}
			break;
		// 返回
		case R.id.btn_topbar_title_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 倒计时
	 */
	private class Countdown extends CountDownTimer {

		/**
		 * The label is disabled as soon as the timer is built, before start, so repeated taps
		 * cannot request another code.
		 */
		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTextSend.setClickable(false);
			mTextSend.setBackgroundResource(R.drawable.vercode_send);
			mTextSend.setText(getString(R.string.text_register_vercode_tips1));
		}

		@Override
		public void onFinish() {
			// Makes the send label tappable again once the full 60000 ms have passed.
			mTextSend.setClickable(true);
			mTextSend.setBackgroundResource(R.drawable.vercode_send);
			mTextSend.setText(getString(R.string.text_register_vercode_tips2));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, for example 59500 ms gives 59, followed by the
			// tips3 text.
			long count = millisUntilFinished / 1000;
			mTextSend.setText(count
					+ getString(R.string.text_register_vercode_tips3));
		}
	}
}
