/*
 * Checks that WebImageView keeps its placeholder drawable when a load fails. The esign.server
 * property is set to a local port that was just opened and closed, and it is cleared after the
 * test so it cannot leak into others.
 */
package com.ellatro.esign.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.ellatro.esign.R;

@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

	@After
	public void clearServer() {
		System.clearProperty("esign.server");
	}

	@Test
	public void failedLoadKeepsTheDefaultDrawable() throws Exception {
		// Port 0 makes the system choose a free port; once the socket is closed, nothing listens
		// there.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("esign.server", "http://127.0.0.1:" + closedPort);
		Context context = RuntimeEnvironment.getApplication();
		WebImageView view = new WebImageView(context);
		view.setImageWithURL(context, "https://api.example/upload/head.jpg", R.drawable.arrow);
		// Waits about one second in 50 ms steps, idling the main looper each time so that any
		// result posted from a background load is applied before the check.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.arrow, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
