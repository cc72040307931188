/*
 * Drives the event publishing screens end to end under Robolectric and checks each result against
 * the server through `post` and `server.event`. A test opens an activity with `start`, and follows
 * each screen it launches with `next`. Returning to the previous screen goes through `returnTo`.
 * Toasts are read with `toast` or awaited with `waitForToast`. The private helpers at the end fill
 * dates, registration fields and photo answers the same way for every test.
 * `GlobalVariable.meethead` is shared static state, so `forgetCover` clears it after each test.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/** Issue 5: publishing events, the release tab, and what follows a release. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseJobsTest extends AppTestBase {

	/**
	 * Organiser id from `organiser`, set at the start of each test or in `released()` and sent
	 * with the server posts that need an owner.
	 */
	private String euserid;

	/** The chosen cover is a static of the app; later tests start without one. */
	@After
	public void forgetCover() {
		// Without this reset, a cover picked by one test would still be set when the next test's
		// form reads it.
		GlobalVariable.meethead = null;
	}

	@Test
	public void publishFromThePlusMenu() throws Exception {
		euserid = organiser("13800138000", "secret1");
		Activity main = start(MainActivity.class, null);
		// The release entry opens a popup window rather than an activity, so the next step reaches
		// its content view through the application's latest popup.
		click(main, R.id.meetingReleaseLayout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.more_window_8).performClick();
		Activity form = next(main);
		// Start is 9:00 and end is 17:00, both on 2030-05-01, which is what the stored begintime
		// and endtime must match further down.
		fill(form, "年会", 17, "全体员工参加");
		type(form, R.id.edit_reg_meetcode, "NH2030");
		click(form, R.id.release_address_ll);
		// Confirming the address dialog as shown is what fills city and county; the asserts only
		// check later that both are non-empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		type(form, R.id.edit_reg_event_address, "会展中心");
		click(form, R.id.release_event_type);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.event_type_list);
		// Position 2 of the type list must come back as eventType "2" on the server, and show as
		// "研讨会" on the form.
		shadowOf(types).performItemClick(2);
		click(form, R.id.relative_registration);
		Activity fields = next(form);
		addField(fields, R.id.event_item_add, "部门");
		addField(fields, R.id.event_item_add, "籍贯");
		// Tapping position 1 marks the second added field (籍贯) as required, which is why
		// `fieldsOf` later reports "籍贯 1".
		shadowOf((ListView) fields.findViewById(R.id.reg_list)).performItemClick(1);
		click(fields, R.id.btn_topbar_toolbox);
		returnTo(form, fields);
		click(form, R.id.relative_registration);   // opened again and confirmed, the required field stays required
		Activity again = next(form);
		click(again, R.id.btn_topbar_toolbox);
		returnTo(form, again);
		// Two added fields give "已选7项", just as one added field gives "已选6项" in the release-tab
		// test.
		assertEquals("已选7项", text(form, R.id.text_meet_registration_count));
		assertEquals("研讨会", text(form, R.id.edit_event_type));

		click(form, R.id.btn_topbar_toolbox);
		Activity success = next(form);
		assertEquals(ReleaseSuccessActivity.class, success.getClass());
		assertEquals("发布成功", toast());
		String id = success.getIntent().getStringExtra("event_id");
		Map<String, String> event = server.event(id);
		// All seven saved values are joined with "|" into one string, so a single assert reports
		// every mismatch at once.
		assertEquals("年会|2030-05-01 09:00|2030-05-01 17:00|全体员工参加|会展中心|NH2030|2",
				event.get("title") + "|" + event.get("begintime") + "|" + event.get("endtime") + "|"
						+ event.get("summary") + "|" + event.get("address") + "|"
						+ event.get("eventCode") + "|" + event.get("eventType"));
		assertTrue(!event.get("city").isEmpty() && !event.get("county").isEmpty());
		assertEquals("[部门 0, 籍贯 1]", fieldsOf(id));
	}

	@Test
	public void releaseFormChecks() throws Exception {
		euserid = organiser("13800138000", "secret1");
		// Extra "event_type" "3" opens the form directly, skipping the plus menu.
		Activity form = start(ReleaseActivity.class, new Intent().putExtra("event_type", "3"));
		// Each empty tap shows the first failing check: title, then start, then end, then code,
		// and only then the time order.
		click(form, R.id.btn_topbar_toolbox);
		assertEquals("请输入会议标题", toast());
		type(form, R.id.edit_meet_release_title, "年会");
		click(form, R.id.btn_topbar_toolbox);
		assertEquals("请选择开始时间", toast());
		setTime(form, R.id.relative_start, 17);
		click(form, R.id.btn_topbar_toolbox);
		assertEquals("请选择结束时间", toast());
		// An end of 9:00 before a start of 17:00 is only reported after a code is entered, because
		// the code check comes first.
		setTime(form, R.id.relative_end, 9);
		click(form, R.id.btn_topbar_toolbox);
		assertEquals("请输入会议编码", toast());
		type(form, R.id.edit_reg_meetcode, "NH2030");
		click(form, R.id.btn_topbar_toolbox);
		assertEquals("结束时间不能早于开始时间", toast());
		setTime(form, R.id.relative_end, 18);
		// Saving another event with code NH2030 directly on the server makes the form's next save
		// collide with it.
		post("saveEvent", "euserid", euserid, "title", "另一个", "begintime", "2030-01-01 09:00",
				"endtime", "2030-01-01 10:00", "eventCode", "NH2030");
		click(form, R.id.btn_topbar_toolbox);
		waitForToast("活动编号已被使用");
		// A refused code must keep the form open so the organiser can change the code.
		assertTrue(!form.isFinishing());
		type(form, R.id.edit_reg_meetcode, "NH2031");
		click(form, R.id.btn_topbar_toolbox);
		waitForToast("发布成功");   // with no brief entered, the prompt is not saved as the brief
		// The success screen's intent carries the new event's id; its summary must be "", not the
		// prompt text.
		assertEquals("", server.event(shadowOf(form).getNextStartedActivity().getStringExtra("event_id")).get("summary"));
	}

	@Test
	public void headImageFromTheGallery() throws Exception {
		ReleaseSuccessActivity done = released();
		click(done, R.id.text_event_bg_add);
		// Entry 0 is the gallery, and the 40-pixel width makes this upload distinguishable from
		// the next one.
		answerPhoto(done, 0, 40, 30);
		assertEquals(MainActivity.class, next(done).getClass());
		assertEquals("背景图片上传成功", toast());
		// The width of the picture the server serves proves which upload was stored.
		assertEquals(40, servedImage(done).getWidth());
		// a gallery app that answers with a content address
		click(done, R.id.text_event_bg_add);
		// `bare` makes the gallery answer with the address from `gallery(file)` instead of a file
		// URI.
		answerPhoto(done, 0, 45, 30, true);
		assertEquals(MainActivity.class, next(done).getClass());
		assertEquals(45, servedImage(done).getWidth());
	}

	@Test
	public void headImageFromTheCamera() throws Exception {
		// The camera path is only offered when external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReleaseSuccessActivity done = released();
		click(done, R.id.text_event_bg_add);
		answerPhoto(done, 1, 50, 20);
		assertEquals(MainActivity.class, next(done).getClass());
		assertEquals(50, servedImage(done).getWidth());
		// a camera that answers with its picture in the result's "data"
		click(done, R.id.text_event_bg_add);
		// This answer is built by hand rather than through `answerPhoto`, because the picture
		// travels as a Bitmap in the "data" extra and no file is written.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(done).receiveResult(shadowOf(done).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 25, Bitmap.Config.ARGB_8888)));
		assertEquals(MainActivity.class, next(done).getClass());
		assertEquals(60, servedImage(done).getWidth());
		// a camera that answers with an intent without extras, its picture in the file
		click(done, R.id.text_event_bg_add);
		// A bare camera answer is an empty Intent, so the picture can only come from the file at
		// `EXTRA_OUTPUT`.
		answerPhoto(done, 1, 70, 20, true);
		assertEquals(MainActivity.class, next(done).getClass());
		assertEquals(70, servedImage(done).getWidth());
	}

	@Test
	public void eventPageCopyAndSms() throws Exception {
		ReleaseSuccessActivity done = released();
		String url = done.getIntent().getStringExtra("event_url");
		click(done, R.id.text_event_watch);
		Activity page = next(done);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_help)).getLastLoadedUrl());
		// The `\A` delimiter makes the Scanner return the whole response as one token, so the page
		// body can be searched for the title heading.
		assertTrue(new java.util.Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()
				.contains("<h1>年会</h1>"));
		click(done, R.id.text_event_url_copy);
		assertEquals("已复制到剪贴板", toast());
		assertEquals(url, ((ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		click(done, R.id.text_event_send_sms);
		Intent sms = shadowOf(done).getNextStartedActivity();
		// Action and data are compared as one string, so the recipient must stay empty ("smsto:")
		// for the user to fill in.
		assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getData());
		// The SMS text is the title line, a newline, then the link line with the event URL.
		assertEquals("会议名称：年会\n报名链接：" + url, sms.getStringExtra("sms_body"));
	}

	@Test
	public void shareToWeChatQqAndWeibo() throws Exception {
		ReleaseSuccessActivity done = released();
		String url = done.getIntent().getStringExtra("event_url");
		// `sentRequests` is a static list, so it is cleared first; that way indices 0 and 1 are
		// exactly the two taps below, moments first, then friend.
		WXAPIFactory.sentRequests.clear();
		click(done, R.id.text_event_share_weichat);
		click(done, R.id.text_event_share_friend);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1);
		// The moments button must use the timeline scene and the friend button the session scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline + " " + SendMessageToWX.Req.WXSceneSession,
				moments.scene + " " + friend.scene);
		assertEquals(url + " 年会", friend.message.mediaObject.webpageUrl + " " + friend.message.title);
		click(done, R.id.text_event_share_qq);
		// Only the most recent QQ bundle is checked, since `sharedBundles` is never cleared.
		assertEquals(url, Tencent.sharedBundles.get(Tencent.sharedBundles.size() - 1).getString("targetUrl"));
		// The count is taken before the tap so the test can show that no Weibo request was added
		// once the client is found missing.
		int weibo = WeiboShareSDK.sentRequests.size();
		click(done, R.id.text_event_share_weibo);
		assertEquals("未安装微博客户端", toast());
		assertEquals(weibo, WeiboShareSDK.sentRequests.size());
	}

	@Test
	public void attendeeListAndMeetingHub() throws Exception {
		ReleaseSuccessActivity done = released();
		String id = done.getIntent().getStringExtra("event_id");
		click(done, R.id.text_event_userlist);
		Intent users = shadowOf(done).getNextStartedActivity();
		// The attendee list gets the event id as "meetid" and "0" as "roomid".
		assertEquals(UserManageActivity.class.getName() + " " + id + " 0", users.getComponent().getClassName()
				+ " " + users.getStringExtra("meetid") + " " + users.getStringExtra("roomid"));
		click(done, R.id.text_event_manage);
		Activity hub = next(done);
		assertEquals(MeetingManageActivity.class, hub.getClass());
		assertEquals(id, hub.getIntent().getStringExtra("meetid"));
	}

	@Test
	public void publishFromTheReleaseTab() throws Exception {
		euserid = organiser("13800138000", "secret1");
		Activity list = start(MeetingListActivity.class, null);
		click(list, R.id.text_meetlist_release);
		Activity form = next(list);
		fill(form, "发布会", 12, "新品发布");
		type(form, R.id.edit_meet_release_address, "一号厅");
		type(form, R.id.edit_meet_number, "FB01");
		click(form, R.id.btn_meet_release_bg);
		Activity cover = next(form);
		((ViewGroup) cover.findViewById(R.id.linear_bg)).getChildAt(1).findViewById(R.id.img_bg_item).performClick();
		click(cover, R.id.btn_topbar_title_back);
		returnTo(form, cover);
		click(form, R.id.relative_registration);
		Activity fields = next(form);
		addField(fields, R.id.text_add_info, "行业");
		click(fields, R.id.btn_topbar_toolbox);
		returnTo(form, fields);
		// One added field here gives a count of 6.
		assertEquals("已选6项", text(form, R.id.text_meet_registration_count));
		click(form, R.id.relative_registration);   // second visit: 行业 removed, 公司地址 and 地址 added
		fields = next(form);
		ListView rows = (ListView) fields.findViewById(R.id.reg_list_other);
		// Row 0 of the other-fields list is 行业 from the first visit; the long click asks for
		// deletion, and the positive button confirms it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		addField(fields, R.id.text_add_info, "公司地址");
		addField(fields, R.id.text_add_info, "地址");
		click(fields, R.id.btn_topbar_toolbox);
		returnTo(form, fields);
		// An end of 8:00 is earlier than the 9:00 start set by `fill`, so the save is refused and
		// the edited field list must survive the refusal.
		setTime(form, R.id.relative_end, 8);   // a tap refused by the time check leaves the fields whole
		click(form, R.id.btn_topbar_toolbox);
		assertEquals("结束时间不能早于开始时间", toast());
		setTime(form, R.id.relative_end, 12);
		click(form, R.id.btn_topbar_toolbox);
		waitForToast("发布成功");
		// Unlike the plus-menu form, this form finishes itself after a successful save.
		assertTrue(form.isFinishing());
		// The organiser has only this one event, so entry 0 of the list is the event just saved.
		JSONArray events = post("findEventList", "euserid", euserid).getJSONArray("meetlist");
		String id = events.getJSONObject(0).getString("id");
		Map<String, String> event = server.event(id);
		assertEquals("发布会|2030-05-01 12:00|新品发布|一号厅|FB01", event.get("title") + "|" + event.get("endtime")
				+ "|" + event.get("summary") + "|" + event.get("address") + "|" + event.get("eventCode"));
		assertEquals("[公司地址 0, 地址 0]", fieldsOf(id));
		// The served cover must match the bundled drawable's width, which shows that the built-in
		// choice was uploaded.
		Bitmap builtIn = BitmapFactory.decodeStream(form.getResources().openRawResource(R.drawable.cover_event_photo_2));
		assertEquals(builtIn.getWidth(), servedImage(id).getWidth());
	}

	@Test
	public void editFromTheReleaseTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		euserid = organiser("13800138000", "secret1");
		// The event is created with two option fields, types 7 and 10, so the edit form starts
		// with 部门 and 籍贯.
		final String id = post("saveEvent", "euserid", euserid, "title", "年会", "begintime", "2030-05-01 09:00",
				"endtime", "2030-05-01 17:00", "summary", "全体参加", "eventCode", "NH2030", "options",
				"[{\"itemType\":7,\"itemTitle\":\"部门\"},{\"itemType\":10,\"itemTitle\":\"籍贯\"}]").getString("eventId");
		final Activity form = start(MeetingReleaseActivity.class, new Intent().putExtra("updatemeetid", id));
		// Loading the event is asynchronous, so the test polls until the title appears before
		// reading the other fields.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "年会".equals(text(form, R.id.edit_meet_release_title));
			}
		});
		assertEquals("2030-05-01 09:00|全体参加|NH2030|已选7项", text(form, R.id.text_meet_release_starttime) + "|"
				+ text(form, R.id.text_meet_release_profile) + "|" + text(form, R.id.edit_meet_number) + "|"
				+ text(form, R.id.text_meet_registration_count));
		click(form, R.id.btn_meet_release_bg);
		Activity cover = next(form);
		click(cover, R.id.text_meet_bg_custom);
		// A camera cover 60 pixels wide; the cover screen finishes once it has the picture.
		answerPhoto(cover, 1, 60, 40);
		assertTrue(cover.isFinishing());
		returnTo(form, cover);
		click(form, R.id.relative_registration);
		Activity fields = next(form);
		ListView rows = (ListView) fields.findViewById(R.id.reg_list_other);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		// Cancelling the delete question must delete nothing, while a later plain tap on the same
		// row still toggles its required box.
		ShadowAlertDialog.getLatestAlertDialog().cancel();   // back closes the delete question; a tap still marks the row
		shadowOf(Looper.getMainLooper()).idle();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.img_event_required)).isChecked());
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		// Confirming deletion of row 0 (部门) changes the server's field list straight away, which
		// the poll below waits for; 籍贯 is still reported with required 0 at that point.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fieldsOf(id).equals("[籍贯 0]");
			}
		});
		click(fields, R.id.btn_topbar_toolbox);
		returnTo(form, fields);
		type(form, R.id.edit_meet_release_title, "年会（改）");
		click(form, R.id.btn_topbar_toolbox);
		waitForToast("修改成功");
		// A list length of 1 shows that the edit updated the event instead of creating a second
		// one.
		assertEquals("年会（改）|1", server.event(id).get("title") + "|"
				+ post("findEventList", "euserid", euserid).getJSONArray("meetlist").length());
		assertEquals(60, servedImage(id).getWidth());

		// the next event edited keeps its own cover: its brief opened and left, its address changed
		final String other = post("saveEvent", "euserid", euserid, "title", "发布会", "begintime", "2030-06-01 09:00",
				"endtime", "2030-06-01 17:00", "eventCode", "FB01", "headimage",
				Utils.getBase64ToBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888))).getString("eventId");
		final Activity edit = start(MeetingReleaseActivity.class, new Intent().putExtra("updatemeetid", other));
		// The form reads the cover into its `mMeetBgBitmap` field in the background; saving before
		// that could send no cover at all.
		waitFor(() -> ReflectionHelpers.getField(edit, "mMeetBgBitmap") != null);
		click(edit, R.id.text_meet_release_profile);
		Activity brief = next(edit);
		click(brief, R.id.btn_topbar_toolbox);
		returnTo(edit, brief);
		type(edit, R.id.edit_meet_release_address, "二号厅");
		// The earlier "修改成功" toast is cleared, so the wait below only passes on this save's toast.
		ShadowToast.reset();
		click(edit, R.id.btn_topbar_toolbox);
		waitForToast("修改成功");
		// A width of 30, not the 60 from the first edit, shows that the second event kept its own
		// cover.
		assertEquals("二号厅 30", server.event(other).get("address") + " " + servedImage(other).getWidth());
	}

	@Test
	public void editSaveThatFailsKeepsTheFormAndTheBriefKeepsItsMarkup() throws Exception {
		euserid = organiser("13800138000", "secret1");
		String id = saveEvent(euserid, "2030-05-01 09:00", "2030-05-01 17:00", "summary", "<b>全体</b>参加", "eventCode", "NH2030");
		final Activity form = start(MeetingReleaseActivity.class, new Intent().putExtra("updatemeetid", id));
		// The form shows the brief without its tags, while the server copy must keep them, as the
		// last assert checks.
		waitFor(() -> "全体参加".equals(text(form, R.id.text_meet_release_profile)));
		type(form, R.id.edit_meet_release_title, "年会（改）");
		// Pointing the app's server property at "/down" makes the save receive an error page
		// instead of a result.
		System.setProperty("esign.server", base + "/down");   // the save gets an error page
		click(form, R.id.btn_topbar_toolbox);
		waitForToast("发布失败，请重试");
		// A failed save leaves the form open with the edited title, so the retry below needs no
		// retyping.
		assertTrue(!form.isFinishing());
		// Restoring the base address lets the same form's second tap succeed.
		System.setProperty("esign.server", base);
		click(form, R.id.btn_topbar_toolbox);
		waitForToast("修改成功");
		assertEquals("年会（改）|<b>全体</b>参加", server.event(id).get("title") + "|" + server.event(id).get("summary"));
	}

	@Test
	public void eventPosterWhenStarted() throws Exception {
		Activity poster = start(EventPosterActivity.class, new Intent());
		((ViewGroup) poster.findViewById(R.id.linear_bg)).getChildAt(2).findViewById(R.id.img_bg_item).performClick();
		click(poster, R.id.btn_topbar_title_back);
		assertEquals(Activity.RESULT_OK, shadowOf(poster).getResultCode());
		assertEquals(R.drawable.cover_event_photo_3, shadowOf(poster).getResultIntent().getIntExtra("meetbg", 0));
		Activity photo = start(EventPosterActivity.class, new Intent());
		click(photo, R.id.text_meet_bg_custom);
		answerPhoto(photo, 0, 30, 30);
		assertTrue(photo.isFinishing());
		// A picked photo is handed back both through the static `meethead` and as the "bitmap"
		// extra of the result.
		assertEquals(30, GlobalVariable.meethead.getWidth());
		assertEquals(30, ((Bitmap) shadowOf(photo).getResultIntent().getParcelableExtra("bitmap")).getWidth());
	}

	@Test
	public void coverScreensTakeACameraThumbnailOrFileAndAGalleryAddress() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both cover screens must accept the same three kinds of answer.
		for (Class<? extends Activity> type : Arrays.asList(MeetingBgActivity.class, EventPosterActivity.class)) {
			Activity screen = start(type, new Intent());
			click(screen, R.id.text_meet_bg_custom);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
			// The camera thumbnail must end up in `meethead` and must not have been recycled.
			assertTrue(screen.isFinishing() && !GlobalVariable.meethead.isRecycled());
			// Widths 51 then 50 make each round's result different from the previous round's
			// picture.
			for (int entry = 1; entry >= 0; entry--) { // a camera's bare answer, then a gallery app's address
				screen = start(type, new Intent());
				click(screen, R.id.text_meet_bg_custom);
				answerPhoto(screen, entry, 50 + entry, 20, true);
				assertTrue(screen.isFinishing());
				assertEquals(50 + entry, GlobalVariable.meethead.getWidth());
			}
		}
	}

	// ---- set-up and helpers ----

	/** An event saved on the stand-in, and the success screen as ReleaseActivity opens it. */
	private ReleaseSuccessActivity released() throws Exception {
		// Builds the success screen's intent from the saveEvent response fields, so the screen
		// opens without going through the form.
		euserid = organiser("13800138000", "secret1");
		JSONObject e = post("saveEvent", "euserid", euserid, "title", "年会", "begintime", "2030-05-01 09:00",
				"endtime", "2030-05-01 17:00", "summary", "全体参加", "eventCode", "NH2030");
		Intent intent = new Intent().putExtra("event_id", e.getString("eventId"))
				.putExtra("event_title", e.getString("title")).putExtra("event_headimage", e.getString("headimage"))
				.putExtra("event_summary", e.getString("summary")).putExtra("event_url", e.getString("url"))
				.putExtra("event_code", e.getString("eventCode"));
		return start(ReleaseSuccessActivity.class, intent);
	}

	/** Picks 2030-05-01 at the hour in the date and time dialog that the row opens. */
	/** Types the title, sets 9:00 to the end hour on 2030-05-01 and enters the brief on its screen. */
	private void fill(Activity form, String title, int endHour, String briefText) throws Exception {
		type(form, R.id.edit_meet_release_title, title);
		setTime(form, R.id.relative_start, 9);
		setTime(form, R.id.relative_end, endHour);
		click(form, R.id.text_meet_release_profile);
		Activity brief = next(form);
		type(brief, R.id.edit_meet_brief, briefText);
		click(brief, R.id.btn_topbar_toolbox);
		returnTo(form, brief);
	}

	/**
	 * Opens the row's dialog and sets 2030-05-01 at hour:00; DatePicker months count from 0, so 4
	 * is May. The idle lets the confirm's posted work update the form before the caller reads it.
	 */
	private void setTime(Activity form, int row, int hour) {
		click(form, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2030, 4, 1);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types the title into the add dialog and confirms it; the idle runs the list update posted by
	 * the confirm.
	 */
	private void addField(Activity screen, int addButton, String title) {
		click(screen, addButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.widget.TextView) dialog.findViewById(R.id.edit_info_add)).setText(title);
		dialog.findViewById(R.id.text_info_add_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same as the five-argument form with `bare` false: a plain file URI for the gallery, a null
	 * result intent for the camera.
	 */
	private void answerPhoto(Activity screen, int entry, int w, int h) throws Exception {
		answerPhoto(screen, entry, w, h, false);
	}

	/**
	 * Taps the pick dialog's entry (0 gallery, 1 camera) and answers with a w x h photo; a bare answer is,
	 * from the camera, an intent without extras, from the gallery, a content address.
	 */
	private void answerPhoto(Activity screen, int entry, int w, int h, boolean bare) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		// A camera request has to write where `EXTRA_OUTPUT` points, while a gallery pick can use
		// any file, here `photo.png` in the cache directory.
		boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction());
		File file = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(screen.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG at quality 100 keeps the exact width and height, which the tests read back as proof
		// of which picture was stored.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// For the camera, a non-bare answer is a null intent and a bare one an empty Intent; in
		// both cases the app must read the picture from the output file.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, camera ? (bare ? new Intent() : null)
				: new Intent().setData(bare ? gallery(file) : Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The event's registration fields on the stand-in, each "title required". */
	private String fieldsOf(String eventId) throws Exception {
		// For example, fields 部门 (not required) and 籍贯 (required) come out as "[部门 0, 籍贯 1]".
		JSONArray fields = post("showEvent", "eventId", eventId).getJSONArray("eventFields");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < fields.length(); i++) {
			s.append(i == 0 ? "" : ", ").append(fields.getJSONObject(i).getString("itemTitle")).append(' ')
					.append(fields.getJSONObject(i).getInt("required"));
		}
		return "[" + s + "]";
	}

	private Bitmap servedImage(Activity done) throws Exception {
		return servedImage(done.getIntent().getStringExtra("event_id"));
	}

	/** The picture that the stand-in serves at the event's headimage URL. */
	private Bitmap servedImage(String eventId) throws Exception {
		// `showEvent` returns the current cover's URL under eventInfo.headimage, and the picture
		// is downloaded from there and decoded.
		String url = post("showEvent", "eventId", eventId).getJSONObject("eventInfo").getString("headimage");
		return BitmapFactory.decodeStream(new URL(url).openStream());
	}
}
