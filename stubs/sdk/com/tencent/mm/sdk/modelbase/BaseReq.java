// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {

	/** The caller's id of this request, handed back in the response. */
	public String transaction;
}
