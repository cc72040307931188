/*
 * Shows the result of the user's own sign-in from values passed in the launching intent: name,
 * company, position, seat, registration method, user type and check-in state. getSignInfo fills
 * the text views and chooses which result image to show. For a repeat check-in in single-scene
 * mode, it also opens a dialog that names the signer. Both buttons and the back key close the
 * screen.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.view.DialogAddFriend;

/**
 * 自己签到后的签到结果信息
 *
 */
public class SignResultActivity extends Activity implements View.OnClickListener{
	private Button mBtnBack,mBtnSignAgain,mBtnToolBox,mBtnTitle;
	private TextView mTextName,mTextCompany,mTextPosition,mTextUmType,mTextRegist,mTextSeat;
	private ImageView mImgSuccess,mImgFailed;
	private Dialog mSignAgainDialog;
	private View mSignAgainView;
	private String mIsCheckin;
	/**
	 * These start empty, but getSignInfo overwrites them with the raw extras, which may be null.
	 */
	private String mSingerName = "",mSingerCompany = "",mSingerPosition = "",mUmType = "",mSeat = "",mRegist = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_info);
		EsignApplication.getInstance().addActivity(this);
		mTextName = (TextView) findViewById(R.id.text_sign_info_name);
		mTextCompany = (TextView) findViewById(R.id.text_sign_info_company);
		mTextPosition = (TextView) findViewById(R.id.text_sign_info_position);
		mTextUmType = (TextView) findViewById(R.id.text_sign_info_umtype);
		mTextRegist = (TextView) findViewById(R.id.text_sign_info_regeist);
		mTextSeat = (TextView) findViewById(R.id.text_sign_info_seat);
		mBtnSignAgain = (Button) findViewById(R.id.btn_sign_again);
		mBtnSignAgain.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.sign_info_result));
		mImgSuccess = (ImageView) findViewById(R.id.img_sign_success);
		mImgFailed = (ImageView) findViewById(R.id.img_sign_failed);
		
		getSignInfo();
	}
	public void getSignInfo(){
		// Any exception while reading extras is swallowed, leaving the remaining views as laid
		// out.
		try {
			Intent itInfo = getIntent();
			//姓名
			mSingerName = itInfo.getStringExtra("sign_name");
			// A missing, empty or literal "null" value shows as blank. The same rule applies to
			// company, position, seat and registration method.
			if(TextUtils.isEmpty(mSingerName) || "null".equals(mSingerName)){
				mTextName.setText("");
			}else{
				mTextName.setText(mSingerName);
			}
			//公司
			mSingerCompany = itInfo.getStringExtra("sign_company");
			if(TextUtils.isEmpty(mSingerCompany) || "null".equals(mSingerCompany)){
				mTextCompany.setText("");
			}else{
				mTextCompany.setText(mSingerCompany);
			}
			//职位
			mSingerPosition = itInfo.getStringExtra("sign_position");
			if(TextUtils.isEmpty(mSingerPosition) || "null".equals(mSingerPosition)){
				mTextPosition.setText("");
			}else{
				mTextPosition.setText(mSingerPosition);
			}
			//座位号分配
			mSeat = itInfo.getStringExtra("sign_seat");
			if(TextUtils.isEmpty(mSeat) || "null".equals(mSeat)){
				mTextSeat.setText("");
			}else{
				mTextSeat.setText(mSeat);
			}			
			//用户类型
			mUmType = itInfo.getStringExtra("sign_umtype");
			// Only "1" means VIP; a missing or any other value shows the normal label.
			if("1".equals(mUmType)){
				mTextUmType.setText(getString(R.string.sign_info_umtype_vip));
			}else{
				mTextUmType.setText(getString(R.string.sign_info_umtype_normal));
			}
			//签到否
			mIsCheckin = itInfo.getStringExtra("sign_isCheckin");
			// "0" is a first check-in and shows success. For "1", a repeat, scene 10001 shows the
			// sign-again dialog and the failed image, scene 10002 still shows success, and any
			// other scene changes neither image. Any other value hides both images.
			if("0".equals(mIsCheckin)){
				mImgSuccess.setVisibility(View.VISIBLE);
			}else if("1".equals(mIsCheckin)){
				if(GlobalVariable.scenetype==10001){
					signagainDialog();
					mImgFailed.setVisibility(View.VISIBLE);
				}else if(GlobalVariable.scenetype==10002){
					mImgSuccess.setVisibility(View.VISIBLE);
				}
			}else{
				mImgSuccess.setVisibility(View.GONE);
				mImgFailed.setVisibility(View.GONE);
			}
			//注册方式
			mRegist = getIntent().getStringExtra("sign_by");
			if(TextUtils.isEmpty(mRegist) || "null".equals(mRegist)){
				mTextRegist.setText("");
			}else{
				mTextRegist.setText(mRegist);
			}				
		} catch (Exception e) {
		}		
	}

	public void signagainDialog(){
		// The dialog layout is inflated with no parent and shown at once. Its confirm button only
		// dismisses it.
		mSignAgainView = LayoutInflater.from(this).inflate(R.layout.sign_again_tips_dialog, null);
		mSignAgainDialog = DialogAddFriend.getMenuDialog(this, mSignAgainView);
		TextView textName = (TextView)mSignAgainView.findViewById(R.id.text_sign_again_name);
		textName.setText(mSingerName);
		Button btnSure = (Button)mSignAgainView.findViewById(R.id.btn_sign_again_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignAgainDialog.dismiss();
			}
		});
		mSignAgainDialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			this.finish();
			break;
		// The sign-again button just closes this screen, returning to whatever launched it.
		case R.id.btn_sign_again:
			this.finish();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back and still passes the key on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
}
