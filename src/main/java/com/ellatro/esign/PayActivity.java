package com.ellatro.esign;

/**
 * Shows the recharge page under the top bar; the payment itself happens on that page. Extras:
 * title (the top bar text) and url (the page).
 */
public class PayActivity extends HelpActivity {

	@Override
	protected int layout() {
		return R.layout.activity_pay;
	}
}
