/*
 * Robolectric tests that drive the Me tab and every screen it opens against the test server that
 * AppTestBase provides as `server` and `post`. Each test seeds the server first (an organiser
 * account, balance, role, head image, orders), then starts an activity, waits with waitFor for its
 * background loads to land in the views, and checks both the views and the intents the activity
 * queued on its shadow. Those intents are read with getNextStartedActivity, which takes them off
 * the queue, so every check must follow its own click in the same order. Tests that need to see
 * what a page posts enable the PostingWebView shadow through @Config. The euserid field is set
 * again at the start of each test.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.ellatro.esign.service.SynchronizeService;
import com.ellatro.esign.util.Constants;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

/** Issue 11: the Me tab, profile, packages and bills, roles, settings, help and about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest extends AppTestBase {

	/**
	 * Login phone and password for the organiser that every test creates; the pay-page checks
	 * expect them verbatim in the posted login form.
	 */
	private static final String PHONE = "13800138011";
	private static final String PASSWORD = "secret1";

	/**
	 * Server-side user id returned by organiser(...), used later for direct server queries such as
	 * queryPersonalInformation and billList.
	 */
	private String euserid;

	/** Keeps what a page posts, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Holds the last URL plus body given to postUrl; stays null if the page never posts.
		 */
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Only records the call, so nothing is loaded through the shadow and getLastLoadedUrl
			// keeps whatever loadUrl set earlier (null on the pay screen, as the pay assertions
			// expect); the bytes are decoded with the platform default charset.
			posted = url + " " + new String(postData);
		}
	}

	/** The top bar title, the page loaded and what it posts. */
	private String page(Activity pay) {
		// The pay screen reuses the help layout's web view id, so the same helper serves
		// PayActivity and HelpActivity.
		WebView web = (WebView) pay.findViewById(R.id.webview_help);
		// Returns "title url posted", for example "充值 null <base>/app/login
		// loginname=...&password=..." when the page only posts a login form.
		return text(pay, R.id.btn_topbar_title) + " " + shadowOf(web).getLastLoadedUrl() + " "
				+ ((PostingWebView) Shadow.extract(web)).posted;
	}

	/** The Me tab: the main screen's bottom bar selects it; Robolectric's TabHost only keeps its intent. */
	private MeActivity meTab() throws Exception {
		// The bottom bar click on settingLayout is what switches the TabHost to the Me tab;
		// tabContent then reads the intent that tab holds.
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.settingLayout);
		final MeActivity me = start(MeActivity.class, tabContent(main));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The money text is empty until the account status call returns, so a non-empty
				// value means the screen has finished loading.
				return text(me, R.id.text_account_money).length() > 0;
			}
		});
		return me;
	}

	private String startedClass(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
		// return two different starts, or null once none are left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private void waitText(final Activity activity, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Uses expected.equals so a null from text(...) simply keeps waiting instead of
				// throwing.
				return expected.equals(text(activity, id));
			}
		});
	}

	private static View row(Adapter adapter, int position, ListView parent) {
		// Passing null as the convert view makes the adapter inflate a new row, so the check sees
		// exactly what that position binds and nothing left from another row.
		return adapter.getView(position, null, parent);
	}

	/** A small picture file of one colour, as the gallery or the camera leaves it. */
	private static File picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// A 40x40 bitmap is big enough for a centre pixel to survive JPEG compression with its
		// colour intact.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 keeps the colour shift small enough for waitForPicture's tolerance.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/** Waits until the image view shows a picture whose centre has mostly the given colour. */
	private void waitForPicture(final ImageView view, final int color) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Until the screen has decoded and set the picture, the drawable may be null or a
				// placeholder that is not a BitmapDrawable.
				if (!(view.getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
				Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
				// Only the centre pixel is sampled, so any scaling or cropping the screen applies
				// at the edges does not matter.
				int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// Each channel may differ by less than 40 because JPEG moves colours a little; for
				// example red (255,0,0) read back as (248,4,3) passes, while yellow (255,255,0)
				// fails against red on green.
				return Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 40;
			}
		});
	}

	// ---- 1. Me tab ----

	@Test
	@Config(shadows = PostingWebView.class)
	public void meTabShowsTheStatusAndItsRowsOpenTheirScreens() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		// Balance 88.5 must appear as "88.50元" below, which shows that two decimals are always
		// displayed.
		server.addBalance(PHONE, 88.5);
		// Role "2" with this expiry drives both the membership label and the due-time text
		// asserted below.
		server.setRole(PHONE, "2", "2027-01-01");
		File red = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg"), Color.RED);
		// The head image travels to the server as the Base64 of the JPEG bytes, the same form
		// savedHeadPixel later decodes with Utils.returnBitmap.
		post("modifyPersonalInformation", "euserid", euserid,
				"headimage", Base64.getEncoder().encodeToString(Files.readAllBytes(red.toPath())));
		MeActivity me = meTab();
		// The red picture can only appear after the screen has fetched the profile and decoded the
		// stored image, so this waits instead of checking straight away.
		waitForPicture((ImageView) me.findViewById(R.id.head_image), Color.RED);
		assertEquals("王经理", text(me, R.id.text_account_name));
		assertEquals("高级会员", text(me, R.id.text_accoun_leaver));
		assertEquals("88.50元", text(me, R.id.text_account_money));
		// A fresh organiser has bought no packages, so both the SMS and the e-mail counts are
		// zero.
		assertEquals("0条", text(me, R.id.text_account_money_sms));
		assertEquals("0封", text(me, R.id.text_account_email));
		assertEquals("(到期时间：2027-01-01)", text(me, R.id.text_account_duetime));

		// rows[i] must open screens[i]; the balance row and the e-mail/SMS row both lead to
		// AccountActivity.
		int[] rows = { R.id.head_image, R.id.permissions_manage, R.id.relative_balance,
				R.id.relative_email_message, R.id.relative_account, R.id.relative_pay, R.id.relative_help,
				R.id.relative_about };
		Class<?>[] screens = { PersonalActivity.class, RoleListActivity.class, AccountActivity.class,
				AccountActivity.class, BillActivity.class, PayActivity.class, HelpActivity.class,
				AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// Every click queues exactly one start, which startedClass consumes before the next
			// click, so the pairs never get out of step.
			click(me, rows[i]);
			assertEquals(screens[i].getName(), startedClass(me));
		}
		click(me, R.id.relative_pay);
		// Clicked again because the loop has already consumed the first pay intent; this one is
		// needed to actually start PayActivity.
		Activity pay = start(PayActivity.class, shadowOf(me).getNextStartedActivity());
		// The last loaded URL is null because the pay page arrives only through postUrl, which
		// PostingWebView records.
		assertEquals("充值 null " + base + "/app/login loginname=" + PHONE + "&password=" + PASSWORD, page(pay));
		click(me, R.id.relative_check);
		// The check row writes the connectivity state into its own text, so no screen is opened.
		assertEquals("网络已连接", text(me, R.id.text_check_in));
	}

	@Test
	public void logOutClearsTheSessionAndTheNextStartOpensLogin() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		MeActivity me = meTab();
		click(me, R.id.relative_exit_login);
		assertEquals(LoginActivity.class.getName(), startedClass(me));
		// Logging out must also stop the sync service; the assertion reads the first stop the
		// application shadow recorded.
		assertEquals(SynchronizeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(Utils.readBooleanData(me, "islogin"));
		// The stored user id is emptied as well as the islogin flag being cleared, so nothing of
		// the session is left for the next start.
		assertEquals("", Utils.readStringData(me, "login_euserid"));

		// A fresh launch has to route to LoginActivity because the stored session is gone.
		assertEquals(LoginActivity.class, launch().getClass());
	}

	// ---- 2. Profile ----

	@Test
	public void profileSavesNameGenderAndGalleryPictureAndShowsThemNextVisit() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		MeActivity me = meTab();
		click(me, R.id.head_image);
		final Activity personal = next(me);
		waitText(personal, R.id.edit_personal_name, "王经理");
		assertEquals("wang@example.com", text(personal, R.id.edit_personal_email));
		assertEquals(PHONE, text(personal, R.id.edit_personal_phone));
		assertEquals("示例公司", text(personal, R.id.edit_personal_company));
		assertEquals("经理", text(personal, R.id.edit_personal_position));

		click(personal, R.id.img_personal_headimage);
		// Item 0 of the picture dialog is the gallery choice, as the ACTION_PICK check below
		// shows; item 1 is the camera (see camera).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = picture(new File(personal.getCacheDir(), "green.jpg"), Color.GREEN);
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitForPicture((ImageView) personal.findViewById(R.id.img_personal_headimage), Color.GREEN);
		// a gallery app's content address then replaces it
		click(personal, R.id.img_personal_headimage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick = shadowOf(personal).getNextStartedActivityForResult().intent;
		file = picture(new File(personal.getCacheDir(), "yellow.jpg"), Color.YELLOW);
		// No waitForPicture here: the yellow choice is proven only later, when a new screen shows
		// it after the save.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(file)));

		type(personal, R.id.edit_personal_name, "李四");
		type(personal, R.id.edit_personal_company, "新公司");
		type(personal, R.id.edit_personal_position, "总监");
		((Spinner) personal.findViewById(R.id.spinner_sex)).setSelection(1);
		// Runs the spinner's selection callback before the save reads the form.
		shadowOf(Looper.getMainLooper()).idle();
		click(personal, R.id.btn_topbar_toolbox);
		waitForToast("修改成功");
		JSONObject saved = post("queryPersonalInformation", "euserid", euserid).getJSONObject("euserMessage");
		assertEquals("李四", saved.getString("realname"));
		// Shows the spinner-position-to-gender mapping: position 1 is stored as 0.
		assertEquals(0, saved.getInt("gender"));

		// A new PersonalActivity reloads everything from the server, so these checks prove the
		// save rather than the old screen's state.
		final Activity again = start(PersonalActivity.class, new Intent());
		waitText(again, R.id.edit_personal_name, "李四");
		assertEquals("新公司", text(again, R.id.edit_personal_company));
		assertEquals("总监", text(again, R.id.edit_personal_position));
		assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_sex)).getSelectedItemPosition());
		waitForPicture((ImageView) again.findViewById(R.id.img_personal_headimage), Color.YELLOW);
	}

	@Test
	public void cameraPhotoIsSavedAsTheHeadImage() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		// External storage is marked mounted before the screen starts, since the camera flow uses
		// the file at Constants.EHUI_CAMERA_PIC.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity personal = start(PersonalActivity.class, new Intent());
		waitText(personal, R.id.edit_personal_name, "王经理");
		Intent capture = camera(personal);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The picture is written where the camera would leave it, before the result arrives, so
		// the screen finds it when it reads the file.
		picture(new File(Constants.EHUI_CAMERA_PIC), Color.BLUE);
		// A null result intent leaves the file as the only source of the photo.
		shadowOf(personal).receiveResult(capture, Activity.RESULT_OK, null);
		int p = savedHeadPixel(personal);
		// Blue above 200 and red below 60 tolerate JPEG drift while ruling out the red and green
		// pictures used later.
		assertTrue(Color.blue(p) > 200 && Color.red(p) < 60);

		// a camera that answers with its picture in the result's "data"
		capture = camera(personal);
		Bitmap thumb = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(Color.RED);
		// A "data" extra carries a thumbnail bitmap; red here tells it apart from the blue photo
		// still in the file.
		shadowOf(personal).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
		p = savedHeadPixel(personal);
		assertTrue(Color.red(p) > 200 && Color.blue(p) < 60);

		// a camera that answers with an intent without extras, its picture in the file
		capture = camera(personal);
		picture(new File(Constants.EHUI_CAMERA_PIC), Color.GREEN);
		// An empty intent has no "data" extra, so the screen must fall back to the file, which now
		// holds green.
		shadowOf(personal).receiveResult(capture, Activity.RESULT_OK, new Intent());
		p = savedHeadPixel(personal);
		assertTrue(Color.green(p) > 200 && Color.red(p) < 60);
	}

	/** Taps the head image and picks the camera; returns the intent the camera gets. */
	private Intent camera(Activity personal) {
		click(personal, R.id.img_personal_headimage);
		// Item 1 of the picture dialog is the camera; ACTION_IMAGE_CAPTURE is asserted by the
		// caller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return shadowOf(personal).getNextStartedActivityForResult().intent;
	}

	/** Saves the profile; returns the centre pixel of the head image the server then keeps. */
	private int savedHeadPixel(Activity personal) throws Exception {
		// Clears earlier toasts so waitForToast matches this save and not a previous one in the
		// same test.
		ShadowToast.reset();
		click(personal, R.id.btn_topbar_toolbox);
		waitForToast("修改成功");
		// Reads the head image back from the server and decodes it, so the pixel reflects what was
		// stored, not what the screen shows.
		Bitmap stored = Utils.returnBitmap(post("queryPersonalInformation", "euserid", euserid)
				.getJSONObject("euserMessage").getString("headimage"));
		return stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2);
	}

	@Test
	public void profileNeedsNameCompanyAndPosition() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		Activity personal = start(PersonalActivity.class, new Intent());
		waitText(personal, R.id.edit_personal_name, "王经理");
		// A single space is refused like an empty name, so the name is trimmed before the check.
		type(personal, R.id.edit_personal_name, " ");
		click(personal, R.id.btn_topbar_toolbox);
		// Checks run in order name, company, position; each step fixes the previous field so the
		// next message can appear.
		assertEquals("请输入姓名", toast());
		type(personal, R.id.edit_personal_name, "李四");
		type(personal, R.id.edit_personal_company, "");
		click(personal, R.id.btn_topbar_toolbox);
		assertEquals("请输入公司名称", toast());
		type(personal, R.id.edit_personal_company, "新公司");
		type(personal, R.id.edit_personal_position, "");
		click(personal, R.id.btn_topbar_toolbox);
		assertEquals("请输入职位", toast());
		// No save got through, so the server still holds the original name.
		assertEquals("王经理", post("queryPersonalInformation", "euserid", euserid)
				.getJSONObject("euserMessage").getString("realname"));
	}

	// ---- 3. Packages ----

	@Test
	public void packagesAreBoughtFromTheBalanceOnlyWhenItSuffices() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		MeActivity me = meTab();
		click(me, R.id.relative_balance);
		final Activity account = next(me);
		waitText(account, R.id.text_account_balance, "0.00元");
		final GridView grid = (GridView) account.findViewById(R.id.gd_package);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The package grid fills asynchronously; three packages means the list has
				// arrived.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		// The row is built straight from the adapter because Robolectric's GridView may not lay
		// out children to click.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("短信套餐100条", text(first, R.id.text_package_name));
		assertEquals("短信：100条", text(first, R.id.text_sms_count));

		first.findViewById(R.id.text_package_buy).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With a zero balance the purchase is refused after confirming and the balance text does
		// not change.
		waitForToast("余额不足，请先充值");
		assertEquals("0.00元", text(account, R.id.text_account_balance));

		// 25 covers the package that the bill test shows costing 10.00元.
		server.addBalance(PHONE, 25);
		// A freshly built row is used, so its buy button carries a listener bound to the current
		// adapter.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_package_buy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("购买成功");
		// 25 minus the 10 package price leaves 15, shown as "15.00元".
		waitText(account, R.id.text_account_balance, "15.00元");
		// Package 1 adds 100 SMS and no e-mails.
		assertEquals("100条", text(account, R.id.text_account_sms));
		assertEquals("0封", text(account, R.id.text_account_email));
		assertEquals(1, post("billList", "euserid", euserid).getJSONArray("orderlist").length());

		// Emptied balance reopened in a new AccountActivity is expected as "0元", not "0.00元".
		server.clearBalance(PHONE);
		click(me, R.id.relative_balance);
		waitText(next(me), R.id.text_account_balance, "0元");
	}

	// ---- 4. Bills ----

	@Test
	public void billsComeTenAPageWithLoadMoreAndRefresh() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		server.addBalance(PHONE, 200);
		// Eleven purchases at 10 each use 110 of the 200 balance and create eleven orders, one
		// more than a page.
		for (int i = 0; i < 11; i++) {
			// Distinct order numbers keep each purchase a separate bill row.
			post("paySMSByBalance", "euserId", euserid, "packageId", "1", "orderNumber", "PE" + i);
		}
		MeActivity me = meTab();
		click(me, R.id.relative_account);
		Activity bills = next(me);
		final ListView list = (ListView) bills.findViewById(R.id.list_bill);
		// The bill list wraps its adapter to add extra views, so row counts are read from the
		// wrapped adapter.
		final HeaderViewListAdapter wrapper = (HeaderViewListAdapter) list.getAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wrapper.getWrappedAdapter().getCount() == 10;
			}
		});
		View newest = row(wrapper.getWrappedAdapter(), 0, list);
		assertEquals("短信套餐100条", text(newest, R.id.text_order_title));
		assertEquals("10.00元", text(newest, R.id.text_order_price));
		assertEquals("套餐购买", text(newest, R.id.text_order_type));
		assertEquals("已支付", text(newest, R.id.text_isPay));

		// The wrapper's last position is the load-more footer; clicking it fetches page two,
		// bringing the list to 11.
		wrapper.getView(wrapper.getCount() - 1, null, list).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wrapper.getWrappedAdapter().getCount() == 11;
			}
		});

		long t = SystemClock.uptimeMillis();
		// A down, then a move 3000 pixels further down, then an up forms the pull-to-refresh
		// gesture, which reloads only the first page of 10.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 3000, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wrapper.getWrappedAdapter().getCount() == 10;
			}
		});
	}

	// ---- 5. Roles ----

	@Test
	public void roleListShowsThePricesAndChecksTheAccountsRole() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		// Role "2" should tick only the second row of the role list.
		server.setRole(PHONE, "2", "2027-01-01");
		MeActivity me = meTab();
		click(me, R.id.permissions_manage);
		Activity roles = next(me);
		final ListView list = (ListView) roles.findViewById(R.id.role_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		String[] titles = { "免费会员", "高级会员", "企业会员" };
		String[] prices = { "0", "199", "599" };
		for (int i = 0; i < 3; i++) {
			View row = row(list.getAdapter(), i, list);
			assertEquals(titles[i], text(row, R.id.text_role_title));
			assertEquals(prices[i], text(row, R.id.text_role_money));
			// Only the row at index 1 shows the check mark; the other two have it GONE.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_role_check).getVisibility());
		}
	}

	// ---- 6. Settings ----

	@Test
	@Config(shadows = PostingWebView.class)
	public void settingsShowAccountRowsToOrganisersAndLogOff() throws Exception {
		euserid = organiser(PHONE, PASSWORD);
		SettingActivity settings = start(SettingActivity.class, new Intent());
		assertEquals("网络已连接", text(settings, R.id.text_setting_connection));
		// An organiser login shows the account and recharge rows.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.relative_account).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.relative_recharge).getVisibility());
		int[] rows = { R.id.relative_account, R.id.relative_recharge, R.id.relative_help, R.id.relative_about };
		Class<?>[] screens = { AccountActivity.class, PayActivity.class, HelpActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			assertEquals(screens[i].getName(), startedClass(settings));
		}
		click(settings, R.id.relative_recharge);
		// The recharge row opens the same pay page as the Me tab, posting the login form.
		assertEquals("充值 null " + base + "/app/login loginname=" + PHONE + "&password=" + PASSWORD,
				page(start(PayActivity.class, shadowOf(settings).getNextStartedActivity())));
		click(settings, R.id.relative_log_off);
		assertEquals(LoginActivity.class.getName(), startedClass(settings));
		// Logging off also finishes the settings screen.
		assertTrue(settings.isFinishing());
		assertEquals("", Utils.readStringData(settings, "login_euserid"));

		// GlobalVariable.logintype is static, so setting it to 0 changes how every later screen in
		// this test sees the login; here it gives the staff view.
		GlobalVariable.logintype = 0;
		Activity toolbox = start(ToolBoxActivity.class, new Intent());
		click(toolbox, R.id.relative_settings);
		Activity staffSettings = next(toolbox);
		// Settings opened from the toolbox under logintype 0 hide the account and recharge rows.
		assertEquals(View.GONE, staffSettings.findViewById(R.id.relative_account).getVisibility());
		assertEquals(View.GONE, staffSettings.findViewById(R.id.relative_recharge).getVisibility());
	}

	// ---- 7. About ----

	@Test
	public void aboutShowsTheVersionItsPagesAndOffersANewerVersion() throws Exception {
		// Version 2 is newer than the installed "1.0", so the about screen offers an update.
		server.setNewestVersion(2, "2.0", "http://downloads.example/esign-2.0.apk");
		final AboutActivity about = start(AboutActivity.class, new Intent());
		assertEquals("会议签到1.0", text(about, R.id.text_app_version));
		// The version check is asynchronous; the dialog appears once the server answers.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler run and start the download view.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example/esign-2.0.apk", download.getDataString());

		click(about, R.id.relative_pingfen);
		// The rating row opens the store entry for this package.
		assertEquals("market://details?id=com.ellatro.esign", shadowOf(about).getNextStartedActivity().getDataString());
		int[] rows = { R.id.relative_new, R.id.relative_ys, R.id.relative_use };
		String[] titles = { "新功能介绍", "隐私政策", "使用条款" };
		// Keeps the last intent from the loop so the terms screen can be started from it.
		Intent page = null;
		for (int i = 0; i < rows.length; i++) {
			click(about, rows[i]);
			page = shadowOf(about).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(titles[i], page.getStringExtra("title"));
		}
		Activity terms = start(HelpActivity.class, page);
		assertEquals("使用条款", text(terms, R.id.btn_topbar_title));
		// The terms title opens a static page under the server base.
		assertEquals(base + "/clause/clause.html",
				shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview_help)).getLastLoadedUrl());
	}

	// ---- 8. E-mail and SMS records ----

	@Test
	public void emailMessageBillScreenShowsItsTitleAndGoesBack() throws Exception {
		// Started with an empty intent, so this screen needs no extras to show its title.
		Activity screen = start(EmailMessageBillActivity.class, new Intent());
		assertEquals("短信邮件记录", text(screen, R.id.btn_topbar_title));
		click(screen, R.id.btn_topbar_title_back);
		assertTrue(screen.isFinishing());
	}
}
