/*
 * Covers the shared-preference helpers in Utils, its email and mobile-number checks and its MD5
 * digest, using the Robolectric application as context. The first test stores login keys and two
 * others, then shows that clearLoginData drops only the login keys.
 */
package com.ellatro.esign.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void preferencesRoundTripAndLogOutClearsOnlyTheLogin() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.writeBooleanData(context, "islogin", true);
		Utils.writeIntData(context, "login_type", 1);
		Utils.writeStringData(context, "login_euserid", "42");
		// meetids and scenetype are controls that must survive the logout clear.
		Utils.writeStringData(context, "meetids", ",7");
		Utils.writeIntData(context, "scenetype", 10002);
		assertTrue(Utils.readBooleanData(context, "islogin"));
		assertEquals(1, Utils.readIntData(context, "login_type", -1));
		assertEquals("42", Utils.readStringData(context, "login_euserid"));

		Utils.clearLoginData(context);

		assertFalse(Utils.readBooleanData(context, "islogin"));
		// Cleared keys read back as the default passed in. scenetype reads 10002 rather than its
		// default 10001, so it was kept.
		assertEquals(-1, Utils.readIntData(context, "login_type", -1));
		// A missing string reads as empty text, not null.
		assertEquals("", Utils.readStringData(context, "login_euserid"));
		assertEquals(",7", Utils.readStringData(context, "meetids"));
		assertEquals(10002, Utils.readIntData(context, "scenetype", 10001));
	}

	@Test
	public void validateEmailTellsAddressesFromOtherText() {
		assertTrue(Utils.validateEmail("li.ming@mail.example.com"));
		assertFalse(Utils.validateEmail("li.ming@mail"));
		assertFalse(Utils.validateEmail("13812345678"));
		assertFalse(Utils.validateEmail(""));
	}

	@Test
	public void isMobilePhoneTakesElevenDigitMobileNumbersOnly() {
		assertTrue(Utils.isMobilePhone("13812345678"));
		// Ten digits, a leading 2 and a trailing letter are each rejected.
		assertFalse(Utils.isMobilePhone("1381234567"));
		assertFalse(Utils.isMobilePhone("23812345678"));
		assertFalse(Utils.isMobilePhone("1381234567a"));
	}

	@Test
	public void getMD5IsLowerCaseHex() {
		// 32 lower-case hex digits, so every byte is written as two digits, with a leading zero
		// where needed.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getMD5("123456"));
	}
}
