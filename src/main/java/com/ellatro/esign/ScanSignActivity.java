/*
 * Runs a camera-preview QR scanner and turns each new code into a local sign-in, and also chains
 * the upload and download requests of a sync. The camera follows the activity: onResume opens it
 * once the SurfaceView's surface exists, either directly or through surfaceCreated, and onPause
 * stops and releases it. Each frame goes through onPreviewFrame, which decodes it, compares the
 * code with mLastCode, beeps and hands the code to signByCode. signByCode updates ESignDBHelper
 * and starts SignResultActivity. synchronize2 chains uploadSignIns, fetchSignedList and
 * fetchNewUsers through Runnables, each started from the previous request's onFinish, so the three
 * requests run one after another.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR sign-in: the camera preview is read frame by frame, and an attendee's code is signed in the
 * local DB as NormalActivity signs a typed one, then the result page opens. ToolBoxActivity builds
 * on this class for its sync button (synchronize2).
 */
public class ScanSignActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/** Turns the sync image while synchronize2 runs; ToolBoxActivity loads it. */
	protected Animation operatingAnim;

	/**
	 * Created once in onCreate; every sign-in and sync step reads and writes the local attendee
	 * tables through it.
	 */
	private ESignDBHelper mDbHelper;
	private SurfaceView mPreviewView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening
	 * the camera at once and waiting for the callback.
	 */
	private boolean mHasSurface = false;
	/**
	 * Non-null only after openCamera succeeds and until onPause. A camera whose surface could not
	 * be attached is already released and nulled, so onPause skips it.
	 */
	private Camera mCamera;
	/**
	 * Read once per openCamera. onPreviewFrame needs these values to know how the frame bytes are
	 * laid out.
	 */
	private int mPreviewWidth, mPreviewHeight;
	/**
	 * One reader serves every frame and is reset after each decode attempt.
	 */
	private QRCodeReader mReader = new QRCodeReader();
	/**
	 * The code read last. Later frames showing the same code are passed over until the screen
	 * resumes, so one code is signed (or reported unknown) once.
	 */
	private String mLastCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_sign);
		EsignApplication.getInstance().addActivity(this);
		mDbHelper = new ESignDBHelper(this);
		Button btnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_topbar_toolbox).setVisibility(View.GONE);
		((Button) findViewById(R.id.btn_topbar_title)).setText(R.string.sacn_sign_title);
		mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from SignResultActivity resumes this screen, so showing the same badge again
		// after viewing its result signs it again.
		mLastCode = null;
		// The camera opens once the preview surface exists.
		SurfaceHolder holder = mPreviewView.getHolder();
		// If the surface outlived the pause, surfaceCreated will not fire again, so the camera has
		// to be opened here.
		if (mHasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The preview callback is removed first so no further frames reach onPreviewFrame. The
		// preview then stops and the camera is released, so it can be opened again on the next
		// resume.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation after a destroy opens a camera, which keeps a second Camera.open
		// from running while one is held.
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is released in onPause, not here.
		mHasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// Camera.open() with no argument opens the first back-facing camera.
		mCamera = Camera.open();
		try {
			// If the surface cannot be attached, the camera is released at once and the screen
			// stays without a preview until the next resume.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			mCamera.release();
			mCamera = null;
			return;
		}
		// The camera's default preview size is used unchanged, so the delivered frames match these
		// dimensions.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		// Frames reach onPreviewFrame only after startPreview, so the width and height above are
		// always set before the first frame.
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	/**
	 * A preview frame (NV21: its first width*height bytes are the luminance plane) is searched for
	 * a QR code. A frame without one is passed over.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The source covers the whole frame from offset 0,0 with no mirroring (the last argument
		// is false). For a 640x480 preview it reads the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				mPreviewWidth, mPreviewHeight, 0, 0, mPreviewWidth, mPreviewHeight, false);
		String code;
		try {
			code = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;
		} finally {
			// finally resets the reader on both the success and the failure path, so state from
			// one frame never carries into the next.
			mReader.reset();
		}
		// equals tolerates a null mLastCode, so the first code after a resume is always accepted.
		if (code.equals(mLastCode)) {
			return;
		}
		mLastCode = code;
		playBeep();
		signByCode(code);
	}

	/** The beep of a read code, unless ToolBoxActivity's sound option ("soundtype") is off. */
	private void playBeep() {
		// The default of 1 plays the beep when the option has never been saved.
		if (Utils.readIntData(this, "soundtype", 1) == 1) {
			// MediaPlayer.create returns null when the sound cannot be prepared, and then no beep
			// plays. Each beep gets its own player, which is released when playback completes.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
	}

	/**
	 * Signs in the attendee whose two-dimensional code is code, the way NormalActivity.signByHand
	 * does: not yet signed (0) marks the attendee, adds a timed record in the multiple scene and
	 * uploads; already signed (1) adds another timed record in the multiple scene only. The result
	 * page gets the attendee and the status found before signing. An unknown code shows no_user.
	 */
	private void signByCode(String code) {
		// The lookup uses the local DB only. A null or empty id means no attendee with this code
		// is stored, and the result page does not open.
		String userid = mDbHelper.selectByTwoCode(code);
		if (TextUtils.isEmpty(userid)) {
			ToastUtils.showShort(this, getString(R.string.no_user));
			return;
		}
		// Both arrays are read before updateIsCheckIn runs. singer supplies name, company,
		// position, the sign_by value and seat at indexes 0 to 4, as the extras below use them;
		// checkin gives the flag at 0 and the type at 1.
		int[] checkin = mDbHelper.selectIsCheckIn(userid);
		String[] singer = mDbHelper.selectSingerInfo(userid);
		// In a scene other than 10002, a repeat scan (flag 1) writes nothing and only opens the
		// result page. A flag other than 0 or 1 is treated the same way.
		if (checkin[0] == 0) {
			mDbHelper.updateIsCheckIn(userid);
			if (GlobalVariable.scenetype == 10002) {
				signForMultiple(code);
			}
			// No follow-up Runnable is passed. The upload runs in the background, and the result
			// page opens without waiting for it.
			uploadSignIns(null);
		} else if (checkin[0] == 1 && GlobalVariable.scenetype == 10002) {
			signForMultiple(code);
		}
		Intent it = new Intent(this, SignResultActivity.class);
		it.putExtra("sign_name", singer[0]);
		it.putExtra("sign_company", singer[1]);
		it.putExtra("sign_position", singer[2]);
		it.putExtra("sign_by", singer[3]);
		// The int values are passed as String extras.
		it.putExtra("sign_umtype", checkin[1] + "");
		it.putExtra("sign_isCheckin", checkin[0] + "");
		it.putExtra("sign_seat", singer[4]);
		startActivity(it);
	}

	/** A timed record of this sign-in in the multiple scene. */
	private void signForMultiple(String code) {
		// The attendee row is read again by code and stamped with the current time in other1. It
		// is then inserted as a new multiple-scene record, so each scan yields its own record.
		UserBean userBean = mDbHelper.selectUserByTwoCode(code);
		userBean.setOther1(Utils.nowDate());
		mDbHelper.insertMultipleByUser(userBean);
	}

	/**
	 * ToolBoxActivity's sync: imageView turns while the pending sign-ins upload, the server's
	 * signed-in list is stored and the new attendees are fetched, one after the other as
	 * SynchronizeService runs them, and stops when the last has finished, whatever the outcome.
	 */
	public void synchronize2(final ImageView imageView) {
		// operatingAnim is never set in this class; the subclass must load it before calling this.
		imageView.startAnimation(operatingAnim);
		// stop is the last link of the chain. Each step gets the next as a Runnable and runs it
		// from its request's onFinish, so the order is upload, signed list, new attendees, stop.
		final Runnable stop = new Runnable() {
			@Override
			public void run() {
				imageView.clearAnimation();
			}
		};
		final Runnable newUsers = new Runnable() {
			@Override
			public void run() {
				fetchNewUsers(stop);
			}
		};
		uploadSignIns(new Runnable() {
			@Override
			public void run() {
				fetchSignedList(newUsers);
			}
		});
	}

	/**
	 * Uploads the pending sign-ins of the scene saved as "scenetype" (synchroUserInfo) and marks
	 * them uploaded when the server answers result 1; then runs next (if any). With nothing
	 * pending no request is sent.
	 */
	private void uploadSignIns(final Runnable next) {
		// The scene saved under "scenetype" (default 10001) decides which table's pending rows are
		// sent. It is kept in signtype, so the same table is marked when the answer comes back,
		// even if the setting changes meanwhile.
		final int signtype = Utils.readIntData(this, "scenetype", 10001);
		List<UserBean> list;
		if (signtype == 10001) {
			list = mDbHelper.getWillUpload();
		} else {
			list = mDbHelper.getWillUploadForMultiple();
		}
		// With nothing pending, next still runs at once, so a sync goes on to its download steps.
		if (list == null || list.size() <= 0) {
			if (next != null) {
				next.run();
			}
			return;
		}
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			// Each pending row becomes one entry with its code, the current group and a
			// clientTime. The clientTime is taken when this request is built.
			for (int i = 0; i < list.size(); i++) {
				JSONObject jo = new JSONObject();
				jo.put("useridentity", list.get(i).getTwocode());
				jo.put("groupId", GlobalVariable.groupid);
				jo.put("clientTime", Utils.formatSignTime());
				jsonArray.put(jo);
			}
			jsonObject.put("checkinfo", jsonArray);
		} catch (JSONException e) {
		}
		String reqURL = "https://api.signin.example/ecapi/api/manager/synchroUserInfo";
		RequestParams param = new RequestParams();
		param.put("data", jsonObject.toString());
		param.put("eventId", GlobalVariable.meetid);
		// A logintype of 1 sends isadmin with the euserid as worker; any other login sends the
		// userid as worker.
		if (GlobalVariable.logintype == 1) {
			param.put("isadmin", 1);
			param.put("workerId", GlobalVariable.euserid);
		} else {
			param.put("workerId", GlobalVariable.userid);
		}
		param.put("type", 1);
		EsignApplication.client.post(reqURL, param, new AsyncHttpResponseHandler() {
			// Stays -1 unless a body parses, so a failed request leaves the rows pending.
			private int resultCode = -1;

			@Override
			public void onSuccess(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						resultCode = new JSONObject(content).getInt("result");
					} catch (JSONException e) {
						resultCode = -1;
					}
				}
			}

			@Override
			public void onFinish() {
				// Only a result of 1 marks the rows uploaded. Any other result, an empty body or a
				// failure leaves them pending, to be sent again on the next upload.
				if (resultCode == 1) {
					if (signtype == 10001) {
						mDbHelper.updateIsUpload();
					} else {
						mDbHelper.updateIsUploadForMultiple();
					}
				}
				super.onFinish();
				// next runs after the marking whatever the outcome, so a failed upload does not
				// stop the sync chain.
				if (next != null) {
					next.run();
				}
			}
		});
	}

	/**
	 * Stores the server's signed-in list of this meeting and group (findSignedUpLists) as signed
	 * and uploaded; then runs next.
	 */
	private void fetchSignedList(final Runnable next) {
		String reqURL = "https://api.signin.example/ecapi/api/manager/findSignedUpLists";
		RequestParams param = new RequestParams();
		param.put("eventId", GlobalVariable.meetid);
		param.put("groupId", GlobalVariable.groupid);
		EsignApplication.client.post(reqURL, param, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			// Only the id of each signed-in attendee is kept; the other fields stay null.
			private ArrayList<UserBean> list = new ArrayList<UserBean>();

			@Override
			public void onSuccess(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonData = new JSONObject(content);
						resultCode = jsonData.getInt("result");
						if (resultCode == 1) {
							JSONArray resultList = jsonData.getJSONArray("resultList");
							for (int i = 0; i < resultList.length(); i++) {
								UserBean user = new UserBean();
								user.setUserid(resultList.getJSONObject(i).getString("id"));
								list.add(user);
							}
						}
					} catch (JSONException e) {
						resultCode = -1;
					}
				}
			}

			@Override
			public void onFinish() {
				// Nothing is written for a failed answer, an answer other than 1 or an empty list.
				if (resultCode == 1 && list.size() > 0) {
					mDbHelper.updateSigned(list);
				}
				super.onFinish();
				// next runs whatever the answer, so the sync always goes on to fetch new
				// attendees.
				next.run();
			}
		});
	}

	/**
	 * Fetches the attendees above the highest id stored (findEventUserlistAgain) and stores them
	 * as SynchronizeService does; a failed store shows fail_load. Then runs next.
	 */
	private void fetchNewUsers(final Runnable next) {
		String reqURL = "https://api.signin.example/ecapi/api/manager/findEventUserlistAgain";
		RequestParams param = new RequestParams();
		param.put("eventId", GlobalVariable.meetid);
		param.put("groupId", GlobalVariable.groupid);
		// The highest stored id is read when the request is built, so attendees stored earlier in
		// the same sync are counted.
		param.put("userMaxid", mDbHelper.selectMaxUserId());
		EsignApplication.client.post(reqURL, param, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private ArrayList<UserBean> list = new ArrayList<UserBean>();

			@Override
			public void onSuccess(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonData = new JSONObject(content);
						resultCode = jsonData.getInt("result");
						// userlist is read whatever the result. A missing userlist or one bad row
						// sets resultCode to -1, and then nothing is stored.
						JSONArray datalist = jsonData.getJSONArray("userlist");
						for (int i = 0; i < datalist.length(); i++) {
							list.add(toUser(datalist.getJSONObject(i)));
						}
					} catch (JSONException e) {
						resultCode = -1;
					}
				}
			}

			@Override
			public void onFinish() {
				// insertByBatch runs only for a result of 1, even when the list is empty. A false
				// return from it shows fail_load.
				if (resultCode == 1 && !mDbHelper.insertByBatch(list)) {
					ToastUtils.showShort(ScanSignActivity.this, getString(R.string.fail_load));
				}
				super.onFinish();
				// next runs whatever the outcome; in synchronize2 it is the Runnable that stops
				// the animation.
				next.run();
			}
		});
	}

	/**
	 * One attendee of findEventUserlistAgain, mapped as SynchronizeService maps it; a missing
	 * field other than groupname fails the whole answer.
	 */
	private static UserBean toUser(JSONObject data) throws JSONException {
		UserBean user = new UserBean();
		int checkinStatus = data.getInt("checkinStatus");
		user.setCheckinStatus(checkinStatus);
		user.setUserid(data.getString("id"));
		user.setUsername(data.getString("realname"));
		user.setCompanyname(data.getString("companyname"));
		user.setPosition(data.getString("position"));
		user.setHeadimage(data.getString("headimage"));
		user.setEmail(data.getString("email"));
		user.setMobilenum(data.getString("mobilenum"));
		user.setTwocode(data.getString("twocode"));
		user.setMeetid(data.getString("eventId"));
		user.setRoomid(data.getString("groupId"));
		user.setUmtype(data.getString("userType"));
		// The server's remarks field is stored as the seat, groupId as roomid and sid as other2.
		user.setSeat(data.getString("remarks"));
		user.setOther1(data.optString("groupname", null));
		user.setOther2(data.getString("sid"));
		// Attendees already checked in on the server are stored as signed and uploaded.
		if (checkinStatus == 1) {
			// An attendee already checked in on the server gets isupload "2", while a pending one
			// gets "0". Any checkinStatus other than 1 takes the pending branch.
			user.setIscheckin("1");
			user.setIsupload("2");
		} else {
			user.setIscheckin("0");
			user.setIsupload("0");
		}
		return user;
	}
}
