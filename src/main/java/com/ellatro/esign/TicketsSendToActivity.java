/*
 * Lets the user pick one recipient category for meeting tickets from four rows and returns it to
 * the caller. Tapping a row shows only that row's check image and stores the row's label string in
 * mChosedUser. Save sends that string back as the userinfo extra with RESULT_OK. Cancel finishes
 * without setting a result, so the caller receives RESULT_CANCELED. onClick keeps the four check
 * images acting as a single-choice group.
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

public class TicketsSendToActivity extends Activity implements OnClickListener{
	private Button mBtnBack,mBtnToolBox,mBtnTitle;
	private ImageView mImgUnsign,mImgUnsend,mImgSigned,mImgAll;
	private RelativeLayout mRelativeUnsign,mRelativeUnsend,mRelativeSigned,mRelativeAll;

	/**
	 * This initial value is what Save returns when no row has been tapped.
	 */
	private String mChosedUser = "未知";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets_sendto);
		init();
	}
	
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		// The back button's icon is replaced by a transparent drawable, so it reads as a plain
		// Cancel text button. setCompoundDrawables draws using the drawable's bounds, which is why
		// they are set first.
		Drawable transparentIcon = getResources().getDrawable(android.R.color.transparent);
		transparentIcon.setBounds(0, 0, transparentIcon.getMinimumWidth(), transparentIcon.getMinimumHeight());
		mBtnBack.setCompoundDrawables(transparentIcon, null, null, null);
		mBtnBack.setText(getString(R.string.btn_cancel));
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		// The background is removed and the text is styled white at size 16, so the toolbox button
		// appears as a Save label.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_tickets_send));
		
		mImgUnsign = (ImageView)findViewById(R.id.img_unsign);
		mImgSigned = (ImageView)findViewById(R.id.img_signed);
		mImgUnsend = (ImageView)findViewById(R.id.img_unsend);
		mImgAll = (ImageView)findViewById(R.id.img_all);
		
		mRelativeUnsign = (RelativeLayout)findViewById(R.id.relative_unsign);
		mRelativeUnsign.setOnClickListener(this);
		mRelativeSigned = (RelativeLayout)findViewById(R.id.relative_signed);
		mRelativeSigned.setOnClickListener(this);
		mRelativeUnsend = (RelativeLayout)findViewById(R.id.relative_unsend);
		mRelativeUnsend.setOnClickListener(this);
		mRelativeAll = (RelativeLayout)findViewById(R.id.relative_all);
		mRelativeAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.relative_unsign:
				// Each row case makes its own image visible and hides the other three, so at most
				// one check is shown at a time.
				mImgUnsign.setVisibility(View.VISIBLE);
				mImgUnsend.setVisibility(View.GONE);
				mImgSigned.setVisibility(View.GONE);
				mImgAll.setVisibility(View.GONE);
				// mChosedUser takes the localized label of the tapped row. That label text, not an
				// id, is what the caller receives.
				if(mImgUnsign.getVisibility() == View.VISIBLE){
					mChosedUser = getString(R.string.sign_userlist_unsinged);
				}else{
					mChosedUser = "-1";
				}
				break;
			case R.id.relative_signed:
				mImgSigned.setVisibility(View.VISIBLE);
				mImgUnsign.setVisibility(View.GONE);
				mImgUnsend.setVisibility(View.GONE);
				mImgAll.setVisibility(View.GONE);
				if(mImgSigned.getVisibility() == View.VISIBLE){
					mChosedUser = getString(R.string.sign_userlist_singed);
				}else{
					mChosedUser = "-1";
				}
				break;
			case R.id.relative_unsend:
				mImgUnsend.setVisibility(View.VISIBLE);
				mImgSigned.setVisibility(View.GONE);
				mImgUnsign.setVisibility(View.GONE);
				mImgAll.setVisibility(View.GONE);
				if(mImgUnsend.getVisibility() == View.VISIBLE){
					mChosedUser = getString(R.string.btn_meet_ticket1);
				}else{
					mChosedUser = "-1";
				}
				break;
			case R.id.relative_all:
				mImgAll.setVisibility(View.VISIBLE);
				mImgSigned.setVisibility(View.GONE);
				mImgUnsend.setVisibility(View.GONE);
				mImgUnsign.setVisibility(View.GONE);
				if(mImgAll.getVisibility() == View.VISIBLE){
					mChosedUser = getString(R.string.sign_meetlist_all);
				}else{
					mChosedUser = "-1";
				}
				break;
			case R.id.btn_topbar_title_back:
				// Cancel resets the choice and finishes without setResult, so the caller gets
				// RESULT_CANCELED and no extra.
				mChosedUser = "-1";
				finish();
				break;
				
			case R.id.btn_topbar_toolbox:
				// This Intent only carries the userinfo extra back through setResult; it does not
				// start MeetingNoticeActivity.
				Intent it1 = new Intent(TicketsSendToActivity.this,MeetingNoticeActivity.class);
				it1.putExtra("userinfo", mChosedUser);
				setResult(Activity.RESULT_OK, it1);
				finish();
				
				break;
		}
	}

}
