/*
 * Shows the attendee list and the signed and total counts for the meeting whose id arrives as the
 * "meetid" extra. init wires the views and starts two separate POST requests. getUserList rebuilds
 * mUserData and the list adapter, and getMeetManage fills the two count labels. Pressing done in
 * the search field reruns getUserList with the typed keywords. userExport opens a dialog that
 * sends the current user id, meeting id and email to exportUserlist, which then shows a success or
 * failure toast.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.esign.adapter.UserManageAdapter;
import com.ellatro.esign.bean.UserManage;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.DialogAddFriend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参会人员
 * 
 */
public class ParticipantsActivity extends Activity implements View.OnClickListener {

	/**
	 * Meeting id from the "meetid" extra, sent as eventId in every request.
	 */
	private String mMeetId;
	/**
	 * Set to "0" in init and sent as groupId by both the list request and the count request.
	 */
	private String mRoomId;
	private EditText mEditSearch;
	private Button mBtnTitle;
	private Button mBtnBack;
	private Button mBtnUserManage;
	// 总人数
	private TextView mTextAll;
	// 签到人数
	private TextView mTextSigned;
	/**
	 * Raw strings from the count response (yList and qList). They stay null until a count response
	 * parses.
	 */
	private String mSigned;
	private String mAll;
	// 人员列表
	private ListView mListUser;
	/**
	 * Cleared and refilled in place by each list response. On result 1 a new adapter is built over
	 * this same list.
	 */
	private List<UserManage> mUserData = new ArrayList<UserManage>();
	private UserManageAdapter mManageAdapter;
	/**
	 * Scratch holder: each loop pass assigns a new UserManage, so every list entry is a separate
	 * object.
	 */
	private UserManage mUserBean;

	// 用户搜索关键字
	private String mSearch = "";

	private Dialog mUserExportDialog;
	private View mExportView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_participant);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mMeetId = getIntent().getStringExtra("meetid");

		mRoomId = "0";
		// 搜索
		mEditSearch = (EditText) findViewById(R.id.edit_user_manage_search);
		// The listener below reacts only to IME_ACTION_DONE, so the keyboard is set to offer that
		// action.
		mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						switch (actionId) {
						case EditorInfo.IME_ACTION_DONE:
							try {
								mSearch = mEditSearch.getText().toString()
										.trim();
								// The trimmed text is sent, then the field is cleared; mSearch
								// keeps the keywords. Returning false lets the system handle the
								// action as well.
								getUserList(mMeetId, mSearch);
								mEditSearch.setText("");
							} catch (Exception e) {
							}
							break;
						}
						return false;
					}
				});

		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_toolbox_user));

		mTextAll = (TextView) findViewById(R.id.text_user_manage_usercount);
		mTextSigned = (TextView) findViewById(R.id.text_user_manage_signcount);
		mBtnUserManage = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnUserManage.setTextColor(Color.WHITE);
		mBtnUserManage.setTextSize(16);
		// The export button is wired here but hidden, and nothing in this class makes it visible.
		mBtnUserManage.setVisibility(View.GONE);
		mBtnUserManage.setText(getString(R.string.text_meet_user_export));
		mBtnUserManage.setBackgroundResource(0);
		mBtnUserManage.setOnClickListener(this);

		// 用户列表
		mListUser = (ListView) findViewById(R.id.list_user_manage);

		// 加载用户列表数据
		getUserList(mMeetId, mSearch);
		// 加载用户签到数据
		getMeetManage(mMeetId);

	}

	// 导出用户列表对话框
		public void userExport() {
			// The dialog view is inflated on every call, so each opening starts with an empty
			// email field.
			mExportView = LayoutInflater.from(ParticipantsActivity.this).inflate(
					R.layout.user_export_dialog, null);
			mUserExportDialog = DialogAddFriend.getMenuDialog(
					ParticipantsActivity.this, mExportView);

			final EditText editEmail = (EditText) mExportView
					.findViewById(R.id.edit_user_export_email);

			// 取消
			final TextView textCancel = (TextView) mExportView
					.findViewById(R.id.text_user_export_cancel);
			textCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUserExportDialog.dismiss();
				}
			});
			// 导出
			final TextView textOK = (TextView) mExportView
					.findViewById(R.id.text_user_export_ok);
			textOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String email = editEmail.getText().toString().trim();
					// An empty email after trimming only shows a toast and leaves the dialog open.
					// Otherwise the request starts and the dialog closes without waiting for the
					// reply.
					if (!TextUtils.isEmpty(email)) {
						exportUserlist(GlobalVariable.euserid, mMeetId, email);
						Log.i("data", "euserid:"+GlobalVariable.euserid+"meetid"+mMeetId+"email"+email);
						mUserExportDialog.dismiss();
					}else{
						ToastUtils.showShort(ParticipantsActivity.this, getString(R.string.sign_info_email1));
					}
				}
			});

			mUserExportDialog.show();
		}

	// 获取用户列表
	public void getUserList(String meetid, String keywords) {

		String reqURL = "https://api.service.example/ecapi/api/manager/findEventUserlist";

		final RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", mRoomId);
		params.put("keywords", keywords);
		Log.i("data", "mSearch:" + keywords);
		
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {

					// Stays -1 when no success callback parsed anything, including an empty body;
					// onFinish reports -1 as a network error. A JSON parse error sets it to 0.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.loading_text_user),
								ParticipantsActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							try {
								// The list is cleared before parsing, so a parse error part-way
								// through leaves only the rows added before the error.
								mUserData.clear();
								JSONObject jsonObject = new JSONObject(content);
								// "result" is stored before "userlist" is read. So {"result":1}
								// with no "userlist" throws, and the catch turns the code into 0.
								resultCode = jsonObject.getInt("result");
								Log.i("data", "resultCode:" + resultCode);
								JSONArray userArray = jsonObject
										.getJSONArray("userlist");
								if (userArray.length() > 0) {
									for (int i = 0; i < userArray.length(); i++) {
										JSONObject userObj = userArray.getJSONObject(i);
										String userId = userObj .getString("id");
										String userName = userObj .getString("realname");
										String userPosition = userObj .getString("position");
										String userHeadImg = userObj .getString("headimage");
										String userMobilenum = userObj .getString("mobilenum");
										// A missing field in any row throws and ends the loop, and
										// the code becomes 0.
										int checkinStatus = userObj .getInt("checkinStatus");

										// 获取用户列表
										mUserBean = new UserManage();
										mUserBean.setUserid(userId);
										mUserBean.setHeadimage(userHeadImg);
										mUserBean.setCheckstatu(checkinStatus);
										mUserBean.setName(userName);
										mUserBean.setPhonenum(userMobilenum);
										mUserBean.setPosition(userPosition);
										
										mUserData.add(mUserBean);

									}
								}
							} catch (JSONException e) {
								resultCode = 0;
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.e("data", "error content = " + content);
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						super.onFinish();
						try {
							// The -1, 0 and default cases call notifyDataSetChanged on the current
							// adapter. If no result-1 response has built an adapter yet, that call
							// throws after the toast, and the empty catch swallows it.
							switch (resultCode) {
							case -1:
								ToastUtils.showShort(
										ParticipantsActivity.this,
										getString(R.string.text_login_net_exception));
								mManageAdapter.notifyDataSetChanged();
								break;
							case 0:
								ToastUtils
										.showShort(
												ParticipantsActivity.this,
												getString(R.string.load_userlist_fialed1));
								mManageAdapter.notifyDataSetChanged();
								break;
							// A result of 1 replaces the adapter with a new one over mUserData.
							case 1:
								mManageAdapter = new UserManageAdapter(
										ParticipantsActivity.this, mUserData);
								mListUser.setAdapter(mManageAdapter);
								break;
							default:
								mManageAdapter.notifyDataSetChanged();
								break;
							}
						} catch (Exception e) {
						}
					}
				});
	}

	// 获取用户签到统计数据
	public void getMeetManage(String meetid) {

		String reqURL = "https://api.service.example/ecapi/api/manager/findSignInfo";

		final RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", mRoomId);

		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							// The progress indicator is dismissed here only when the body is
							// non-empty; onFinish dismisses it again in every case.
							Utils.dismissProgress();
							try {
								JSONObject jsonObject = new JSONObject(content);
								mSigned = jsonObject.getString("yList");
								mAll = jsonObject.getString("qList");
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtils
								.showShort(
										ParticipantsActivity.this,
										getString(R.string.text_login_net_exception));
						Log.e("data", "error content = " + content);
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						super.onFinish();
						try {
							// For a JSON null, getString returns the literal text "null". That
							// case, and a count never read, is displayed as 0, for example "…0…"
							// around the count labels.
							if (mAll != null && !"null".equals(mAll)) {
								// For example, mAll "25" shows as the count prefix, then 25, then
								// the count suffix.
								mTextAll.setText(getString(R.string.text_meet_user_count)+mAll+getString(R.string.text_meet_user_count1));
							} else {
								mTextAll.setText(getString(R.string.text_meet_user_count)+"0"+getString(R.string.text_meet_user_count1));
							}
							if (mSigned != null && !"null".equals(mSigned)) {
								// The signed label puts the number first, followed by the
								// sign-count text.
								mTextSigned.setText(mSigned
										+ getString(R.string.text_meet_sign_count));
							} else {
								mTextSigned.setText("0"
										+ getString(R.string.text_meet_sign_count));
							}
						} catch (Exception e) {
						}
					}
				});
	}

	// 导出用户列表
	public void exportUserlist(String euserid, String meetid,String email) {

		String reqURL = "https://api.service.example/ecapi/api/manager/exportUser";

		final RequestParams params = new RequestParams();
		params.put("euserid", euserid);
		params.put("eventId", meetid);
		params.put("email", email);

		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {

					// Stays -1 unless the body parses and has an integer "result", because parse
					// errors are swallowed.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						// 显示进度框
						Utils.showProgress(
								getString(R.string.text_tips_export_wait),
								ParticipantsActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject.getInt("result");
							

						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 关闭进度框
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();
						// Only a result of exactly 1 counts as success. A failure, an empty or
						// unparsable body, or any other code shows the failure toast.
						if (resultCode == 1) {
							ToastUtils.showShort(
									ParticipantsActivity.this,
									getString(R.string.text_tips_export_success));
							
						} else {
							ToastUtils.showShort(
									ParticipantsActivity.this,
									getString(R.string.text_tips_export_faild));
						}
						super.onFinish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.btn_topbar_title_back:
			finish();
			break;
		// 用户导出
		case R.id.btn_topbar_toolbox:
			userExport();
			break;
		}

	}

}
