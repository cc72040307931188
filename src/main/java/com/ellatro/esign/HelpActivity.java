/*
 * Shows a JavaScript-enabled WebView under a top bar whose back button finishes the screen and
 * whose toolbox button is hidden. onCreate reads the title, url and post extras only once. A
 * subclass that needs other extras must write them into the intent before calling super.onCreate,
 * as PayActivity does. layout() is the other hook, and any layout it returns must hold the same
 * top-bar ids and the webview_help id.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.HttpConstant;

/**
 * Shows a web page (help, terms, an event or survey preview) under the top bar. Extras: title (the
 * top bar text), url (the page) and post (form fields, when the page is to be posted).
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack, mBtnToolBox, mBtnTitle;
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is called before any findViewById, so an override decides which view tree the
		// lookups below search.
		setContentView(layout());
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getIntent().getStringExtra("title"));

		mWebView = (WebView) findViewById(R.id.webview_help);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen, not in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		String post = getIntent().getStringExtra("post");
		// A post extra switches the request from a GET to a POST. Its bytes come from getBytes()
		// with the platform default charset, so the fields must already be form-encoded text.
		if (post == null) {
			mWebView.loadUrl(HttpConstant.serverUrl(getIntent().getStringExtra("url")));
		} else {
			mWebView.postUrl(HttpConstant.serverUrl(getIntent().getStringExtra("url")), post.getBytes());
		}
	}

	/** The screen's layout; it holds the top bar and the WebView webview_help. */
	protected int layout() {
		return R.layout.activity_help;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; every other id falls through to
		// the default branch.
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
