/*
 * Lets the user pick one of three built-in poster backgrounds or supply their own picture, and
 * hands the choice back to the calling screen with setResult. Each built-in image is inflated into
 * mLinearBg with a check mark that tapping toggles, and the choice is tracked by choseitem.
 * Tapping the custom text opens a dialog whose pick goes to openMode, which starts the gallery or
 * camera with a PicListener. onActivityResult decodes the returned picture and passes it to that
 * listener, which stores it and finishes with the bitmap. The back button instead returns the
 * chosen drawable id together with any stored bitmap.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.Constants;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.OnPictureIntentResultListener;
import com.ellatro.esign.util.OpenPicModeDAO;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.WebImageView;

import java.io.File;

/**
 * @Description: 选择海报样式
 * 
 */
public class EventPosterActivity extends Activity implements View.OnClickListener,
		OpenPicModeDAO {
	private Button mBtnBack;
	private Button mBtnTitle;
	private Button mBtnToolBox;

	private LinearLayout mLinearBg;
	private TextView mTextGallery;

	// 自定义会议封面及相关属性
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Request codes that tell onActivityResult whether the result came from the gallery pick or
	 * the camera capture.
	 */
	public static final int TAKE_PHOTO_WITH_DATA = 2023;
	public static final int CAMERA_WITH_DATA = 2024;

	private OnPictureIntentResultListener cameraListener;
	private OnPictureIntentResultListener picListener;

	/**
	 * Static, so a picture chosen earlier stays attached and is returned again by the back button,
	 * even in a new instance of this screen.
	 */
	public static Bitmap userUploadBitmap = null;

	private int[] defaultBg = { R.drawable.cover_event_photo_1,
			R.drawable.cover_event_photo_2, R.drawable.cover_event_photo_3 };
	/**
	 * -1 means nothing is chosen; otherwise it is an index into defaultBg, though before
	 * choseDefaultBg matches it, it holds the drawable id read from the "bgitem" extra.
	 */
	private int choseitem = -1;
	private boolean isCamera = false;

	private String bgItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_chosebg);
		init();
	}

	/**
	 * 初始化页面
	 */
	public void init() {
		EsignApplication.getInstance().addActivity(this);

		bgItem = getIntent().getStringExtra("bgitem");

		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meetlist_action_bg));

		mLinearBg = (LinearLayout) findViewById(R.id.linear_bg);
		mTextGallery = (TextView) findViewById(R.id.text_meet_bg_custom);
		mTextGallery.setOnClickListener(this);

		choseDefaultBg();
	}

	/**
	 * 默认海报
	 * 
	 * @function {@link #init()}
	 */
	public void choseDefaultBg() {
		if (bgItem != null) {
			// The extra must be a decimal integer string; anything else makes parseInt throw
			// during onCreate.
			choseitem = Integer.parseInt(bgItem);
		}
		Log.i("data", "choseitem:" + bgItem);
		for (int i = 0; i < defaultBg.length; i++) {
			// Copied to a final local so each click handler remembers its own position.
			final int index = i;
			View bgView = LayoutInflater.from(EventPosterActivity.this)
					.inflate(R.layout.meet_bg_item, null);
			WebImageView imgBg = (WebImageView) bgView
					.findViewById(R.id.img_bg_item);
			imgBg.setBackgroundResource(defaultBg[i]);
			final ImageView imgChosed = (ImageView) bgView
					.findViewById(R.id.img_chosed);
			mLinearBg.addView(bgView);

			Log.i("data", choseitem + "?=" + defaultBg[i]);
			// The mark is shown when choseitem equals this drawable's resource id, which then
			// becomes its index, as a tap sets it.
			if (choseitem == defaultBg[i]) {
				choseitem = i;
				imgChosed.setVisibility(View.VISIBLE);
			} else {
				imgChosed.setVisibility(View.GONE);
			}
			imgBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Relies on the first defaultBg.length children of mLinearBg being the
					// inflated items in the same order, so child j matches defaultBg[j].
					for (int j = 0; j < defaultBg.length; j++) {
						ImageView imgBgChosed = (ImageView) mLinearBg
								.getChildAt(j).findViewById(R.id.img_chosed);
						if (j == index) {
							// The tapped index is stored even when this tap hides its mark, so the
							// back button still returns that background.
							choseitem = j;
							if (imgBgChosed.getVisibility() == View.GONE) {
								imgBgChosed.setVisibility(View.VISIBLE);
							} else {
								imgBgChosed.setVisibility(View.GONE);
							}
						} else {
							imgBgChosed.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays null if the scheme is neither file nor content, and the listener then receives
		// null.
		Bitmap dynamicBitmap = null;
		File picFile = null;
		switch (requestCode) {
		case TAKE_PHOTO_WITH_DATA:
			if (data == null) {
				return;
			}
			Uri originalUri = data.getData();
			if (originalUri != null) {
				String originalUriStr = null;
				String scheme = originalUri.getScheme();
				// A URI without a scheme skips the listener call entirely.
				if (scheme == null || scheme.length() < 1) {
					break;
				}
				if (scheme.equalsIgnoreCase("file")) {
					originalUriStr = originalUri.getPath();
					picFile = new File(originalUriStr);
					dynamicBitmap = Utils.decodeFile(picFile);
				} else if (scheme.equalsIgnoreCase("content")) {
					// For a content URI, the DATA column of the first row is read as the file path.
					Cursor cursor = getContentResolver().query(originalUri,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					cursor.moveToFirst();
					originalUriStr = cursor.getString(0);
					cursor.close();
					picFile = new File(originalUriStr);
					dynamicBitmap = Utils.decodeFile(picFile);
				}
				// The gallery path uses the PicListener set by startPicture.
				picListener.onPictureIntentResult(dynamicBitmap);
			}
			break;
		case CAMERA_WITH_DATA:
			// The camera writes to this file because startCamera passed it as EXTRA_OUTPUT, so an
			// intent without a picture in "data" is decoded from the file.
			picFile = new File(Constants.EHUI_CAMERA_PIC);
			if (data == null || !data.hasExtra("data")) {
				cameraListener.onPictureIntentResult(Utils.decodeFile(picFile));
				return;
			}
			try {
				Bundle extras = data.getExtras();
				dynamicBitmap = (Bitmap) extras.get("data");
				cameraListener.onPictureIntentResult(dynamicBitmap);
			} catch (Exception e) {

			}
			break;
		}
	}

	private class PicListener implements OnPictureIntentResultListener {

		@SuppressLint("NewApi")
		public void onPictureIntentResult(Bitmap bitmap) {
			// Stored even when null, so a failed decode clears both the static copy and
			// GlobalVariable.meethead; only a non-null picture ends the screen.
			userUploadBitmap = bitmap;
			GlobalVariable.meethead = userUploadBitmap;
			if (userUploadBitmap != null) {
				Log.i("data", "userUploadBitmap----------------"
						+ userUploadBitmap);
				Intent it = new Intent(EventPosterActivity.this,
						ReleaseSuccessActivity.class);
				it.putExtra("bitmap", userUploadBitmap);
				setResult(RESULT_OK, it);
				finish();
			}
		}

		@Override
		public void OnException(Exception ex) {

		}

		@Override
		public void onPictureIntentResult(String string) {

		}
	}

	/**
	 * Shows the picture sources from the string array and passes the tapped index to openMode of
	 * the given handler, which here is this activity.
	 */
	public void selectGetPicMode(final OpenPicModeDAO openPicModeDAO) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.select_get_pic_mode));
		String[] items = getResources().getStringArray(R.array.select_pic_mode_array);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				openPicModeDAO.openMode(item);
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_meet_bg_custom:
			selectGetPicMode(this);
			break;
		case R.id.btn_topbar_title_back:
			try {
				Intent it = new Intent(this, ReleaseSuccessActivity.class);
				// With no background chosen, choseitem is -1, indexing throws, and the catch
				// finishes without setting any result.
				it.putExtra("meetbg", defaultBg[choseitem]);
				it.putExtra("bit", userUploadBitmap);
				Log.i("data", "beijing:" + defaultBg[choseitem]);
				setResult(RESULT_OK, it);
				finish();
			} catch (Exception e) {
				finish();
			}
			break;
		}
	}

	public boolean startCamera(OnPictureIntentResultListener listener) {
		cameraListener = listener;
		boolean openCameraOK = false;
		isCamera = true;
		Log.i("data", isCamera + "");
		// Without external storage, no intent is sent and false is returned.
		if (Utils.isSDCardExist()) {
			File dir = new File(Constants.EHUI_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File camerapic = new File(Constants.EHUI_CAMERA_PIC);
			// Removing the old capture keeps a previous photo from being decoded when the camera
			// returns no "data" extra and writes no new file.
			if (camerapic.exists()) {
				camerapic.delete();
			}
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(camerapic));
				startActivityForResult(intent, CAMERA_WITH_DATA);
				openCameraOK = true;
			} catch (ActivityNotFoundException e) {
				System.gc();
				this.picListener = null;
				return false;
			}
		}
		return openCameraOK;
	}

	public boolean startPicture(OnPictureIntentResultListener picListener) {
		boolean flag = false;
		isCamera = false;
		this.picListener = picListener;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType(IMAGE_UNSPECIFIED);
			startActivityForResult(intent, TAKE_PHOTO_WITH_DATA);
			flag = true;
		} catch (ActivityNotFoundException e) {
			System.gc();
			this.picListener = null;
			return false;
		}
		return flag;
	}

	@Override
	public void openMode(int item) {
		PicListener picListener = new PicListener();
		// Item 1 starts the camera; 0 and any other index open the gallery picker.
		switch (item) {
		case 1:
			startCamera(picListener);
			break;
		case 0:
		default:
			startPicture(picListener);
			break;
		}
	}

}
