/*
 * Checks QR sign-in by feeding raw camera preview bytes to ScanSignActivity. Before each test one
 * attendee with code "ECloud7" is written to the local database, meeting globals are set, the
 * screen is started and its camera opened. A frame holding that code must launch
 * SignResultActivity, set the attendee's check-in flag, and start the beep player. A blank frame
 * must do neither.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;

import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.util.GlobalVariable;

/** QR sign-in: camera frames go through ScanSignActivity's preview callback. */
public class ScanSignActivityTest extends AppTestBase {

	private ESignDBHelper db;
	private ScanSignActivity activity;

	@Before
	public void openScanner() {
		// The stored attendee has meetid "5" and roomid "0", matching these globals.
		GlobalVariable.meetid = "5";
		GlobalVariable.groupid = "0";
		GlobalVariable.scenetype = 10001;
		// The attendee as the app's download stores it.
		UserBean user = new UserBean();
		user.setUserid("7");
		user.setUsername("张三");
		user.setCompanyname("示例公司");
		// This code is the content `qrFrame` encodes in the sign-in test.
		user.setTwocode("ECloud7");
		user.setMeetid("5");
		user.setRoomid("0");
		user.setUmtype("1");
		user.setIscheckin("0");
		user.setIsupload("0");
		// Saving through the app's own helper puts the row where the scanner looks it up.
		db = new ESignDBHelper(RuntimeEnvironment.getApplication());
		db.insertByBatch(new ArrayList<UserBean>(Arrays.asList(user)));

		activity = start(ScanSignActivity.class, new Intent());
		openCamera(activity);
	}

	@Test
	public void qrFrameSignsTheAttendeeInWithABeep() throws Exception {
		// The players are collected before the frame is fed, so the beep started by the sign-in
		// can be checked afterwards.
		List<ShadowMediaPlayer> players = players();

		feed(activity, qrFrame("ECloud7"));

		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("张三", result.getStringExtra("sign_name"));
		assertEquals("0", result.getStringExtra("sign_isCheckin"));
		// `selectIsCheckIn` element 0 goes from 0 to 1 once the code is read.
		assertEquals(1, db.selectIsCheckIn("7")[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void frameWithoutACodeIsIgnored() {
		// W*H*3/2 bytes is the size of one YUV 4:2:0 preview frame; a uniform value of 200 holds
		// no code.
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 200);

		feed(activity, frame);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, db.selectIsCheckIn("7")[0]);
	}
}
