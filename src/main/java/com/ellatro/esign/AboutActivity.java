/*
 * Shows the about screen: the top-bar title, the app name followed by its version name, and four
 * tappable rows. init registers the activity with EsignApplication, binds the views and makes this
 * activity the click listener for every row and the back button. onClick then picks an action by
 * the clicked view's id. The rating row opens the store listing for this package, the other three
 * rows open HelpActivity with "url" and "title" extras, and back finishes the activity.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.Utils;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout mReLayoutPF;
	private RelativeLayout mReLayoutNew;
	private RelativeLayout mReLayoutYS;
	private RelativeLayout mReLayoutUse;
	
	private Button mBtnBack;
	private Button mBtnToolBox;
	
	private Button mBtnTitle;
	
	private TextView mTextVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init();
	}
	
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		mReLayoutPF =(RelativeLayout)findViewById(R.id.relative_pingfen);
		mReLayoutPF.setOnClickListener(this);
		mReLayoutNew =(RelativeLayout)findViewById(R.id.relative_new);
		mReLayoutNew.setOnClickListener(this);
		mReLayoutYS =(RelativeLayout)findViewById(R.id.relative_ys);
		mReLayoutYS.setOnClickListener(this);
		mReLayoutUse =(RelativeLayout)findViewById(R.id.relative_use);
		mReLayoutUse.setOnClickListener(this);
		
		mBtnBack=(Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox=(Button)findViewById(R.id.btn_topbar_toolbox);
		// The toolbox button is hidden but still given this listener; onClick has no case for its
		// id, so a click on it would fall through the switch and do nothing.
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		mBtnTitle=(Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_setting_about));
		
		mTextVersion=(TextView)findViewById(R.id.text_app_version);
		// Passes this activity and the current version number to Utils, which handles the version
		// check and any result from it.
		Utils.checkNewVersion(this, Utils.getVersionNum(this));
		try {
			Log.i("data", Utils.getVersionName(this)+"");
			// App name and version name are joined with no separator; if the version lookup
			// throws, the exception is caught and the version text is left unset.
			mTextVersion.setText(getString(R.string.app_name)+""+Utils.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.relative_pingfen:
			// Builds a market: scheme URI from this app's own package name, so the store opens on
			// this app's listing.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.relative_new:
			Intent newIt=new Intent(this,HelpActivity.class);
			// Each help row sends the same two extras, "url" and "title", and only their values
			// differ from row to row.
			newIt.putExtra("url", "");
			newIt.putExtra("title", getString(R.string.text_about_new));
			startActivity(newIt);
			break;
		case R.id.relative_ys:
			Intent ysIt=new Intent(this,HelpActivity.class);
			ysIt.putExtra("url", "");
			ysIt.putExtra("title", getString(R.string.text_about_ys));
			startActivity(ysIt);
			break;
		case R.id.relative_use:
			Intent useIt=new Intent(this,HelpActivity.class);
			useIt.putExtra("url", "https://www.vendor.example/clause/clause.html");
			useIt.putExtra("title", getString(R.string.text_about_use));
			startActivity(useIt);
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		}
	}

}
