package com.ellatro.esign.http;

/**
 * loopj's form fields, sent as a url-encoded form. Numbers go as their decimal text (loopj 1.4.4
 * alone would drop them: its put(String, Object) sends strings only).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}
}
