/*
 * Splash screen that copies saved login and meeting values into the static fields of
 * GlobalVariable, fades in an image for ANIMATION_TIME milliseconds, then opens the next screen.
 * Which screen opens depends on GlobalVariable.isLogin and GlobalVariable.logintype, so the values
 * must be read before the animation ends. In parallel, a worker thread sends install statistics
 * built from device details and the saved user id.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {

	private ImageView mImgWelcom;
	/**
	 * Fade duration in milliseconds, passed to setDuration.
	 */
	public static final int ANIMATION_TIME = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}
	
	public void init(){    
        EsignApplication.getInstance().addActivity(WelcomeActivity.this);
		mImgWelcom  =(ImageView)findViewById(R.id.img_welcom);
		// Saved values are restored before animWelcom and countInstallNum run, because both read
		// these fields.
		GlobalVariable.userid = Utils.readStringData(WelcomeActivity.this, "login_userid");
		GlobalVariable.euserid = Utils.readStringData(WelcomeActivity.this, "login_euserid");
		GlobalVariable.emobilenum = Utils.readStringData(WelcomeActivity.this, "login_emobile_number");
		GlobalVariable.email = Utils.readStringData(WelcomeActivity.this, "login_emial");
		GlobalVariable.password = Utils.readStringData(WelcomeActivity.this,"login_password");
		GlobalVariable.isLogin = Utils.readBooleanData(WelcomeActivity.this, "islogin");
		// A missing login type reads as -1, which routes a logged-in user to MainActivity.
		GlobalVariable.logintype = Utils.readIntData(WelcomeActivity.this,"login_type", -1);
		GlobalVariable.scenetype = Utils.readIntData(WelcomeActivity.this,"scenetype", 10001);
		GlobalVariable.meetProvince = Utils.readStringData(WelcomeActivity.this,"province");
		GlobalVariable.meetid = Utils.readStringData(WelcomeActivity.this,"login_meetid");
		GlobalVariable.meetName = Utils.readStringData(WelcomeActivity.this,"login_meet_name");
		GlobalVariable.meetRoomName = Utils.readStringData(WelcomeActivity.this,"login_room_name");
		GlobalVariable.meetTime = Utils.readStringData(WelcomeActivity.this,"login_meet_time");
	    GlobalVariable.meetAddress = Utils.readStringData(WelcomeActivity.this,"login_meet_address");
		GlobalVariable.username = Utils.readStringData(WelcomeActivity.this,"login_username");
		GlobalVariable.headimage = Utils.readStringData(WelcomeActivity.this,"headimage");
		GlobalVariable.groupid = Utils.readStringData(WelcomeActivity.this,"login_roomid");
		animWelcom();	
		countInstallNum();  //安装统计
	}
	
	/**
	 * 安装统计
	 */
	private void countInstallNum() {
			// Runs on its own thread, so the animation and routing do not wait for the request.
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();				
					int status = 0;
					List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
					String baseURL = HttpConstant.installStats;
					valuePair.add(new BasicNameValuePair("fromway","emapp"));
					valuePair.add(new BasicNameValuePair("mac",Utils.getLocalMacAddress(getApplicationContext())));
					// If any call in this block throws, the remaining parameters in it are
					// skipped, but clientType is still added and the request is still sent.
					try {
			            valuePair.add(new BasicNameValuePair("phoneModel", Build.DEVICE));
			            valuePair.add(new BasicNameValuePair("versionNum", Utils.getVersionName(getApplicationContext())+""));
			            Log.i("data", "GlobalVariable.logintype--"+GlobalVariable.logintype+GlobalVariable.euserid);
			            // Login type 1 reports euserid, and every other type reports userid.
			            if(GlobalVariable.logintype==1){
			            	valuePair.add(new BasicNameValuePair("userid",GlobalVariable.euserid));
			            }else{
			            	valuePair.add(new BasicNameValuePair("userid",GlobalVariable.userid));
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
					valuePair.add(new BasicNameValuePair("clientType","1"));
					String res = Utils.getData(baseURL, valuePair);
					if(!TextUtils.isEmpty(res)){
						if(status==1){
							try {
								JSONObject jsonObject = new JSONObject(res);
								status = jsonObject.getInt("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			thread.start();
	}
	
	public void animWelcom(){		
	    // The image fades from 10% to full opacity.
	    AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);  
	    alphaAnimation.setDuration(ANIMATION_TIME);  
	    mImgWelcom.startAnimation(alphaAnimation);  
	    // The listener is attached right after the animation starts; onAnimationEnd fires only
	    // after the duration ends, so it is still received.
	    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {  
	        @Override  
	        public void onAnimationStart(Animation animation) {  }  
	        @Override  
	        public void onAnimationRepeat(Animation animation) {  }  
	        @Override  
	        public void onAnimationEnd(Animation animation) {
					// Logged out goes to LoginActivity. Logged in with type 0 goes to
					// NormalActivity, and any other type goes to MainActivity. finish removes the
					// splash from the back stack, so Back does not return to it.
					if (GlobalVariable.isLogin) {
                        if (GlobalVariable.logintype == 0) {
                            Intent intent = new Intent(WelcomeActivity.this, NormalActivity.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
						Log.i("data", GlobalVariable.meetid+"--1-meetid");
						finish();
					} else {
						Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
						startActivity(intent);
						Log.i("data", GlobalVariable.meetid+"-2--meetid");
						finish();
					}
	        	
	        }  
	    }); 
	}

}
