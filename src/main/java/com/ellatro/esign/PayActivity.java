/*
 * Reuses HelpActivity's WebView screen with its own layout, and fills in a default url and a
 * posted sign-in body when the caller gives no url.
 */
package com.ellatro.esign;

import android.net.Uri;
import android.os.Bundle;

import com.ellatro.esign.util.GlobalVariable;

/**
 * Shows the recharge page under the top bar; the payment itself happens on that page. Extras:
 * title (the top bar text) and url (the page; without it, the logged-in account's recharge page,
 * as SettingActivity's recharge row gives it, its sign-in posted in the request body).
 */
public class PayActivity extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras go into the intent before super.onCreate, because HelpActivity reads url and
		// post only there. Uri.encode keeps an & or = in the email or password from splitting the
		// form fields.
		if (getIntent().getStringExtra("url") == null) {
			getIntent().putExtra("url", "https://ems.portal.example/app/login");
			getIntent().putExtra("post", "loginname=" + Uri.encode(GlobalVariable.email)
					+ "&password=" + Uri.encode(GlobalVariable.password));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int layout() {
		return R.layout.activity_pay;
	}
}
