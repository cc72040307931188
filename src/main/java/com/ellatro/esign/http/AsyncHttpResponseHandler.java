package com.ellatro.esign.http;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.os.Message;

/**
 * loopj's response handler: onStart, onSuccess(String), onFailure(Throwable, String) and onFinish
 * run on the thread that created it (the main thread for the screens).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * loopj's Handler holds its responder only weakly, and the screens keep no reference to theirs:
	 * a garbage collection between the answer and its turn on the main thread would drop the
	 * callbacks. A responder with messages under way stays here until its finish message ran.
	 */
	private static final Set<AsyncHttpResponseHandler> UNDER_WAY = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public AsyncHttpResponseHandler() {
		super();
	}

	@Override
	protected void sendMessage(Message msg) {
		UNDER_WAY.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		try {
			super.handleMessage(msg);
		} finally {
			if (msg.what == FINISH_MESSAGE) {
				UNDER_WAY.remove(this);
			}
		}
	}
}
