/*
 * Shows a meeting brief, passed as HTML in the "meetcontent" extra, in an editable field, with
 * inline images resolved through ImageGetter. The top-bar confirm button returns the edited text
 * to the caller in the "meetbrief" result extra, while back just closes the screen.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ellatro.esign.html.ImageGetter;
import com.ellatro.esign.http.EsignApplication;

/**
 * 会议简介
 *
 */
public class MeetingBriefActivity extends Activity implements OnClickListener{
	private Button mBtnBack;
	private Button mBtnTitle;
	private Button mBtnToolBox;
	
	private EditText mEditMeetBrief;
	
	private String mMeetBrief="";
	private ImageGetter imageGetter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_brief);
		init();
	}
	
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		imageGetter=new ImageGetter(this);
		mBtnBack=(Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox=(Button) findViewById(R.id.btn_topbar_toolbox);
		// The toolbox button is turned into a plain white text confirm button by clearing its
		// background.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_self_sign_sure));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle=(Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_brief));
		
		mEditMeetBrief=(EditText) findViewById(R.id.edit_meet_brief);
		mMeetBrief=getIntent().getStringExtra("meetcontent");
		// The literal string "null" is treated the same as a missing or empty brief, leaving the
		// field blank.
		if("null".equals(mMeetBrief)||TextUtils.isEmpty(mMeetBrief)){
		}else{
			Html.ImageGetter ig = imageGetter.create(0, mMeetBrief, mEditMeetBrief);
			mEditMeetBrief.setText(Html.fromHtml(mMeetBrief,ig , null));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// toString drops the formatting spans made by Html.fromHtml, so only plain trimmed
			// text is returned, not the original HTML.
			mMeetBrief=mEditMeetBrief.getText().toString().trim();
			Log.i("data", mMeetBrief);
			// This intent is never started; it only carries the result back with RESULT_OK.
			Intent it=new Intent(MeetingBriefActivity.this, MeetingReleaseActivity.class);
			it.putExtra("meetbrief", mMeetBrief);
			setResult(RESULT_OK,it);
			finish();
			break;
		}
	}

}
