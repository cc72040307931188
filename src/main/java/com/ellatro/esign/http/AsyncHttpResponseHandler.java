package com.ellatro.esign.http;

/**
 * loopj's response handler: onStart, onSuccess(String), onFailure(Throwable, String) and onFinish
 * run on the thread that created it (the main thread for the screens).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
		super();
	}
}
