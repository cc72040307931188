/*
 * Lets the user pick the sign-in scene, 10001 for single or 10002 for multiple, and save it.
 * initView marks the choice stored under "scenetype", defaulting to 10001. Tapping a row moves the
 * mark and updates both signtype and GlobalVariable.scenetype at once. The save button returns
 * signtype as the result code, stores it and closes the screen.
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

import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

public class SignSceneActivity extends Activity implements View.OnClickListener {
	private Button mBtnBack,mBtnTitle,mBtnToolBox;
	private ImageView mImgSingle,mImgMultiple;
	private RelativeLayout mRelativeSingle;
	private RelativeLayout mRelativeMultiple;
	/**
	 * The scene currently marked; this is the value the save button stores.
	 */
	int signtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_scene_select);
		initView();
	}
	
	public void initView(){
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_toolbox_sign_select));
		mImgSingle = (ImageView) findViewById(R.id.img_sign_single);
		mImgMultiple = (ImageView) findViewById(R.id.img_sign_multiple);
		// A stored value other than the two scene codes leaves both marks as they are laid out.
		signtype = Utils.readIntData(this, "scenetype", 10001);
		if(signtype==10001){
			mImgSingle.setVisibility(View.VISIBLE);
			mImgMultiple.setVisibility(View.GONE);
		}else if(signtype==10002){
			mImgSingle.setVisibility(View.GONE);
			mImgMultiple.setVisibility(View.VISIBLE);
		}
		mRelativeSingle = (RelativeLayout) findViewById(R.id.rl_sign_single);
		mRelativeSingle.setOnClickListener(this);
		mRelativeMultiple = (RelativeLayout) findViewById(R.id.rl_sign_multiple);
		mRelativeMultiple.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.rl_sign_single:
			mImgSingle.setVisibility(View.VISIBLE);
			mImgMultiple.setVisibility(View.GONE);
			signtype=10001;
			// The global changes on tap, so it takes effect in memory even if the user backs out
			// without saving. Only the save button persists it.
			GlobalVariable.scenetype=10001;
			break;
		case R.id.rl_sign_multiple:
			mImgSingle.setVisibility(View.GONE);
			mImgMultiple.setVisibility(View.VISIBLE);
			signtype=10002;
			GlobalVariable.scenetype=10002;
			break;
		case R.id.btn_topbar_toolbox:
			Intent it = new Intent(SignSceneActivity.this,ToolBoxActivity.class);
			// The scene code itself is the result code. The intent names ToolBoxActivity but
			// carries no extras.
			setResult(signtype,it);
			Utils.writeIntData(this, "scenetype", signtype);
			finish();
		default:
			break;
		}
	}

}
