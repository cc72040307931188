/*
 * Shows the self-sign screen under a shared top bar. Only the back button does anything, and it
 * closes the screen.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ellatro.esign.http.EsignApplication;

public class SelfSignActivity extends Activity implements OnClickListener{
	
	private Button mBtnBack;
	
	private Button mBtnToolBox;
	
	private Button mBtnTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_sign);
		init();
	}
	public void init(){
		// Registration with EsignApplication happens before any view lookup, the same first step
		// every screen here takes in init.
		EsignApplication.getInstance().addActivity(this);
		
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		// The toolbox button is hidden but still gets the listener; onClick has no case for its
		// id, so a click would only reach default.
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_toolbox_self_sign));
	}
	@Override
	public void onClick(View view) {
		// Only the back button id is handled; any other clicked view falls through to default and
		// nothing happens.
		switch (view.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
