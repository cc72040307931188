// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, as IWXAPI.handleIntent reads it from the returning intent.
 */
public class BaseResp {

	/** The SDK's result codes. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
