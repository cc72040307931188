/*
 * Runs the main sign-in screen for a meeting. It shows the meeting address, name and time from
 * GlobalVariable, plus the total and signed-in counts from the local ESignDBHelper database. An
 * attendee signs in either through ScanSignActivity or by a typed code. A typed value is matched
 * as a two-code with an "ECloud" prefix or as a phone number. The matching row is marked checked
 * in, a multi-sign record is added in scene 10002, any pending rows are uploaded through
 * Synchronize, and SignResultActivity opens. A ContentObserver on GlobalVariable.UPDATE_COUNT
 * refreshes the counts whenever that data changes.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.service.SynchronizeService;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack, mBtnToolBox, mBtnTitle;
	private TextView mTextAddress, mTextMeetName, mTextMeetTime,
			mTextSingedCount, mTextAllCount;
	private ImageView mImgScan;
	private int mUserCount, mSingedCount;
	private ESignDBHelper mDbHelper;
	private RelativeLayout normal_sign_bg;
	// 判断是否需要上传签到数据
	public static boolean SYNCHRONIZE = false;
	private EditText mEditScan;
	private String mTwocodeUserid, mPhoneUserId;
	/**
	 * Both flags start at -1 and are overwritten from the database by each signByHand lookup.
	 */
	private int umtype = -1;
	private int isCheckin = -1;
	// 定义list 保存返回的用户签到的userid
	private ArrayList<UserBean> list = new ArrayList<UserBean>();
	// 保存数据to sign reuslt页面
	private String mSignSeat;
	private String mSingerName;
	private String mSingerCompany;
	private String mSingerPosition;
	private String mSingerRegistBy;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_sign);
		init();

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Scene 10001 gets the single-sign title and background and 10002 the multiple-sign ones;
		// any other value sets only the default title.
		if (GlobalVariable.scenetype == 10001) {
			// title显示设置 单签背景
			mBtnTitle.setText(R.string.text_sign_single);
			normal_sign_bg.setBackground(getResources().getDrawable(
					R.drawable.normal_sign_bg));

		} else if (GlobalVariable.scenetype == 10002) {
			// title显示设置 多签背景
			mBtnTitle.setText(R.string.text_sign_multiple);
			normal_sign_bg.setBackground(getResources().getDrawable(
					R.drawable.multiple_signscene_bg));
		} else {
			mBtnTitle.setText(R.string.text_topbar_title);
		}
		// Set to 1 on every resume.
		GlobalVariable.userDownloadStatus = 1;
		super.onResume();
	}

	// 初始化数据
	public void init() {
		EsignApplication.getInstance().addActivity(this);
		// 单签多签底色图片显示
		normal_sign_bg = (RelativeLayout) findViewById(R.id.normal_sign_bg);
		mDbHelper = new ESignDBHelper(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mTextAddress = (TextView) findViewById(R.id.text_normal_sign_address);
		mTextMeetName = (TextView) findViewById(R.id.text_normal_sign_meetname);
		mTextMeetTime = (TextView) findViewById(R.id.text_normal_sign_time);
		mTextSingedCount = (TextView) findViewById(R.id.text_meet_singed_count);
		mTextAllCount = (TextView) findViewById(R.id.text_meet_user_count);
		mEditScan = (EditText) findViewById(R.id.edit_normal_sign_code);
		mEditScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signByHand(); // 触发手动签到

				}
				return false;
			}
		});

		// Any failure while filling these texts is ignored and leaves the views as they were.
		try {
			mTextAddress.setText(GlobalVariable.meetAddress + " ["
					+ GlobalVariable.meetRoomName + "]");
			// A province that is empty or holds the text "null" is blanked so that the name line
			// does not end in "null".
			if (TextUtils.isEmpty(GlobalVariable.meetProvince)
					|| "null".equals(GlobalVariable.meetProvince)) {
				GlobalVariable.meetProvince = "";
			}
			mTextMeetName.setText(GlobalVariable.meetName + " "
					+ GlobalVariable.meetProvince);
			mTextMeetTime.setText(GlobalVariable.meetTime);
		} catch (Exception e) {
		}

		mImgScan = (ImageView) findViewById(R.id.img_normal_sign);
		mImgScan.setOnClickListener(this);

		// 创建监听 动态更新页面中的签到数据
		observer = new MyObserver(new Handler());
		// 注册一个监听器，监听内容提供者，GlobalVariable.UPDATE_COUNT
		getContentResolver().registerContentObserver(GlobalVariable.UPDATE_COUNT, true,
				observer);

		// 启动上传至服务器的同步服务
		Intent serviceIntent = new Intent(this, SynchronizeService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(serviceIntent);

		// 获取数据后调用本地数据库
		getMeetCountInfo();

	}

	// 统计数据
	private void getMeetCountInfo() {
		try {
			// Both counts come from the local database; if a query throws, the texts keep their
			// previous values.
			mUserCount = mDbHelper.selectSingerCount();
			mTextAllCount.setText(mUserCount
					+ getString(R.string.text_noamal_sign_meet2));
			mSingedCount = mDbHelper.selectSingedCount();
			mTextSingedCount.setText(mSingedCount
					+ getString(R.string.text_noamal_sign_meet2));
		} catch (Exception e) {
		}

	}

	// 手动登记输入
	public void signByHand() {
		// The two-code lookup uses the input with an "ECloud" prefix, while the phone lookup uses
		// the raw input, so typing "12345" searches the two-code column for "ECloud12345".
		String content = "ECloud" + mEditScan.getText().toString().trim();
		// 根据手机号查
		mPhoneUserId = mDbHelper.selectByPhoneNumber(mEditScan.getText()
				.toString().trim());
		mTwocodeUserid = mDbHelper.selectByTwoCode(content);
		// 查userid 可以查到--查到之后是新增信息
		if (!TextUtils.isEmpty(mTwocodeUserid)) {
			content = mTwocodeUserid;
		} else if(!TextUtils.isEmpty(mPhoneUserId)){
			content = mPhoneUserId;
		}else {
			ToastUtils.showShort(NormalActivity.this, getString(R.string.no_user));
			return;
		}
		try {
			// selectIsCheckIn gives the check-in flag at index 0 and umtype at index 1;
			// selectSingerInfo gives name, company, position, registered-by and seat at indexes 0
			// to 4. Each read queries again.
			isCheckin = mDbHelper.selectIsCheckIn(content)[0];
			umtype = mDbHelper.selectIsCheckIn(content)[1];
			// 将签到人的信息保存，跳转结果页
			mSingerName = mDbHelper.selectSingerInfo(content)[0];
			mSingerCompany = mDbHelper.selectSingerInfo(content)[1];
			mSingerPosition = mDbHelper.selectSingerInfo(content)[2];
			mSingerRegistBy = mDbHelper.selectSingerInfo(content)[3];
			mSignSeat = mDbHelper.selectSingerInfo(content)[4];
			Log.i("data", "id:--" + mTwocodeUserid + "isc--" + isCheckin
					+ "name:" + mSingerName + "座位号--" + mSignSeat);

		} catch (Exception e) {
		}
		// First sign-in (flag 0) marks the row checked in, adds a multi-sign record in scene 10002
		// and starts an upload. An attendee already checked in (flag 1) in scene 10002 only gets
		// another multi-sign record. In every case the result screen receives the flag value as it
		// was before this update.
		if (isCheckin == 0) {
			mDbHelper.updateIsCheckIn(content);

			if (GlobalVariable.scenetype == 10002) {
				// 多签--插入数据
				signByHandForMultiple();
			}
			pollSynchronize();
		}else if(isCheckin == 1 && GlobalVariable.scenetype == 10002){
			//多签--插入数据
			signByHandForMultiple();
		}
		try {
			Intent it = new Intent();
			it.setClass(NormalActivity.this, SignResultActivity.class);
			// 把签到人的信息传到result页面
			it.putExtra("sign_name", mSingerName);
			it.putExtra("sign_company", mSingerCompany);
			it.putExtra("sign_position", mSingerPosition);
			it.putExtra("sign_by", mSingerRegistBy);
			it.putExtra("sign_umtype", umtype + "");
			it.putExtra("sign_isCheckin", isCheckin + "");
			it.putExtra("sign_seat", mSignSeat);

			startActivity(it);
			// 清除editview中的内容
			mEditScan.setText("");

		} catch (Exception e) {
		}

	}
	/**
	 * 多签时，手动输入时插入一条数据
	 */
	public void signByHandForMultiple(){
		// Re-reads the text field rather than taking the matched id, so it must run before the
		// field is cleared.
		UserBean userBean;
		//取时间
		String now_time = Utils.nowDate();
		String twocode =mEditScan.getText().toString().trim();
		String content ="ECloud"+ mEditScan.getText().toString().trim();
		// An email address adds no multi-sign record.
		boolean is_email = Utils.validateEmail(twocode); 
		if(!is_email){//不是邮箱
			// Exactly 11 characters without "ECloud" is looked up as a phone number, so
			// "12345678901" goes to selectUserByPhoneNumber. Anything else is looked up as a
			// two-code with the prefix added.
			if(twocode.length()==11 && !twocode.contains("ECloud")){//11位   按手机号查询
				//去数据库查询
				userBean =  mDbHelper.selectUserByPhoneNumber(twocode);
                userBean.setOther1(now_time); //写入时间
			}else{
				//当二维码码--add ecloud
				//去数据库查询
				userBean =  mDbHelper.selectUserByTwoCode(content);
				userBean.setOther1(now_time); //写入时间
				
			}			
			//保存数据到DB
			mDbHelper.insertMultipleByUser(userBean);
		}
	}

	/**
	 * Starts an upload in mode 0, the mode used after a manual sign-in.
	 */
	public void pollSynchronize() {
		Synchronize synchronize = new Synchronize();
		synchronize.synchronize(0);
	}

	@Override
	protected void onRestart() {
		try {
			// Refreshes the counts when the user comes back from the scan or result screens.
			getMeetCountInfo();
		} catch (Exception e) {
		}

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_normal_sign:
			Intent it = new Intent(NormalActivity.this, ScanSignActivity.class);
			startActivity(it);
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			Intent intent = new Intent(NormalActivity.this,
					ToolBoxActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 创建监听器类
	private MyObserver observer;

	/**
	 * Built with a Handler created on the main thread in init, so onChange runs on that thread and
	 * may update the count views.
	 */
	private class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}

		// 当监听到内容提供者的内容发生变化，会被调用
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getMeetCountInfo();
		}

	}

	/**
	 * 上传待同步的签到数据
	 * **/
	class Synchronize {
		private int synchronizeMode;
		private List<UserBean> list = new ArrayList<UserBean>();
		private int resultCode = -1;
		// 获取scenetype
		int signtype = Utils.readIntData(NormalActivity.this, "scenetype",
				10001);

		public void synchronize(int mode) {
			this.synchronizeMode = mode;
			list.clear();
			// 10001 reads the pending single-sign rows; any other value reads the pending
			// multiple-sign rows.
			if (signtype == 10001) {
				// 获取待上传的数据
				list = mDbHelper.getWillUpload();
			} else {
				list = mDbHelper.getWillUploadForMultiple();
			}
			// With nothing pending, no request is sent.
			if (list == null || list.size() <= 0) {
				return;
			}
			// 封装成JsonObject对象
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			if (list != null && list.size() > 0) {
				try {
					for (int i = 0; i < list.size(); i++) {
						UserBean bean = list.get(i);
						JSONObject jo = new JSONObject();
						// Each pending row becomes one entry holding its two-code, the current
						// group id and a client time stamped while the payload is built.
						jo.put("useridentity", bean.getTwocode());
						jo.put("groupId",GlobalVariable.groupid);
						jo.put("clientTime", Utils.formatSignTime());
						jsonArray.put(jo);
					}
					jsonObject.put("checkinfo", jsonArray);
				} catch (Exception e) {
				}

			}
			String reqURL = "https://api.checkin.example/ecapi/api/ehuimanager/synchroUserInfo";
			// requestParams封装请求参数
			RequestParams param = new RequestParams();
			if (list != null && list.size() > 0) {
				param.put("data", jsonObject.toString());
			} else {
				param.put("data", "");
			}

			param.put("eventId", GlobalVariable.meetid);
			// Login type 1 sends isadmin=1 with euserid as the worker; any other login type sends
			// userid.
			if (GlobalVariable.logintype == 1) {
				param.put("isadmin", 1);
				param.put("workerId", GlobalVariable.euserid);
			} else {
				param.put("workerId", GlobalVariable.userid);
			}
			param.put("type", 1);
			EsignApplication.client.post(reqURL, param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String content) {
							// An empty body leaves resultCode at -1, so onFinish marks nothing
							// uploaded.
							if (!"".equals(content)) {
								try {
									// 使用json对象解析返回的数据
									JSONObject jsonObject = new JSONObject(
											content);
									// 请求返回的result值为json对象中的键值：result
									resultCode = jsonObject.getInt("result");
								} catch (JSONException e) {
									resultCode = -1;
									SYNCHRONIZE = false;
									e.printStackTrace();
								}
							}
						};

						@SuppressLint("ShowToast")
						@Override
						public void onFinish() {
							// On result 1, the rows are marked uploaded in the table chosen by the
							// same signtype that selected them.
							if (resultCode == 1) {
								if (signtype == 10001) {
									mDbHelper.updateIsUpload();
								}else{
									mDbHelper.updateIsUploadForMultiple();
								}
								if (synchronizeMode == 0) {
								}
							} else {
								if (synchronizeMode == 0) {
									if (list != null && list.size() > 0) {
									}
								}
							}
							// The flag is cleared on every finish, and also in onFailure below.
							SYNCHRONIZE = false;
							super.onFinish();
						};

						@Override
						public void onFailure(Throwable error, String content) {
							SYNCHRONIZE = false;
							super.onFailure(error, content);
						}
					});

		}
	}

	/**
	 * 查询已签到人员
	 **/
	class Synchronize2 {

		/**
		 * Fetches the ids already signed in for the current event and group. It appends them to
		 * the activity-level list field, which this class never clears, and passes that list to
		 * updateSigned on result 1.
		 */
		private int resultCode = -1;

		public void synchronize2() {

			String reqURL = "https://api.checkin.example/ecapi/api/ehuimanager/findSignedUpLists";
			// requestParams封装请求参数
			RequestParams param = new RequestParams();
			param.put("eventId", GlobalVariable.meetid);
			param.put("groupId", GlobalVariable.groupid);
			EsignApplication.client.post(reqURL, param,
					new AsyncHttpResponseHandler() {

						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String content) {
							if (!TextUtils.isEmpty(content)) {
								try {
									// 使用json对象解析返回的数据
									JSONObject jsonObject = new JSONObject(
											content);
									// 请求返回的result值为json对象中的键值：result
									resultCode = jsonObject.getInt("result");

									if (resultCode == 1) {
										// 返回的是json数组
										JSONArray jsonArray = jsonObject
												.getJSONArray("resultList");
										// An empty "resultList" sets resultCode to 0, so
										// updateSigned is not called.
										if (jsonArray.length() > 0) {

											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject object = jsonArray
														.getJSONObject(i);
												// 遍历用户信息 保存对象,封装进list
												UserBean user = new UserBean();
												user.setUserid(object
														.getString("id"));
												list.add(user);

											}

										} else {
											resultCode = 0;
										}

									} else {
										resultCode = 0;
									}
								} catch (JSONException e) {
									resultCode = -1;
									e.printStackTrace();
								}
							} else {
								resultCode = -1;
							}

						};

						@Override
						public void onFinish() {
							if (resultCode == 1) {
								// 将批量数据更新进数据库
								mDbHelper.updateSigned(list);

							}

						};

						@Override
						public void onFailure(Throwable error, String content) {

						};
					});

		}
	}
}
