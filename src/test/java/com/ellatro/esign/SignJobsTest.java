/*
 * Drives the sign-in flow end to end under Robolectric against the test backend from AppTestBase.
 * Each test first calls event(), which creates an organiser's event with one point and two
 * approved attendees on the server and fills eventId and pointId. The tests then reach the sign-in
 * screen either through the event's details or through a staff log in. There they type codes or
 * phone numbers into its field and check the result screens, the counts and the sign-ins that
 * reach the server. The single or multiple scene comes from the "scenetype" preference together
 * with GlobalVariable.scenetype. The sync test ends by stopping the service and joining its loop
 * thread.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.service.SynchronizeService;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

/** Issue 7: sign-in points, staff log in, signing people in by code, phone and scan, and the sync service. */
public class SignJobsTest extends AppTestBase {

	/**
	 * Set by event() and read by every helper and assertion after it, so each test must call
	 * event() before anything else.
	 */
	private String eventId, pointId;

	@Test
	public void organiserPicksAPointThatDownloadsItsAttendeesOnce() throws Exception {
		event();
		// The stored ids contain this event's and point's ids only as substrings. The codelist
		// wait below passes only if the tap still downloads the point, so the app must match whole
		// ids rather than substrings.
		downloadedEarlier();
		// 张三 gets a "registered by" value. It contrasts with 李四 on the next line, whose empty
		// field is checked at the end of this test.
		server.setAttendeeDetails("1", false, "", "现场报名");
		server.setAttendeeDetails("2", false, "", null);   // no "registered by" sent for 李四
		Intent extras = new Intent().putExtra("meetid", eventId).putExtra("meettitle", "年会").putExtra("address", "上海");
		MeetingDetailsActivity details = start(MeetingDetailsActivity.class, extras);
		final LinearLayout points = (LinearLayout) details.findViewById(R.id.linear_point_list);
		// The point rows are filled after an asynchronous load, so the test waits for the single
		// row before reading it.
		waitFor(() -> points.getChildCount() == 1);
		assertEquals("年会", text(details, R.id.text_meet_details_name));
		// The count button shows the two approved attendees that event() added.
		assertEquals("2", text(details, R.id.btn_meet_details_count));
		View point = points.getChildAt(0);
		assertEquals("会展中心", ((TextView) point.findViewById(R.id.text_sign_point)).getText().toString());
		assertEquals("签到点1", ((TextView) point.findViewById(R.id.text_sign_meet)).getText().toString());

		// The first tap downloads the point's attendees, and the sign-in screen then shows 2 to
		// sign and none signed.
		point.performClick();
		Activity normal = next(details);
		assertEquals(NormalActivity.class, normal.getClass());
		assertEquals("2人", text(normal, R.id.text_meet_user_count));
		assertEquals("0人", text(normal, R.id.text_meet_singed_count));
		// The download also registers this device under Build.DEVICE for the point. The test waits
		// until the point's code list holds that one entry, then checks the same code across the
		// whole event.
		waitFor(() -> post("codelist", "eventId", eventId, "groupId", pointId).getJSONArray("codelist").length() == 1);
		assertEquals(Build.DEVICE, post("codelist", "eventId", eventId).getJSONArray("codelist").getJSONObject(0).getString("code"));

		// downloaded once: the next tap opens the point at once, from the local list
		addAttendee(eventId, "王五", "mobilenum", "13900000003");
		point.performClick();
		assertEquals("2人", text(Robolectric.buildActivity(NormalActivity.class, shadowOf(details).getNextStartedActivity()).setup().get(),
				R.id.text_meet_user_count));

		// The manager button opens the sign panel and passes the point id as "roomid".
		click(details, R.id.btn_meet_details_manager);
		Intent manager = shadowOf(details).getNextStartedActivity();
		assertEquals(SignPanelActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals(pointId, manager.getStringExtra("roomid"));
		click(details, R.id.btn_meet_details_userlist);
		assertEquals(UserListActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// 李四 was sent with a null "registered by". Signing him in by phone must show an empty
		// field, not a literal text for null.
		assertEquals("", text(sign((NormalActivity) normal, "13900000002"), R.id.text_sign_info_regeist));
	}

	@Test
	public void aPointWhoseDownloadFailsClosesItsWaitDialog() throws Exception {
		event();
		MeetingDetailsActivity details = start(MeetingDetailsActivity.class, new Intent().putExtra("meetid", eventId));
		final LinearLayout points = (LinearLayout) details.findViewById(R.id.linear_point_list);
		waitFor(() -> points.getChildCount() == 1);
		// The server stops only after the point list has loaded, so it is the point's download
		// that fails and not the list.
		server.stop();
		points.getChildAt(0).performClick();
		waitForToast(getString(R.string.text_login_net_exception));
		// After the network error toast, the wait dialog opened for the download must no longer be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void staffLogInDownloadsThePointAndWelcomeReturnsToIt() throws Exception {
		event();
		downloadedEarlier();
		// The sign-in screen comes up already filled from the point download that the staff log in
		// triggers.
		Activity normal = staff(eventId);
		assertEquals("2人", text(normal, R.id.text_meet_user_count));
		assertEquals("0人", text(normal, R.id.text_meet_singed_count));
		assertEquals("年会 上海", text(normal, R.id.text_normal_sign_meetname));
		assertEquals("会展中心 [签到点1]", text(normal, R.id.text_normal_sign_address));
		// The time shown is the event's start time as given to saveEvent in event().
		assertEquals("2030-05-01 09:00", text(normal, R.id.text_normal_sign_time));

		// The relaunch skips the welcome and log in, and goes straight back to the same point with
		// the same data.
		Activity again = launch();
		assertEquals(NormalActivity.class, again.getClass());
		assertEquals("年会 上海", text(again, R.id.text_normal_sign_meetname));
		assertEquals("2人", text(again, R.id.text_meet_user_count));
	}

	@Test
	public void staffLogInWhoseListFailsToParseClosesItsWaitDialog() throws Exception {
		event();
		server.setAttendeeDetails("1", false, null, "");   // a row without its seat field
		staff(eventId);
		// The dialog must close even though parsing the attendee list fails, or the staff would be
		// left behind a spinner.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signByCodeThenByPhoneWarnsInTheSingleSceneAndUnknownIsNoUser() throws Exception {
		event();
		// This gives 张三 seat A12 and a "registered by" value, both of which the result screen must
		// show.
		server.setAttendeeDetails("1", true, "A12", "现场报名");
		NormalActivity normal = staff(eventId);
		// No scene has been saved yet, so the title shows the single scene.
		assertEquals(getString(R.string.text_sign_single), text(normal, R.id.btn_topbar_title));

		// Code "1" identifies 张三. The result screen shows his details and the success image.
		Activity result = sign(normal, "1");
		assertEquals("张三", text(result, R.id.text_sign_info_name));
		assertEquals("示例公司", text(result, R.id.text_sign_info_company));
		assertEquals("经理", text(result, R.id.text_sign_info_position));
		assertEquals("A12", text(result, R.id.text_sign_info_seat));
		assertEquals("VIP嘉宾", text(result, R.id.text_sign_info_umtype));
		assertEquals("现场报名", text(result, R.id.text_sign_info_regeist));
		assertEquals(View.VISIBLE, result.findViewById(R.id.img_sign_success).getVisibility());
		// The sign-in is uploaded to the server, and exactly once.
		waitFor(() -> signIns("1") == 1);
		new Instrumentation().callActivityOnRestart(normal); // back from the result
		// The restart refreshes the signed count from 0人 to 1人.
		assertEquals("1人", text(normal, R.id.text_meet_singed_count));

		// In the single scene the same person signing by phone counts as a repeat: the result
		// shows the failed image and a dialog naming him.
		result = sign(normal, "13900000001");
		assertEquals(View.VISIBLE, result.findViewById(R.id.img_sign_failed).getVisibility());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals("张三", ((TextView) warning.findViewById(R.id.text_sign_again_name)).getText().toString());

		((EditText) normal.findViewById(R.id.edit_normal_sign_code)).setText("999");
		((EditText) normal.findViewById(R.id.edit_normal_sign_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// An unknown code only toasts "no user". It starts no result screen and uploads nothing,
		// so the count stays at 1.
		assertEquals(getString(R.string.no_user), toast());
		assertNull(shadowOf(normal).getNextStartedActivity());
		assertEquals(1, signIns("1"));

		// The scan icon opens the scanner screen.
		click(normal, R.id.img_normal_sign);
		assertEquals(ScanSignActivity.class.getName(), shadowOf(normal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void multipleSceneSignsAgainAndTheServiceSyncsUntilLogout() throws Exception {
		event();
		Context app = RuntimeEnvironment.getApplication();
		Utils.writeIntData(app, "scenetype", 10002); // as SignSceneActivity saves the multiple scene
		// The static copy is set too, so the value the running app already holds agrees with the
		// stored one.
		GlobalVariable.scenetype = 10002;
		final NormalActivity normal = staff(eventId);
		assertEquals(getString(R.string.text_sign_multiple), text(normal, R.id.btn_topbar_title));
		sign(normal, "1");
		// In the multiple scene a second sign-in of the same person succeeds, and the failed image
		// stays hidden.
		Activity again = sign(normal, "13900000001");
		assertEquals(View.VISIBLE, again.findViewById(R.id.img_sign_success).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.img_sign_failed).getVisibility());
		sign(normal, "1"); // repeats are uploaded by the next pass, both with its time
		// Only the first sign-in has been uploaded so far. The two repeats wait in the local queue
		// for the service.
		waitFor(() -> signIns("1") == 1);
		Thread.sleep(1000); // the stand-in keeps sign-in times to the second

		// 李四 signs in at another device, 王五 registers; then the service's pass
		post("synchroUserInfo", "eventId", eventId, "type", "1",
				"data", "{\"checkinfo\":[{\"useridentity\":\"ECloud2\",\"groupId\":\"" + pointId + "\"}]}");
		// 王五 registers on the server after the log in, so the next pass must raise the attendee
		// count to 3.
		addAttendee(eventId, "王五", "mobilenum", "13900000003");
		// Starting the service begins its sync loop, which uploads the queue and fetches the
		// server's changes.
		ServiceController<SynchronizeService> service = Robolectric.buildService(SynchronizeService.class).create().startCommand(0, 1);
		final ESignDBHelper db = new ESignDBHelper(app);
		// Trace of the expected state: 3 uploads for 张三 (the first plus two repeats), an empty
		// multiple-scene queue, 2 signed (张三 here and 李四 elsewhere), and 3 attendees.
		waitFor(() -> signIns("1") == 3 && db.getWillUploadForMultiple().isEmpty()
				&& "2人".equals(text(normal, R.id.text_meet_singed_count)) && "3人".equals(text(normal, R.id.text_meet_user_count)));

		SettingActivity settings = start(SettingActivity.class, new Intent());
		// Logging off must stop the sync service.
		click(settings, R.id.relative_log_off);
		assertEquals(SynchronizeService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		// The loop thread is taken by reflection before destroy. The test can then check that
		// destroy plus an interrupt really ends it.
		Thread loop = ReflectionHelpers.getField(service.get(), "dataThread");
		service.destroy();
		loop.interrupt(); // ends the minute's wait
		loop.join(2000);
		// A thread still alive after the 2-second join would mean the loop ignores destroy.
		assertFalse(loop.isAlive());
	}

	// ---- set-up and helpers ----

	/** An organiser's event (its one point and worker account come with it) with two approved attendees. */
	private void event() throws Exception {
		// This registers the organiser and saves an event in 上海 that starts at 09:00 and ends at
		// 18:00.
		eventId = saveEvent(register("13800138000", "123456"), "2030-05-01 09:00", "2030-05-01 18:00", "city", "上海");
		pointId = point(eventId);
		addAttendee(eventId, "张三", "mobilenum", "13900000001");
		addAttendee(eventId, "李四", "mobilenum", "13900000002");
	}

	/** Another event's point was downloaded before; its ids hold this event's ids as substrings. */
	private void downloadedEarlier() {
		Context app = RuntimeEnvironment.getApplication();
		// There is a leading comma and then the id with one digit appended. With eventId "5" the
		// stored list is ",51", so a plain contains("5") would wrongly find this event.
		Utils.writeStringData(app, "meetids", "," + eventId + "1");
		Utils.writeStringData(app, "roomids", "," + pointId + "2");
	}

	/** Types a code or phone number, confirms with the keyboard and returns the result screen. */
	private Activity sign(NormalActivity normal, String input) throws Exception {
		EditText edit = (EditText) normal.findViewById(R.id.edit_normal_sign_code);
		edit.setText(input);
		// The keyboard's done action, not a button, submits the typed code or phone number.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return next(normal);
	}

	private String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
