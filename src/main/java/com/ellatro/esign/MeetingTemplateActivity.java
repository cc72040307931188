/*
 * Shows five template rows, marks the tapped one with its check image and remembers its label
 * string. Each row tap makes its own image visible and hides the other four, so at most one row is
 * marked at a time. Save returns the remembered label under the extra template with RESULT_OK.
 * MeetingNoticeActivity matches that label against the same string resources to prefill its
 * message, while back closes without setting a result.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 短信模板
 */
public class MeetingTemplateActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mRelativeSms, mRelativeBefore, mRelativeLaunch,
			mRelativeAfter, mRelativeApp;
	/**
	 * Rows and check images pair by name; apart from mSMSTemplate, image visibility is the only
	 * record of which row is selected.
	 */
	private ImageView mImgSms, mImgBefore, mImgLaunch, mImgAfter, mImgApp;
	/**
	 * Label of the selected row; it is null until a row is tapped, so saving first returns a null
	 * extra, which the notice screen shows as an empty template label that its send check then
	 * rejects.
	 */
	private String mSMSTemplate;
	private Button mBtnTitle, mBtnToolBox, mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_template);
		init();
	}

	/**
	 * Reuses the shared top bar: the toolbox button loses its background and becomes a white text
	 * save button.
	 */
	public void init() {
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16f);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_template));

		mImgSms = (ImageView) findViewById(R.id.img_sms_ticket);
		mImgBefore = (ImageView) findViewById(R.id.img_before_meeting);
		mImgLaunch = (ImageView) findViewById(R.id.img_launch);
		mImgAfter = (ImageView) findViewById(R.id.img_after_meeting);
		mImgApp = (ImageView) findViewById(R.id.img_app_download);

		mRelativeSms = (RelativeLayout) findViewById(R.id.relative_sms_ticket);
		mRelativeSms.setOnClickListener(this);
		mRelativeBefore = (RelativeLayout) findViewById(R.id.relative_before_meeting);
		mRelativeBefore.setOnClickListener(this);
		mRelativeLaunch = (RelativeLayout) findViewById(R.id.relative_launch);
		mRelativeLaunch.setOnClickListener(this);
		mRelativeAfter = (RelativeLayout) findViewById(R.id.relative_after_meeting);
		mRelativeAfter.setOnClickListener(this);
		mRelativeApp = (RelativeLayout) findViewById(R.id.relative_app_download);
		mRelativeApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the ticket row stores text_notice_smsticket, a label the notice screen displays
		// but does not expand into message text.
		case R.id.relative_sms_ticket:
			mImgSms.setVisibility(View.VISIBLE);
			mImgBefore.setVisibility(View.GONE);
			mImgLaunch.setVisibility(View.GONE);
			mImgAfter.setVisibility(View.GONE);
			mImgApp.setVisibility(View.GONE);
			if (mImgSms.getVisibility() == View.VISIBLE) {
				mSMSTemplate = getString(R.string.text_notice_smsticket);
			} else {
				mSMSTemplate = "-1";
			}
			break;
		case R.id.relative_before_meeting:
			mImgBefore.setVisibility(View.VISIBLE);
			mImgSms.setVisibility(View.GONE);
			mImgLaunch.setVisibility(View.GONE);
			mImgAfter.setVisibility(View.GONE);
			mImgApp.setVisibility(View.GONE);
			if (mImgBefore.getVisibility() == View.VISIBLE) {
				mSMSTemplate = getString(R.string.text_notice_before_meeting);
			} else {
				mSMSTemplate = "-1";
			}
			break;
		case R.id.relative_launch:
			mImgLaunch.setVisibility(View.VISIBLE);
			mImgBefore.setVisibility(View.GONE);
			mImgSms.setVisibility(View.GONE);
			mImgAfter.setVisibility(View.GONE);
			mImgApp.setVisibility(View.GONE);
			if (mImgLaunch.getVisibility() == View.VISIBLE) {
				mSMSTemplate = getString(R.string.text_notice_launch);
			} else {
				mSMSTemplate = "-1";
			}
			break;
		case R.id.relative_after_meeting:
			mImgAfter.setVisibility(View.VISIBLE);
			mImgBefore.setVisibility(View.GONE);
			mImgLaunch.setVisibility(View.GONE);
			mImgSms.setVisibility(View.GONE);
			mImgApp.setVisibility(View.GONE);
			if (mImgAfter.getVisibility() == View.VISIBLE) {
				mSMSTemplate = getString(R.string.text_notice_after_meeting);
			} else {
				mSMSTemplate = "-1";
			}
			break;
		case R.id.relative_app_download:
			mImgApp.setVisibility(View.VISIBLE);
			mImgBefore.setVisibility(View.GONE);
			mImgLaunch.setVisibility(View.GONE);
			mImgAfter.setVisibility(View.GONE);
			mImgSms.setVisibility(View.GONE);
			if (mImgApp.getVisibility() == View.VISIBLE) {
				mSMSTemplate = getString(R.string.text_notice_app_download);
			} else {
				mSMSTemplate = "-1";
			}
			break;
		// No result is set, so the caller receives RESULT_CANCELED with no data intent.
		case R.id.btn_topbar_title_back:
			mSMSTemplate = "";
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// The class named in this intent only carries the extras; setResult delivers them to
			// whichever activity started this one for a result.
			Intent it = new Intent(this, MeetingNoticeActivity.class);
			it.putExtra("template", mSMSTemplate);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		default:
			break;
		}
	}
}
