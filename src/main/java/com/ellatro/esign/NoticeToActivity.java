/*
 * Lets the user pick one of four recipient groups and hands the choice back to the activity that
 * started it. Tapping a row shows only that row's check image and stores the row's label string in
 * mChosedUser. The save button puts that string under the extra "userinfo", sets RESULT_OK and
 * finishes. The cancel button finishes without setting any result.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellatro.esign.http.EsignApplication;

/**
 * 推送者
 * 
 */
public class NoticeToActivity extends Activity implements View.OnClickListener {

	private Button mBtnTitle;
	private Button mBtnBack;
	private Button mBtnToolBox;
	private RelativeLayout mRelativeUnsign;
	private ImageView mImgUnsign;
	private RelativeLayout mRelativeSigned;
	private ImageView mImgSigned;
	private RelativeLayout mRelativeUnsend;
	private ImageView mImgUnsend;
	private RelativeLayout mRelativeAll;
	private ImageView mImgAll;

	/**
	 * Label string returned on save. If save is pressed before any row is tapped, this initial
	 * value is what the caller receives.
	 */
	private String mChosedUser = "未知";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets_sendto);
		// Runs after setContentView because every findViewById in init needs the inflated layout.
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		// 取消
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		// setCompoundDrawables draws a drawable only within the bounds set on it, so the bounds
		// are set first. A transparent left drawable leaves the back button showing only the
		// cancel text.
		Drawable transparentIcon = this.getResources().getDrawable(
				android.R.color.transparent);
		transparentIcon.setBounds(0, 0, transparentIcon.getMinimumWidth(),
				transparentIcon.getMinimumHeight());
		mBtnBack.setCompoundDrawables(transparentIcon, null, null, null);
		mBtnBack.setText(getString(R.string.btn_cancel));
		mBtnBack.setOnClickListener(this);
		// 完成
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		// Passing 0 removes the button's background, so the toolbox button shows as plain white
		// save text.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setOnClickListener(this);
		
		// 标题
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_tickets_send));
		// 未签到
		mImgUnsign = (ImageView) findViewById(R.id.img_unsign);
		// 已签到
		mImgSigned = (ImageView) findViewById(R.id.img_signed);
		// 未送达
		mImgUnsend = (ImageView) findViewById(R.id.img_unsend);
		// 全部
		mImgAll = (ImageView) findViewById(R.id.img_all);


		mRelativeUnsign = (RelativeLayout) findViewById(R.id.relative_unsign);
		mRelativeUnsign.setOnClickListener(this);
		mRelativeSigned = (RelativeLayout) findViewById(R.id.relative_signed);
		mRelativeSigned.setOnClickListener(this);
		mRelativeUnsend = (RelativeLayout) findViewById(R.id.relative_unsend);
		mRelativeUnsend.setOnClickListener(this);
		mRelativeAll = (RelativeLayout) findViewById(R.id.relative_all);
		mRelativeAll.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each row case makes its own image visible and hides the other three, so only one check
		// mark shows at a time. For example, tapping the signed row stores sign_userlist_singed as
		// the label to return.
		switch (v.getId()) {
		// 已签到
		case R.id.relative_signed:

			mImgSigned.setVisibility(View.VISIBLE);
			mImgUnsign.setVisibility(View.GONE);
			mImgUnsend.setVisibility(View.GONE);
			mImgAll.setVisibility(View.GONE);
			if (mImgSigned.getVisibility() == View.VISIBLE) {
				mChosedUser = getString(R.string.sign_userlist_singed);
			} else {
				mChosedUser = "-1";
			}
			break;
		// 未签到
		case R.id.relative_unsign:
			mImgUnsign.setVisibility(View.VISIBLE);
			mImgUnsend.setVisibility(View.GONE);
			mImgSigned.setVisibility(View.GONE);
			mImgAll.setVisibility(View.GONE);
			if (mImgUnsign.getVisibility() == View.VISIBLE) {
				mChosedUser = getString(R.string.sign_userlist_unsinged);
			} else {
				mChosedUser = "-1";
			}
			break;
		// 未送达
		case R.id.relative_unsend:
			mImgUnsend.setVisibility(View.VISIBLE);
			mImgSigned.setVisibility(View.GONE);
			mImgUnsign.setVisibility(View.GONE);
			mImgAll.setVisibility(View.GONE);
			if (mImgUnsend.getVisibility() == View.VISIBLE) {
				mChosedUser = getString(R.string.btn_meet_ticket1);
			} else {
				mChosedUser = "-1";
			}
			break;
		// 全部
		case R.id.relative_all:
			mImgAll.setVisibility(View.VISIBLE);
			mImgSigned.setVisibility(View.GONE);
			mImgUnsend.setVisibility(View.GONE);
			mImgUnsign.setVisibility(View.GONE);

			if (mImgAll.getVisibility() == View.VISIBLE) {
				mChosedUser = getString(R.string.sign_meetlist_all);
			} else {
				mChosedUser = "-1";
			}
			break;
		//取消
		case R.id.btn_topbar_title_back:
			// No setResult is called here, so the caller gets the Activity default cancelled
			// result with no data, and this assignment never reaches it.
			mChosedUser = "-1";
			finish();
			break;
		// 完成
		case R.id.btn_topbar_toolbox:
			// This Intent is used only as result data; setResult does not start
			// MeetingNoticeActivity.
			Intent it1 = new Intent(NoticeToActivity.this, MeetingNoticeActivity.class);
			it1.putExtra("userinfo", mChosedUser);
			// The result has to be set before finish() for the caller to receive it.
			NoticeToActivity.this.setResult(Activity.RESULT_OK, it1	);
			finish();
			
			break;
		}

	}

}
