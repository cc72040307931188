/*
 * Exercises the sign-in staff's toolbox and every screen it opens. Each test builds an event with
 * event(n), then logs in as the point's staff through staff() or as the organiser through
 * organiser(), and opens the toolbox from the sign-in screen. Sign-ins made at another device are
 * posted to the server by signOnServer, while local ones are written straight into ESignDBHelper,
 * and the sync and restore actions must merge both. Lists are read through their adapters: rows()
 * and rowText() unwrap HeaderViewListAdapter so that header and footer rows are not counted.
 * scrollToEnd imitates a fling to the last row so that CustomListView loads its next page, and
 * each asynchronous load is awaited with waitFor before asserting.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.obrovio.view.CustomListView;

/** Issue 8: the sign-in staff's toolbox, sign panel, statistics, attendee list and sign records. */
public class StaffToolsJobsTest extends AppTestBase {

	/**
	 * This number is the organiser's login and also the number the toolbox dials for the manager.
	 */
	private static final String OWNER = "13800138000";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The test uses the same local database the app writes, so it can set and check sign-in state
	 * directly.
	 */
	private final ESignDBHelper db = new ESignDBHelper(app);
	/**
	 * Set by event() and used by signOnServer, organiser() and the intent checks.
	 */
	private String eventId, pointId;

	// ---- 1. toolbox ----

	@Test
	public void syncSpinsWhileItUploadsAndFetches() throws Exception {
		event(2);
		ToolBoxActivity box = toolbox(staff(eventId));
		db.updateIsCheckIn("1");                     // 张三 signed here, not uploaded yet
		signOnServer("2", "2030-05-01 09:10");       // 李四 at another device
		addAttendee(eventId, "王五");                             // registered since the log in
		final ImageView sync = (ImageView) box.findViewById(R.id.img_toobox_sync);

		sync.performClick();                          // the answers come in on the main looper only after this
		assertNotNull(sync.getAnimation());
		// The animation is cleared only once both the upload and the fetch have answered, so its
		// end marks the sync as done.
		waitFor(() -> sync.getAnimation() == null);
		// 张三's local sign-in is uploaded exactly once.
		assertEquals(1, signIns("1"));
		// 3 attendees, because 王五 was fetched.
		assertEquals(3, db.selectSingerCount());
		// 2 signed: 张三 locally and 李四 from the other device.
		assertEquals(2, db.selectSingedCount());
	}

	@Test
	public void toolboxOpensItsScreensAndDialsTheManager() throws Exception {
		event(1);
		ToolBoxActivity box = toolbox(staff(eventId));
		// Self sign opens the sign panel with entrytype 1 and the current event and point ids.
		Intent panel = started(box, R.id.relative_self_sign, SignPanelActivity.class);
		assertEquals(1, panel.getIntExtra("entrytype", 0));
		assertEquals(eventId, panel.getStringExtra("meetid"));
		assertEquals(pointId, panel.getStringExtra("roomid"));

		click(box, R.id.relative_call_manager);
		Intent dial = shadowOf(box).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the owner's number filled in; nothing is called.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + OWNER, dial.getDataString());

		started(box, R.id.relative_userlist, UserListActivity.class);
		// The two record entries open the same screen and differ only by signtype: "1" for
		// ordinary records, "0" for WeChat records.
		assertEquals("1", started(box, R.id.relative_sign_record, SignRecordActivity.class).getStringExtra("signtype"));
		assertEquals("0", started(box, R.id.relative_sign_record_wx, SignRecordActivity.class).getStringExtra("signtype"));
		started(box, R.id.relative_settings, SettingActivity.class);
	}

	@Test
	public void sceneIsSavedAndTheToolboxLabelFollows() throws Exception {
		event(1);
		ToolBoxActivity box = toolbox(staff(eventId));
		// With no saved scene, the label shows the single scene.
		assertEquals(app.getString(R.string.text_sign_single), text(box, R.id.text_sign_scene));

		click(box, R.id.sign_select);
		// The scene screen is started for a result. The test builds it from that very intent so
		// that the answer can be returned to the toolbox.
		ShadowActivity.IntentForResult request = shadowOf(box).getNextStartedActivityForResult();
		SignSceneActivity scene = Robolectric.buildActivity(SignSceneActivity.class, request.intent).setup().get();
		click(scene, R.id.rl_sign_multiple);
		click(scene, R.id.btn_topbar_toolbox);
		assertTrue(scene.isFinishing());
		// Hands the finished scene screen's result back to the toolbox, which updates its label.
		returnTo(box, scene);

		String multiple = app.getString(R.string.text_sign_multiple);
		assertEquals(multiple, text(box, R.id.text_sign_scene));
		// The choice is saved as 10002 under "scenetype", and a new toolbox reads it back.
		assertEquals(10002, Utils.readIntData(app, "scenetype", 0));
		assertEquals(multiple, text(start(ToolBoxActivity.class, new Intent()), R.id.text_sign_scene));
	}

	@Test
	public void soundOffIsSavedAndTheScanGivesNoBeep() throws Exception {
		event(1);
		NormalActivity normal = staff(eventId);
		ToolBoxActivity box = toolbox(normal);
		ImageView sound = (ImageView) box.findViewById(R.id.notice_sound);
		assertEquals(R.drawable.examine_on, shadowOf(sound.getBackground()).getCreatedFromResId());
		click(box, R.id.sound_select);
		assertEquals(R.drawable.examine_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		// Sound off is stored as 0. The default of 1 makes sure the 0 really was written.
		assertEquals(0, Utils.readIntData(app, "soundtype", 1));

		// The list is taken before the scan, so any media player the scan created would show up in
		// it.
		List<ShadowMediaPlayer> players = players();
		click(normal, R.id.img_normal_sign);
		ScanSignActivity scan = (ScanSignActivity) next(normal);
		openCamera(scan);
		// The frame carries attendee 1's code. The scan signs him in and opens the result screen.
		feed(scan, qrFrame("ECloud1"));
		assertEquals(SignResultActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		// With sound off, a successful scan creates no player at all.
		assertTrue(players.isEmpty());
	}

	// ---- 2. sign panel ----

	@Test
	public void signPanelCountsDevicesAndRestoresData() throws Exception {
		event(3);
		signOnServer("2", "2030-05-01 09:10");
		// A second device, PAD-7, registers at the point. The panel lists it in the device list,
		// while this device appears in the title line.
		post("submitCode", "eventId", eventId, "groupId", pointId, "code", "PAD-7");
		server.setAttendeeDetails("1", false, "", "现场报名");
		server.setAttendeeDetails("2", false, "", null);   // no "registered by" sent for 李四
		ToolBoxActivity box = toolbox(staff(eventId));
		click(box, R.id.relative_self_sign);
		final SignPanelActivity panel = (SignPanelActivity) next(box);
		final ListView devices = (ListView) panel.findViewById(R.id.list_devices);
		// Signed shows 1 for 李四, who signed at another device. The test waits for that and for the
		// device list to load.
		waitFor(() -> "1".equals(text(panel, R.id.text_singed_count)) && devices.getAdapter() != null);
		// Of the 3 attendees, 2 are unsigned and 3 are shown in all.
		assertEquals("2", text(panel, R.id.text_unsinged_count));
		assertEquals("3", text(panel, R.id.text_all_count));
		assertEquals("年会", text(panel, R.id.text_manager_panal_title));
		assertEquals("(" + app.getString(R.string.sign_manage_device) + Build.DEVICE + ")", text(panel, R.id.text_manager_panal_device));
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("PAD-7", rowText(devices, 0, R.id.text_device_name));

		db.updateIsCheckIn("1");                       // 张三 signed here, not uploaded yet
		post("isIn", "userid", "3", "isIn", "0");      // 嘉宾3's approval withdrawn
		addAttendee(eventId, "王五");
		// The top-bar button on the panel asks whether to restore data. The positive button below
		// confirms it.
		click(panel, R.id.btn_topbar_toolbox);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(app.getString(R.string.data_restore_success));
		// Restore first uploads the local sign-in, once, and then reloads from the server.
		assertEquals(1, signIns("1"));
		// 嘉宾3 lost approval and 王五 was added, so 3 attendees remain: 张三, 李四 and 王五.
		assertEquals(3, db.selectSingerCount());
		assertEquals(2, db.selectSingedCount());
		// 嘉宾3's code no longer finds anyone, while 王五 is found under the fourth code with id "4".
		assertEquals("", db.selectByTwoCode("ECloud3"));
		assertEquals("4", db.selectByTwoCode("ECloud4"));
		// 李四 was sent without a "registered by" value above. The restored row holds an empty
		// string at index 3.
		assertEquals("", db.selectSingerInfo("2")[3]);
	}

	// ---- 3. statistics ----

	@Test
	public void statisticsByTimeAndByPoint() throws Exception {
		event(2);
		// The two sign-ins fall in different hours, 09:10 and 10:20, so the time view has two hour
		// groups.
		signOnServer("1", "2030-05-01 09:10");
		signOnServer("2", "2030-05-01 10:20");
		ToolBoxActivity box = toolbox(staff(eventId));
		click(box, R.id.relative_self_sign);
		SignPanelActivity panel = (SignPanelActivity) next(box);

		click(panel, R.id.text_count_bytime);
		Activity byTime = next(panel);
		final ExpandableListView hours = (ExpandableListView) byTime.findViewById(R.id.list_stat_by_time);
		waitFor(() -> hours.getExpandableListAdapter() != null);
		ExpandableListAdapter stats = hours.getExpandableListAdapter();
		assertEquals(2, stats.getGroupCount());
		// Group 1 is the 10:00 hour. Its one child row names the point's address and the one
		// person signed in that hour.
		View hour = stats.getGroupView(1, true, null, hours);
		assertEquals("2030-05-01 10:00", ((TextView) hour.findViewById(R.id.stat_bytime_title)).getText().toString());
		View point = stats.getChildView(1, 0, true, null, hours);
		assertEquals("会展中心", ((TextView) point.findViewById(R.id.stat_by_content)).getText().toString());
		assertEquals("1人", ((TextView) point.findViewById(R.id.stat_by_count)).getText().toString());

		click(panel, R.id.text_count_byaddress);
		final Activity byPoint = next(panel);
		final ListView points = (ListView) byPoint.findViewById(R.id.list_stat_by_point);
		waitFor(() -> points.getAdapter() != null);
		// The by-point screen shows the point's name as its title and one row: the address with
		// both sign-ins.
		assertEquals(View.VISIBLE, byPoint.findViewById(R.id.relative_sign).getVisibility());
		assertEquals("签到点1", text(byPoint, R.id.stat_by_title));
		assertEquals("会展中心", rowText(points, 0, R.id.stat_by_content));
		assertEquals("2人", rowText(points, 0, R.id.stat_by_count));
	}

	@Test
	public void statisticsByTimeKeepEachHoursPointsUnderThatHour() throws Exception {
		// a backend that also lists an hour in which no one signed
		HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This backend answers every path with the same list, in which the 09:00 hour has an empty
		// signList.
		backend.createContext("/", x -> {
			byte[] body = ("{\"list\":[{\"signtime\":\"09:00\",\"signList\":[]},{\"signtime\":\"10:00\","
					+ "\"signList\":[{\"address\":\"会展中心\",\"count\":\"1\"}]}]}").getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		backend.start();
		// The app's client sends its requests to the host named by this property, so the
		// statistics screen reads from this backend.
		System.setProperty("esign.server", "http://127.0.0.1:" + backend.getAddress().getPort());
		Activity byTime = start(StatByTimeActivity.class, new Intent());
		final ExpandableListView hours = (ExpandableListView) byTime.findViewById(R.id.list_stat_by_time);
		waitFor(() -> hours.getExpandableListAdapter() != null);
		// The backend stops once the adapter is set, since nothing further is fetched.
		backend.stop(0);
		ExpandableListAdapter stats = hours.getExpandableListAdapter();
		// The empty hour has no children, and the 10:00 hour keeps its one point. An empty hour
		// must not shift the points into the wrong group.
		assertEquals(0, stats.getChildrenCount(0));
		assertEquals(1, stats.getChildrenCount(1));
		View point = stats.getChildView(1, 0, true, null, hours);
		assertEquals("会展中心", ((TextView) point.findViewById(R.id.stat_by_content)).getText().toString());
	}

	// ---- 4. local attendee list ----

	@Test
	public void attendeeListTabsSearchMoreRowsAndOrganiserTap() throws Exception {
		// 12 attendees are more than one page of 10, so the list has a second page to load.
		event(12);
		signOnServer("1", "2030-05-01 09:10");
		ToolBoxActivity box = toolbox(organiser());
		click(box, R.id.relative_userlist);
		UserListActivity list = (UserListActivity) next(box);
		final CustomListView rows = (CustomListView) list.findViewById(R.id.user_listview);
		assertEquals("人员名单(12人)", text(list, R.id.btn_topbar_title));
		// The title counts all 12, but only the first page of 10 rows is shown.
		assertEquals(10, rows(rows));
		scrollToEnd(rows);
		Thread.sleep(500);   // the page is read meanwhile; the adapter's list takes it on the UI thread only
		assertEquals(10, rows(rows));
		// The last 2 rows arrive once the UI thread takes the page.
		waitFor(() -> rows(rows) == 12);

		click(list, R.id.btn_userlist_singed);
		// Only 张三 signed, so the signed tab holds him alone.
		assertEquals("已签到(1人)", text(list, R.id.btn_topbar_title));
		assertEquals("张三", rowText(rows, 0, R.id.text_userlist_item_name));
		click(list, R.id.btn_userlist_unsinged);
		// The unsigned tab starts over with its own first page: 10 of 11.
		assertEquals("未签到(11人)", text(list, R.id.btn_topbar_title));
		assertEquals(10, rows(rows));
		scrollToEnd(rows);   // the tab's own first page decides whether more rows load
		waitFor(() -> rows(rows) == 11);

		search(list, R.id.edit_normal_sign_search, "李四");
		// The search filters the unsigned tab down to the one matching name.
		assertEquals(1, rows(rows));
		assertEquals("李四", rowText(rows, 0, R.id.text_userlist_item_name));
		// The list's header takes position 0, so the first data row is clicked at position 1.
		rows.performItemClick(null, 1, 0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(SingedRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("李四", details.getStringExtra("sign_name"));

		search(list, R.id.edit_normal_sign_search, "张三");  // signed, so not on this tab
		// No match hides the list and shows the no-result text instead of an empty list.
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.text_noresult).getVisibility());

		// the scan slot shows its word, and a finger on the word opens the scanner
		TextView word = (TextView) ((ViewGroup) list.findViewById(R.id.img_userlist_sign).getParent()).getChildAt(1);
		assertEquals(app.getString(R.string.sacn_sign_title), word.getText().toString());
		int[] at = new int[2];
		word.getLocationInWindow(at);
		// A down and an up event at the word's centre go through the decor view. This tests the
		// real touch path rather than performClick.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			list.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + word.getWidth() / 2, at[1] + word.getHeight() / 2, 0));
		}
		// The main looper runs the click that the touch up posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScanSignActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- 5. sign records from the backend ----

	@Test
	public void signRecordsTenAPageThenDetailsAndNoneThroughWeChat() throws Exception {
		ToolBoxActivity box = everyoneSignedIn(11);
		click(box, R.id.relative_sign_record);
		final Activity records = next(box);
		final CustomListView rows = (CustomListView) records.findViewById(R.id.sign_record_listview);
		// 11 sign-ins arrive 10 to a page, while the header already counts all 11.
		waitFor(() -> rows(rows) == 10);
		assertEquals("共11人签到", text(records, R.id.text_record_size));
		scrollToEnd(rows);
		// Scrolling to the end loads the second page with the last row.
		waitFor(() -> rows(rows) == 11);

		rows.performItemClick(null, 1, 0);
		Intent details = shadowOf(records).getNextStartedActivity();
		assertEquals(SingedRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("张三", details.getStringExtra("sign_name"));
		// The details get the person's name and their signed state, "1".
		assertEquals("1", details.getStringExtra("sign_isCheckin"));

		click(box, R.id.relative_sign_record_wx);
		final Activity weChat = next(box);
		// No one signed through WeChat, so the screen hides the list and shows the no-record text.
		waitFor(() -> weChat.findViewById(R.id.text_no_record).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, weChat.findViewById(R.id.sign_record_listview).getVisibility());
	}

	@Test
	public void signRecordsStayListedWhenTheNextPageIsEmpty() throws Exception {
		// Exactly 10 sign-ins fill the first page, so the next page comes back empty.
		ToolBoxActivity box = everyoneSignedIn(10);
		click(box, R.id.relative_sign_record);
		Activity records = next(box);
		final CustomListView rows = (CustomListView) records.findViewById(R.id.sign_record_listview);
		waitFor(() -> rows(rows) == 10);
		scrollToEnd(rows);
		// The list stops offering more once an empty page arrives. The rows already shown must
		// stay visible, and the no-record text must stay hidden.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(rows, "mCanLoadMore"));
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, records.findViewById(R.id.text_no_record).getVisibility());
	}

	@Test
	public void multipleSceneRecordTapShowsThatPersonsSignInTimes() throws Exception {
		event(2);
		signOnServer("1", "2030-05-01 09:10");
		// Two sign-ins by the same person. In the multiple scene the record list shows him once.
		signOnServer("1", "2030-05-01 14:30");
		Utils.writeIntData(app, "scenetype", 10002);   // as SignSceneActivity saves the multiple scene
		GlobalVariable.scenetype = 10002;
		ToolBoxActivity box = toolbox(organiser());
		click(box, R.id.relative_sign_record);
		Activity records = next(box);
		final CustomListView rows = (CustomListView) records.findViewById(R.id.sign_record_listview);
		waitFor(() -> rows(rows) == 1);

		// The tap opens his own screen, which lists both sign-in times.
		rows.performItemClick(null, 1, 0);
		Activity times = next(records);
		assertEquals(MultipleSignRecordActivity.class, times.getClass());
		assertEquals("张三", text(times, R.id.btn_topbar_title));
		final ListView list = (ListView) times.findViewById(R.id.list_signed_multiple_record);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the later time. The first 16 characters keep the date to the minute and drop
		// anything after it.
		assertEquals("2030-05-01 14:30", rowText(list, 1, R.id.text_meet_reg_item).substring(0, 16));
	}

	// ---- 6. screens nothing starts ----

	@Test
	public void signedRecordListAndSelfSignWorkWhenStarted() throws Exception {
		event(2);
		// The server sign-in happens before the staff log in, so the download already holds 张三 as
		// signed.
		signOnServer("1", "2030-05-01 09:10");
		staff(eventId);
		SingedRecordActivity signed = start(SingedRecordActivity.class, new Intent());
		ListView rows = (ListView) signed.findViewById(R.id.list_signed_record);
		// The screen is started directly. It shows the one signed attendee straight away, with no
		// load to wait for.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("张三", rowText(rows, 0, R.id.text_userlist_item_name));
		search(signed, R.id.edit_normal_signed_search, "李四");
		// 李四 has not signed, so the search finds nothing and shows the no-result text.
		assertEquals(View.VISIBLE, signed.findViewById(R.id.text_noresult).getVisibility());
		started(signed, R.id.img_record_signed, ScanSignActivity.class);

		SelfSignActivity self = start(SelfSignActivity.class, new Intent());
		assertEquals(app.getString(R.string.text_toolbox_self_sign), text(self, R.id.btn_topbar_title));
		click(self, R.id.btn_topbar_title_back);
		assertTrue(self.isFinishing());
	}

	// ---- set-up and helpers ----

	/** An organiser's event with its one point, and approved attendees 张三, 李四, 嘉宾3, ... */
	private void event(int attendees) throws Exception {
		eventId = saveEvent(register(OWNER, "123456"), "2030-05-01 09:00", "2030-05-01 18:00", "city", "上海");
		pointId = point(eventId);
		for (int i = 1; i <= attendees; i++) {
			// Attendees get ids 1..n in this order. Attendee i's code is "ECloud" plus i, as
			// signOnServer and the code lookups rely on.
			addAttendee(eventId, i == 1 ? "张三" : i == 2 ? "李四" : "嘉宾" + i);
		}
	}

	/** An event whose attendees 1..attendees all signed in; returns the organiser's toolbox. */
	private ToolBoxActivity everyoneSignedIn(int attendees) throws Exception {
		event(attendees);
		for (int i = 1; i <= attendees; i++) {
			// Every attendee signs at the same time, so only the count and the paging matter.
			signOnServer(String.valueOf(i), "2030-05-01 09:10");
		}
		return toolbox(organiser());
	}

	/** Attendee userid signs in at the point at time (as another device uploads it). */
	private void signOnServer(String userid, String time) throws Exception {
		// One checkinfo entry carries the attendee's code, this point and the client time, the
		// same shape a device upload has.
		post("synchroUserInfo", "eventId", eventId, "type", "1", "data", "{\"checkinfo\":[{\"useridentity\":\"ECloud" + userid
				+ "\",\"groupId\":\"" + pointId + "\",\"clientTime\":\"" + time + "\"}]}");
	}

	/** The organiser logs in, opens the event's details and taps its point; returns the sign-in screen. */
	private NormalActivity organiser() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.edit_login_username, OWNER);
		type(login, R.id.edit_login_pwd, "123456");
		click(login, R.id.btn_login);
		// Waiting for the screen after the log in shows the log in is done. The test then opens
		// the event's details itself with the extras the list would pass.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		Intent extras = new Intent().putExtra("meetid", eventId).putExtra("meettitle", "年会").putExtra("address", "上海");
		MeetingDetailsActivity details = start(MeetingDetailsActivity.class, extras);
		final ViewGroup points = (ViewGroup) details.findViewById(R.id.linear_point_list);
		// The point row appears only after the details load.
		waitFor(() -> points.getChildCount() == 1);
		points.getChildAt(0).performClick();
		return (NormalActivity) next(details);
	}

	private ToolBoxActivity toolbox(NormalActivity normal) throws Exception {
		// The top-bar toolbox button on the sign-in screen starts the toolbox.
		click(normal, R.id.btn_topbar_toolbox);
		return (ToolBoxActivity) next(normal);
	}

	/** Clicks and returns the intent the click started, checking its screen. */
	private Intent started(Activity activity, int id, Class<? extends Activity> type) {
		click(activity, id);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails if the click started any other screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The user flings the list to its last row, where it stops. */
	private static void scrollToEnd(CustomListView list) {
		list.setSelection(list.getCount() - 2);   // the last data row; the footer below it is not selectable
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the next frame lays it out
		// Reports the scroll as ended. This is what starts the next page load in the tests above.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Types into a search box and confirms with the keyboard. */
	private void search(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText(text);
		// The done action, not a button, runs the search.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** The data rows of a list (without its header and footer). */
	private static int rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// A wrapped list counts its header and footer. For example, 10 data rows give 12, so the
		// wrapped adapter's count is used instead.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	/** A text of data row i as the list's adapter draws it. */
	private static String rowText(ListView list, int i, int id) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A null convertView makes the adapter inflate and fill a fresh row for data row i.
		return ((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString();
	}
}
