// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.tencent.tauth;

/**
 * A failed QQ call: its code and message.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
