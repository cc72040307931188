// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service: the Weibo app is not installed
// here, so no answer ever arrives; a request is recorded in sentRequests.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the Weibo share API object.
 */
public class WeiboShareSDK {

	/** Every request sent through an API object, oldest first. */
	public static final List<SendMultiMessageToWeiboRequest> sentRequests =
			new ArrayList<SendMultiMessageToWeiboRequest>();

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		// Returns fixed answers here; the real SDK checks for the installed Weibo app and hands
		// requests to it, while this one only records them.
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				sentRequests.add(request);
				return true;
			}
		};
	}
}
