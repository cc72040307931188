/*
 * Shows and edits the signed-in user's profile. Each onResume posts the user id to the query
 * endpoint; that handler parses the reply into the string and gender fields, and its onFinish
 * copies them into the views through setDataInfo. Tapping the head image opens a dialog to choose
 * camera or gallery. The result comes back through onActivityResult to a PicListener, which keeps
 * a rounded bitmap in mHeadBitmap. The save button checks name, company and position, then
 * updateUserInfo posts them with the gender and, when a new picture exists, the picture as Base64.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ellatro.esign.adapter.TestArrayAdapter;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.Constants;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.OnPictureIntentResultListener;
import com.ellatro.esign.util.OpenPicModeDAO;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.WebImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OpenPicModeDAO so the picture-source dialog can call back into openMode on this
 * activity.
 */
public class PersonalActivity extends Activity implements
		View.OnClickListener, OpenPicModeDAO {

	private Button mBtnBack;
	private Button mBtnToolBox;
	private Button mBtnTitle;

	private LinearLayout mLinearCancel;

	private EditText mEditName;
	private EditText mEditEmail;
	private EditText mEditPhone;
	private EditText mEditCompany;
	private EditText mEditPosition;
	private EditText mEditSex;

	/**
	 * Shared between the query handler, setDataInfo and updateUserInfo; they hold the last server
	 * values, or the trimmed edit-field text once save is pressed.
	 */
	private String mName;
	private String mEmail;
	private String mPhone;
	private String mCompany;
	private String mPosition;
	/**
	 * Starts at 1 (male) until a server reply or a spinner selection changes it.
	 */
	private int mGender = 1;
	/**
	 * Passed to setRoundImageWithURL only while no local bitmap has been picked.
	 */
	private String mUserHead;

	private boolean isEdit = false;
	private boolean isCamera = false;
	private WebImageView mHeadImage;
	/**
	 * Non-null only after a picture was picked; it decides both the displayed image and whether
	 * updateUserInfo sends a headimage parameter.
	 */
	private Bitmap mHeadBitmap;
	private Spinner mSpinnerSex;
	/**
	 * Index 0 is the male label and index 1 the female label, matching the setSelection calls in
	 * setDataInfo and the label test in SpinnerSelectedListener.
	 */
	private String[] sex;
	private ArrayAdapter<String> adapter;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	public final static int TAKE_PHOTO_WITH_DATA = 2023;
	public final static int CAMERA_WITH_DATA = 2024;
	/**
	 * Set by startPicture and startCamera; onActivityResult calls whichever matches the request
	 * code.
	 */
	private OnPictureIntentResultListener picListener;
	private OnPictureIntentResultListener cameraListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		init();
	}

	/**
	 * Wires the top bar, turning the toolbox button into a plain text save button, and fills the
	 * gender spinner.
	 */
	public void init() {
		EsignApplication.getInstance().addActivity(this);

		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setTextSize(16f);
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_personal_info));

		mHeadImage = (WebImageView) this
				.findViewById(R.id.img_personal_headimage);
		mHeadImage.setOnClickListener(this);

		mEditName = (EditText) findViewById(R.id.edit_personal_name);
		mEditEmail = (EditText) findViewById(R.id.edit_personal_email);
		mEditPhone = (EditText) findViewById(R.id.edit_personal_phone);
		mEditCompany = (EditText) findViewById(R.id.edit_personal_company);
		mEditPosition = (EditText) findViewById(R.id.edit_personal_position);

		mEditSex = (EditText) findViewById(R.id.edit_personal_sex);

		mLinearCancel = (LinearLayout) findViewById(R.id.linear_cancel);

		// The order of these two labels fixes the spinner index for each gender.
		sex = new String[] { getString(R.string.text_sex_mail),
				getString(R.string.text_sex_femail) };
		mSpinnerSex = (Spinner) findViewById(R.id.spinner_sex);
		adapter = new TestArrayAdapter(this, sex);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter添加到spinner中
		mSpinnerSex.setAdapter(adapter);
		mSpinnerSex.setOnItemSelectedListener(new SpinnerSelectedListener());

	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the camera or gallery, so the profile is
		// fetched again each time; any exception is ignored.
		try {
			getUserInfo();
		} catch (Exception e) {
		}
		super.onResume();
	}

	// 查询用户信息
	public void getUserInfo() {
		String reqURL = "https://api.example/ecapi/api/ehuimanager/queryPersonalInformation";
		RequestParams params = new RequestParams();
		params.put("euserid", GlobalVariable.euserid);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {

					// Stays -1 unless a reply parses; it belongs to this handler only.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(getString(R.string.loading_text),
								PersonalActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
								// Any result other than 1 leaves the fields holding their earlier
								// values.
								if (resultCode == 1) {
									JSONObject userObj = jsonObject
											.getJSONObject("euserMessage");
									mName = userObj.getString("realname");
									mEmail = userObj.getString("email");
									mPhone = userObj.getString("mobilenum");
									mCompany = userObj.getString("companyname");
									mPosition = userObj.getString("position");
									// 1为男，0为女
									mGender = userObj.getInt("gender");
									mUserHead = userObj.getString("headimage");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						// setDataInfo runs whether the request succeeded or failed, so after a
						// failure the views show whatever the fields held before; exceptions while
						// filling views are swallowed.
						Utils.dismissProgress();
						super.onFinish();
						try {
							setDataInfo();
						} catch (Exception e) {
						}
					}
				});
	}

	// 修改用户信息
	public void updateUserInfo() {
		String reqURL = "https://api.example/ecapi/api/ehuimanager/modifyPersonalInformation";
		RequestParams params = new RequestParams();
		params.put("euserid", GlobalVariable.euserid);
		// Email and phone are not sent; editUserInfo never enables those fields.
		params.put("gender", mGender);
		params.put("realname", mName);
		params.put("companyname", mCompany);
		params.put("position", mPosition);
		Log.i("data", "sex----" + mGender);

		// Only a newly picked picture is uploaded; otherwise the server image is left as is.
		if (mHeadBitmap != null) {
			params.put("headimage", Utils.getBase64ToBitmap(mHeadBitmap));
		}
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {

					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(getString(R.string.loading_text),
								PersonalActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						super.onFinish();
						try {
							// The toast depends on onSuccess having set resultCode before
							// onFinish; a failed request or unparseable reply keeps -1 and shows
							// the failure message.
							if (resultCode == 1) {
								ToastUtils.showShort(
										PersonalActivity.this,
										getString(R.string.text_personal_update_success));
							} else {
								ToastUtils.showShort(
										PersonalActivity.this,
										getString(R.string.text_personal_update_failed));
							}
						} catch (Exception e) {
						}
					}
				});
	}

	public void setDataInfo() {
		// Skips fields holding the text "null", which org.json's getString returns for a JSON null
		// value.
		if (!"null".equals(mName)) {
			mEditName.setText(mName);
			mEditName.setSelection(mName.length());
		}
		if (!"null".equals(mEmail)) {
			mEditEmail.setText(mEmail);
		}
		if (!"null".equals(mPhone)) {
			mEditPhone.setText(mPhone);
		}
		if (!"null".equals(mCompany)) {
			mEditCompany.setText(mCompany);
		}
		if (!"null".equals(mPosition)) {
			mEditPosition.setText(mPosition);
		}
		// A picked bitmap, already rounded by PicListener, is rounded again and shown; otherwise
		// the server image is loaded.
		if (mHeadBitmap != null) {
			mHeadBitmap = Utils.getRoundCornerImage(mHeadBitmap, 60, true);
			mHeadImage.setImageBitmap(mHeadBitmap);
		} else {
			mHeadImage.setRoundImageWithURL(this, mUserHead,
					R.drawable.user_default_personal, 20, true);
		}
		// Any gender other than 1 is shown as female, spinner index 1.
		if (mGender == 1) {
			mEditSex.setText(getString(R.string.text_sex_mail));
			mSpinnerSex.setSelection(0);
		} else {
			mEditSex.setText(getString(R.string.text_sex_femail));
			mSpinnerSex.setSelection(1);
		}
	}

	// 编辑用户信息
	public void editUserInfo() {
		// Toggles edit mode. The first call enables name, company, position and gender, and the
		// second call disables them and saves.
		if (!isEdit) {
			mBtnToolBox.setText(getString(R.string.load_forgetpwd_submit));
			mEditName.setEnabled(true);
			mEditCompany.setEnabled(true);
			mEditPosition.setEnabled(true);
			mSpinnerSex.setEnabled(true);
			mSpinnerSex.setClickable(true);
			mSpinnerSex.setFocusable(true);
			isEdit = true;
		} else {
			mBtnToolBox.setText(getString(R.string.text_meeting_edit_title));
			mEditName.setEnabled(false);
			mEditCompany.setEnabled(false);
			mEditPosition.setEnabled(false);
			mSpinnerSex.setEnabled(false);
			mSpinnerSex.setClickable(false);
			mSpinnerSex.setFocusable(false);
			updateUserInfo();
			isEdit = false;
		}
	}

	/**
	 * Maps the chosen label back to 1 for male or 0 for female by comparing text, not index.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (getString(R.string.text_sex_mail).equals(sex[position])) {
				mGender = 1;
			} else {
				mGender = 0;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * item is the index tapped in the dialog: 1 opens the camera and any other value, including 0,
	 * opens the gallery.
	 */
	public void openMode(int item) {
		OnPictureIntentResultListener listener = new PicListener();
		switch (item) {
		case 1:
			startCamera(listener);
			break;

		default:
			startPicture(listener);
			break;
		}
	}

	/**
	 * onClick passes this activity, so the tapped index reaches openMode above.
	 */
	public void selectGetPicMode(final OpenPicModeDAO openPicModeDAO) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.select_get_pic_mode));
		String[] items = getResources().getStringArray(
				R.array.select_pic_mode_array);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				openPicModeDAO.openMode(item);
			}
		}).show();
	}

	/**
	 * Returns true only when external storage exists and a camera activity was started.
	 */
	public boolean startCamera(OnPictureIntentResultListener listener) {
		boolean isStart = false;
		cameraListener = listener;
		isCamera = true;
		Log.i("data","" + isCamera);
		if (Utils.isSDCardExist()) {
			File cameraImgDir = new File(Constants.EHUI_DIR);
			if (!cameraImgDir.exists())
				cameraImgDir.mkdirs();
			File cameraImg = new File(Constants.EHUI_CAMERA_PIC);
			// Deleting the old capture keeps a previous photo from being decoded after this
			// capture.
			if (cameraImg.exists())
				cameraImg.delete();
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraImg));
				startActivityForResult(intent, CAMERA_WITH_DATA);
				isStart = true;
			} catch (ActivityNotFoundException e) {
				System.gc();
				picListener = null;
			}
		}
		return isStart;
	}

	public boolean startPicture(OnPictureIntentResultListener listener) {
		boolean isStart = false;
		isCamera = false;
		picListener = listener;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType(IMAGE_UNSPECIFIED);
			startActivityForResult(intent, TAKE_PHOTO_WITH_DATA);
			isStart = true;
		} catch (ActivityNotFoundException e) {
			System.gc();
			picListener = null;
		}
		return isStart;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		switch (requestCode) {
		case TAKE_PHOTO_WITH_DATA:
			// If the Intent or its Uri is null, or the scheme is empty, nothing is delivered.
			if (data != null) {
				String scheme;
				String path;
				Uri originalUri = data.getData();
				if (originalUri != null) {
					scheme = originalUri.getScheme();
					if (scheme != null && scheme.length() >= 1) {
						// File Uris are decoded from their path directly. Content Uris are
						// resolved to a path through the DATA column of the first row.
						if (scheme.equalsIgnoreCase("file")) {
							path = originalUri.getPath();
							File file = new File(path);
							bitmap = Utils.decodeFile(file);
						} else if (scheme.equalsIgnoreCase("content")) {
							Cursor cursor = this.getContentResolver().query(
									originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							cursor.moveToFirst();
							path = cursor.getString(0);
							cursor.close();
							File file = new File(path);
							bitmap = Utils.decodeFile(file);
						}
						// A scheme other than file or content reaches here with bitmap still null,
						// which PicListener ignores.
						picListener.onPictureIntentResult(bitmap);
					}
				}
			}
			break;
		case CAMERA_WITH_DATA:
			// A cancelled capture keeps the picture picked before.
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(Constants.EHUI_CAMERA_PIC);
			// An Intent carrying a picture in "data" takes this branch and returns early, so the
			// file is not read.
			if (data != null && data.hasExtra("data")) {
				try {
					Bundle bundle = data.getExtras();
					bitmap = (Bitmap) bundle.get("data");
					cameraListener.onPictureIntentResult(bitmap);
				} catch (Exception e) {
				}
				return;
			}
			// Reached only when the camera returned no picture in "data", so the image is read from
			// the file named in EXTRA_OUTPUT.
			bitmap = Utils.decodeFile(temp);
			cameraListener.onPictureIntentResult(bitmap);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the Bitmap overload acts; it stores the picture that updateUserInfo later uploads.
	 */
	private class PicListener implements OnPictureIntentResultListener {
		@Override
		public void onPictureIntentResult(String filePath) {

		}

		@SuppressLint("NewApi")
		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			// A null bitmap clears mHeadBitmap, so no picture is uploaded and the shown image
			// stays unchanged.
			mHeadBitmap = bitmap;
			if (mHeadBitmap != null) {
				mHeadBitmap = Utils.getRoundCornerImage(mHeadBitmap, 60, true);
				mHeadImage.setImageBitmap(mHeadBitmap);
			}
		}

		@Override
		public void OnException(Exception e) {
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			// The trimmed values are stored even when the checks below fail.
			mName = mEditName.getText().toString().trim();
			mCompany = mEditCompany.getText().toString().trim();
			mPosition = mEditPosition.getText().toString().trim();
			// Only the first empty field is reported. For example, a name of only spaces trims to
			// empty and gets the name message even if company is also empty.
			if (TextUtils.isEmpty(mName)) {
				ToastUtils.showShort(PersonalActivity.this,
						getString(R.string.text_user_create_inputname));
			} else if (TextUtils.isEmpty(mCompany)) {
				ToastUtils.showShort(PersonalActivity.this,
						getString(R.string.text_user_create_inputcompany));
			} else if (TextUtils.isEmpty(mPosition)) {
				ToastUtils.showShort(PersonalActivity.this,
						getString(R.string.text_user_create_inputposition));
			} else {
				updateUserInfo();
			}
			break;
		case R.id.linear_cancel:
			mBtnToolBox.setText(getString(R.string.text_meeting_edit_title));
			mEditName.setEnabled(false);
			mEditCompany.setEnabled(false);
			mEditPosition.setEnabled(false);
			mSpinnerSex.setEnabled(false);
			mSpinnerSex.setClickable(false);
			mSpinnerSex.setFocusable(false);
			isEdit = false;
			break;
		case R.id.img_personal_headimage:
			selectGetPicMode(this);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mHeadBitmap != null) {
				// Frees the pixel memory of the picked picture when the activity ends.
				mHeadBitmap.recycle();
			}
		} catch (Exception e) {
		}
	}
}
