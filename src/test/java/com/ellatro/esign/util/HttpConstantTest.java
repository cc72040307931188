/*
 * Tests HttpConstant.serverUrl against the esign.server system property. When it is set, its
 * scheme, host and port replace the URL's own while the path and query stay; when it is absent,
 * the URL is returned as written.
 */
package com.ellatro.esign.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConstantTest {

	/**
	 * Null when the property was unset; restoreSetting then clears the property instead of calling
	 * setProperty, which rejects a null value.
	 */
	private String previous;

	@Before
	public void saveSetting() {
		previous = System.getProperty("esign.server");
	}

	@After
	public void restoreSetting() {
		if (previous == null) {
			System.clearProperty("esign.server");
		} else {
			System.setProperty("esign.server", previous);
		}
	}

	@Test
	public void serverSettingReplacesSchemeAndHostAndKeepsPathAndQuery() {
		System.setProperty("esign.server", "http://127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080/ecapi/api/manager/login?a=1&b=2",
				HttpConstant.serverUrl("https://api.signdesk.example/ecapi/api/manager/login?a=1&b=2"));
		// HttpConstant's own checkVersion constant is rewritten the same way.
		assertEquals("http://127.0.0.1:8080/ecapi/api/app/checkVersion",
				HttpConstant.serverUrl(HttpConstant.checkVersion));
	}

	@Test
	public void withoutServerSettingTheUrlGoesOutAsWritten() {
		System.clearProperty("esign.server");
		assertEquals("https://api.signdesk.example/ecapi/api/manager/login",
				HttpConstant.serverUrl("https://api.signdesk.example/ecapi/api/manager/login"));
	}
}
