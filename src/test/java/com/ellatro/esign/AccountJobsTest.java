/*
 * Drives the account screens under Robolectric against the EsignServer that AppTestBase starts for
 * each test. Each test sets up state either by posting to that server through register() and
 * post() or by writing the saved-session keys. It then clicks through activities, following each
 * started one with next(). It checks the expected toast for each validation failure, the saved
 * preferences after login, or the records the server holds. The numbers used are PHONE (registered
 * and completed), 13900139000 (verified but never completed) and 13700137000 (never registered).
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ellatro.esign.util.Utils;

/** The account jobs: start with a saved session, register, log in, forgotten password. */
public class AccountJobsTest extends AppTestBase {

	private static final String PHONE = "13800138000";

	/** Clicks and waits until the toast shows the string. */
	private void clickExpect(Activity activity, int id, int string) throws Exception {
		// Clearing earlier toasts first means an identical toast left from a previous click cannot
		// satisfy the wait.
		ShadowToast.reset();
		click(activity, id);
		waitForToast(activity.getString(string));
	}

	private Map<String, String> install() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The install report reaches the server after the app starts. Polling waits for
				// the first and only one.
				return server.installs().size() == 1;
			}
		});
		return server.installs().get(0);
	}

	@Test
	public void startOpensMainForASavedOrganiserAndReportsTheInstall() throws Exception {
		String id = register(PHONE, "secret1");
		Context app = RuntimeEnvironment.getApplication();
		// These saved-session keys make the splash skip login. Type 1 with an euserid leads to
		// MainActivity, as the next assertion checks.
		Utils.writeBooleanData(app, "islogin", true);
		Utils.writeIntData(app, "login_type", 1);
		Utils.writeStringData(app, "login_euserid", id);
		Utils.writeStringData(app, "login_emobile_number", PHONE);
		assertEquals(MainActivity.class, launch().getClass());
		Map<String, String> install = install();
		assertEquals(id, install.get("userid"));
		assertEquals("emapp", install.get("fromway"));
	}

	@Test
	public void startOpensNormalForSavedSignInStaff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Utils.writeBooleanData(app, "islogin", true);
		// Type 0 with only login_userid leads to NormalActivity. The install is then reported
		// under that userid.
		Utils.writeIntData(app, "login_type", 0);
		Utils.writeStringData(app, "login_userid", "7");
		assertEquals(NormalActivity.class, launch().getClass());
		assertEquals("7", install().get("userid"));
	}

	@Test
	public void registerAnOrganiser() throws Exception {
		Activity login = start(LoginActivity.class, new Intent());
		click(login, R.id.text_login_register);
		Activity register = next(login);
		type(register, R.id.edit_register_num, PHONE);
		// A new number gets tips1; the code the server sent is then read back through lastCode.
		clickExpect(register, R.id.text_vercode_send, R.string.text_veercode_send_tips1);
		type(register, R.id.edit_register_vercode, server.lastCode(PHONE));
		click(register, R.id.btn_register_next);
		Activity complete = next(register);
		// The submit checks run in order: name, then email format, then password. Each field is
		// filled just far enough to reach the next toast.
		clickExpect(complete, R.id.btn_register_submit, R.string.text_user_create_inputname);
		type(complete, R.id.edit_personal_name, "王伟");
		type(complete, R.id.edit_personal_email, "wang.example");
		clickExpect(complete, R.id.btn_register_submit, R.string.text_user_create_inputemail1);
		type(complete, R.id.edit_personal_email, "wang@mail.example");
		type(complete, R.id.edit_personal_company, "易签");
		type(complete, R.id.edit_personal_position, "经理");
		clickExpect(complete, R.id.btn_register_submit, R.string.edit_login_pwd);
		type(complete, R.id.edit_personal_password, "secret1");
		click(complete, R.id.btn_register_submit);
		Activity back = next(complete);
		assertEquals(LoginActivity.class, back.getClass());
		// A finished registration returns to LoginActivity with the phone number already filled
		// in.
		assertEquals(PHONE, text(back, R.id.edit_login_username));
		// Logging in with the email and password on the server shows the account was really
		// created with them.
		assertEquals(1, post("login", "loginname", "wang@mail.example", "password", "secret1").getInt("result"));
	}

	@Test
	public void registerTellsTheCausesApart() throws Exception {
		register(PHONE, "secret1");
		Activity register = start(RegisterActivity.class, new Intent());
		// Each click exposes one check in turn: empty number (tips4), already registered (tips2),
		// malformed (tips3), new (tips1), then an immediate resend (tips5).
		clickExpect(register, R.id.text_vercode_send, R.string.text_veercode_send_tips4);
		type(register, R.id.edit_register_num, PHONE);
		clickExpect(register, R.id.text_vercode_send, R.string.text_veercode_send_tips2);
		type(register, R.id.edit_register_num, "12345");
		clickExpect(register, R.id.text_vercode_send, R.string.text_veercode_send_tips3);
		type(register, R.id.edit_register_num, "13900139000");
		clickExpect(register, R.id.text_vercode_send, R.string.text_veercode_send_tips1);
		clickExpect(register, R.id.text_vercode_send, R.string.text_veercode_send_tips5);
		clickExpect(register, R.id.btn_register_next, R.string.text_register_vercode);
		// Picks whichever of 000000 and 111111 differs from the code really sent, so the entered
		// code is always wrong.
		type(register, R.id.edit_register_vercode, "000000".equals(server.lastCode("13900139000")) ? "111111" : "000000");
		clickExpect(register, R.id.btn_register_next, R.string.text_register_tips_1);
	}

	@Test
	public void logInAsOrganiser() throws Exception {
		String id = register(PHONE, "secret1");
		Activity login = start(LoginActivity.class, new Intent());
		type(login, R.id.edit_login_username, PHONE);
		type(login, R.id.edit_login_pwd, "secret1");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class, next(login).getClass());
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(Utils.readBooleanData(app, "islogin"));
		assertEquals(1, Utils.readIntData(app, "login_type", -1));
		assertEquals(id, Utils.readStringData(app, "login_euserid"));
		// The saved user name is the realname that register() completed the account with.
		assertEquals("王经理", Utils.readStringData(app, "login_username"));
	}

	@Test
	public void logInTellsTheCausesApart() throws Exception {
		register(PHONE, "secret1");
		post("checkAndSendCode", "keywords", "13900139000");
		post("checkCodeAndRegister", "keywords", "13900139000", "validateCode", server.lastCode("13900139000"));
		Activity login = start(LoginActivity.class, new Intent());
		// Checks run in order: both fields empty, then username, then password. After that come
		// wrong password (tips1), unknown number (tips), and a number whose registration was never
		// completed (tips2).
		clickExpect(login, R.id.btn_login, R.string.edit_login_pwd_name);
		type(login, R.id.edit_login_pwd, "secret1");
		clickExpect(login, R.id.btn_login, R.string.edit_login_username);
		type(login, R.id.edit_login_username, PHONE);
		type(login, R.id.edit_login_pwd, "");
		clickExpect(login, R.id.btn_login, R.string.edit_login_pwd);
		type(login, R.id.edit_login_pwd, "wrong");
		clickExpect(login, R.id.btn_login, R.string.text_login_tips1);
		type(login, R.id.edit_login_username, "13700137000");
		clickExpect(login, R.id.btn_login, R.string.text_login_tips);
		type(login, R.id.edit_login_username, "13900139000");
		clickExpect(login, R.id.btn_login, R.string.text_login_tips2);
		// None of the failed attempts may start another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPassword() throws Exception {
		register(PHONE, "secret1");
		Activity login = start(LoginActivity.class, new Intent());
		click(login, R.id.text_login_help);
		Activity forget = next(login);
		type(forget, R.id.edit_forgetpwd_tips, "13700137000");
		// An unregistered number is refused before any code is sent.
		clickExpect(forget, R.id.text_forgetpwd_send, R.string.text_password_new_tip4);
		type(forget, R.id.edit_forgetpwd_tips, PHONE);
		clickExpect(forget, R.id.text_forgetpwd_send, R.string.text_veercode_send_tips1);
		clickExpect(forget, R.id.btn_forgetpwd_submit, R.string.text_register_vercode);
		type(forget, R.id.edit_forgetpwd_vercode, server.lastCode(PHONE));
		click(forget, R.id.btn_forgetpwd_submit);
		Activity reset = next(forget);
		// The reset screen checks the new password, then its confirmation being present, then the
		// two matching.
		clickExpect(reset, R.id.btn_topbar_toolbox, R.string.text_password_new_tip1);
		type(reset, R.id.edit_forgetpwd_new, "secret2");
		clickExpect(reset, R.id.btn_topbar_toolbox, R.string.text_password_new_tip6);
		type(reset, R.id.edit_forgetpwd_new_sure, "secret3");
		clickExpect(reset, R.id.btn_topbar_toolbox, R.string.text_password_new_tip3);
		type(reset, R.id.edit_forgetpwd_new_sure, "secret2");
		click(reset, R.id.btn_topbar_toolbox);
		Activity again = next(reset);
		assertEquals(PHONE, text(again, R.id.edit_login_username));
		type(again, R.id.edit_login_pwd, "secret1");
		// After the reset, the old password is rejected and only the new one opens MainActivity.
		clickExpect(again, R.id.btn_login, R.string.text_login_tips1);
		type(again, R.id.edit_login_pwd, "secret2");
		click(again, R.id.btn_login);
		assertEquals(MainActivity.class, next(again).getClass());
	}
}
