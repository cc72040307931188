/*
 * Toolbox menu screen built on ScanSignActivity, from which it inherits operatingAnim and
 * synchronize2. init restores two preferences into the UI: the sign scene (10001 single, 10002
 * multiple) into its label, and the notice sound flag (1 on, anything else off) into its switch
 * image. It then wires every row to onClick. onClick either opens another screen, passing meeting
 * data taken from GlobalVariable, or flips the sound preference in place. The scene choice comes
 * back through onActivityResult as a result code.
 */
package com.ellatro.esign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

public class ToolBoxActivity extends ScanSignActivity implements OnClickListener{
	
	private Button mBtnBack,mBtnToolBox,mBtnTitle;
	
	private RelativeLayout mRelativeManagerPanl,mRelativeCallManager,mRelativeUserlist;
	
	private RelativeLayout mRelativeScence,mRelativeSound;
	
	private RelativeLayout mRelativeSettings;
	
	private RelativeLayout mRelativeSignRecord,mRelativeSignWXRecord;
	
	private RelativeLayout mRelativeOffline;
	private ImageView mImgSync ;
	
	private String mSignScene = "";
	
	private TextView mTvSignScene;
	
	/**
	 * signtype holds the scene preference read at start. soundtype is kept equal to the stored
	 * soundtype value after every toggle, so each tap flips from the current state.
	 */
	private int signtype,soundtype;
	
	private ImageView notice_sound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sign_toolbox);
		
		init();
	}
	
	public void init(){
		
		notice_sound = (ImageView) findViewById(R.id.notice_sound);
		
		mTvSignScene = (TextView) findViewById(R.id.text_sign_scene);
		// Defaults to 10001 when nothing is stored. Any other stored value leaves the text view
		// with its layout text.
		signtype = Utils.readIntData(ToolBoxActivity.this, "scenetype", 10001);
		if (signtype == 10001) {
			mTvSignScene.setText(R.string.text_sign_single);
		}else if(signtype == 10002){
			mTvSignScene.setText(R.string.text_sign_multiple);
		}
		
		
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		
		mBtnBack.setOnClickListener(this);
		
		mImgSync = (ImageView)findViewById(R.id.img_toobox_sync);
		mImgSync.setOnClickListener(this);
		// operatingAnim is an inherited field. It is loaded from R.anim.tip and given a linear
		// interpolator, so it runs at constant speed with no easing.
		operatingAnim = AnimationUtils.loadAnimation(ToolBoxActivity.this, R.anim.tip);  
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);  
		
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.btn_toolbox_title));
		
		mRelativeOffline = (RelativeLayout) findViewById(R.id.relative_offline);
		mRelativeOffline.setOnClickListener(this);
		
		mRelativeManagerPanl = (RelativeLayout) findViewById(R.id.relative_self_sign);
		mRelativeManagerPanl.setOnClickListener(this);
		
		mRelativeCallManager = (RelativeLayout) findViewById(R.id.relative_call_manager);
		mRelativeCallManager.setOnClickListener(this);
		
		mRelativeUserlist = (RelativeLayout)findViewById(R.id.relative_userlist);
		mRelativeUserlist.setOnClickListener(this);
		
		mRelativeSignRecord = (RelativeLayout) findViewById(R.id.relative_sign_record);
		mRelativeSignRecord.setOnClickListener(this);
		
		mRelativeSignWXRecord = (RelativeLayout) findViewById(R.id.relative_sign_record_wx);
		mRelativeSignWXRecord.setOnClickListener(this);
		
		mRelativeSettings = (RelativeLayout) findViewById(R.id.relative_settings);
		mRelativeSettings.setOnClickListener(this);
		
		mRelativeScence = (RelativeLayout) findViewById(R.id.sign_select);
		mRelativeScence.setOnClickListener(this);
		
		// 声音选项
		mRelativeSound = (RelativeLayout) findViewById(R.id.sound_select);
		mRelativeSound.setOnClickListener(this);
		// Defaults to 1, so the sound counts as on until the user turns it off.
		soundtype = Utils.readIntData(ToolBoxActivity.this, "soundtype", 1);
		if (soundtype == 1) {
			notice_sound.setBackgroundResource(R.drawable.examine_on);
		}else{
			notice_sound.setBackgroundResource(R.drawable.examine_off);
		}
		 
		
	}
	

	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
    switch (keyCode) {  
    // Finishing on key down closes the screen right away, and super.onKeyDown still runs for every
    // key, including back.
    case KeyEvent.KEYCODE_BACK:  
    	finish();
    	break;  
    }  
    return super.onKeyDown(keyCode, event);  
    }
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img_toobox_sync:
				// synchronize2 is inherited from ScanSignActivity and receives the sync image
				// view.
				synchronize2(mImgSync);
				break;
			case R.id.relative_self_sign:
				// The meeting id, group id and title all come from GlobalVariable rather than this
				// screen's Intent; entrytype is fixed at 1.
				Intent it = new Intent(ToolBoxActivity.this,SignPanelActivity.class);
				it.putExtra("meetid", GlobalVariable.meetid);
				it.putExtra("roomid", GlobalVariable.groupid);
				it.putExtra("title", GlobalVariable.meetName);
				it.putExtra("entrytype", 1);
				startActivity(it);
				break;
			case R.id.relative_call_manager:
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Uri uri = Uri.parse("tel:" + GlobalVariable.emobilenum);
				Log.i("data", "mobile2---" + GlobalVariable.emobilenum);  
				Intent itPhone = new Intent(Intent.ACTION_DIAL, uri);
		        startActivity(itPhone);
				break;
				
			case R.id.relative_userlist:
				startActivity(new Intent(ToolBoxActivity.this,UserListActivity.class));
				break;
				
			case R.id.relative_sign_record:
				Intent itSign = new Intent(ToolBoxActivity.this,SignRecordActivity.class);
				// Both record rows open the same SignRecordActivity and differ only by the
				// signtype string, "1" here and "0" below.
				itSign.putExtra("signtype", "1");
				startActivity(itSign);
				break;
			case R.id.relative_sign_record_wx:
				Intent itSign1 = new Intent(ToolBoxActivity.this,SignRecordActivity.class);
				itSign1.putExtra("signtype", "0");
				startActivity(itSign1);
				break;	
			case R.id.sign_select:
				Intent sendIt = new Intent(ToolBoxActivity.this,SignSceneActivity.class);
				// Request code 10000 is not checked on return; onActivityResult switches on the
				// result code instead.
				startActivityForResult(sendIt, 10000);
				break;
			// 声音选择按钮
			case R.id.sound_select:
				// The image, the stored preference and the field change together. With soundtype
				// 1, a tap writes 0 and shows the off image, and the next tap restores 1.
				if(soundtype == 1){
					notice_sound.setBackgroundResource(R.drawable.examine_off);
					Utils.writeIntData(ToolBoxActivity.this, "soundtype", 0);
					soundtype = 0;
				}else{
					notice_sound.setBackgroundResource(R.drawable.examine_on);
					Utils.writeIntData(ToolBoxActivity.this, "soundtype", 1);
					soundtype = 1;
				}
				break;	
				
				
			case R.id.relative_settings:
				startActivity(new Intent(ToolBoxActivity.this,SettingActivity.class));
				break;	
			case R.id.btn_topbar_title_back:
				finish();
				break;

		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 10001 and 10002 match the scenetype values read in init and set the
		// matching label. Any other code, including RESULT_CANCELED, leaves the label unchanged.
		switch(resultCode){
		case 10001:
			try {
				mTvSignScene.setText(R.string.text_sign_single);
			} catch (Exception e) {
			}
			break;
		case 10002:
			try {
				mTvSignScene.setText(R.string.text_sign_multiple);
			} catch (Exception e) {
			}
			break;
		}
	}
	
	

	

}
