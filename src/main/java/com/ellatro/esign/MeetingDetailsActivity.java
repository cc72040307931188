/*
 * Shows one event's details and check-in points fetched from a server, and downloads a chosen
 * point's attendee list into the local database. init reads the event id from the launching intent
 * and calls getPointList. Its handler parses the event header and the points in onSuccess, then
 * fills the header through getInfo and inflates one row per point in onFinish. Tapping a row
 * copies that point's ids into GlobalVariable. If stored data marks those ids as loaded, the tap
 * opens NormalActivity; otherwise it pages attendees through getUserList on a new thread and
 * reports the device with sendDevicesCode. getUserList collects pages in mUserList, then saves the
 * resume id, batch-inserts the list and records the ids as loaded.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.bean.SignPointBean;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情界面
 */
public class MeetingDetailsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Back button; onClick finishes the activity when it is pressed.
	 */
	private Button mBtnBack;

	private Button mBtnToolBox;

	//标题
	private Button mBtnTitle;
	//会议名称
	private TextView mTextTitle;

	//开始时间
	private TextView mTextTime;

	/**
	 * Header layout, dimmed to 30% opacity in init.
	 */
	private RelativeLayout mHeaderBackdrop;

	//报名人数
	private Button mBtnCount;

	//地址
	private TextView mTextAddress;
	//会议头图
	private WebImageView mImgHead;

	//管理会议
	private Button mBtnManager;
	//短信发送
	private Button mBtnSms;
	//签到人员列表
	private Button mBtnUserList;

	/**
	 * Most recent SignPointBean built while parsing; each point in the list gets a new instance
	 * that is also added to mPointData.
	 */
	private SignPointBean mPointBean;

	/**
	 * Points from the latest point-list response. They are cleared at the start of each parse and
	 * read in onFinish to build one row each.
	 */
	private List<SignPointBean> mPointData = new ArrayList<SignPointBean>();

	/**
	 * Attendees gathered across every page of one download. They are cleared before a download
	 * starts and written to the database as a single batch.
	 */
	private ArrayList<UserBean> mUserList = new ArrayList<UserBean>();

	/**
	 * Attendees of the current page only. They are cleared at the start of each page parse and on
	 * failure, then appended to mUserList in onFinish.
	 */
	private ArrayList<UserBean> mUserData = new ArrayList<UserBean>();

	private UserBean mUserBean;

	/**
	 * Event header values from the "event" object. A missing key stops the assignments after it,
	 * so later fields keep their previous values.
	 */
	private String mHeadImage;
	//事件标题
	private String mEventTitle;

	private String mEventTime;

	private String mEventAddress;
	//事件签到数量
	private String mEventCount;

	/**
	 * groupname of the user parsed most recently, stored into that user's Other1.
	 */
	String registerBy;

	//会议id，创建会议的人传递过来的参数
	private String mMeetId;

	/**
	 * Title of the last point in the list; every point overwrites it.
	 */
	private String mMeetTitle;

	/**
	 * Event id and group id of the last point parsed; the manager button and onItemClick pass them
	 * on as extras.
	 */
	private String mMeetid, mRoomid;

	private String mAddress;

	/**
	 * Value of the "size" field of the latest user page.
	 */
	private int datasize;

	/**
	 * Container that receives one inflated row per check-in point.
	 */
	private LinearLayout mLinnearPointlist;

	/**
	 * Created in init and closed in onDestroy; getUserList's batch insert goes through it.
	 */
	private ESignDBHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_details);
		init();
	}

	//初始化布局
	public void init() {
		// The helper is created first so it exists before any tap can start a download that
		// inserts through it.
		mDbHelper = new ESignDBHelper(this);
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);

		mHeaderBackdrop = (RelativeLayout) findViewById(R.id.r);
		mHeaderBackdrop.setAlpha(0.3f);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_normal_sign_address_chose));

		mBtnManager = (Button) findViewById(R.id.btn_meet_details_manager);
		mBtnManager.setOnClickListener(this);

		mBtnSms = (Button) findViewById(R.id.btn_meet_details_sms);
		mBtnSms.setOnClickListener(this);

		mBtnUserList = (Button) findViewById(R.id.btn_meet_details_userlist);
		mBtnUserList.setOnClickListener(this);

		mTextTitle = (TextView) findViewById(R.id.text_meet_details_name);

		mTextTime = (TextView) findViewById(R.id.text_meet_details_time);

		mTextAddress = (TextView) findViewById(R.id.text_meet_details_address);

		mBtnCount = (Button) findViewById(R.id.btn_meet_details_count);

		mImgHead = (WebImageView) findViewById(R.id.img_meet_details_headimage);

		mLinnearPointlist = (LinearLayout) findViewById(R.id.linear_point_list);

		// Event id from the "meetid" extra. It is sent as eventId for the point list and is the
		// first part of the resume key, for example "12:5" for room "5".
		mMeetId = getIntent().getStringExtra("meetid");

		// Title and address are kept in static GlobalVariable fields, not in this activity.
		GlobalVariable.meetName = getIntent().getStringExtra("meettitle");
		GlobalVariable.meetProvince = getIntent().getStringExtra("address");

		// Starts the point request; the rows appear only when its onFinish runs.
		getPointList(mMeetId);
	}

	//获取签到点信息
	public void getPointList(String meetid) {

		// Posts eventId; the response carries "result", an "event" object and a "list" array of
		// points.
		String reqURL = "https://api.checkin.example/ecapi/api/eventmanager/findCheckPointList";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {

			// 0未成功,-1网络原因
			private int resultCode = -1;

			// onStart shows a progress dialog, which onFinish dismisses.
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text_point), MeetingDetailsActivity.this);
			}

			@Override
			public void onSuccess(String content) {

				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					// 请求成功
					try {
						// Cleared before parsing so points from an earlier response are not kept.
						// A JSON error partway keeps the points parsed before it.
						mPointData.clear();
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("result");
						Log.i("data", "meet----resultCode:" + resultCode);
						JSONObject js = jsonObject.getJSONObject("event");
						// The nested try lets a missing header key fail on its own without
						// stopping the point parsing below.
						try {
						mHeadImage = js.getString("headimage");
						mEventTitle = js.getString("title");
						mEventTime = js.getString("beginTime");
						mEventAddress = js.getString("address");
						mEventCount = js.getString("num");
						} catch (Exception e) {
						}
						JSONArray meetArray = jsonObject.getJSONArray("list");
						if (meetArray.length() > 0) {
							// Each element becomes one SignPointBean: "id" is the point id,
							// "eventId" and "groupId" are its meet and room ids, and "address" and
							// "title" are shown on its row.
							for (int i = 0; i < meetArray.length(); i++) {
								JSONObject meetObj = meetArray.getJSONObject(i);

								mMeetid = meetObj.getString("eventId");
								mRoomid = meetObj.getString("groupId");
								mMeetTitle = meetObj.getString("title");
								String pointid = meetObj.getString("id");
								mAddress = meetObj.getString("address");
								mPointBean = new SignPointBean();
								mPointBean.setSignpoint(mAddress);
								mPointBean.setRoomName(mMeetTitle);
								mPointBean.setMeetid(mMeetid);
								mPointBean.setRoomid(mRoomid);
								mPointBean.setId(pointid);
								mPointData.add(mPointBean);

							}
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}

				}

			}

			// After a failure, onFinish still runs and builds rows from whatever mPointData
			// already holds.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showShort(MeetingDetailsActivity.this, getString(R.string.text_login_net_exception));
				Log.e("data", "error content = " + content);
			}

			@Override
			public void onFinish() {
				// onFinish follows success and failure alike, so the header and rows are built in
				// both cases.
				Utils.dismissProgress();
				super.onFinish();
				// 添加签到点信息
				try {
					getInfo();
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					for (int p = 0; p < mPointData.size(); p++) {
						// Each row is inflated without a parent, then added at full width and
						// wrapping height.
						View mView = mInflater.inflate(R.layout.meet_details_item, null);
						// Final local so each row's click listener captures its own point rather
						// than the loop variable.
						final SignPointBean point = mPointData.get(p);
						
						TextView textTitle = (TextView) mView.findViewById(R.id.text_sign_point);
						textTitle.setText(point.getSignpoint());
						TextView textMeet = (TextView) mView.findViewById(R.id.text_sign_meet);
						textTitle.setText(point.getSignpoint());
						textMeet.setText(point.getRoomName());
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						mLinnearPointlist.addView(mView, llp);
						mView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								try {
									GlobalVariable.userDownloadStatus = -1;
									GlobalVariable.meetid = point.getMeetid();
									GlobalVariable.groupid = point.getRoomid();
									GlobalVariable.meetAddress = point.getSignpoint();// 会议地址
									GlobalVariable.meetRoomName = point.getRoomName();// 会议名字
									// GlobalVariable.userid receives the point id, not a user id.
									GlobalVariable.userid = point.getId();

									// 查询本地保存的meetid和roomid
									boolean isLoad = false;

									// A point counts as loaded when its meet id and group id are
									// whole ids of the comma-joined "meetids" and "roomids"
									// values. Those values are appended only after a successful
									// database insert in getUserList.
									if (("," + Utils.readStringData(MeetingDetailsActivity.this, "meetids") + ",").contains(
											"," + GlobalVariable.meetid + ",")
											&& ("," + Utils.readStringData(MeetingDetailsActivity.this, "roomids") + ",").contains(
													"," + GlobalVariable.groupid + ",")) {
										// Example: a stored "meetids" of ",12" wraps to ",,12,",
										// which contains ",12," but not ",1,", so id 1 does not
										// match id 12.
										isLoad = true;
									} else {
										isLoad = false;
									}

									Log.i("data", "isLoad---" + isLoad);
									// 判断是否已经加载过用户
									if (!isLoad) {
										// Cleared so pages from an earlier download are not
										// inserted again with this one.
										mUserList.clear();
										// 获取存储的最大的maxid
										String maxid1 = Utils.readStringData(MeetingDetailsActivity.this, mMeetId
												+ ":" + point.getRoomid());
										// An empty value under the "meetId:roomId" key means
										// nothing was saved yet, so paging starts from "0".
										if (TextUtils.isEmpty(maxid1)) {
											maxid1 = "0";
										}

										final String maxid2 = maxid1;

										// The progress dialog is shown on the UI thread;
										// getUserList dismisses it when paging ends.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Utils.showProgress(getString(R.string.loading_text_user),
														MeetingDetailsActivity.this);
											}
										});

										// getUserList starts from a new thread, and its handlers
										// post toasts and dismissals through runOnUiThread.
										new Thread(new Runnable() {

											@Override
											public void run() {
												getUserList(point.getMeetid(), point.getRoomid(), maxid2);
											}
										}).start();

										Log.i("data", "point.getMeetid():" + point.getMeetid() + "point.getRoomid()"
												+ point.getRoomid() + maxid1);

										// Build.DEVICE is sent with the point's ids to submitCode;
										// that request's response is only logged.
										String deviceName = Build.DEVICE;
										// 发送本机标示到服务器
										sendDevicesCode(deviceName, point.getMeetid(), point.getRoomid());

									} else {
										// An already loaded point opens NormalActivity directly,
										// with the point known only through GlobalVariable.
										Intent it = new Intent();
										it.setClass(MeetingDetailsActivity.this, NormalActivity.class);
										startActivity(it);
									}

								} catch (Exception e) {
									System.out.println("发生异常");
									e.printStackTrace();

								}

							}
						});
					}

				} catch (Exception e) {
					Log.i("data", "msg:" + e.getMessage());
				}

			}
		});

	}

	/**
	 * Requests one page of a group's attendees after userMaxid. A page of exactly 3000 users
	 * triggers the next request from the returned maxid; a shorter page ends paging. Example: 7000
	 * users arrive in pages of 3000, 3000 and 1000, so there are three requests.
	 */
	public void getUserList(String meetid, String roomid, String userMaxid) {

		String reqURL = "https://api.checkin.example/ecapi/api/eventmanager/findEventUserlistAgain";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", roomid);
		params.put("userMaxid", userMaxid);
		
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {

			// 0未成功,-1网络原因
			private int resultCode = -1;

			private String maxid;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {

				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					// 请求成功
					try {
						mUserData.clear();
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("result");
						// "maxid" marks where the next page resumes; "size" is stored in datasize.
						maxid = jsonObject.getString("maxid");
						datasize = jsonObject.getInt("size");
						Log.i("data", "resultCode:" + resultCode);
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
								try {
									// groupname is optional. When it is absent, registerBy is empty.
									registerBy = userObj.getString("groupname");
								} catch (Exception e) {
									registerBy = "";
								}
								String sid = userObj.getString("sid");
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
								mUserBean.setOther1(registerBy);
								mUserBean.setOther2(sid);
								mUserBean.setSeat(seat);

								// Status 1 sets the user's check-in flag to "1" and upload flag to
								// "2"; any other status sets both to "0".
								if (checkinStatus == 1) {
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
						resultCode = 0;
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onFailure(Throwable error, final String content) {
				// Each page has its own handler, so resultCode is still -1 here and onFinish shows
				// the network toast and dismisses the dialog.
				super.onFailure(error, content);
				// The last page's users were added already; none arrived this time.
				mUserData.clear();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showShort(MeetingDetailsActivity.this, getString(R.string.text_login_net_exception));
						Log.e("data", "error content = " + content);
					}
				});
			}

			@Override
			public void onFinish() {
				super.onFinish();
				try {
					// Each page is added before deciding whether to fetch more, so a full page is
					// never lost.
					mUserList.addAll(mUserData);
					if (mUserData.size() == 3000) {
						// Recursion reuses this handler's meetid and roomid with the new maxid;
						// only the final, shorter page reaches the branch below.
						getUserList(meetid, roomid, maxid);
					} else {
						// A maxid of "0" is never stored. Otherwise, once the list is stored, it is
						// saved under "meetId:roomId" so the next download resumes after it (see
						// the default in the click handler).
						if (!"0".equals(maxid) && resultCode == 1) {
							Utils.writeStringData(MeetingDetailsActivity.this, mMeetId + ":" + roomid, maxid);
							// Besides the per-room resume id, the last downloaded meet and room
							// ids are saved under "meetid" and "roomid".
							Utils.writeStringData(getApplicationContext(), "meetid", mMeetId);
							Utils.writeStringData(getApplicationContext(), "roomid", roomid);
							System.out.println("保存的meetid:" + mMeetId + " roomid:" + roomid);
						}
						switch (resultCode) {
						case -1:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showShort(MeetingDetailsActivity.this,
											getString(R.string.text_login_net_exception));
									Utils.dismissProgress();
								}
							});

							break;
						// 0 comes from a JSON error while parsing a page.
						case 0:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showShort(MeetingDetailsActivity.this,
											getString(R.string.load_userlist_fialed1));
									Utils.dismissProgress();
								}
							});
							break;
						case 1:
							// Every collected page is inserted in one batch. The ids are appended
							// to "meetids" and "roomids" only if the insert succeeds, which later
							// makes a tap on this point skip the download.
							Boolean isSuccess = insertInfoToDB();
							if (isSuccess) {
								Utils.writeStringData(MeetingDetailsActivity.this, "meetids",
										Utils.readStringData(MeetingDetailsActivity.this, "meetids") + ","
												+ GlobalVariable.meetid);
								Utils.writeStringData(MeetingDetailsActivity.this, "roomids",
										Utils.readStringData(MeetingDetailsActivity.this, "roomids") + ","
												+ GlobalVariable.groupid);
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToastUtils.showShort(MeetingDetailsActivity.this,
												getString(R.string.text_login_net_exception));
									}
								});
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Utils.dismissProgress();
								}
							});
							// 加载用户之后，跳转到列表界面
							Intent it = new Intent();
							it.setClass(MeetingDetailsActivity.this, NormalActivity.class);
							startActivity(it);
							break;
						// Any other result code only dismisses the progress dialog.
						default:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Utils.dismissProgress();
								}
							});
							break;
						}
					}
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * 发送本机标示到服务器
	 */

	public void sendDevicesCode(final String code, final String meetid, final String roomid) {

		// Posts the device code with the event and group ids. The handlers only call through to
		// the base class and log in onFinish.
		String reqURL = "https://api.checkin.example/ecapi/api/eventmanager/submitCode";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", roomid);
		params.put("code", code);
		
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {

				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

			}

			@Override
			public void onFinish() {
				Log.i("data", "devices:" + code + meetid + roomid);

				super.onFinish();
			}
		});

	}

	/**
	 * Inserts all users gathered across pages in one batch and returns the helper's result.
	 */
	private Boolean insertInfoToDB() {

		Boolean isSuccess = mDbHelper.insertByBatch(mUserList);
		Log.i("data", "size" + mUserList.size());
		return isSuccess;

	}

	/**
	 * Copies the parsed header into the views. Values equal to the text "null", which getString
	 * returns for a JSON null, are skipped, and the count shows "0" in that case.
	 */
	public void getInfo() {
		if (!"null".equals(mEventTitle)) {
			mTextTitle.setText(mEventTitle);
		}
		if (!"null".equals(mEventCount)) {
			mBtnCount.setText(mEventCount);
		} else {
			mBtnCount.setText("0");
		}
		if (!"null".equals(mEventTime)) {
			mTextTime.setText(mEventTime);
		}

		if (!"null".equals(mEventAddress)) {
			mTextAddress.setText(mEventAddress);
		}
		// The head image is loaded from its URL, with default_bg passed as the default drawable.
		mImgHead.setImageWithURL(this, mHeadImage, R.drawable.default_bg);
	}

	@Override
	protected void onDestroy() {
		// Closed only if init created the helper.
		if (mDbHelper != null)
			mDbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_meet_details_manager:
			// Opens SignPanelActivity with the ids of the last parsed point and the title from the
			// launching intent.
			Intent it = new Intent(this, SignPanelActivity.class);
			it.putExtra("meetid", mMeetid);
			it.putExtra("roomid", mRoomid);
			it.putExtra("title", getIntent().getStringExtra("meettitle"));
			this.startActivity(it);
			break;
		case R.id.btn_meet_details_userlist:
			startActivity(new Intent(this, UserListActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens NormalActivity with the ids of the last point in the parsed list.
		Intent it = new Intent(this, NormalActivity.class);
		it.putExtra("meetid", mMeetid);
		it.putExtra("roomid", mRoomid);
		startActivity(it);
	}

}
