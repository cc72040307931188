// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.sina.weibo.sdk.constant;

/**
 * The Weibo SDK's constants.
 */
public class WBConstants {

	/** Result codes of a share. */
	public interface ErrorCode {
		int ERR_OK = 0;
		int ERR_CANCEL = 1;
		int ERR_FAIL = 2;
	}
}
