/*
 * Handles sign-in: it checks the typed name and password, posts them to the login endpoint, and
 * copies the returned account, event and group details into GlobalVariable and into stored
 * preference keys through Utils. After a successful login, onFinish picks the next screen. Type 1
 * accounts go to MainActivity. Otherwise it opens NormalActivity at once when the event and group
 * ids are already in the cached meetids and roomids strings, or else pages in the user list
 * through getUserList. getUserList calls itself again while pages come back full, collects them in
 * mAllUsers, batch-inserts them through ESignDBHelper, records the cache keys and opens
 * NormalActivity.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button mBtnLogin;
	private TextView mTextRegister;
	private TextView mTextLoginHelp;
	private TextView mTextLogo;
	private EditText mEditName;
	private EditText mEditPassword;
	private String mUsername = null;
	private String mUserPasword = null;
	/**
	 * Stays -1 until a successful login response sets it. A value of 0 selects the event/user
	 * parsing branch, and 1 selects the userPassport/userInfo branch and MainActivity.
	 */
	private int mLoginType = -1;
	private String mProvince;
	private String mAccount;
	private String mMeetTime;
	private ESignDBHelper mDbHelper;
	private String mMeetId;
	private String mRoomId;
	private String mUserId;
	private String mUserName;
	private String mRoomName;
	private String mMeetName;
	private String mMeetAddress;
	private String mMeetMobilenum;
	private UserBean mUserBean;
	/**
	 * Holds only the page most recently parsed by getUserList; it is cleared at the start of each
	 * non-empty response.
	 */
	private ArrayList<UserBean> mUserData = new ArrayList<UserBean>();
	/**
	 * Gathers every page of one list load. It is cleared before the first request and passed whole
	 * to insertInfoToDB.
	 */
	private ArrayList<UserBean> mAllUsers = new ArrayList<UserBean>();
	/**
	 * Highest user id reported by the latest page. It starts as "0", and "0" is never written back
	 * to preferences.
	 */
	private String mMaxUserId = "0";
	private RelativeLayout mRelative;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_login);
	    init();
	}

	public void init(){
		EsignApplication.getInstance().addActivity(this);
		mDbHelper = new ESignDBHelper(this);
		mRelative = (RelativeLayout) findViewById(R.id.re);
		mTextLogo = (TextView) findViewById(R.id.text_login_appname);
		// An optional "account" extra fills in the username field, so the caller can hand over a
		// name already typed elsewhere.
		mAccount = getIntent().getStringExtra("account");
		Animation animtran = AnimationUtils.loadAnimation(this, R.anim.welcome_tran);
		animtran.setFillAfter(true); 
		mTextLogo.startAnimation(animtran);
		animtran.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		Animation animaalpha = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		mRelative.startAnimation(animaalpha);
		mTextLoginHelp = (TextView) findViewById(R.id.text_login_help);
		mTextLoginHelp.setOnClickListener(this);
		// Html.fromHtml with u tags underlines the link-style text, since a TextView has no
		// underline attribute of its own.
		mTextLoginHelp.setText(Html.fromHtml("<u>" + getString(R.string.text_login_forget_pwd) + "</u>"));
		mTextRegister = (TextView) findViewById(R.id.text_login_register);
		mTextRegister.setOnClickListener(this);
		mTextRegister.setText(Html.fromHtml("<u>" + getString(R.string.text_login_register) + "</u>"));

		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);

		mEditName = (EditText) findViewById(R.id.edit_login_username);
		mEditPassword = (EditText) findViewById(R.id.edit_login_pwd);
		
		try {
			if(!TextUtils.isEmpty(mAccount)){
				mEditName.setText(mAccount);
			}
		} catch (Exception e) {
			
		}
	}

	public void login() {
		mUsername = mEditName.getText().toString().trim();
		mUserPasword = mEditPassword.getText().toString().trim();

		// Both fields are trimmed first, so whitespace-only input counts as empty. The combined
		// check comes first so the user sees one message rather than the name-only one.
		if (TextUtils.isEmpty(mUsername) && TextUtils.isEmpty(mUserPasword)) {
			ToastUtils.showShort(LoginActivity.this, getString(R.string.edit_login_pwd_name));
		} else if (TextUtils.isEmpty(mUsername)) {
			ToastUtils.showShort(LoginActivity.this, getString(R.string.edit_login_username));
		} else if (TextUtils.isEmpty(mUserPasword)) {
			ToastUtils.showShort(LoginActivity.this, getString(R.string.edit_login_pwd));
		} else {
			loginInfo(mUsername, mUserPasword);
		}
	}
	
	public void loginInfo(String loginName, String loginPwd){
		RequestParams params = new RequestParams();
		params.put("loginname", loginName);
		params.put("password", loginPwd);
		EsignApplication.client.post("https://api.signdesk.example/ecapi/api/manager/login", params,
				new AsyncHttpResponseHandler() {
					// onFinish reads this field. A network failure or a non-JSON body leaves it at
					// -1, so the user sees text_login_tips1 as well, after the onFailure toast.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(getString(R.string.wait_login), LoginActivity.this);
						Log.i("data","msg---" + "https://api.signdesk.example/ecapi/api/manager/login");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// resultCode is set before any other field is read. If a later
								// getString or getJSONObject throws JSONException, the catch
								// leaves resultCode at 1, and onFinish still takes the success
								// path with whatever fields were stored up to that point.
								resultCode = jsonObject.getInt("result");
								Log.i("data", "登录resultCode:" + resultCode);
								if(resultCode == 1){
									GlobalVariable.isLogin = true;
									Utils.writeBooleanData(LoginActivity.this, "islogin", GlobalVariable.isLogin);
									String deviceName = Build.DEVICE;
									GlobalVariable.deviceName = deviceName;
									Utils.writeStringData(LoginActivity.this, "login_device_name", GlobalVariable.deviceName);
									mLoginType = jsonObject.getInt("type");
									GlobalVariable.logintype = mLoginType;
									Utils.writeIntData(LoginActivity.this, "login_type", mLoginType);
									// Event logins read "event" and "user". title, signAddress,
									// username and mobile are optional: a missing key is swallowed
									// and the earlier global value is kept. city, beginTime,
									// groupName, id, groupId and eventId are required.
									if(mLoginType == 0){
										JSONObject jsMeet = jsonObject.getJSONObject("event");
										try {
											mMeetName = jsMeet.getString("title");
										} catch (Exception e) {
										}
										GlobalVariable.meetName = mMeetName;
										Utils.writeStringData(LoginActivity.this, "login_meet_name", GlobalVariable.meetName);
										mProvince = jsMeet.getString("city");
										GlobalVariable.meetProvince = mProvince;
										Utils.writeStringData(LoginActivity.this, "province", GlobalVariable.meetProvince);
										
										mMeetTime = jsMeet.getString("beginTime");
										GlobalVariable.meetTime = mMeetTime;
										Utils.writeStringData(LoginActivity.this, "login_meet_time", GlobalVariable.meetTime);
										try {
											mMeetAddress = jsMeet.getString("signAddress");
											GlobalVariable.meetAddress = mMeetAddress;
											Utils.writeStringData(LoginActivity.this, "login_meet_address", GlobalVariable.meetAddress);
										} catch (Exception e) {
											
										}
										
										mRoomName = jsMeet.getString("groupName");
										GlobalVariable.meetRoomName = mRoomName;
										Utils.writeStringData(LoginActivity.this, "login_room_name", GlobalVariable.meetRoomName);
										JSONObject jsUser = jsonObject.getJSONObject("user");
										mUserId = jsUser.getString("id");
										GlobalVariable.userid = mUserId;
										Utils.writeStringData(LoginActivity.this, "login_userid", GlobalVariable.userid);
										try {
											mUserName = jsUser.getString("username");
											GlobalVariable.username = mUserName;
											Utils.writeStringData(LoginActivity.this, "login_username", GlobalVariable.username);
										} catch (Exception e) {
											
										}
										try {
											mMeetMobilenum = jsUser.getString("mobile");
											GlobalVariable.emobilenum = mMeetMobilenum;
											Utils.writeStringData(LoginActivity.this, "login_emobile_number", GlobalVariable.emobilenum);
											Log.i("data", "mobile1" + GlobalVariable.emobilenum);
										} catch (Exception e) {
											
										}
										
										mRoomId = jsUser.getString("groupId");
										GlobalVariable.groupid = mRoomId;
										Utils.writeStringData(LoginActivity.this, "login_roomid", GlobalVariable.groupid);
										mMeetId = jsUser.getString("eventId");
										GlobalVariable.meetid = mMeetId;
										Utils.writeStringData(LoginActivity.this, "login_meetid", GlobalVariable.meetid);
									} else if(mLoginType == 1){
										JSONObject jsManager = jsonObject.getJSONObject("userPassport");
										String euserid = jsManager.getString("id");
										GlobalVariable.euserid = euserid;
										Utils.writeStringData(LoginActivity.this, "login_euserid", GlobalVariable.euserid);
										String mobilenum = jsManager.getString("mobilenum");
										GlobalVariable.emobilenum = mobilenum;
										Utils.writeStringData(LoginActivity.this, "login_emobile_number", GlobalVariable.emobilenum);
										JSONObject userObj = jsonObject.getJSONObject("userInfo");
										mUserName = userObj.getString("realname");
										GlobalVariable.username = mUserName;
										Utils.writeStringData(LoginActivity.this, "login_username", GlobalVariable.username);
										String companyname = userObj.getString("companyname");
										GlobalVariable.companyname = companyname;
										Utils.writeStringData(LoginActivity.this, "login_company", GlobalVariable.companyname);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtils.showShort(LoginActivity.this, getString(R.string.text_login_net_exception));
						Log.e("data", "error content = " + content);
					}

					@Override
					public void onFinish() {
						// The login progress is dismissed before the switch, because the
						// list-loading path below shows a new progress dialog.
						Utils.dismissProgress();
						super.onFinish();
						try {
							switch (resultCode) {
							case 1:
								// The entered credentials are persisted only when the server
								// reported result 1.
								GlobalVariable.email = mUsername;
								Utils.writeStringData(LoginActivity.this, "login_emial", GlobalVariable.email);
								GlobalVariable.password = mUserPasword;
								Utils.writeStringData(LoginActivity.this, "login_password", GlobalVariable.password);

								// meeting and room already cached locally: skip loading the user list
								if (!"".equals(Utils.readStringData(LoginActivity.this, "meetids"))
										&& ("," + Utils.readStringData(LoginActivity.this, "meetids") + ",").contains("," + GlobalVariable.meetid + ",")
										&& ("," + Utils.readStringData(LoginActivity.this, "roomids") + ",").contains("," + GlobalVariable.groupid + ",")
										&& mDbHelper != null && mLoginType == 0) {
									// Reached only for type 0 logins when meetids is non-empty and
									// both ids appear in the cached lists. The added commas force
									// whole-id matches: for example ",5,12," contains ",12," but
									// not ",2,". The meet id and room id are checked separately,
									// not as a pair.
									Intent loginIt = new Intent();
									loginIt.setClass(LoginActivity.this, NormalActivity.class);
									loginIt.putExtra("meetid", GlobalVariable.meetid);
									loginIt.putExtra("roomid", GlobalVariable.groupid);
									loginIt.putExtra("userid", GlobalVariable.userid);
									startActivity(loginIt);
									
									LoginActivity.this.finish();
								} else if(mLoginType == 1){
									// Type 1 logins never fill GlobalVariable.userid on this path,
									// so the extra carries whatever value that field already held.
									Intent loginIt = new Intent();
									loginIt.setClass(LoginActivity.this, MainActivity.class);
									loginIt.putExtra("userid", GlobalVariable.userid);
									startActivity(loginIt);
									
									LoginActivity.this.finish();
								} else {
									// Reached by type 0 logins whose ids are not cached, and by
									// any type other than 0 or 1.
									Log.i("data", "ddd------GlobalVariable.groupid:"+GlobalVariable.groupid);
									LoginActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Utils.showProgress(getString(R.string.loading_text_user), LoginActivity.this);
										}
									});
									// Clearing here resets the totals of an earlier load, so the
									// pages gathered below belong to this meet and room only.
									mAllUsers.clear();
									// The saved max id is keyed by meet and room, for example meet
									// 5 and room 12 give the key "5:12". When nothing is stored,
									// "0" is sent as userMaxid.
									String maxid = Utils.readStringData(getApplicationContext(), mMeetId+":" + mRoomId);
									System.out.println("meetid:"+mMeetId+" roomid:"+mRoomId);
									if (TextUtils.isEmpty(maxid)) {
										maxid = "0";
									} 
									final String maxid2 = maxid;
									// The list request starts from a new thread. That is why the
									// later toasts and progress calls in getUserList are posted
									// with runOnUiThread.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											System.out.println("maxid:"+maxid2);
											getUserList(GlobalVariable.meetid, GlobalVariable.groupid, maxid2);
										}
									}).start();
								}
								break;
							// Each known failure code shows its own message. Any other code shows
							// nothing and leaves the user on this screen.
							case 0:
								ToastUtils.showShort(LoginActivity.this, getString(R.string.text_login_tips));
								break;
							case -1:
								ToastUtils.showShort(LoginActivity.this, getString(R.string.text_login_tips1));
								break;
							case -2:
								ToastUtils.showShort(LoginActivity.this, getString(R.string.text_login_tips2));
								break;
							}
						} catch (Exception e) {
							
						}

					}

				});
	}
	
	/**
	 * Requests one page of the event group's users starting after maxid. onFinish either asks for
	 * the next page or stores the result and leaves for NormalActivity, so this method and its
	 * handler form the whole paging loop.
	 */
	public void getUserList(String meetid, String roomid, String maxid){
		String reqURL = "https://api.signdesk.example/ecapi/api/manager/findEventUserlistAgain";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", roomid);
		params.put("userMaxid", maxid);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					System.out.println("content:" + content);
					try {
						// The page buffer is cleared only when content arrived. onFinish then
						// merges whatever this response produced.
						mUserData.clear();
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("result");
						// maxid, userlist and every per-user key except groupname are required. A
						// missing one throws, and the catch sets resultCode to -1.
						mMaxUserId = jsonObject.getString("maxid");
						Log.i("data", "用户列表resultCode:" + resultCode);
						JSONArray userArray = jsonObject.getJSONArray("userlist");
						if (userArray.length() > 0) {
							for (int i = 0; i < userArray.length(); i++) {
								JSONObject userObj = userArray.getJSONObject(i);
								String userId = userObj.getString("id");
								String userName = userObj.getString("realname");
								String userCompany = userObj.getString("companyname");
								String userPosition = userObj.getString("position");
								String userHeadImg = userObj.getString("headimage");
								String userEmail = userObj.getString("email");
								String userMobilenum = userObj.getString("mobilenum");
								String userTwocode = userObj.getString("twocode");
								String meetid = userObj.getString("eventId");
								String roomid = userObj.getString("groupId");
								String umType = userObj.getString("userType");
								String seat = userObj.getString("remarks");
								String registerBy = "";
								// groupname is optional and defaults to an empty string, stored as
								// other1.
								try {
									registerBy = userObj.getString("groupname");
								} catch (Exception e) {
									e.printStackTrace();
								}
								String cid = userObj.getString("sid");
								int checkinStatus = userObj.getInt("checkinStatus");
								mUserBean = new UserBean();
								mUserBean.setCheckinStatus(checkinStatus);
								mUserBean.setUserid(userId);
								mUserBean.setUsername(userName);
								mUserBean.setCompanyname(userCompany);
								mUserBean.setPosition(userPosition);
								mUserBean.setHeadimage(userHeadImg);
								mUserBean.setEmail(userEmail);
								mUserBean.setMobilenum(userMobilenum);
								mUserBean.setTwocode(userTwocode);
								mUserBean.setMeetid(meetid);
								mUserBean.setRoomid(roomid);
								mUserBean.setUmtype(umType);
								mUserBean.setSeat(seat);
								mUserBean.setOther1(registerBy);
								mUserBean.setOther2(cid);
								
								// A checked-in user is stored with ischeckin "1" and isupload "2".
								// Everyone else gets "0" for both.
								if(checkinStatus == 1){
									mUserBean.setIscheckin("1");
									mUserBean.setIsupload("2");
								} else {
									mUserBean.setIscheckin("0");
									mUserBean.setIsupload("0");
								}
								mUserData.add(mUserBean);
							}
						}
					} catch (JSONException e) {
						// Rows parsed before the failing entry stay in mUserData, so onFinish
						// still adds them to mAllUsers.
						resultCode = -1;
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoginActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showShort(LoginActivity.this, getString(R.string.text_login_net_exception));
						Log.e("data", "error content = " + content);
					}
				});
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.out.println("resultcode:"+resultCode);
				// Each page is merged before the size test, so the final page is counted too.
				mAllUsers.addAll(mUserData);
				System.out.println("当前userdata的大小为:"+mUserData.size());
				System.out.println("当前总集合的大小为:"+mAllUsers.size());
				System.out.println("获取到的最大id为:"+mMaxUserId);
				// a full page means more users may follow: request the next page
				if (3000 == mUserData.size()) {
					// The handler starts the next request from its own onFinish, using the max id
					// the server just returned. For example, pages of 3000, 3000 and 1200 rows
					// make three requests and leave 7200 users in mAllUsers.
					getUserList(GlobalVariable.meetid, GlobalVariable.groupid, mMaxUserId);
				} else {
					System.out.println("最后一个maxid为:"+mMaxUserId);
					// Only a non-"0" max id is saved under the "meetId:roomId" key, so that value
					// is what the next login sends as userMaxid.
					if(!"0".equals(mMaxUserId)){
						GlobalVariable.maxid = mMaxUserId;
						Utils.writeStringData(getApplicationContext(), mMeetId+":" + mRoomId, mMaxUserId);
						System.out.println("最终保存的最大id为:"+mMaxUserId);
						Utils.writeStringData(getApplicationContext(), "meetid", mMeetId);
						Utils.writeStringData(getApplicationContext(), "roomid", mRoomId);
					}
					
					try {
						switch (resultCode) {
						case 0:
							LoginActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ToastUtils.showShort(LoginActivity.this, getString(R.string.load_userlist_fialed));
									Utils.dismissProgress();
								}
							});
							break;
						case 1:
							// The database insert happens only for result 1, and it takes the
							// users gathered across all pages.
							Boolean isSuccess = insertInfoToDB();
							if (isSuccess) {
								// Each id is appended with a leading comma, so an empty start
								// becomes ",5", then ",5,9". The ids are recorded only after a
								// successful insert, so a failed insert leaves the cache check
								// false and the next login loads the list again.
								Utils.writeStringData(LoginActivity.this, "meetids", 
										Utils.readStringData(LoginActivity.this, "meetids") + "," + GlobalVariable.meetid);

								Utils.writeStringData(LoginActivity.this, "roomids", 
										Utils.readStringData(LoginActivity.this, "roomids") + "," + GlobalVariable.groupid);
								try {
									// user_size records the total across all pages, unlike the
									// usersize extra below.
									Utils.writeStringData(LoginActivity.this, "user_size", mAllUsers.size() + "");
								} catch (Exception e) {
									
								}
							} else {
								LoginActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.fail_load), Toast.LENGTH_SHORT).show();
									}
								});
							}
							LoginActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Utils.dismissProgress();
								}
							});
							break;
						default:
							LoginActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Utils.dismissProgress();
								}
							});
							break;
						}
						// Once paging stops, NormalActivity opens whatever resultCode was,
						// including 0 and parse failures.
						Intent loginIt = new Intent();
						loginIt.setClass(LoginActivity.this, NormalActivity.class);
						loginIt.putExtra("meetid", GlobalVariable.meetid);
						loginIt.putExtra("roomid", GlobalVariable.groupid);
						loginIt.putExtra("userid", GlobalVariable.userid);
						// usersize counts only the last page held in mUserData. It is left out
						// when that page is empty.
						if(!(mUserData.size() == 0)){
							loginIt.putExtra("usersize", mUserData.size() + "");
						}
						startActivity(loginIt);
						
						LoginActivity.this.finish();
					} catch (Exception e) {
						
					}
				}

			}
		});
	}
	/**
	 * Hands the accumulated users to the helper's batch insert and returns its result unchanged.
	 */
	private Boolean insertInfoToDB() {
		return mDbHelper.insertByBatch(mAllUsers);
	}

	@Override
	protected void onDestroy() {
		// The helper opened in init is closed here, after any list load that finished before the
		// activity ended.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.text_login_help:
			Intent helpIt = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			startActivity(helpIt);
			break;
		case R.id.text_login_register:
			startActivity(new Intent(this, RegisterActivity.class));
		default:
			break;
		}
	}
}
