/*
 * Robolectric tests of the organiser's home flow: the bottom bar of MainActivity, the meeting list
 * with its tabs, paging and search, and the meeting hub with its counts, buttons and menu. They
 * also cover the meeting details screen and the WeChat result screen. Each test logs an organiser
 * in and saves events through event(), which attaches a generated 30-by-20 PNG as the head image
 * so that picture checks can look for a width of 30. It then drives the screens and waits for the
 * asynchronous loads. The list helpers allow for two extra adapter items: position 0 is not an
 * event, and the count includes both.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellatro.esign.bean.MeetBean;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.obrovio.view.CustomListView;

/** Issue 6: the organiser's home — tabs, meeting list, meeting hub, meeting details, WeChat's answer. */
public class HomeJobsTest extends AppTestBase {

	/**
	 * Set by organiser() at the start of each test and used by event() for every save.
	 */
	private String euserid;

	@Test
	public void bottomBarSwitchesTabsAndPlusReleasesTheChosenType() throws Exception {
		euserid = organiser("13800138000", "123456");
		MainActivity main = launch();
		// The home tab is the default: its content is the meeting list and its icon is the
		// selected one.
		assertEquals(MeetingListActivity.class.getName(), tabContent(main).getComponent().getClassName());
		assertEquals(R.drawable.ehui_main_bottom_bar_home_sel, icon(main, R.id.ehuiImageView));

		// Switching to the settings tab swaps the tab content, both icons and both text colours.
		click(main, R.id.settingLayout);
		assertEquals(MeActivity.class.getName(), tabContent(main).getComponent().getClassName());
		assertEquals(R.drawable.ehui_main_bottom_bar_me_sel, icon(main, R.id.settingImageView));
		assertEquals(R.drawable.ehui_main_bottom_bar_home_unsel, icon(main, R.id.ehuiImageView));
		assertEquals(0xFF5696D3, ((TextView) main.findViewById(R.id.settingTextView)).getCurrentTextColor());
		assertEquals(0xFF9A9A9A, ((TextView) main.findViewById(R.id.ehuiTextView)).getCurrentTextColor());

		click(main, R.id.ehuiLayout);
		assertEquals(MeetingListActivity.class.getName(), tabContent(main).getComponent().getClassName());
		assertEquals(R.drawable.ehui_main_bottom_bar_home_sel, icon(main, R.id.ehuiImageView));
		assertEquals(R.drawable.ehui_main_bottom_bar_me_unsel, icon(main, R.id.settingImageView));
		assertEquals(0xFF5696D3, ((TextView) main.findViewById(R.id.ehuiTextView)).getCurrentTextColor());

		// The plus button opens a popup, and its online entry starts a release of event type "2".
		click(main, R.id.meetingReleaseLayout);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		more.getContentView().findViewById(R.id.more_window_online).performClick();
		Activity release = next(main);
		assertEquals(ReleaseActivity.class, release.getClass());
		assertEquals("2", release.getIntent().getStringExtra("event_type"));
	}

	@Test
	public void meetingListPagesFiltersSearchesRefreshesAndOpensTheHub() throws Exception {
		euserid = organiser("13800138000", "123456");
		// Eleven past events are saved first, then one upcoming one. The expected order puts the
		// most recently saved event first, so 发布会 leads and the first page shows 10 of the 12.
		for (int i = 1; i <= 11; i++) {
			event("年会" + i, "2020-01-" + (10 + i) + " 09:00", "N" + i);
		}
		JSONObject coming = event("发布会", "2099-05-01 14:00", "F1");
		MainActivity main = launch();
		final Activity list = start(MeetingListActivity.class, tabContent(main));
		final CustomListView rows = (CustomListView) list.findViewById(R.id.meeting_listview);

		// all, ten a page, newest first; the row shows picture, title, time, address and count
		waitForRows(rows, 10, "发布会");
		View first = row(rows, 0);
		assertEquals("2099-05-01 14:00", text(first, R.id.text_meeting_item_time));
		assertEquals("会展中心", text(first, R.id.text_meeting_item_address));
		assertEquals("0", text(first, R.id.btn_meeting_item_usercount));
		waitForPicture((ImageView) first.findViewById(R.id.img_meeting_item_pic));

		// load more: the footer brings the second page
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).performClick();
		waitForRows(rows, 12, "发布会");
		assertEquals("年会1", title(rows, 11));

		// tabs: not yet held, held
		assertEquals("未召开", text(list, R.id.btn_meeting_gondown));
		// The not-yet-held tab shows only the upcoming event; the held tab shows the ten newest
		// past ones, starting with 年会11.
		click(list, R.id.btn_meeting_gondown);
		waitForRows(rows, 1, "发布会");
		click(list, R.id.btn_meeting_goon);
		waitForRows(rows, 10, "年会11");

		// keyword search on the held tab; no match shows an empty list
		search(list, "年会1");
		waitForRows(rows, 3, "年会11");
		search(list, "没有这个会");
		waitForRows(rows, 0, null);

		// pull to refresh shows an event added meanwhile
		search(list, "");
		waitForRows(rows, 10, "年会11");
		event("年会12", "2020-02-01 09:00", "N12");
		pull(rows);
		waitForRows(rows, 10, "年会12");

		// a tap opens the hub with the event's extras
		click(list, R.id.btn_meeting_all);
		// On the all tab, 年会12 was saved last and takes index 0, so the upcoming event sits at
		// index 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发布会".equals(title(rows, 1));
			}
		});
		// Item position 2 maps to list index 1 because of the leading non-event item.
		rows.performItemClick(row(rows, 1), 2, 0);
		Intent hub = next(list).getIntent();
		assertEquals(MeetingManageActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(coming.getString("eventId"), hub.getStringExtra("meetid"));
		assertEquals("发布会", hub.getStringExtra("meettitle"));
		assertEquals("F1", hub.getStringExtra("meetcode"));
		assertEquals(coming.getString("url"), hub.getStringExtra("meeturl"));
		assertEquals("2099-05-01 14:00", hub.getStringExtra("begintime"));
	}

	@Test
	public void hubShowsSignCountsWithTheRatioPictureAndItsButtonsOpenTheirScreens() throws Exception {
		euserid = organiser("13800138000", "123456");
		String id = event("发布会", "2099-05-01 14:00", "F1").getString("eventId");
		String first = null;
		for (int i = 1; i <= 4; i++) {
			// Four approved attendees; only the first is signed in below, giving counts of 4
			// total, 1 signed and 3 unsigned.
			String userid = post("createUser", "eventId", id, "realname", "参会人" + i, "isIn", "1").getString("userid");
			first = first == null ? userid : first;
		}
		post("synchroUserInfo", "eventId", id, "type", "1",
				"data", "{\"checkinfo\":[{\"useridentity\":\"ECloud" + first + "\",\"groupId\":\"0\",\"clientTime\":\"\"}]}");

		final Activity hub = openHub(launch());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4人".equals(text(hub, R.id.text_alluser_count));
			}
		});
		assertEquals("1人", text(hub, R.id.text_signed));
		assertEquals("3人", text(hub, R.id.text_unsign_count));
		assertEquals("发布会", text(hub, R.id.btn_topbar_title));
		// With one of four signed in, the ratio picture is expected to be sign_ratio_4.
		assertEquals(R.drawable.sign_ratio_4, shadowOf(hub.findViewById(R.id.img_signed).getBackground()).getCreatedFromResId());

		// Each row holds a button, the screen it must start, and an extra name with its expected
		// value; rows with a null name only check the screen.
		Object[][] buttons = {
				{ R.id.btn_sign_start, MeetingDetailsActivity.class, "meetid", id },
				{ R.id.btn_meet_details, MeetDetailActivity.class, "meetid", id },
				{ R.id.btn_meet_userlist, UserManageActivity.class, "meetid", id },
				{ R.id.btn_meet_update, MeetingReleaseActivity.class, "updatemeetid", id },
				{ R.id.btn_meet_tickets, MeetingTickeksActivity.class, "begintime", "2099-05-01 14:00" },
				{ R.id.btn_meet_notice, MeetingNoticeActivity.class, "address", "会展中心" },
				{ R.id.btn_meet_report, SignPanelActivity.class, "title", "发布会" },
				{ R.id.btn_meet_questionnaire, QuestionnaireListActivity.class, null, null },
				{ R.id.btn_meet_speaker, SpeakerActivity.class, null, null },
				{ R.id.btn_meet_vote, SignAccountActivity.class, null, null } };
		for (Object[] b : buttons) {
			click(hub, (Integer) b[0]);
			// getNextStartedActivity takes each intent off the queue, so every click is matched
			// with its own intent.
			Intent opened = shadowOf(hub).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), opened.getComponent().getClassName());
			if (b[2] != null) {
				assertEquals(b[3], opened.getStringExtra((String) b[2]));
			}
		}
		// Opening the hub records the event id in GlobalVariable.meetid.
		assertEquals(id, GlobalVariable.meetid);
	}

	@Test
	public void hubSharesToWeChatOnlyWhenInstalled() throws Exception {
		euserid = organiser("13800138000", "123456");
		JSONObject e = event("发布会", "2099-05-01 14:00", "F1");
		MainActivity main = launch();
		final Activity hub = openHub(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0人".equals(text(hub, R.id.text_alluser_count));
			}
		});
		// With no attendees, the hub shows sign_2 instead of a ratio picture.
		assertEquals(R.drawable.sign_2, shadowOf(hub.findViewById(R.id.img_signed).getBackground()).getCreatedFromResId());
		// With no WeChat package installed, sharing stops at a toast.
		menu(hub, 0);
		assertEquals("请先安装微信客户端", toast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		// Registers a package under WeChat's name in the shadow package manager, then opens a
		// fresh hub to share from.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		menu(openHub(main), 0);
		// Cleared just before the tap, so the single request counted is this share.
		WXAPIFactory.sentRequests.clear();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_share_weixin).performClick();
		assertEquals(1, WXAPIFactory.sentRequests.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals("发布会", req.message.title);
		assertEquals(e.getString("url"), req.message.mediaObject.webpageUrl);
		// The share goes to a chat session with the event title and its URL.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	@Test
	public void hubDeletesTheEventAfterConfirmingAndTheListDropsIt() throws Exception {
		euserid = organiser("13800138000", "123456");
		event("年会", "2020-01-11 09:00", "N1");
		event("发布会", "2099-05-01 14:00", "F1");
		MainActivity main = launch();
		// Built through a controller so the list can be paused and stopped while the hub is in
		// front, then restarted and resumed as on return.
		ActivityController<MeetingListActivity> list = Robolectric.buildActivity(MeetingListActivity.class, tabContent(main)).setup();
		final CustomListView rows = (CustomListView) list.get().findViewById(R.id.meeting_listview);
		waitForRows(rows, 2, "发布会");
		rows.performItemClick(row(rows, 0), 1, 0);
		final Activity hub = next(list.get());
		list.pause().stop();

		menu(hub, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除会议", shadowOf(confirm).getTitle().toString());
		// Confirming deletes the event and finishes the hub with a toast.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hub.isFinishing();
			}
		});
		assertEquals("删除成功", toast());

		// Resuming the list must reload it, leaving only the other event.
		list.restart().resume();
		waitForRows(rows, 1, "年会");
	}

	@Test
	public void meetingDetailsShowTheEventAndOpenEditAndParticipants() throws Exception {
		euserid = organiser("13800138000", "123456");
		JSONObject e = event("发布会", "2099-05-01 14:00", "F1");
		String id = e.getString("eventId");
		// Replaces the summary with HTML containing one image that points at the event's own head
		// image URL.
		post("saveEvent", "euserid", euserid, "eventId", id, "summary", "<p>议程</p><img src=\"" + e.getString("headimage") + "\">");
		// The event's first sign-in worker, whose account and password the details screen must
		// show.
		JSONObject point = post("findSigninWorkerlist", "eventId", id).getJSONArray("signinWorker").getJSONObject(0);

		Activity hub = openHub(launch());
		click(hub, R.id.btn_meet_details);
		final Activity details = next(hub);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "会展中心".equals(text(details, R.id.text_meet_details_address));
			}
		});
		assertEquals("发布会", text(details, R.id.text_meet_details_name));
		assertEquals("2099-05-01 14:00", text(details, R.id.text_meet_details_time));
		assertEquals(point.getString("account"), text(details, R.id.text_meet_details_account));
		assertEquals(point.getString("password"), text(details, R.id.text_meet_details_pwd));
		final TextView summary = (TextView) details.findViewById(R.id.text_meet_briefs);
		assertTrue(summary.getText().toString().startsWith("议程"));
		// The inline image loads asynchronously; it counts as ready when the span's drawable is 30
		// wide, the width of the PNG.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageSpan[] images = ((Spanned) summary.getText()).getSpans(0, summary.getText().length(), ImageSpan.class);
				return images.length == 1 && images[0].getDrawable().getBounds().width() == 30;
			}
		});
		waitForPicture((ImageView) details.findViewById(R.id.img_meet_details_headimage));

		click(details, R.id.relative_meet_userlist);
		Intent participants = shadowOf(details).getNextStartedActivity();
		assertEquals(ParticipantsActivity.class.getName(), participants.getComponent().getClassName());
		assertEquals(id, participants.getStringExtra("meetid"));

		// The top-bar button opens the release form in edit mode, filled from the event.
		click(details, R.id.btn_topbar_toolbox);
		final Activity edit = next(details);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发布会".equals(text(edit, R.id.edit_meet_release_title));
			}
		});
		assertEquals(id, edit.getIntent().getStringExtra("updatemeetid"));
	}

	@Test
	public void weChatAnswerShowsItsToastAndCloses() throws Exception {
		// Codes and toasts are paired by index; each answer builds a new WXEntryActivity, which
		// must show its toast and finish at once.
		int[] codes = { 0, -2, -4, -1 };
		String[] toasts = { "分享成功", "分享已取消", "授权被拒绝", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_ERRCODE, codes[i]);
			Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
			assertEquals(toasts[i], toast());
			assertTrue(entry.isFinishing());
		}
	}

	// ---- set-up and helpers ----

	private JSONObject event(String title, String begin, String code) throws Exception {
		// 30 by 20 pixels; the width of 30 is what waitForPicture and the summary image check look
		// for.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// The begin time doubles as the end time; the address and summary are fixed so the list
		// and details checks can compare them.
		return post("saveEvent", "euserid", euserid, "title", title, "begintime", begin, "endtime", begin,
				"eventCode", code, "address", "会展中心", "summary", "<p>欢迎参加" + title + "</p>",
				"headimage", Base64.getEncoder().encodeToString(png.toByteArray()));
	}

	private static int icon(Activity activity, int id) {
		// The resource id the icon's drawable was created from, used to tell selected icons from
		// unselected ones.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The meeting list of the home screen; a tap on its first row opens the hub. */
	private Activity openHub(MainActivity main) throws Exception {
		Activity list = start(MeetingListActivity.class, tabContent(main));
		CustomListView rows = (CustomListView) list.findViewById(R.id.meeting_listview);
		// A count of -1 only waits for at least one row before the first is tapped at position 1.
		waitForRows(rows, -1, null);
		rows.performItemClick(row(rows, 0), 1, 0);
		return next(list);
	}

	/** The hub's top-right menu, then its entry at position. */
	private void menu(Activity hub, int position) {
		click(hub, R.id.btn_topbar_toolbox);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView entries = (ListView) popup.getContentView().findViewById(R.id.ehui_right_popupwindow_ListView);
		// Checks the entry's label first, so a changed menu order fails here rather than
		// triggering the wrong action.
		assertEquals(position == 0 ? "分享会议" : "删除会议",
				text(entries.getAdapter().getView(position, null, entries), R.id.pop_name_TextView));
		entries.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForPicture(final ImageView picture) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = picture.getDrawable();
				// Only a bitmap 30 pixels wide ends the wait; any other drawable, or a bitmap of
				// another size, keeps it waiting.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 30;
			}
		});
	}

	/** Waits until the list holds count rows (any when below 0), the first titled first (any when null). */
	private void waitForRows(final ListView rows, final int count, final String first) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = rows.getAdapter();
				// Two adapter items are not events, so a count of 12 means 10 rows; a negative
				// count accepts any number of rows above zero.
				return (count < 0 ? a.getCount() > 2 : a.getCount() - 2 == count)
						&& (first == null || first.equals(title(rows, 0)));
			}
		});
	}

	private static String title(ListView rows, int index) {
		// index + 1 skips the first adapter item, which is not an event.
		return ((MeetBean) rows.getAdapter().getItem(index + 1)).getTitle();
	}

	private void search(Activity list, String keywords) {
		TextView box = (TextView) list.findViewById(R.id.edit_meeting_search);
		box.setText(keywords);
		// Done on the keyboard starts the search, and idling the looper runs it before the caller
		// starts waiting.
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
