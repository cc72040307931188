/*
 * The settings menu. init wires each row to this listener, shows the network status, and shows the
 * account and recharge rows only when GlobalVariable.logintype is 1. onClick sends each row to its
 * own activity, rechecks the network, or logs off. To log off it exits through EsignApplication,
 * stops SynchronizeService, clears the saved login data and starts LoginActivity.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.service.SynchronizeService;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

/**
 * 设置
 */
public class SettingActivity extends Activity implements OnClickListener {

	private Button mBtnBack;
	private Button mBtnToolBox;
	private Button mBtnTitle;

	private RelativeLayout mRelativeExit;
	private RelativeLayout mRelativeCheck;
	private RelativeLayout mRelativeAbout;
	private RelativeLayout mRelativeHelp;
	private RelativeLayout mRelativeAccount;
	private RelativeLayout mRelativeRecharge;
	
	private TextView mTextIsConnection ;
	
	/**
	 * Holds the result of the most recent isConnection check.
	 */
	private boolean mIsConnection =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	public void init() {
		
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_toolbox_setting));
		
		mRelativeExit = (RelativeLayout)findViewById(R.id.relative_log_off);
		mRelativeExit.setOnClickListener(this);
		
		mRelativeCheck = (RelativeLayout) findViewById(R.id.relative_net_check);
		mRelativeCheck.setOnClickListener(this);
		
		mRelativeAbout = (RelativeLayout)findViewById(R.id.relative_about);
		mRelativeAbout.setOnClickListener(this);
		
		mRelativeHelp = (RelativeLayout)findViewById(R.id.relative_help);
		mRelativeHelp.setOnClickListener(this);
		
		mRelativeAccount = (RelativeLayout) findViewById(R.id.relative_account);
		mRelativeAccount.setOnClickListener(this);

		mRelativeRecharge = (RelativeLayout) findViewById(R.id.relative_recharge);
		mRelativeRecharge.setOnClickListener(this);
		mTextIsConnection = (TextView)findViewById(R.id.text_setting_connection);
		
		// This call must follow the lookup of mTextIsConnection, because isConnection writes to
		// that view.
		isConnection();
		// Any logintype other than 1 hides both the account and recharge rows.
		if(GlobalVariable.logintype==1){
			mRelativeAccount.setVisibility(View.VISIBLE);
			mRelativeRecharge.setVisibility(View.VISIBLE);
		}else{
			mRelativeAccount.setVisibility(View.GONE);
			mRelativeRecharge.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads the connection state from Utils.isNetworkConnected and shows it as red text when
	 * connected or gray text when not. The net-check row calls this again to refresh it.
	 */
	public void isConnection(){
		mIsConnection = Utils.isNetworkConnected(this);
		if(mIsConnection){
			mTextIsConnection.setText(getString(R.string.text_setting_net_connection));
			mTextIsConnection.setTextColor(Color.RED);
		}else{
			mTextIsConnection.setText(getString(R.string.text_setting_net_disconnection));
			mTextIsConnection.setTextColor(Color.GRAY);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.relative_account:
			startActivity(new Intent(SettingActivity.this, AccountActivity.class));
			break;
		case R.id.relative_log_off:
			// Log off runs in this order: EsignApplication.exit, stop the sync service, clear the
			// stored login data, then open the login screen.
			EsignApplication.getInstance().exit();
			stopService(new Intent(SettingActivity.this, SynchronizeService.class));
			Utils.clearLoginData(this);
			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
			
			break;
		case R.id.relative_help:
			Intent helpIt = new Intent(SettingActivity.this, HelpActivity.class);
			// The help page address and the title go to HelpActivity as the "url" and "title"
			// extras.
			helpIt.putExtra("url", "https://www.portal.example/qdhelp/qdhelp.html");
			helpIt.putExtra("title", getString(R.string.text_setting_help));
			startActivity(helpIt);
			break;
		case R.id.relative_recharge:
			Intent rechargeIt = new Intent(SettingActivity.this, PayActivity.class);
			rechargeIt.putExtra("url", "https://ems.portal.example/app/login");
			// The post body is a form-encoded string. Uri.encode escapes each value so that & or =
			// inside the email or password cannot split the fields; for example "a&b" becomes
			// "a%26b".
			rechargeIt.putExtra("post", "loginname="+Uri.encode(GlobalVariable.email)+"&password="+Uri.encode(GlobalVariable.password));
			rechargeIt.putExtra("title", getString(R.string.text_setting_recharge));
			startActivity(rechargeIt);
			break;
		case R.id.relative_net_check:
			isConnection();
			break;
		case R.id.relative_about:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
			
		}
	}
}
