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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.util.GlobalVariable;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** QR sign-in: camera frames go through ScanSignActivity's preview callback. */
public class ScanSignActivityTest extends AppTestBase {

	private static final int W = 640, H = 480; // Robolectric's default preview size

	private ESignDBHelper db;
	private ScanSignActivity activity;

	@Before
	public void openScanner() {
		GlobalVariable.meetid = "5";
		GlobalVariable.groupid = "0";
		GlobalVariable.scenetype = 10001;
		// The attendee as the app's download stores it.
		UserBean user = new UserBean();
		user.setUserid("7");
		user.setUsername("张三");
		user.setCompanyname("示例公司");
		user.setTwocode("ECloud7");
		user.setMeetid("5");
		user.setRoomid("0");
		user.setUmtype("1");
		user.setIscheckin("0");
		user.setIsupload("0");
		db = new ESignDBHelper(RuntimeEnvironment.getApplication());
		db.insertByBatch(new ArrayList<UserBean>(Arrays.asList(user)));

		activity = start(ScanSignActivity.class, new Intent());
		// The system creates the preview surface; the camera then opens on it.
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void qrFrameSignsTheAttendeeInWithABeep() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ellatro.esign/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(150, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		feed(qrFrame("ECloud7"));

		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("张三", result.getStringExtra("sign_name"));
		assertEquals("0", result.getStringExtra("sign_isCheckin"));
		assertEquals(1, db.selectIsCheckIn("7")[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void frameWithoutACodeIsIgnored() {
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 200);

		feed(frame);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, db.selectIsCheckIn("7")[0]);
	}

	private void feed(byte[] frame) {
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** An NV21 frame: the code in black on white in the luminance plane, neutral chroma. */
	private static byte[] qrFrame(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, 0, W * H, (byte) 255);
		Arrays.fill(frame, W * H, frame.length, (byte) 128);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					frame[(y + 90) * W + x + 170] = 0;
				}
			}
		}
		return frame;
	}
}
