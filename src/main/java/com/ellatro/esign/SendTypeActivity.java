/*
 * Lets the user pick SMS or email as the way to send and hands the choice back to the screen that
 * started this one. Tapping a row shows that row's check image, hides the other one and stores the
 * matching label in mSendType. Save returns that value as the "sendtype" extra with RESULT_OK.
 * Cancel finishes without setting a result. Only the latest tap counts, because each row click
 * overwrites mSendType.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellatro.esign.http.EsignApplication;

/**
 * 选择发送类型 -- 短信 、邮箱
 */
public class SendTypeActivity extends Activity implements OnClickListener {

	private Button mBtnBack;
	
	private Button mBtnToolBox;
	
	private Button mBtnTitle;
	
	private RelativeLayout mRelaticeSms ;
	private RelativeLayout mRelaticeEmail;
	
	private ImageView mImgSms;
	private ImageView mImgEmail;
	
	/**
	 * "-1" means nothing chosen; pressing save before tapping a row returns "-1" as the sendtype
	 * extra.
	 */
	private String mSendType ="-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_type);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button)findViewById(R.id.btn_topbar_title_back);
		// A transparent drawable takes the place of the back button's left icon, so the button
		// shows only the cancel text while keeping its layout slot.
		Drawable transparentIcon = getResources().getDrawable(
				android.R.color.transparent);
		// setCompoundDrawables draws nothing unless bounds are set, so the minimum size is used as
		// the bounds here.
		transparentIcon.setBounds(0, 0, transparentIcon.getMinimumWidth(),
				transparentIcon.getMinimumHeight());
		mBtnBack.setCompoundDrawables(transparentIcon, null, null, null);
		mBtnBack.setText(getString(R.string.btn_cancel));
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button)findViewById(R.id.btn_topbar_toolbox);
		// Clearing the background makes the toolbox button show as plain white text reading save.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_tickets_send));
		
		mImgSms = (ImageView) findViewById(R.id.img_sms);
		mImgEmail = (ImageView) findViewById(R.id.img_email);
		
		mRelaticeSms = (RelativeLayout)findViewById(R.id.relative_sms);
		mRelaticeSms.setOnClickListener(this);
		mRelaticeEmail = (RelativeLayout)findViewById(R.id.relative_email);
		mRelaticeEmail.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topbar_title_back:
			// finish runs with no setResult, so the caller receives RESULT_CANCELED and no
			// sendtype extra.
			mSendType = "-1";
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// The Intent only carries the extra; setResult gives it back to whichever activity
			// started this one for a result.
			Intent it1 = new Intent(SendTypeActivity.this, MeetingNoticeActivity.class);
			it1.putExtra("sendtype", mSendType);
			setResult(RESULT_OK, it1);
			finish();
			break;
		case R.id.relative_sms:
			mImgSms.setVisibility(View.VISIBLE);
			mImgEmail.setVisibility(View.GONE);
			// The visibility was set just above, so this branch stores the SMS label. The stored
			// value is the resource string text, so the caller compares against the same resource.
			if(mImgSms.getVisibility() == View.VISIBLE){
				mSendType = getString(R.string.text_type_sms);
			}else{
				mSendType = "-1";
			}
			break;
		case R.id.relative_email:
			mImgEmail.setVisibility(View.VISIBLE);
			mImgSms.setVisibility(View.GONE);
			if(mImgEmail.getVisibility()==View.VISIBLE){
				mSendType = getString(R.string.text_type_email);
			}else{
				mSendType = "-1";
			}
			break;
		}
	}
	
}
