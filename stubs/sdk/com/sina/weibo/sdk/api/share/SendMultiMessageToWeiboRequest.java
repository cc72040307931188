// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * A request to post a message through the Weibo app.
 */
public class SendMultiMessageToWeiboRequest {

	public String transaction;
	public WeiboMultiMessage multiMessage;
}
