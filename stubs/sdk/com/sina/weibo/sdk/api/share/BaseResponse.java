// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.sina.weibo.sdk.api.share;

/**
 * The Weibo app's answer to a request.
 */
public class BaseResponse {

	public int errCode;
	public String errMsg;
}
