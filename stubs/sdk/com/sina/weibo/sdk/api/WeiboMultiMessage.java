// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.sina.weibo.sdk.api;

/**
 * A Weibo post of text, an image and a web page.
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
