// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service: a share is recorded in
// sharedBundles, and no QQ app answers it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The QQ API object.
 */
public class Tencent {

	/** The parameters of every share to QQ, oldest first. */
	public static final List<Bundle> sharedBundles = new ArrayList<Bundle>();

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Shares the page that params describe (targetUrl, title, summary, imageUrl). */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Only records the share; the real SDK opens QQ and reports back through listener.
		sharedBundles.add(params);
	}
}
