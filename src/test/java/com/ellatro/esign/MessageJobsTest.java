/*
 * Robolectric tests for the meeting message screens (tickets, notices, surveys, speakers and
 * sign-in accounts), run against the test server from AppTestBase. meeting() seeds an organiser,
 * an event and two attendees and sets the shared euserid and eventId fields; open() then starts
 * the meeting hub and follows one of its buttons. pick() drives a chooser screen and passes its
 * result back, confirm() answers the send dialog, and waitForRows waits for asynchronous list
 * loads while ignoring header and footer views. Sent SMS and e-mails are checked through
 * server.messages(), which lists them in sending order.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellatro.esign.adapter.SpeakerAdapter;
import com.ellatro.esign.bean.SpeakerBean;

/** Issue 10: e-tickets, meeting notice, surveys, speakers and sign-in accounts of a meeting. */
public class MessageJobsTest extends AppTestBase {

	/**
	 * Set by meeting() at the start of each test that needs an event; the other tests leave them
	 * null.
	 */
	private String euserid, eventId;

	@Test
	public void ticketsCheckTheChoicesThenGoBySmsToThoseNotYetSent() throws Exception {
		meeting();
		server.addBalance(euserid, 10);
		// Buying package 1 gives the SMS quota that sending tickets to two attendees needs.
		post("paySMSByBalance", "euserid", euserid, "packageId", "1");
		final Activity tickets = open(R.id.btn_meet_tickets);

		click(tickets, R.id.btn_topbar_toolbox);
		// Checks run receivers first, then method, so each pick unlocks the next message.
		assertEquals("请选择接收人员", toast());
		pick(tickets, R.id.relative_ticket_choseuser, R.id.relative_unsend);
		assertEquals("未发送会议票人员", text(tickets, R.id.text_tickets_users));
		click(tickets, R.id.btn_topbar_toolbox);
		assertEquals("请选择发送方式", toast());
		pick(tickets, R.id.relative_ticket_type, R.id.relative_sms);
		// The SMS template combines the event name with its start time from meeting().
		String sms = "您好，您已成功报名【年会】，会议时间：2099-05-01 14:00，请凭此短信到场签到。";
		assertEquals(sms, text(tickets, R.id.edit_meet_tickets));

		confirm(tickets, "确定向【未发送会议票人员】发送会议票吗？");
		waitFor(finished(tickets));
		// Both attendees are unsent, so two messages go out, in attendee order.
		assertEquals("已发送2条短信", toast());
		List<Map<String, String>> sent = server.messages();
		assertEquals(2, sent.size());
		assertEquals("13900000001", sent.get(0).get("to"));
		assertEquals(sms, sent.get(1).get("content"));
	}

	@Test
	public void ticketsByEmailWithoutCountAreRefusedWithTheAnswersMessage() throws Exception {
		meeting();
		final Activity tickets = open(R.id.btn_meet_tickets);
		pick(tickets, R.id.relative_ticket_choseuser, R.id.relative_all);
		pick(tickets, R.id.relative_ticket_type, R.id.relative_email);
		// The e-mail text ends with the event id, used as the meeting code.
		assertTrue(text(tickets, R.id.edit_meet_tickets).endsWith("，请凭以下会议编号到场签到：" + eventId));

		confirm(tickets, "确定向【全部人员】发送会议票吗？");
		// No e-mail package was bought: 0 left, 2 needed for two attendees, so sending is refused
		// and the screen stays open.
		waitForToast("邮件余量不足（剩余0，需要2），请购买套餐");
		assertFalse(tickets.isFinishing());
		assertTrue(server.messages().isEmpty());
	}

	@Test
	public void noticeFillsTheTemplateAndSendsSms() throws Exception {
		meeting();
		server.addBalance(euserid, 10);
		post("paySMSByBalance", "euserid", euserid, "packageId", "1");
		final Activity notice = open(R.id.btn_meet_notice);
		pick(notice, R.id.relative_notice_choseuser, R.id.relative_all);
		click(notice, R.id.btn_topbar_toolbox);
		assertEquals("请选择通知模板", toast());
		pick(notice, R.id.relative_notice_template, R.id.relative_before_meeting);
		// The before-meeting template adds the place to the name and time.
		String text = "您好，您报名的【年会】将于2099-05-01 14:00在会展中心举行，请准时参加。";
		assertEquals(text, text(notice, R.id.edit_meet_notice));

		confirm(notice, "确定向【全部人员】发送【会前提醒】通知吗？");
		waitFor(finished(notice));
		assertEquals("已发送2条短信", toast());
		assertEquals(2, server.messages().size());
		assertEquals(text, server.messages().get(0).get("content"));
	}

	@Test
	public void surveyRowsPreviewEditAndDelete() throws Exception {
		meeting();
		// isShow "1" creates a survey that is already shown.
		post("editSurvey", "eventId", eventId, "title", "满意度调查", "surveySubmit", "提交", "surveySuccess", "谢谢",
				"surveyClose", "已结束", "isShow", "1");
		final Activity list = open(R.id.btn_meet_questionnaire);
		final ListView rows = (ListView) list.findViewById(R.id.questionnaire_list);
		// Survey list has no header or footer, so extra is 0.
		waitForRows(rows, 0, 1);
		assertEquals("满意度调查", text(rows.getAdapter().getView(0, null, rows), R.id.text_question_title_item));
		String surveyId = post("surveyList", "eventId", eventId).getJSONArray("surveyList").getJSONObject(0).getString("id");

		menu(rows, 0, "预览");
		Activity preview = next(list);
		// Preview loads the survey page by id.
		assertTrue(shadowOf((WebView) preview.findViewById(R.id.webview_help)).getLastLoadedUrl()
				.endsWith("/survey/" + surveyId));

		menu(rows, 0, "编辑");
		final Activity edit = next(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "满意度调查".equals(text(edit, R.id.edit_question_add_name));
			}
		});
		assertEquals("谢谢", text(edit, R.id.edit_question_add_answer));
		// A blank name is refused before any save.
		type(edit, R.id.edit_question_add_name, " ");
		click(edit, R.id.btn_topbar_toolbox);
		assertEquals("请输入问卷名称", toast());
		type(edit, R.id.edit_question_add_name, "会后调查");
		click(edit, R.id.btn_topbar_toolbox);
		waitFor(finished(edit));
		assertEquals("修改成功", toast());
		// Read back through findSurvey so the rename is proven on the server.
		assertEquals("会后调查", post("findSurvey", "surveyId", surveyId).getJSONObject("survey").getString("title"));

		menu(rows, 0, "删除");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该问卷吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			// The empty-result view appearing marks the reload after deletion.
			public Boolean call() {
				return list.findViewById(R.id.text_noresult).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("删除成功", toast());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void surveySavedWithoutIdIsCreated() throws Exception {
		meeting();
		Activity list = open(R.id.btn_meet_questionnaire);
		// The button is hidden, but performClick still runs its listener.
		assertEquals(View.GONE, list.findViewById(R.id.btn_topbar_toolbox).getVisibility());
		list.findViewById(R.id.btn_topbar_toolbox).performClick();
		final Activity add = next(list);
		type(add, R.id.edit_question_add_name, "报名调查");
		type(add, R.id.edit_question_add_submitname, "提交");
		type(add, R.id.edit_question_add_answer, "谢谢");
		type(add, R.id.edit_question_add_close, "已结束");
		click(add, R.id.img_question_add_isopen);
		click(add, R.id.btn_topbar_toolbox);
		waitFor(finished(add));
		assertEquals("问卷创建成功", toast());
		JSONObject row = post("surveyList", "eventId", eventId).getJSONArray("surveyList").getJSONObject(0);
		assertEquals("报名调查", row.getString("title"));
		// One tap on the open toggle makes the saved survey have isShow 0.
		assertEquals(0, post("findSurvey", "surveyId", row.getString("id")).getJSONObject("survey").getInt("isShow"));
	}

	@Test
	public void surveyEditKeepsUnsavedChangesWhenTheScreenComesBack() throws Exception {
		meeting();
		post("editSurvey", "eventId", eventId, "title", "报名调查", "surveySubmit", "提交", "surveySuccess", "谢谢", "surveyClose", "已结束");
		String id = post("surveyList", "eventId", eventId).getJSONArray("surveyList").getJSONObject(0).getString("id");
		ActivityController<QuestionAddActivity> screen = Robolectric.buildActivity(QuestionAddActivity.class,
				new Intent().putExtra("surveyId", id)).setup();
		final Activity add = screen.get();
		waitFor(() -> "报名调查".equals(text(add, R.id.edit_question_add_name)));
		type(add, R.id.edit_question_add_name, "满意度调查");
		screen.pause().resume();
		// Gives any reload started by resume time to return before idle runs its callbacks; the
		// typed name must survive.
		Thread.sleep(500);   // time for a reload to come back
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("满意度调查", text(add, R.id.edit_question_add_name));
	}

	@Test
	public void questionEditorPicksTypeAddsOptionsAndTogglesRequired() throws Exception {
		Activity editor = start(QuestionnaireActivity.class, new Intent().putExtra("title", "满意度调查"));
		// The screen toasts the title it received.
		assertEquals("满意度调查", toast());
		click(editor, R.id.text_chose_type);
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) types.getContentView().findViewById(R.id.event_type_list);
		// Position 1 is multiple choice, reported as type 2.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		assertEquals("多选", text(editor, R.id.text_chose_type));
		assertEquals("方式:2", toast());
		assertFalse(types.isShowing());
		click(editor, R.id.text_add_newtitle);
		click(editor, R.id.text_add_newtitle);
		// Each tap on add-new-title adds one option row.
		assertEquals(2, ((LinearLayout) editor.findViewById(R.id.linear_chose_item)).getChildCount());
		click(editor, R.id.img_questionnaire_required);
		// One tap turns required off.
		assertEquals("是否必填----false", toast());
	}

	@Test
	public void speakersTenAPageWithLoadMoreRefreshAndSearch() throws Exception {
		meeting();
		for (int i = 1; i <= 12; i++) {
			server.addSpeaker(eventId, "讲者" + i, "公司" + i, "教授");
		}
		Activity speakers = open(R.id.btn_meet_speaker);
		final ListView rows = (ListView) speakers.findViewById(R.id.speaker_listview);
		// The speaker list has a header and a footer, so extra is 2 and position 1 is the first
		// speaker.
		waitForRows(rows, 2, 10);
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("讲者1", text(first, R.id.text_speaker_name));
		assertEquals("公司1", text(first, R.id.text_speaker_company));
		assertEquals("教授", text(first, R.id.text_speaker_position));

		// The last position is the load-more footer; clicking it adds the remaining 2 speakers.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		waitForRows(rows, 2, 12);
		pull(rows);
		// Pull-to-refresh goes back to the first page of 10.
		waitForRows(rows, 2, 10);

		TextView box = (TextView) speakers.findViewById(R.id.edit_speaker_search);
		box.setText("讲者12");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForRows(rows, 2, 1);
		assertEquals("讲者12", text(rows.getAdapter().getView(1, null, rows), R.id.text_speaker_name));
		// The search box is emptied after the search runs.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void recycledSpeakerRowShowsNothingOfTheSpeakerBefore() {
		// The second speaker has the literal string "null" in every field.
		SpeakerBean known = speaker("讲者1", "公司1", "教授", ""), unknown = speaker("null", "null", "null", "null");
		Context app = RuntimeEnvironment.getApplication();
		ListView list = new ListView(app);
		SpeakerAdapter speakers = new SpeakerAdapter(app, Arrays.asList(known, unknown));
		View row = speakers.getView(0, null, list);
		ImageView head = (ImageView) row.findViewById(R.id.img_speaker_head);
		// Stands in for the first speaker's photo arriving into the row.
		head.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));   // the first speaker's photo came
		speakers.getView(1, row, list);   // the row scrolls round to a speaker the backend sent with nulls
		assertEquals("", text(row, R.id.text_speaker_name) + text(row, R.id.text_speaker_company)
				+ text(row, R.id.text_speaker_position));
		// The recycled row must reset to the default picture rather than keep the first speaker's
		// photo.
		assertEquals(R.drawable.user_default_personal, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void signAccountsShowEachPointsWorkerLogin() throws Exception {
		meeting();
		JSONObject message = post("findEventMessage", "eventId", eventId);
		Activity accounts = open(R.id.btn_meet_vote);
		ListView rows = (ListView) accounts.findViewById(R.id.account_listview);
		waitForRows(rows, 0, 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("会展中心", text(row, R.id.text_sign_point));
		// Each sign point's login comes from the event's identity and mark fields.
		assertEquals(message.getString("identity"), text(row, R.id.text_sign_account));
		assertEquals(message.getString("mark"), text(row, R.id.text_sign_password));
	}

	// ---- set-up and helpers ----

	/** An organiser logged in (session as LoginActivity writes it), an event with two attendees. */
	private void meeting() throws Exception {
		euserid = organiser("13800138000", "123456");
		// The event starts 2099-05-01 14:00 with code N1, which the ticket and notice templates
		// repeat.
		eventId = saveEvent(euserid, "2099-05-01 14:00", "2099-05-01 18:00", "eventCode", "N1");
		post("createUser", "eventId", eventId, "realname", "张三", "mobilenum", "13900000001", "email", "zs@example.com");
		post("createUser", "eventId", eventId, "realname", "李四", "mobilenum", "13900000002", "email", "ls@example.com");
	}

	/** The meeting hub as the meeting list opens it; a tap on one of its buttons opens that screen. */
	private Activity open(int button) throws Exception {
		// The hub is started with the intent the meeting list would give it for this event.
		Activity hub = start(MeetingManageActivity.class, hubIntent(eventId, "2", "N1"));
		click(hub, button);
		return next(hub);
	}

	private static SpeakerBean speaker(String name, String company, String position, String headimage) {
		SpeakerBean s = new SpeakerBean();
		s.setName(name);
		s.setCompany(company);
		s.setPosition(position);
		s.setHeadimage(headimage);
		return s;
	}

	/** Opens a chooser from the screen, taps a row, saves, and hands the result back. */
	private void pick(Activity screen, int opener, int row) throws Exception {
		click(screen, opener);
		Activity chooser = next(screen);
		click(chooser, row);
		click(chooser, R.id.btn_topbar_toolbox);
		// Saving must finish the chooser before its result is handed back.
		assertTrue(chooser.isFinishing());
		returnTo(screen, chooser);
	}

	/** Taps confirm, checks the question and says yes. */
	private void confirm(Activity screen, String question) {
		click(screen, R.id.btn_topbar_toolbox);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the list shows count rows besides its extra (header and footer) views. */
	private void waitForRows(final ListView rows, final int extra, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Adapter count includes header and footer views, so extra is subtracted; for
				// example 12 rows plus 2 extras means count 14.
				return rows.getAdapter() != null && rows.getAdapter().getCount() - extra == count;
			}
		});
	}

	/** Taps the titled button of a row's swipe menu. */
	private void menu(ListView rows, int position, String title) {
		// Child 1 of a swipe row holds its menu buttons; every button whose text matches the title
		// is clicked.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) rows.getAdapter().getView(position, null, rows)).getChildAt(1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (title.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Runs what the click posted, such as opening a screen or a dialog, before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
