/*
 * Lets the user choose one of three bundled cover drawables for a meeting, or a custom picture
 * from the gallery or camera. init reads the "bgitem" extra and adds one item with a check mark
 * per default drawable; tapping an item moves the mark and records its index in choseitem. The
 * back button returns defaultBg[choseitem] as "meetbg" with RESULT_OK. The custom path runs
 * selectGetPicMode, openMode, then startCamera or startPicture. onActivityResult decodes the
 * picture that comes back and hands it to the stored listener. PicListener stores the picture in
 * userUploadBitmap and GlobalVariable.meethead, then finishes.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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

public class MeetingBgActivity extends Activity implements View.OnClickListener,OpenPicModeDAO{
	private Button mBtnBack,mBtnToolBox,mBtnTitle;
	private TextView mTextGallery;
	private LinearLayout mLinearBg;
	private int defaultBg[] = {R.drawable.cover_event_photo_1,R.drawable.cover_event_photo_2,R.drawable.cover_event_photo_3};
	/**
	 * Holds the parsed "bgitem" extra, which choseDefaultBg compares against drawable ids, until a
	 * tap replaces it with an index into defaultBg.
	 */
	private int choseitem = -1;
	private String bgItem;

	private boolean isCamera = false;
	private OnPictureIntentResultListener cameraListener;
	private OnPictureIntentResultListener picListener;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Static, so it is shared by every instance and outlives this activity. PicListener sets it.
	 */
	public static Bitmap userUploadBitmap;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public static final int TAKE_PHOTO_WITH_DATA = 2023;
	public static final int CAMERA_WITH_DATA = 2024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_chosebg);
		init();
	}

	public void init(){
		EsignApplication.getInstance().addActivity(this);
		bgItem = getIntent().getStringExtra("bgitem");
		mBtnBack = (Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button)findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
	
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meetlist_action_bg));
		
		mLinearBg = (LinearLayout)findViewById(R.id.linear_bg);
		
		mTextGallery = (TextView)findViewById(R.id.text_meet_bg_custom);
		mTextGallery.setOnClickListener(this);
		
		choseDefaultBg();
	}
	
	
	/**
	 * When bgItem is present it must be a decimal integer string, or parseInt throws. The views
	 * are added in defaultBg order, which the tap handler relies on.
	 */
	public void choseDefaultBg(){	
		if (bgItem != null) {
			choseitem = Integer.parseInt(bgItem);
		}
		
		Log.i("data","choseitem:"+bgItem);
		for (int i = 0; i < defaultBg.length; i++) {
			final int index = i;
			View bgView = LayoutInflater.from(this).inflate(R.layout.meet_bg_item, null);
			WebImageView imgBg = (WebImageView)bgView.findViewById(R.id.img_bg_item);
			imgBg.setBackgroundResource(defaultBg[i]);
			
			ImageView imgChosed = (ImageView)bgView.findViewById(R.id.img_chosed);
			
			mLinearBg.addView(bgView);
			
			Log.i("data",""+choseitem+"?="+defaultBg[i]);
			// The mark shows only on the item whose drawable id equals the extra's value.
			if (choseitem == defaultBg[i]) {
				imgChosed.setVisibility(View.VISIBLE);
			}else{
				imgChosed.setVisibility(View.GONE);
			}
			
			imgBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks the first defaultBg.length children of mLinearBg, toggles the tapped
					// item's mark and hides the rest. For example, tapping item 2 sets choseitem
					// to 2 and marks only that item. Tapping it again hides the mark, but
					// choseitem stays 2.
					for (int j = 0; j < defaultBg.length; j++) {
						ImageView imgBgChosed = (ImageView)mLinearBg.getChildAt(j).findViewById(R.id.img_chosed);
						if (j==index) {
							choseitem = j;
							if (imgBgChosed.getVisibility() == View.GONE) {
								imgBgChosed.setVisibility(View.VISIBLE);
							}else {
								imgBgChosed.setVisibility(View.GONE);
							}
						}else{
							imgBgChosed.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	/**
	 * resultCode is never checked. For a gallery pick, a file URI is decoded from its path and a
	 * content URI is resolved to a file path through MediaStore first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PHOTO_WITH_DATA:
			if (data != null) {
				Uri originalUri = data.getData();

				if (null != originalUri) {
					String scheme = originalUri.getScheme();
					Bitmap dynamicBitmap = null;

					// A missing or empty scheme leaves without calling the listener.
					if (null == scheme || scheme.length() < 1)
						break;

					String picPath = null;

					if (scheme.equalsIgnoreCase("file")) { // File
						picPath = originalUri.getPath();
						File picFile = new File(picPath);
						dynamicBitmap = Utils.decodeFile(picFile);
					} else if (scheme.equalsIgnoreCase("content")) { // Content
						ContentResolver resolver = getContentResolver();
						Cursor cursor = resolver.query(originalUri, new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						cursor.moveToFirst();
						// Reads the one column asked for, the file path, of the first row.
						int idx = 0;
						picPath = cursor.getString(idx);
						cursor.close();
						File picFile = new File(picPath);
						dynamicBitmap = Utils.decodeFile(picFile);
					}
					// A scheme other than file or content reaches this call with a null bitmap.
					picListener.onPictureIntentResult(dynamicBitmap);
				}
			}
			break;
		case CAMERA_WITH_DATA:
			// startCamera told the camera to write here through EXTRA_OUTPUT. When no picture comes
			// back in "data", the picture is decoded from this file.
			File temp = new File(Constants.EHUI_CAMERA_PIC);
			if (null != data && data.hasExtra("data")) {
				try {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					cameraListener.onPictureIntentResult(bitmap);
				} catch (Exception e) {
				}
			} else {
				cameraListener.onPictureIntentResult(Utils.decodeFile(temp));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the entries of select_pic_mode_array and passes the tapped position to openMode.
	 */
	public void selectGetPicMode(final OpenPicModeDAO openPicModeDAO) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.select_get_pic_mode));
		String[] items = getResources().getStringArray(R.array.select_pic_mode_array);
		builder.setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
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
			try 
			{
				Intent it = new Intent(this,MeetingReleaseActivity.class);
				// "meetbg" carries the drawable id, not the index. If choseitem is not a valid
				// index, the access throws and the catch finishes with no result set.
				it.putExtra("meetbg", defaultBg[choseitem]);
				Log.i("data","beijing:"+defaultBg[choseitem]);
				setResult(RESULT_OK, it);
				finish();
			} catch (Exception e) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Works only when Utils.isSDCardExist is true. It creates the folder and deletes any old
	 * capture file so that an earlier picture is not decoded, and returns true only when the
	 * capture activity started.
	 */
	public boolean startCamera(OnPictureIntentResultListener listener) {
		this.cameraListener = listener;
		isCamera = true;
		Log.i("data", isCamera + "");
		boolean flag = false;
		if (Utils.isSDCardExist()) {
			File cameraImgDir = new File(Constants.EHUI_DIR);
			if (!cameraImgDir.exists())
				cameraImgDir.mkdirs();
			File cameraImg = new File(Constants.EHUI_CAMERA_PIC);
			if (cameraImg.exists())
				cameraImg.delete();
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraImg));
				startActivityForResult(intent, CAMERA_WITH_DATA);
				flag = true;
			} catch (ActivityNotFoundException e) {
				System.gc();
				this.picListener = null;
			}
		}
		return flag;
	}
	
	/**
	 * Opens an image picker and returns true if one started. On ActivityNotFoundException it drops
	 * the listener and returns false.
	 */
	public boolean startPicture(OnPictureIntentResultListener listener) {
		boolean flag = false;
		isCamera = false;
		this.picListener = listener;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType(IMAGE_UNSPECIFIED);
			startActivityForResult(intent, TAKE_PHOTO_WITH_DATA);
			flag = true;
		} catch (ActivityNotFoundException e) {
			System.gc();
			this.picListener = null;
		}
		return flag;
	}

	/**
	 * Item 1 opens the camera; any other position opens the gallery. Each call builds a new
	 * PicListener.
	 */
	public void openMode(int item) {
		PicListener picListener = new PicListener();
		switch (item) {
		case 1:
			startCamera(picListener);
			break;
		default:
			startPicture(picListener);
			break;
		}
	}

	/**
	 * A null bitmap leaves the activity open. A non-null one is stored in the static field and
	 * GlobalVariable.meethead, and then the activity finishes without setting a result.
	 */
	private class PicListener implements OnPictureIntentResultListener {		
		@SuppressLint("NewApi") @Override
		public void onPictureIntentResult(Bitmap bitmap) {
			userUploadBitmap = bitmap;
			GlobalVariable.meethead = userUploadBitmap;
			if (userUploadBitmap != null ) 
			{
				Log.i("data","userUploadBitmap:"+userUploadBitmap);
				Intent it = new Intent(MeetingBgActivity.this, MeetingReleaseActivity.class);
				it.putExtra("bitmap", userUploadBitmap);
				MeetingBgActivity.this.finish();
			}
		}

		@Override
		public void onPictureIntentResult(String value) {

		}

		@Override
		public void OnException(Exception e) {

		}
	}
}
