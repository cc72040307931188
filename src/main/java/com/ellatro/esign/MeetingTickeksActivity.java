/*
 * Composes a meeting notice and sends it by SMS or email to a chosen group of attendees. Two
 * picker screens return the recipient group (request 1011) and the channel (request 1012) through
 * onActivityResult, which sets sentType and mSendType and, once a channel is chosen, prefills the
 * editor from a template using the meeting title and start time from the launching intent. The
 * toolbar confirm button checks both picker labels, then sendTips asks for confirmation and calls
 * sendToSms or sendToEmail. Both post the global user and meeting ids, and the screen closes only
 * when the server returns result 1.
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

public class MeetingTickeksActivity extends Activity implements View.OnClickListener{
	
	private EditText mEditMeetTickets;
	private RelativeLayout mRelativeSendTo;
	private RelativeLayout mRelativeType;
	private TextView mTextUsers;
	private TextView mTextType;
	private Button mBtnBack;// 标题栏左侧按钮，返回按钮
	private Button mBtnToolBox;// 标题栏右侧按钮，工具箱按钮
	private Button mBtnTitle;// 标题，文字按钮
	
	private String mMeetBegintime;//会议开始时间
	private String mMeetTitle;//会议标题
	private String mMeetTickets;// 会议票文本
	/**
	 * Starts at 1, so if the returned recipient label matches none of the four known strings, the
	 * notice still goes to the value chosen last, or to everyone.
	 */
	private int sentType = 1;//发送给哪些人 1：全部人员，2：签到人员，3未签到人员，4：未注册人员
	/**
	 * Also inserted into the confirmation message in sendTips, so it holds the label exactly as
	 * the picker returned it.
	 */
	private String mUserInfo = "";//发送对象信息
	/**
	 * Stays 0 until a known channel is picked, and 0 makes the confirm dialog show the
	 * type-exception toast instead of sending.
	 */
	private int mSendType;//发送方式 0：未选择，1：短信，2：邮件
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_tickets);
		init();

	}
	
	/**
	 * 初始化事件
	 */
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		
		mMeetTitle = getIntent().getStringExtra("meettitle");
		mMeetBegintime = getIntent().getStringExtra("begintime");
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_self_sign_sure));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.btn_meet_ticket));
		mTextUsers = (TextView) findViewById(R.id.text_tickets_users);
		mTextType = (TextView) findViewById(R.id.text_tickets_type);
		mRelativeSendTo = (RelativeLayout) findViewById(R.id.relative_ticket_choseuser);
		mRelativeSendTo.setOnClickListener(this);
		mRelativeType = (RelativeLayout) findViewById(R.id.relative_ticket_type);
		mRelativeType.setOnClickListener(this);
		mEditMeetTickets = (EditText) findViewById(R.id.edit_meet_tickets);
		// Only the layout's initial text is present here, because the template is written later in
		// onActivityResult; the cursor is placed after it.
		mMeetTickets = mEditMeetTickets.getText().toString().trim();
		mEditMeetTickets.setSelection(mMeetTickets.length());
	}
	
	/**
	 * 返回时，接收值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These codes match the request codes passed to startActivityForResult in onClick.
		switch (requestCode) {
			case 1011:
				// If the picker closes without setting a result, data is null and getStringExtra
				// throws; the catch swallows it, so the previous label and sentType stay as they
				// were.
				try{
					mUserInfo = data.getStringExtra("userinfo");
					if (mUserInfo != null){
						mTextUsers.setText(mUserInfo);
					}else{
						mTextUsers.setText("");
					}
					// Each check overwrites sentType only on an exact label match. For example, if
					// the signed-in label is returned, sentType becomes 2; an unknown label keeps
					// the old value.
					if (getString(R.string.sign_userlist_unsinged).equals(mUserInfo)){
						sentType = 3;
					}
					if (getString(R.string.sign_userlist_singed).equals(mUserInfo)){
						sentType = 2;
					}
					if (getString(R.string.btn_meet_ticket1).equals(mUserInfo)){
						sentType = 4;
					}
					if (getString(R.string.sign_meetlist_all).equals(mUserInfo)){
						sentType = 1;
					}
				}catch(Exception e){
					
				}
				
				break;
			case 1012:
				try{
					String sendtype = data.getStringExtra("sendtype");
					// An empty or missing channel leaves both the label and the message body
					// untouched.
					if (!TextUtils.isEmpty(sendtype)){
						if(getString(R.string.text_type_sms).equals(sendtype)){
							mTextType.setText(getString(R.string.text_type_sms));
							mSendType = 1;
							// Choosing a channel replaces anything typed in the editor. The SMS
							// body is prefix, title, template1, begin time and template2; the
							// email body uses template3 and appends the global meeting id.
							mEditMeetTickets.setText(getString(R.string.text_meet_tickets_send_template)+mMeetTitle+getString(R.string.text_meet_tickets_send_template1)+mMeetBegintime+getString(R.string.text_meet_tickets_send_template2));
						}else if(getString(R.string.text_type_email).equals(sendtype)){
							mTextType.setText(getString(R.string.text_type_email));
							mSendType = 2;
							mEditMeetTickets.setText(getString(R.string.text_meet_tickets_send_template)+mMeetTitle+getString(R.string.text_meet_tickets_send_template1)+mMeetBegintime+getString(R.string.text_meet_tickets_send_template3)+GlobalVariable.meetid);
						}else{
							// Clearing the label makes the confirm button's second check fail, so
							// an unknown channel can't be sent.
							mTextType.setText("");
							mSendType = 0;
						}
					}
					Log.i("data", "sendtype:--"+sendtype);
				}catch(Exception e){
					
				}
				
				break;
	
			default:
				break;
		}
		
	}
	
	/**
	 * 会议人员使用短信提醒
	 * mark：1 所有人，2签到人员，3未签到人员，4：未注册用户
	 * content:短信内容
	 */
	public void sendToSms(int type, int mark,String content){
		// The caller passes sentType as mark; type is 1 for SMS.
		String reqURL = "https://api.meetsign.example/ecapi/api/manager/sendSmsByApp";
		RequestParams params = new RequestParams();
		params.put("euserid", GlobalVariable.euserid);//签到会议發送人的用戶ID
		params.put("eventId", GlobalVariable.meetid);//会议ID
		params.put("mark", mark);//发短信的类型:1 所有人，2签到人员，3未签到人员，4：未注册用户
		params.put("type", type);
		params.put("content", content);//发短信的内容
		params.put("sendUser", getString(R.string.app_complany));
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			// These defaults are replaced only when the response parses; otherwise onFinish
			// reports the generic failure message.
			private int resultCode = 0;
			private String resultDes = getString(R.string.text_export_send_failed);
			
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is dismissed in onFinish as well as in onFailure, so a
				// failed request closes it either way.
				Utils.showProgress(getString(R.string.text_meetlist_sms), MeetingTickeksActivity.this);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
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
				// resultCode stays 0 when onSuccess never ran or its JSON had no integer "result",
				// and 0 falls through to the generic failure toast. Only code 1 closes the screen.
				// Codes 2 and -1 show the server's resultDes and leave the form open for another
				// try.
				if (resultCode == 1){
					ToastUtils.showShort(MeetingTickeksActivity.this,resultDes);
					// Here content and type refer to the method's parameters, not to the response
					// body received by onSuccess.
					Log.i("data","\u951f\u65a4\u62f7\u951f\u9175\u6210\u7678\u62f7"+GlobalVariable.euserid+GlobalVariable.meetid+content+type+GlobalVariable.companyname);
					MeetingTickeksActivity.this.finish();
				}else if(resultCode == 2){
					ToastUtils.showShort(MeetingTickeksActivity.this,resultDes);
				}else if(resultCode == -1){
					ToastUtils.showShort(MeetingTickeksActivity.this,resultDes);
				}else{
					ToastUtils.showShort(MeetingTickeksActivity.this,getString(R.string.text_export_send_failed));
				}
				super.onFinish();
			}
		});
	}
	
	/**
	 * 会议人员使用邮件提醒
	 */
	public void sendToEmail(int type, int mark,String content, String email){
		// The caller passes 10 as type. The email subject comes in through the email parameter.
		String reqURL = "https://api.meetsign.example/ecapi/api/manager/sendEmailByApp";
		RequestParams params = new RequestParams();
		params.put("euserid", GlobalVariable.euserid);//签到会议發送人的用戶ID
		params.put("eventId", GlobalVariable.meetid);//会议ID
		params.put("mark", mark);//发邮件的类型:1 所有人，2签到人员，3未签到人员，4：未注册用户
		params.put("type", type);
		params.put("content", content);//发邮件的内容
		params.put("sendUser", getString(R.string.app_complany));
		params.put("title", email);//邮件标题.
		// The value is sent as the literal text shown; nothing in this class substitutes it.
		params.put("userid", "{userid}");
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = 0;
			private String resultDes = getString(R.string.text_export_send_failed);
			
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.text_meetlist_email), MeetingTickeksActivity.this);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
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
				// Same result handling as sendToSms: 1 shows the server message and closes the
				// screen, 2 and -1 show it and keep the form, anything else shows the generic
				// failure text.
				if (resultCode == 1){
					ToastUtils.showShort(MeetingTickeksActivity.this,resultDes);
					Log.i("data","-----"+GlobalVariable.euserid+GlobalVariable.meetid+content+type+GlobalVariable.companyname);
					MeetingTickeksActivity.this.finish();
				}else if(resultCode == 2){
					ToastUtils.showShort(MeetingTickeksActivity.this,resultDes);
				}else if(resultCode == -1){
					ToastUtils.showShort(MeetingTickeksActivity.this,resultDes);
				}else{
					ToastUtils.showShort(MeetingTickeksActivity.this,getString(R.string.text_export_send_failed));
				}
				super.onFinish();
			}
		});
	}
	
	/**
	 * 点击发送会议票，弹出提示框
	 */
	public void sendTips(final String meetticket){
		// The message wraps mUserInfo between two fixed strings, so the user sees which group will
		// receive the notice.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogStyle).setTitle(getString(R.string.text_meet_ticket_tips)).setMessage(getString(R.string.text_meet_ticket_tips1)+mUserInfo+getString(R.string.text_meet_ticket_tips2));
		builder.setPositiveButton(getString(R.string.btn_self_sign_sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The channel is read when the button is pressed, not when the dialog is built. It
				// uses the latest picker result.
				if (mSendType == 1 ){//sms 1
					sendToSms(1, sentType,meetticket);
				}else if (mSendType == 2){//mail 2
					// The email subject is always this fixed string resource, whatever the
					// meeting.
					sendToEmail(10, sentType,meetticket,getString(R.string.text_notice_smsticket1));
				}else{
					ToastUtils.showShort(MeetingTickeksActivity.this, getString(R.string.text_type_exception));
				}
			}
		});
		// A null listener means Cancel only dismisses the dialog; nothing is sent.
		builder.setNegativeButton(getString(R.string.btn_cancel), null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relative_ticket_choseuser:
				Intent sendIt = new Intent(this, TicketsSendToActivity.class);
				startActivityForResult(sendIt, 1011);
				break;
			case R.id.relative_ticket_type:
				Intent typeIt = new Intent(this, SendTypeActivity.class);
				startActivityForResult(typeIt, 1012);
				break;
			case R.id.btn_topbar_title_back:
				this.finish();
				break;
			case R.id.btn_topbar_toolbox:
				// The editor is read again here, so manual edits made after the template was
				// filled are the text that gets sent.
				mMeetTickets = mEditMeetTickets.getText().toString().trim();
				Log.i("data",mMeetTickets);
				// Validation looks only at the two picker labels; recipients are checked first,
				// then channel.
				if (TextUtils.isEmpty(mTextUsers.getText().toString())){
					ToastUtils.showLong(this,getString(R.string.text_sms_tips));
				}else if(TextUtils.isEmpty(mTextType.getText().toString())){
					ToastUtils.showLong(this,getString(R.string.text_sms_tipso));
				}else{
					sendTips(mMeetTickets);
				}
				break;		
			default:
				break;
		}
	}

}
