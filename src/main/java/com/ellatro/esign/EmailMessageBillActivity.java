/*
 * Shows a static email-information screen whose only behaviour is setting the top-bar title and
 * closing when the back button is tapped.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * @Description: 邮件信息
 * 
 */
public class EmailMessageBillActivity extends Activity implements View.OnClickListener{
	
	private Button mBtnBack;			// 返回按钮
	private Button mBtnTitle;			// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_message_bill);
		init();
	}
	
	public void init(){
		mBtnBack = (Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.me_email_message));
	}

	/**
	 * Only the back button has this activity as its listener, so any other id falls through with
	 * no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		}
	}
}
