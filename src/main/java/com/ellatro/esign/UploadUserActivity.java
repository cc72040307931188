/*
 * Shows a meeting link and a meeting code, and lets the user copy either one to the clipboard: the
 * link by long-pressing its text, the code with a copy button. The code comes from the shared
 * GlobalVariable.meetcode, which is read in init and again in onResume. While the code is empty,
 * the button shows a tip and editMeetCode opens a dialog that can start MeetingReleaseActivity
 * with the meeting values held in MeetingManageActivity's static fields.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.view.DialogAddFriend;

public class UploadUserActivity extends Activity implements
		View.OnClickListener {
	private Button mBtnBack, mBtnCopy, mBtnTitle, mBtnUserManage, mBtnMeetCode;
	private TextView mTextLink;
	/**
	 * These hold the text last copied to the clipboard, and each copy reads it fresh from its
	 * view.
	 */
	private String mMeetLink, mMeetCode;
	private ClipboardManager mClipMan;
	private Dialog mEditDialog;
	private View mEditView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_userlist);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mClipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_user_upload));
		mBtnUserManage = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnUserManage.setVisibility(View.GONE);
		mTextLink = (TextView) findViewById(R.id.text_tip1_content);
		mTextLink
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						ToastUtils.showShort(UploadUserActivity.this,
								getString(R.string.text_tip_copy1));
						// Copies whatever the text view shows at the moment of the press, not a
						// stored link.
						mMeetLink = mTextLink.getText().toString();
						mClipMan.setText(mMeetLink);
						// Returning false leaves the long click unconsumed, so other long-click
						// handling on the view still runs.
						return false;
					}
				});
		mBtnCopy = (Button) findViewById(R.id.btn_meetcode_copy);
		mBtnCopy.setOnClickListener(this);
		mBtnMeetCode = (Button) findViewById(R.id.btn_tip2_content);
		// Any exception in this block falls back to showing the tip text on the code button.
		try {
			if (!TextUtils.isEmpty(GlobalVariable.meetcode)) {
				mBtnMeetCode.setText(GlobalVariable.meetcode);
			} else {
				mBtnMeetCode.setText(getString(R.string.text_meetcode_tips));
				// With no code set, the dialog opens right away during creation.
				editMeetCode();
			}

			Log.i("data", GlobalVariable.meetcode);
		} catch (Exception e) {
			mBtnMeetCode.setText(getString(R.string.text_meetcode_tips));
		}
	}

	@Override
	protected void onResume() {
		try {
			// Runs on every return to the foreground, including right after onCreate, so the
			// button picks up the current GlobalVariable.meetcode; without one the tip stays.
			// Exceptions are ignored.
			if (!TextUtils.isEmpty(GlobalVariable.meetcode))
				mBtnMeetCode.setText(GlobalVariable.meetcode);
		} catch (Exception e) {
		}
		super.onResume();
	}

	public void editMeetCode() {
		mEditView = LayoutInflater.from(UploadUserActivity.this).inflate(
				R.layout.meetcode_edit_dialog, null);
		mEditDialog = DialogAddFriend.getMenuDialog(UploadUserActivity.this,
				mEditView);
		// Touching outside the dialog closes it, the same as the cancel label does.
		mEditDialog.setCanceledOnTouchOutside(true);
		TextView textCancel = (TextView) mEditView
				.findViewById(R.id.meetcode_cancel);
		TextView textIntent = (TextView) mEditView
				.findViewById(R.id.meetcode_intent);
		textCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mEditDialog.dismiss();
			}
		});
		textIntent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If building the intent or startActivity throws, the exception is dropped and
				// dismiss is skipped, so the dialog stays open.
				try {
					Intent it = new Intent(UploadUserActivity.this,
							MeetingReleaseActivity.class);
					// The extras come from static fields of MeetingManageActivity, so they carry
					// whatever values were last stored there.
					it.putExtra("updatemeetid", MeetingManageActivity.updatemeetid);
					it.putExtra("meettitle", MeetingManageActivity.meettitle);
					it.putExtra("count", MeetingManageActivity.count);
					it.putExtra("headimage", MeetingManageActivity.headimage);
					it.putExtra("begintime", MeetingManageActivity.begintime);
					it.putExtra("address", MeetingManageActivity.address);
					startActivity(it);
					mEditDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		mEditDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_meetcode_copy:
			ToastUtils.showShort(UploadUserActivity.this,
					getString(R.string.text_tip_copy1));
			// Copies the button's current label, which is the tip text when no code is set.
			mMeetCode = mBtnMeetCode.getText().toString();
			mClipMan.setText(mMeetCode);
			break;
		}
	}
}
