// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The WeChat API object that WXAPIFactory makes.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Sends a request to WeChat; true when it was handed on. */
	boolean sendReq(BaseReq req);

	/**
	 * Reads the result that WeChat put in the intent's extras and passes it to handler.onResp;
	 * false when the intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
