/*
 * Checks the app's shared HTTP client, EsignApplication.client, against a local server. The
 * "esign.server" system property sends a request for the fixed URL to that server while keeping
 * the URL's path. One test records the method, path and form body and expects onSuccess with the
 * body. The other aims at a closed port and expects onFailure. Recorder keeps the callbacks and
 * pumps the Robolectric main looper until onFinish, since the callbacks are delivered there. The
 * property is saved before each test and restored after it.
 */
package com.ellatro.esign.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	/**
	 * Only the path counts: the host is replaced by the one the property names.
	 */
	private static final String URL = "https://api.placeholder.example/ecapi/api/manager/login";

	private String previous;
	private HttpServer server;

	@Before
	public void saveSetting() {
		// Kept so that restore() can put back the value other tests rely on.
		previous = System.getProperty("esign.server");
	}

	@After
	public void restore() {
		if (server != null) {
			server.stop(0);
		}
		// If the property was unset before, it is cleared, so no local address leaks into later
		// tests.
		if (previous == null) {
			System.clearProperty("esign.server");
		} else {
			System.setProperty("esign.server", previous);
		}
	}

	@Test
	public void postReachesTheConfiguredServerAndAnswersOnSuccess() throws Exception {
		final AtomicReference<String> request = new AtomicReference<String>();
		final AtomicReference<String> form = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, which is read back for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				request.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
				form.set(read(exchange.getRequestBody()));
				byte[] answer = "{\"result\":1}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		System.setProperty("esign.server", "http://127.0.0.1:" + server.getAddress().getPort());

		RequestParams params = new RequestParams();
		params.put("loginname", "li");
		// An int value is sent as its decimal text, "10".
		params.put("maxresult", 10);
		Recorder handler = new Recorder();
		EsignApplication.client.post(URL, params, handler);
		// This blocks until onFinish; the callbacks run only while the main looper is pumped.
		handler.await();

		assertEquals("{\"result\":1}", handler.success);
		assertNull(handler.failure);
		assertEquals("POST /ecapi/api/manager/login", request.get());
		// The body is used as the failure message, so a failing check shows the form actually
		// sent.
		assertTrue(form.get(), form.get().contains("loginname=li"));
		assertTrue(form.get(), form.get().contains("maxresult=10"));
	}

	@Test
	public void refusedConnectionAnswersOnFailure() throws Exception {
		// The port is bound and then closed, so nothing listens on it and the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("esign.server", "http://127.0.0.1:" + port);

		Recorder handler = new Recorder();
		EsignApplication.client.post(URL, new RequestParams(), handler);
		handler.await();

		assertNotNull(handler.failure);
		assertNull(handler.success);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/**
	 * This records the callbacks the client makes on the main looper.
	 */
	private static class Recorder extends AsyncHttpResponseHandler {
		String success;
		Throwable failure;
		boolean finished;

		@Override
		public void onSuccess(String content) {
			success = content;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			failure = error;
		}

		@Override
		public void onFinish() {
			finished = true;
		}

		void await() throws InterruptedException {
			// A 30-second cap turns a client that never finishes into an assertion failure rather
			// than a hang.
			long end = System.currentTimeMillis() + 30000;
			while (!finished && System.currentTimeMillis() < end) {
				// Idling the looper runs the callbacks the client posted to it.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("onFinish was not called", finished);
		}
	}
}
