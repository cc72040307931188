/*
 * Robolectric tests of the organiser's attendee screens, driven against the backend reached
 * through post() and server. Each test calls meeting() first to log an organiser in and save one
 * event. It then seeds attendees and sign-ins, opens a screen the way the app does, and waits for
 * the UI to catch up. The fields euserid, eventId and attendees are filled by meeting() and
 * attendee() and read by the later helpers, so meeting() must run before any of them. List checks
 * go through waitForList and shown(), which compare the title and a "count:first-last" summary of
 * the rows.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.esign.util.GlobalVariable;

/** Issue 9: the organiser's attendee management: approve, add, edit, participants, import help. */
public class AttendeeJobsTest extends AppTestBase {

	/**
	 * Set by meeting(): the organiser's id and the saved event's id, used in every later request
	 * and in the export check.
	 */
	private String euserid, eventId;
	/**
	 * Counter behind the attendee phone numbers; JUnit builds a fresh instance for each test, so
	 * numbering starts over in every test.
	 */
	private int attendees;

	@Test
	public void fourTabsPageSearchAndRefresh() throws Exception {
		meeting();
		// Index 0 stays unused so that ids[i] belongs to the attendee numbered i; attendees 11 and
		// 12 are saved with isIn "0", the other ten with "1".
		String[] ids = new String[13];
		for (int i = 1; i <= 12; i++) {
			ids[i] = attendee(String.format("参会人%02d", i), i > 10 ? "0" : "1");
		}
		// Worked counts for the tabs below: 12 attendees, 10 approved, 3 of those signed in, so
		// the unsigned tab shows 10 - 3 = 7 and the signed tab shows 3.
		signIn(ids[1], ids[2], ids[3]);
		Activity users = hub(R.id.btn_meet_userlist, "NH2030");
		ListView rows = (ListView) users.findViewById(R.id.user_listview);

		// the approval tab first: everyone, ten a page, each row with its switch
		waitForList(users, "人员名单(12人)", "10:参会人01-参会人10");
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.img_userlist_examine).getVisibility());
		// The last adapter view is the load-more footer; clicking it fetches the second page and
		// brings the rows to 12.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		waitForList(users, "人员名单(12人)", "12:参会人01-参会人12");
		// The broadcast makes the list reload from its first page, so the rows drop back to 10 and
		// paging is checked a second time.
		users.sendBroadcast(new Intent(UserManageActivity.UPDATE_USERLIST));   // an attendee saved elsewhere
		waitForList(users, "人员名单(12人)", "10:参会人01-参会人10");
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		waitForList(users, "人员名单(12人)", "12:参会人01-参会人12");
		// The keyword matches only attendees 10, 11 and 12, giving 3 rows, and the title follows
		// the search result count.
		search(users, "参会人1");
		waitForList(users, "人员名单(3人)", "3:参会人10-参会人12");

		// the other tabs list the approved ones, without the switch
		click(users, R.id.btn_userlist_unsinged);
		waitForList(users, "人员名单(7人)", "7:参会人04-参会人10");
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.img_userlist_examine).getVisibility());
		click(users, R.id.btn_userlist_all);
		waitForList(users, "人员名单(10人)", "10:参会人01-参会人10");
		click(users, R.id.btn_userlist_singed);
		waitForList(users, "人员名单(3人)", "3:参会人01-参会人03");

		// pull to refresh brings a sign-in made meanwhile
		signIn(ids[4]);
		pull(rows);
		waitForList(users, "人员名单(4人)", "4:参会人01-参会人04");

		// Only the started intent is checked; the scan screen itself is never run.
		click(users, R.id.img_userlist_sign);
		assertEquals(ScanSignActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptySearchOrAFailedLoadLeavesNoTraceOnTheNextTab() throws Exception {
		meeting();
		attendee("张三", "1");
		Activity users = hub(R.id.btn_meet_userlist, "NH2030");
		View rows = users.findViewById(R.id.user_listview), none = users.findViewById(R.id.text_noresult);
		waitForList(users, "人员名单(1人)", "1:张三");
		// A name with no match gives an empty list and shows the no-result view; the next tab must
		// hide that view again once it has rows.
		search(users, "王五");
		waitForList(users, "人员名单(0人)", "0:");
		assertEquals(View.VISIBLE, none.getVisibility());
		click(users, R.id.btn_userlist_unsinged);
		waitForList(users, "人员名单(1人)", "1:张三");
		assertEquals(View.GONE, none.getVisibility());

		// Pointing esign.server at a local port with nothing listening makes the next load fail;
		// it is set back to base right after the failure toast, so later requests reach the
		// backend again.
		System.setProperty("esign.server", "http://127.0.0.1:1");   // the network fails once
		click(users, R.id.btn_userlist_all);
		waitForToast("人员名单加载失败");
		System.setProperty("esign.server", base);
		// Added after the failed load, so the next tap must show both rows with the list view
		// visible, proving the failure left nothing hidden behind it.
		attendee("李四", "1");
		click(users, R.id.btn_userlist_all);
		waitForList(users, "人员名单(2人)", "2:张三-李四");
		assertEquals(View.VISIBLE, rows.getVisibility());
	}

	@Test
	public void examineRowWithoutRegistrarTakesNothingFromTheRowBefore() throws Exception {
		meeting();
		String first = attendee("张三", "1");
		// Only the signed-in first attendee gets a group name; the second, unapproved one is saved
		// without it.
		server.setAttendeeDetails(first, false, "", "前台");
		server.setAttendeeDetails(attendee("李四", "0"), false, "", null);   // the backend leaves groupname out
		signIn(first);
		Activity users = hub(R.id.btn_meet_userlist, "NH2030");
		ListView rows = (ListView) users.findViewById(R.id.user_listview);
		waitForList(users, "人员名单(2人)", "2:张三-李四");
		// Position 2 is the second attendee because adapter position 0 is not an attendee. The
		// started intent must carry this row's own values, so sign_by is empty (the two spaces in
		// the expected string) rather than anything from the row before.
		rows.performItemClick(row(rows, 1), 2, 0);
		Intent details = shadowOf(users).getNextStartedActivity();
		assertEquals("李四  0", details.getStringExtra("sign_name") + " " + details.getStringExtra("sign_by") + " "
				+ details.getStringExtra("checkstatus"));
	}

	@Test
	public void recycledRowsShowNothingOfAMissingName() throws Exception {
		meeting();
		attendee("张三", "1");
		attendee("null", "1");   // the backend's JSON null, as the app reads it
		Activity users = hub(R.id.btn_meet_userlist, "NH2030");
		ListView rows = (ListView) users.findViewById(R.id.user_listview);
		// The second row's name shows empty, so the summary ends in a bare dash.
		waitForList(users, "人员名单(2人)", "2:张三-");
		// Row 0's view holds a real name; handing it back as the convertView for position 2 checks
		// that the adapter clears the name field instead of keeping the old text.
		View recycled = row(rows, 0);
		rows.getAdapter().getView(2, recycled, rows);
		assertEquals("", text(recycled, R.id.text_userlist_item_name));

		Activity details = hub(R.id.btn_meet_details, "NH2030");
		click(details, R.id.relative_meet_userlist);
		final ListView people = (ListView) next(details).findViewById(R.id.list_user_manage);
		waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
		// The same recycling check on the participants list, which has no leading extra item, so
		// positions 0 and 1 are the two attendees.
		recycled = people.getAdapter().getView(0, null, people);
		people.getAdapter().getView(1, recycled, people);
		assertEquals("", text(recycled, R.id.text_user_manage_name));
	}

	@Test
	public void switchApprovesOrWithdrawsAndTheMenuApprovesAll() throws Exception {
		meeting();
		attendee("张三", "0");
		attendee("李四", "0");
		Activity users = fromReleaseSuccess();
		ListView rows = (ListView) users.findViewById(R.id.user_listview);
		waitForList(users, "人员名单(2人)", "2:张三-李四");
		// Both attendees start with isIn "0", so the first row's switch shows examine_off.
		assertEquals(R.drawable.examine_off, switchOf(rows, 0));

		// Each tap flips the approval on the backend; approvals() reads the stored isCheckin
		// values back, so the toggle is checked on the data and not only on the drawable.
		row(rows, 0).findViewById(R.id.img_userlist_examine).performClick();
		waitForToast("审核通过");
		assertEquals("张三 1, 李四 0", approvals());
		waitForSwitch(rows, 0, R.drawable.examine_on);
		row(rows, 0).findViewById(R.id.img_userlist_examine).performClick();
		waitForToast("已取消审核");
		assertEquals("张三 0, 李四 0", approvals());
		waitForSwitch(rows, 0, R.drawable.examine_off);

		// Menu entry 0 asks for confirmation first; only the positive button approves everyone.
		menu(users, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定审核通过全部报名人员吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已全部审核通过");
		assertEquals("张三 1, 李四 1", approvals());
		waitForSwitch(rows, 1, R.drawable.examine_on);
	}

	@Test
	public void addAttendeeChecksTheFormSavesAndTheListRefreshes() throws Exception {
		meeting();
		attendee("张三", "1");
		Activity users = fromReleaseSuccess();
		waitForList(users, "人员名单(1人)", "1:张三");
		menu(users, 1);
		Activity form = next(users);

		// Each step types a value into the matching field and submits. The form reports one
		// problem at a time, so the toasts arrive in this order as the fields are filled. Field 0
		// means submitting the empty form without typing, and the phone field appears twice: first
		// a short number, then a valid one.
		String[][] steps = { { "", "请输入姓名" }, { "王五", "请输入手机号" }, { "12345", "手机号格式不正确" },
				{ "13900000009", "请输入邮箱" }, { "wangwu", "邮箱格式不正确" } };
		int[] fields = { 0, R.id.edit_user_create_name, R.id.edit_user_create_phone,
				R.id.edit_user_create_phone, R.id.edit_user_create_email };
		for (int i = 0; i < steps.length; i++) {
			if (fields[i] != 0) {
				type(form, fields[i], steps[i][0]);
			}
			click(form, R.id.btn_topbar_toolbox);
			assertEquals(steps[i][1], toast());
		}
		type(form, R.id.edit_user_create_email, "ww@example.com");
		type(form, R.id.edit_user_create_company, "示例公司");
		type(form, R.id.edit_user_create_position, "经理");
		// One tap on the form's approval switch; the stored record is then expected to carry
		// isCheckin "0".
		click(form, R.id.img_user_create_examine);
		click(form, R.id.btn_topbar_toolbox);
		waitFor(finished(form));
		assertEquals("添加成功", toast());
		// Index 1, because the backend list keeps the earlier attendee at index 0.
		JSONObject added = stored(1);
		assertEquals("王五 13900000009 ww@example.com 示例公司 经理 0",
				added.getString("realname") + " " + added.getString("mobilenum") + " " + added.getString("email") + " "
						+ added.getString("companyname") + " " + added.getString("position") + " "
						+ added.getString("isCheckin"));
		// The list behind the form must refresh on its own after the save and pick up the new
		// attendee.
		waitForList(users, "人员名单(2人)", "2:张三-王五");
	}

	@Test
	public void editFromTheApprovalTabSavesElsewhereReadOnly() throws Exception {
		meeting();
		String id = attendee("张三", "1");
		Activity users = hub(R.id.btn_meet_userlist, "NH2030");
		ListView rows = (ListView) users.findViewById(R.id.user_listview);
		waitForList(users, "人员名单(1人)", "1:张三");
		// Position 1 is the first attendee. Opened from the approval tab, the details screen is
		// editable and saves through the top-bar button.
		rows.performItemClick(row(rows, 0), 1, 0);
		Activity details = next(users);
		assertEquals("示例公司", text(details, R.id.text_signed_info_company));
		type(details, R.id.text_signed_info_company, "新公司");
		type(details, R.id.text_signed_info_position, "总监");
		click(details, R.id.btn_topbar_toolbox);
		waitFor(finished(details));
		assertEquals("修改成功", toast());
		// The stored record keeps its id, name and isCheckin while its company and position
		// change.
		JSONObject saved = stored(0);
		assertEquals(id + " 张三 新公司 总监 1", saved.getString("id") + " " + saved.getString("realname") + " "
				+ saved.getString("companyname") + " " + saved.getString("position") + " " + saved.getString("isCheckin"));
		// The row in the list must show the new company after the save without any further tap.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新公司".equals(text(row(rows, 0), R.id.text_userlist_item_company));
			}
		});

		// Opened from the all tab, the same screen is read-only: no save button, fields not
		// focusable, and the sign-in section shown.
		click(users, R.id.btn_userlist_all);
		waitForList(users, "人员名单(1人)", "1:张三");
		rows.performItemClick(row(rows, 0), 1, 0);
		Activity view = next(users);
		assertEquals("新公司", text(view, R.id.text_signed_info_company));
		assertEquals(View.GONE, view.findViewById(R.id.btn_topbar_toolbox).getVisibility());
		assertFalse(view.findViewById(R.id.text_signed_info_company).isFocusable());
		assertEquals(View.VISIBLE, view.findViewById(R.id.relative_issign).getVisibility());
	}

	@Test
	public void participantsListSearchCountsAndExport() throws Exception {
		meeting();
		String first = attendee("张三", "1");
		attendee("李四", "1");
		attendee("王五", "1");
		attendee("赵六", "0");
		signIn(first);
		// The participants screen lists approved attendees only: 3 of the 4, with 1 of them signed
		// in.
		Activity details = hub(R.id.btn_meet_details, "NH2030");
		click(details, R.id.relative_meet_userlist);
		final ParticipantsActivity people = (ParticipantsActivity) next(details);
		final ListView rows = (ListView) people.findViewById(R.id.list_user_manage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "共3人".equals(text(people, R.id.text_user_manage_usercount)) && "张三,李四,王五".equals(names(rows));
			}
		});
		assertEquals("1人已签到", text(people, R.id.text_user_manage_signcount));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("13900000001", text(row, R.id.text_user_manage_phone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_signed).getVisibility());

		TextView box = (TextView) people.findViewById(R.id.edit_user_manage_search);
		box.setText("李");
		// Done on the keyboard runs the search, and this keyword leaves one name.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李四".equals(names(rows));
			}
		});

		// the export button stays hidden; its dialog works when reached
		assertEquals(View.GONE, people.findViewById(R.id.btn_topbar_toolbox).getVisibility());
		// Called directly because the button that would open the dialog is hidden.
		people.userExport();
		Dialog export = ShadowDialog.getLatestDialog();
		// Submitting with no email must stop at a toast; the request is only sent once an address
		// has been typed.
		export.findViewById(R.id.text_user_export_ok).performClick();
		assertEquals("请输入接收邮箱", toast());
		((TextView) export.findViewById(R.id.edit_user_export_email)).setText("boss@example.com");
		export.findViewById(R.id.text_user_export_ok).performClick();
		waitForToast("导出成功，请查收邮件");
		// The first export the server recorded must carry the organiser id, the event id and the
		// typed email.
		Map<String, String> sent = server.exports().get(0);
		assertEquals(euserid + " " + eventId + " boss@example.com",
				sent.get("euserid") + " " + sent.get("eventId") + " " + sent.get("email"));
	}

	@Test
	public void importHelpCopiesTheNumberOrOffersToSetOne() throws Exception {
		meeting();
		// Opens the hub with the code but taps nothing, only so that the help screen started next
		// has that code to show.
		hub(0, "NH2030");
		Activity help = start(UploadUserActivity.class, null);
		assertEquals("NH2030", text(help, R.id.btn_tip2_content));
		// Copy puts the code itself on the clipboard and confirms it with a toast.
		click(help, R.id.btn_meetcode_copy);
		assertEquals("已复制到剪贴板", toast());
		assertEquals("NH2030", ((ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// With no code set, the help screen shows a dialog whose link opens the release form for
		// this event.
		hub(0, null);
		Activity unset = start(UploadUserActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.meetcode_intent).performClick();
		Activity release = next(unset);
		assertEquals(MeetingReleaseActivity.class, release.getClass());
		assertEquals(eventId, release.getIntent().getStringExtra("updatemeetid"));
	}

	// ---- set-up and helpers ----

	/** An organiser logged in (the session as LoginActivity writes it) and one event. */
	private void meeting() throws Exception {
		// Logs the organiser in and keeps the returned id for every later request.
		euserid = organiser("13800138000", "123456");
		// These are static fields, so a value left over from an earlier test could otherwise carry
		// into this one.
		GlobalVariable.meetid = null;   // as a fresh start leaves them for an organiser
		GlobalVariable.meetcode = null;
		// Each test uses one event with this code, and its id goes into every list and sign-in
		// request.
		eventId = saveEvent(euserid, "2099-05-01 14:00", "2099-05-01 18:00", "eventCode", "NH2030");
	}

	/** An attendee as the add form sends it, phones 13900000001 on; returns its id. */
	private String attendee(String name, String isIn) throws Exception {
		// Pre-increment gives the first attendee of a test the suffix 01, and the two-digit format
		// holds up to 99 attendees per test.
		String phone = String.format("139000000%02d", ++attendees);
		// isIn carries the approval, as the tabs show it: "1" counts as approved and "0" appears
		// only on the approval tab.
		return post("createUser", "userid", "", "eventId", eventId, "realname", name, "email", "a@example.com",
				"mobilenum", phone, "companyname", "示例公司", "position", "职员", "isIn", isIn).getString("userid");
	}

	/** Sign-ins as SynchronizeService uploads them for the organiser. */
	private void signIn(String... ids) throws Exception {
		// Every id becomes one check-in entry with the "ECloud" prefix on its identity, and all of
		// them go in a single request.
		JSONArray info = new JSONArray();
		for (String id : ids) {
			info.put(new JSONObject().put("useridentity", "ECloud" + id).put("groupId", "0")
					.put("clientTime", "2099-05-01 14:05:00"));
		}
		post("synchroUserInfo", "data", new JSONObject().put("checkinfo", info).toString(), "eventId", eventId,
				"workerId", euserid, "isadmin", "1", "type", "1");
	}

	/** The meeting hub as the meeting list opens it; a tap on button (0: none) opens that screen. */
	private Activity hub(int button, String code) throws Exception {
		Activity hub = start(MeetingManageActivity.class, hubIntent(eventId, "0", code));
		// A button of 0 means the hub itself is returned, for tests that only need it opened.
		if (button == 0) {
			return hub;
		}
		click(hub, button);
		return next(hub);
	}

	/** The attendee list as the release success screen opens it. */
	private Activity fromReleaseSuccess() throws Exception {
		// Extras as the release success screen receives them; its attendee-list link opens the
		// same list screen as the hub.
		Activity done = start(ReleaseSuccessActivity.class, new Intent().putExtra("event_id", eventId)
				.putExtra("event_title", "年会").putExtra("event_code", "NH2030"));
		click(done, R.id.text_event_userlist);
		return next(done);
	}

	/** The approvals on the stand-in, "name isIn" in order. */
	private String approvals() throws Exception {
		// Reads the stored list in the order the backend returns it, which is creation order in
		// these tests.
		JSONArray list = post("findUserlist", "eventId", eventId).getJSONArray("userlist");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			s.append(i == 0 ? "" : ", ").append(list.getJSONObject(i).getString("realname")).append(' ')
					.append(list.getJSONObject(i).getString("isCheckin"));
		}
		return s.toString();
	}

	/**
	 * One stored attendee by index, from the same list that approvals() reads.
	 */
	private JSONObject stored(int index) throws Exception {
		return post("findUserlist", "eventId", eventId).getJSONArray("userlist").getJSONObject(index);
	}

	/** Waits for the list's title and rows, given as "count:first-last". */
	private void waitForList(final Activity users, final String title, final String shown) throws Exception {
		final ListView rows = (ListView) users.findViewById(R.id.user_listview);
		// On timeout, the AssertionError from waitFor is replaced by one naming the title and rows
		// actually shown, so a failure tells what the screen had.
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return title.equals(text(users, R.id.btn_topbar_title)) && shown.equals(shown(rows));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("shows " + text(users, R.id.btn_topbar_title) + " " + shown(rows));
		}
	}

	private static String shown(ListView rows) {
		ListAdapter a = rows.getAdapter();
		// The adapter holds two items that are not attendees. With ten rows loaded the count is 12
		// and n = 10; with no rows it is 2, giving "0:".
		int n = a.getCount() - 2;
		if (n <= 0) {
			return "0:";
		}
		String first = text(row(rows, 0), R.id.text_userlist_item_name);
		// One row gives "1:name" with no dash; more give "n:first-last", for example
		// "10:参会人01-参会人10".
		return n + ":" + first + (n == 1 ? "" : "-" + text(row(rows, n - 1), R.id.text_userlist_item_name));
	}

	private static int switchOf(ListView rows, int index) {
		// The resource id the switch background was created from, compared against examine_on and
		// examine_off.
		return shadowOf(row(rows, index).findViewById(R.id.img_userlist_examine).getBackground()).getCreatedFromResId();
	}

	private void waitForSwitch(final ListView rows, final int index, final int drawable) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks that the row exists first (a count above index + 2, because of the two
				// extra items), so reading it during a reload cannot fail.
				return rows.getAdapter().getCount() > index + 2 && switchOf(rows, index) == drawable;
			}
		});
	}

	private static String names(ListView rows) {
		StringBuilder s = new StringBuilder();
		// The adapter is null until the screen has loaded; the loop then yields an empty string
		// instead of throwing.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : ",").append(text(rows.getAdapter().getView(i, null, rows), R.id.text_user_manage_name));
		}
		return s.toString();
	}

	/** The list's top-right menu, then its entry at position (0 approve all, 1 add). */
	private void menu(Activity users, int position) {
		click(users, R.id.btn_topbar_toolbox);
		// The menu is a popup window, reached as the application's latest popup.
		ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.ehui_right_popupwindow_ListView);
		// Clicks by position with no view; idling the main looper then runs the work the click
		// posted.
		entries.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(Activity users, String keywords) {
		TextView box = (TextView) users.findViewById(R.id.edit_normal_sign_search);
		box.setText(keywords);
		// Done on the keyboard starts the search, and the idle lets it run before the caller
		// starts waiting.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
