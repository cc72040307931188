/*
 * A base class for the app's Robolectric tests. Before each test it starts a fresh EsignServer and
 * puts its address into the esign.server system property. After each test it clears the property,
 * stops the server and resets the scene type. Helpers step through screens: start, next, click,
 * type and waitFor, which pump the main looper until asynchronous server replies arrive. Others
 * seed data by posting forms straight to the server's manager endpoints. The rest fake devices
 * Robolectric lacks: a gallery provider, camera surface and frames, QR frames and a beep sound.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellatro.esign.stub.EsignServer;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Starts the backend stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected EsignServer server;
	protected String base;

	@Before
	public void startServer() throws Exception {
		server = new EsignServer();
		// The value that server.start(0) returns is used as the port in base, so every test talks
		// to its own server.
		base = "http://127.0.0.1:" + server.start(0);
		System.setProperty("esign.server", base);
	}

	@After
	public void stopServer() {
		// The property is cleared before the server stops, so nothing later in the run can pick up
		// a dead address.
		System.clearProperty("esign.server");
		server.stop();
	}

	/** The sign-in scene is a static of the app; later tests start in the single scene. */
	@After
	public void singleScene() {
		GlobalVariable.scenetype = 10001;
	}

	/** Runs the main looper until the condition holds, at most twenty seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs whatever main-thread work the server replies have posted. The 20
			// ms sleep then gives background threads time before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views are ready to
		// use.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another one, then starts that one as the system would. */
	@SuppressWarnings("unchecked")
	protected Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each read takes the intent off the shadow's queue, so every call to next()
				// follows exactly one started activity.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// The started intent must name its component; an implicit intent has none, and this line
		// would then throw.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * This sets the text directly, without key events, so it triggers only the field's text-change
	 * listeners.
	 */
	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Only one idle pass runs after the click. Results that wait on a server reply still need
		// waitFor or next.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Posts a form to the stand-in directly, as test set-up. */
	protected JSONObject post(String method, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Fields are read as name/value pairs, and only the values are URL-encoded. For
			// example, ("keywords", "138") gives keywords=138; an odd count throws on the missing
			// value.
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/ecapi/api/manager/" + method).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes the whole body a single token. An empty body falls back to "{}".
		java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.hasNext() ? in.next() : "{}");
	}

	// ---- shared set-up ----

	/** An organiser (王经理 of 示例公司) registered through the stand-in's own endpoints; returns the euserid. */
	protected String register(String phone, String password) throws Exception {
		// Registration runs in three posts: send a code, check it using the code the server
		// recorded (which returns the euserid), then complete the profile with the MD5 of the
		// password.
		post("checkAndSendCode", "keywords", phone);
		String id = post("checkCodeAndRegister", "keywords", phone, "validateCode", server.lastCode(phone)).getString("euserid");
		post("completeInformation", "euserid", id, "realname", "王经理", "email", "wang@example.com",
				"companyname", "示例公司", "position", "经理", "md5password", Utils.getMD5(password));
		return id;
	}

	/** A registered organiser logged in, the session written as LoginActivity's organiser path writes it; returns the euserid. */
	protected String organiser(String phone, String password) throws Exception {
		register(phone, password);
		JSONObject login = post("login", "loginname", phone, "password", password);
		assertEquals(1, login.getInt("result"));
		JSONObject passport = login.getJSONObject("userPassport"), info = login.getJSONObject("userInfo");
		Context app = RuntimeEnvironment.getApplication();
		// Each chained assignment sets the GlobalVariable static and writes the same value to
		// preferences, as LoginActivity would for an organiser.
		Utils.writeBooleanData(app, "islogin", GlobalVariable.isLogin = true);
		Utils.writeStringData(app, "login_device_name", GlobalVariable.deviceName = Build.DEVICE);
		Utils.writeIntData(app, "login_type", GlobalVariable.logintype = login.getInt("type"));
		Utils.writeStringData(app, "login_euserid", GlobalVariable.euserid = passport.getString("id"));
		Utils.writeStringData(app, "login_emobile_number", GlobalVariable.emobilenum = passport.getString("mobilenum"));
		Utils.writeStringData(app, "login_username", GlobalVariable.username = info.getString("realname"));
		Utils.writeStringData(app, "login_company", GlobalVariable.companyname = info.getString("companyname"));
		// The phone number is what gets stored under login_emial.
		Utils.writeStringData(app, "login_emial", GlobalVariable.email = phone);
		Utils.writeStringData(app, "login_password", GlobalVariable.password = password);
		return GlobalVariable.euserid;
	}

	/** The organiser's event 年会 at 会展中心 saved on the stand-in, with more fields; returns its eventId. */
	protected String saveEvent(String euserid, String begin, String end, String... more) throws Exception {
		// The extra fields are appended as further name/value pairs, so more must have an even
		// length.
		List<String> fields = new ArrayList<String>(Arrays.asList("euserid", euserid, "title", "年会",
				"begintime", begin, "endtime", end, "address", "会展中心"));
		fields.addAll(Arrays.asList(more));
		return post("saveEvent", fields.toArray(new String[0])).getString("eventId");
	}

	/** The event's one sign-in point (it comes with the event); returns its groupId. */
	protected String point(String eventId) throws Exception {
		// This takes the first entry of the event's checkpoint list.
		return post("findCheckPointList", "eventId", eventId).getJSONArray("list").getJSONObject(0).getString("groupId");
	}

	/** An approved attendee of the event, 经理 at 示例公司, with more fields. */
	protected void addAttendee(String eventId, String name, String... more) throws Exception {
		List<String> fields = new ArrayList<String>(Arrays.asList("eventId", eventId, "realname", name,
				"companyname", "示例公司", "position", "经理", "isIn", "1"));
		fields.addAll(Arrays.asList(more));
		post("createUser", fields.toArray(new String[0]));
	}

	/** The sign-in times the stand-in holds for an attendee. */
	protected int signIns(String userid) throws Exception {
		return post("findSignUserInfo", "userid", userid).getJSONArray("signinfo").length();
	}

	/** The event's point worker logs in on LoginActivity; returns the sign-in screen (NormalActivity) that opens. */
	protected NormalActivity staff(String eventId) throws Exception {
		// The first sign-in worker listed for the event logs in with the account and password the
		// server gave it.
		JSONObject worker = post("findSigninWorkerlist", "eventId", eventId).getJSONArray("signinWorker").getJSONObject(0);
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.edit_login_username, worker.getString("account"));
		type(login, R.id.edit_login_pwd, worker.getString("password"));
		click(login, R.id.btn_login);
		return (NormalActivity) next(login);
	}

	/** Starts the launcher activity and returns the screen that follows the splash. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity welcome = start(WelcomeActivity.class, launcher);
		// Advancing the clock past the splash's ANIMATION_TIME, with 500 ms to spare, lets its
		// delayed start of the next screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomeActivity.ANIMATION_TIME + 500));
		return (T) next(welcome);
	}

	/** The intent of the tab shown (Robolectric's TabHost keeps tab contents as intents and starts none). */
	protected static Intent tabContent(MainActivity main) {
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	/** The meeting hub's intent as the meeting list fills it, for 年会 on 2099-05-01 14:00 at 会展中心. */
	protected static Intent hubIntent(String eventId, String count, String code) {
		return new Intent().putExtra("meetid", eventId).putExtra("meettitle", "年会").putExtra("count", count)
				.putExtra("begintime", "2099-05-01 14:00").putExtra("address", "会展中心").putExtra("meetcode", code);
	}

	/** Hands the finished child's result to its parent, which then resumes, as the system does. */
	protected void returnTo(Activity parent, Activity child) {
		// The child's result is delivered to the parent first and then onResume is called, the
		// same order the system uses.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
				.callActivityOnResume(parent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A gallery app's content address for the picture; its provider gives the path as "_data", its last column. */
	protected static Uri gallery(final File picture) {
		ShadowContentResolver.registerProviderInternal("gallery.test", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// A null projection gets all three columns; otherwise only the requested columns
				// are filled.
				MatrixCursor rows = new MatrixCursor(projection != null ? projection
						: new String[] { "_id", "_display_name", "_data" });
				rows.newRow().add("_id", 1).add("_display_name", picture.getName()).add("_data", picture.getPath());
				return rows;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return "image/png"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// The provider answers the same single row for any query on this authority, whatever the
		// path.
		return Uri.parse("content://gallery.test/images/1");
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// toast() is null before any toast shows, so equals fails and the wait goes on.
				return text.equals(toast());
			}
		});
	}

	protected static Callable<Boolean> finished(final Activity screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// For use with waitFor, to wait until the screen has called finish().
				return screen.isFinishing();
			}
		};
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The view of the list's row index (after the pull-to-refresh header). */
	protected static View row(ListView rows, int index) {
		// Adapter position 0 is the pull-to-refresh header, so data row 0 is adapter position 1.
		return rows.getAdapter().getView(index + 1, null, rows);
	}

	/** A finger pulls the list down (it first scrolls back to its top) and lets go. */
	protected static void pull(ListView rows) {
		long t = android.os.SystemClock.uptimeMillis();
		// With a down at y 10 and the last move at 1400, CustomListView's pull reaches (1400−10)/3
		// = 463 px. The header must be no taller than that for release to refresh.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 200; y <= 1400; y += 200) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 1400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the scan screen's camera and beep ----

	protected static final int W = 640, H = 480; // Robolectric's default preview size

	/** The system creates the scan screen's preview surface; the camera then opens on it. */
	protected static void openCamera(ScanSignActivity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks cannot break the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** The camera shows an NV21 frame through the scan screen's preview. */
	protected static void feed(ScanSignActivity activity, byte[] frame) {
		// Reads the activity's private mCamera field, which must already be open through
		// openCamera.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** An NV21 frame: the code in black on white in the luminance plane, neutral chroma. */
	protected static byte[] qrFrame(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds W×H luminance bytes followed by W×H/2 interleaved chroma: 640×480×3/2 =
		// 460800 bytes.
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, 0, W * H, (byte) 255);
		// A chroma of 128 means no colour, so the frame is greyscale white.
		Arrays.fill(frame, W * H, frame.length, (byte) 128);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// Offsets 170 and 90 centre the 300×300 code: (640−300)/2 and (480−300)/2.
					frame[(y + 90) * W + x + 170] = 0;
				}
			}
		}
		return frame;
	}

	/** Makes the beep playable in Robolectric; returns the media players the app then creates. */
	protected static List<ShadowMediaPlayer> players() {
		// Registers the beep resource with a 150 ms duration and no preparation delay, so the
		// app's player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ellatro.esign/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(150, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The list starts empty and fills as the app creates players after this call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}
}
