/*
 * Lets the user compose and send a meeting SMS notice. Meeting title, start time and address
 * arrive as intent extras. Recipients and a template are picked in two child screens started with
 * request codes 1001 and 1002. onActivityResult turns their returned labels into a recipient group
 * number and a prefilled message. The confirm button checks both picks and asks for confirmation
 * in sendTips, then sendNotice posts the edited text with the shared user and meeting ids and
 * closes the screen only on a server result of 1.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONObject;

/**
 * 会议通知
 */
public class MeetingNoticeActivity extends Activity implements View.OnClickListener {

	private TextView mTextUsers, mTextTemplate;
	private RelativeLayout mRelativeSendTo, mRelativeTemplate;
	private Button mBtnTitle, mBtnToolBox, mBtnBack;
	private EditText mEditMeetNotice;
	private String mMeetTitle, mMeetNotice, mMeetBegintime, mMeetAddress;
	/**
	 * Labels returned by the two pickers; both are also put into the confirmation dialog text,
	 * where a null label prints as the word null.
	 */
	private String mUserInfo, template;
	/**
	 * Recipient group sent as the mark parameter, 1 to 4, chosen by matching the recipient label
	 * in onActivityResult; it starts at 1, and a label matching none keeps the previous value.
	 */
	private int sentType = 1;
	private int mSmsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_notice);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mMeetTitle = getIntent().getStringExtra("meettitle");
		mMeetBegintime = getIntent().getStringExtra("begintime");
		mMeetAddress = getIntent().getStringExtra("address");

		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16f);
		mBtnToolBox.setText(getString(R.string.btn_self_sign_sure));
		mBtnToolBox.setOnClickListener(this);
		mTextUsers = (TextView) findViewById(R.id.text_notice_users);
		mTextTemplate = (TextView) findViewById(R.id.text_notice_template);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.btn_meet_notice1));

		mRelativeSendTo = (RelativeLayout) findViewById(R.id.relative_notice_choseuser);
		mRelativeSendTo.setOnClickListener(this);
		mRelativeTemplate = (RelativeLayout) findViewById(R.id.relative_notice_template);
		mRelativeTemplate.setOnClickListener(this);
		mEditMeetNotice = (EditText) findViewById(R.id.edit_meet_notice);
		// Reads the layout's initial text only to put the cursor at its end; the message is read
		// again from the field when sending.
		mMeetNotice = mEditMeetNotice.getText().toString().trim();
		mEditMeetNotice.setSelection(mMeetNotice.length());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			try {
				// The request code is matched but the result code is not, so a picker closed
				// without a result also arrives here; with no data intent the call throws and the
				// empty catch keeps the earlier labels.
				mUserInfo = data.getStringExtra("userinfo");
				Log.i("data", "mUserInfo:" + mUserInfo);
				if (mUserInfo != null) {
					mTextUsers.setText(mUserInfo);
				} else {
					mTextUsers.setText("");
				}
				// 判断通知类型
				if (getString(R.string.sign_userlist_unsinged).equals(mUserInfo)) {
					sentType = 3;
				}
				if (getString(R.string.sign_userlist_singed).equals(mUserInfo)) {
					sentType = 2;
				}
				if (getString(R.string.btn_meet_ticket1).equals(mUserInfo)) {
					sentType = 4;
				}
				if (getString(R.string.sign_meetlist_all).equals(mUserInfo)) {
					sentType = 1;
				}
			} catch (Exception e) {
			}
			break;
		case 1002:
			try {
				template = data.getStringExtra("template");
				Log.i("data", "template:" + template);
				if (template != null) {
					mTextTemplate.setText(template);
				} else {
					mTextTemplate.setText("");
				}
				// 判定模板,拼接短信
				if (getString(R.string.text_notice_before_meeting).equals(
						template)) {
					mSmsType = 1;
					mMeetNotice = getString(R.string.text_model_before)
							+ mMeetTitle
							+ getString(R.string.text_model_before1)
							+ mMeetBegintime
							+ getString(R.string.text_model_before2)
							+ mMeetAddress
							+ getString(R.string.text_model_before3);
					mEditMeetNotice.setText(mMeetNotice);
					mEditMeetNotice.setSelection(mMeetNotice.length());
				}
				if (getString(R.string.text_notice_launch)
						.equals(template)) {
					mSmsType = 2;
					mMeetNotice = getString(R.string.text_model_launch)
							+ mMeetTitle
							+ getString(R.string.text_model_launch1);
					mEditMeetNotice.setText(mMeetNotice);
					mEditMeetNotice.setSelection(mMeetNotice.length());
				}
				if (getString(R.string.text_notice_after_meeting).equals(
						template)) {
					mSmsType = 3;
					mMeetNotice = getString(R.string.text_model_after)
							+ mMeetTitle + getString(R.string.text_model_after1);
					mEditMeetNotice.setText(mMeetNotice);
					mEditMeetNotice.setSelection(mMeetNotice.length());
				}
				if (getString(R.string.text_notice_app_download).equals(
						template)) {
					mSmsType = 4;
					mMeetNotice = getString(R.string.text_model_app)
							+ mMeetTitle + getString(R.string.text_model_app1);
					mEditMeetNotice.setText(mMeetNotice);
					mEditMeetNotice.setSelection(mMeetNotice.length());
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	// 发送通知
	public void sendNotice(final int type, final int mark, final String content) {
		// 会议通知
		 String reqURL =
		 "https://api.example/ecapi/api/manager/sendSmsByApp";
		RequestParams params = new RequestParams();
		params.put("euserid", GlobalVariable.euserid);
		params.put("eventId", GlobalVariable.meetid);
		params.put("mark", mark);
		params.put("type", type);
		params.put("content", content);
		params.put("sendUser", getString(R.string.app_complany));
		Log.i("data", "euserid:" + GlobalVariable.euserid + "meetid" + GlobalVariable.meetid);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// These defaults hold until onSuccess parses a reply; a failed request or an
					// unparsable body leaves resultCode at 0, which onFinish shows as the generic
					// failure text.
					private String resultDes = getString(R.string.text_export_send_failed);
					private int resultCode = 0;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.text_meetlist_sms),
								MeetingNoticeActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Expects a JSON body with an integer result and a string resultDes;
							// if result parses but resultDes is missing, the parsed code is kept
							// with the default description.
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject.getInt("result");
							resultDes = jsonObject.getString("resultDes");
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
						// Only result 1 closes the screen. Results 2 and -1 show the server's
						// description and keep the form open for another try, and any other code
						// shows the generic failure text.
						if (resultCode == 1) {
							ToastUtils.showShort(
									MeetingNoticeActivity.this,
									resultDes);

							Log.i("data",
									"info:---" + GlobalVariable.euserid + GlobalVariable.meetid + content
											+ type
											+ GlobalVariable.companyname);
							MeetingNoticeActivity.this.finish();
						} else if (resultCode == 2) {
							ToastUtils.showShort(
									MeetingNoticeActivity.this,
									resultDes);
						} else if (resultCode == -1) {
							ToastUtils.showShort(
									MeetingNoticeActivity.this,
									resultDes);
						} else {
							ToastUtils.showShort(
									MeetingNoticeActivity.this,
									getString(R.string.text_export_send_failed));
						}
						super.onFinish();
					}
				});
	}

	/** 确认发送短信 */
	public void sendTips(final String meetnotice) {
		// The message places the chosen recipient and template labels between fixed text pieces.
		AlertDialog.Builder builder = new AlertDialog.Builder(MeetingNoticeActivity.this,  R.style.DialogStyle).setTitle(getString(R.string.text_meet_sms_tips)).setMessage(getString(R.string.text_meet_sms_tips1)+""
				+ mUserInfo+getString(R.string.text_meet_sms_tips2) + template+getString(R.string.text_meet_sms_tips3));
		builder.setPositiveButton(getString(R.string.btn_self_sign_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Type is always 1 from here; the recipient group goes as mark, and the message is
				// the text captured when the confirm button was pressed.
				sendNotice(1, sentType, meetnotice);
			}
		});
		builder.setNegativeButton(getString(R.string.btn_cancel), null);
		builder.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_notice_template:
			Intent templateIt = new Intent(this, MeetingTemplateActivity.class);
			startActivityForResult(templateIt, 1002);
			break;
		case R.id.relative_notice_choseuser:
			Intent sendIt = new Intent(this, NoticeToActivity.class);
			startActivityForResult(sendIt, 1001);
			break;
		// 返回
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// Reads the text at press time so manual edits to a template are sent; the checks
			// below test the shown labels, not the stored fields.
			mMeetNotice = mEditMeetNotice.getText().toString().trim();
			if (TextUtils.isEmpty(mTextUsers.getText().toString())) {
				ToastUtils.showLong(this, getString(R.string.text_sms_tips));
			} else if (TextUtils.isEmpty(mTextTemplate.getText().toString())) {
				ToastUtils.showLong(this, getString(R.string.text_sms_tips1));
			} else {
				sendTips(mMeetNotice);
			}
			break;
		default:
			break;
		}

	}
}
