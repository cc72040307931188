package com.ellatro.esign.http;

import com.ellatro.esign.util.HttpConstant;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * loopj's client; a post goes to the URL as the server setting (HttpConstant.serverUrl) gives it.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	@Override
	public RequestHandle post(String url, com.loopj.android.http.RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return super.post(HttpConstant.serverUrl(url), params, responseHandler);
	}
}
