/*
 * Shows one meeting's check-in panel. On creation it reads the meeting id, room id and title from
 * the launching intent, then posts two requests: one for signed, unsigned and total counts, one
 * for the meeting's device code list. The replies fill the counters and the device list. The two
 * statistics labels open per-time and per-address views. When launched with entrytype 1, a toolbox
 * button offers a data restore: the nested Synchronize class uploads pending local check-ins, then
 * getUserList downloads the user list and writes it to the local database through ESignDBHelper.
 * GlobalVariable carries the group id, meeting id and login identity that these requests share.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.esign.adapter.DevicesAdapter;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignPanelActivity extends Activity implements View.OnClickListener{

	private UserBean mUserBean;
	
	private ListView mListDevices;
	private DevicesAdapter mDevicesAdapter;
	private Map<String, String> mDevicesMap;
	/**
	 * Device rows are appended here by getDeviceInfo and handed to DevicesAdapter. Each row maps
	 * "devices" to a code and "time" to its createtime value.
	 */
	private ArrayList<Map<String, String>> mDeviceslist = new ArrayList<Map<String, String>>();
	
	private TextView mTextSigned,mTextUnSigned,mTextAll;
	private TextView mTextByAddress,mTextByTime;
	private TextView mTextTitle;
	private TextView mTextDevice;
	private Button mBtnBack,mBtnToolBox;
	private Button mBtnTitle;
	/**
	 * Raw strings from the yList, wList and qList fields of the statistics reply. They keep their
	 * previous values (null at first) when a reply is empty or fails to parse.
	 */
	private String mSinged,mUnSigned,mAll;
	private ESignDBHelper mDbHelper;
	
	private String registerBy;
	/**
	 * Entry type from the "entrytype" extra, default 0. Only the value 1 makes the data-restore
	 * toolbox button visible; it is set once, in onCreate.
	 */
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_sign_panel);
		 // Read before init, because init decides the toolbox visibility from it.
		 type= getIntent().getIntExtra("entrytype", 0);
		 init();
	}
	@SuppressLint("NewApi") @Override
	protected void onResume() {
		super.onResume();
		// Re-applies the same toolbox visibility that init sets each time the activity returns to
		// the foreground.
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		if (type==1) {
			mBtnToolBox.setVisibility(View.VISIBLE);
			// View.setBackground needs API 16, which is why the NewApi lint check is suppressed on
			// this method.
			mBtnToolBox.setBackground(null);
		}else {
			mBtnToolBox.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("NewApi") 
	public void init(){
		mDbHelper =new ESignDBHelper(this);
		//将当前的Activity添加到Application维护的Activity列表中
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		if (type==1) {
			mBtnToolBox.setVisibility(View.VISIBLE);
			mBtnToolBox.setBackground(null);
		}else {
			mBtnToolBox.setVisibility(View.GONE);
		}
		// The room id extra becomes the shared group id sent as groupId by every request in this
		// class, so it must be set before getMeetManage and getDeviceInfo run below.
		GlobalVariable.groupid=this.getIntent().getStringExtra("roomid");
		mBtnToolBox.setText(getResources().getString(R.string.data_restore));
		mBtnToolBox.setTextSize(14);
		mBtnToolBox.setOnClickListener(this);
		
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.sign_meet_details_managerban));
		
		mTextSigned = (TextView) findViewById(R.id.text_singed_count);
		mTextUnSigned = (TextView) findViewById(R.id.text_unsinged_count);
		mTextAll = (TextView) findViewById(R.id.text_all_count);
		mTextDevice = (TextView) findViewById(R.id.text_manager_panal_device);
		mTextTitle = (TextView) findViewById(R.id.text_manager_panal_title);
		mTextByAddress = (TextView) findViewById(R.id.text_count_byaddress);
		mTextByAddress.setOnClickListener(this);
		mTextByTime = (TextView) findViewById(R.id.text_count_bytime);
		mTextByTime.setOnClickListener(this);
		mListDevices = (ListView) findViewById(R.id.list_devices);
		// Any exception from reading extras or starting the requests is swallowed, which can leave
		// the panel only partly filled.
		try{
			mTextTitle.setText(this.getIntent().getStringExtra("title"));
			getMeetManage(this.getIntent().getStringExtra("meetid"));
			getDeviceInfo();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 获取会议签到数据统计
	 */
	public void getMeetManage(String meetid){
		String reqURL = "https://api.checkin.example/ecapi/api/signmanager/findSignInfo";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", GlobalVariable.groupid);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Utils.dismissProgress();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// getString throws on a missing key. Fields parsed before that key keep
						// their new values, and the rest keep their old ones.
						mSinged = jsonObject.getString("yList");
						mUnSigned = jsonObject.getString("wList");
						mAll = jsonObject.getString("qList");
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
				Log.e("data", "error content = " + content);
				Utils.dismissProgress();
			}
			@Override
			public void onFinish() {
				// The counters are written only here, so they update after success and failure
				// alike; after a failure they show whatever values were held before.
				Utils.dismissProgress();
				super.onFinish();
				try{
					mTextSigned.setText(mSinged);
					mTextUnSigned.setText(mUnSigned);
					mTextAll.setText(mAll);
				}catch(Exception e){
					
				}
			}
		});
	}
	
	/**
	 * 获取会议设备列表
	 */
	public void getDeviceInfo(){
		// Build.DEVICE is the device's name; it is shown in parentheses after the device label.
		String model = Build.DEVICE;
		mTextDevice.setText("("+this.getString(R.string.sign_manage_device)+model+")");
		
		String reqURL = "https://api.checkin.example/ecapi/api/signmanager/codelist";
		RequestParams params = new RequestParams();
		params.put("eventId", this.getIntent().getStringExtra("meetid"));
		params.put("groupId", GlobalVariable.groupid);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			// Stays -1 unless a reply parses far enough to read "result". In onFinish, -1 shows
			// the network error toast and 1 fills the list; any other code does nothing.
			private int resultCode = -1;
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text_devices), SignPanelActivity.this);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Utils.dismissProgress();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// The result is read before codelist, so a reply with result 1 but a bad
						// codelist still builds the adapter, using the rows added before the
						// exception.
						resultCode = jsonObject.getInt("result");
						JSONArray meetArray = jsonObject.getJSONArray("codelist");
						if (meetArray.length() > 0) {
							for (int i = 0; i < meetArray.length(); i++) {
								JSONObject codeObj = meetArray.getJSONObject(i);
								String code = codeObj.getString("code");
								String time = codeObj.getString("createtime");
								// A new map for each row keeps the list entries distinct; the
								// field itself ends up holding only the last row.
								mDevicesMap = new HashMap<String, String>();
								mDevicesMap.put("devices", code);
								mDevicesMap.put("time", time);
								// The list is not cleared here, so a second call appends to the
								// rows already present.
								mDeviceslist.add(mDevicesMap);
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
				ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
				Log.e("data", "error content = " + content);
				Utils.dismissProgress();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				Utils.dismissProgress();
				try{
					switch (resultCode) {
					case -1:
						ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
						break;
					case 1:
						mDevicesAdapter = new DevicesAdapter(SignPanelActivity.this, mDeviceslist);
						mListDevices.setAdapter(mDevicesAdapter);
						break;
				}
				}catch(Exception e){
					Log.i("data","msg:"+e.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both statistics screens receive meetid and roomid straight from this activity's intent,
		// not from GlobalVariable.
		switch (v.getId()) {
		case R.id.text_count_bytime:
			Intent timeIntent = new Intent(this,StatByTimeActivity.class);
			timeIntent.putExtra("meetid", this.getIntent().getStringExtra("meetid"));
			timeIntent.putExtra("roomid", this.getIntent().getStringExtra("roomid"));
			startActivity(timeIntent);
			break;

		case R.id.text_count_byaddress:
			Intent addressIntent = new Intent(this,StatByAddressActivity.class);
			addressIntent.putExtra("meetid", this.getIntent().getStringExtra("meetid"));
			addressIntent.putExtra("roomid", this.getIntent().getStringExtra("roomid"));
			startActivity(addressIntent);
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
			case R.id.btn_topbar_toolbox:
			dataRestoreTips();
			break;
		default:
			break;
		}
	}

	/**
	 * 数据恢复提示
	 */
	public void dataRestoreTips(){
		// The restore starts only from the positive button; the negative button just closes the
		// dialog.
		AlertDialog.Builder restoreDialog = new AlertDialog.Builder(this,R.style.DialogStyle).setTitle(getString(R.string.data_restore_tip)).setMessage(getString(R.string.data_restore_tip2));
		restoreDialog.setPositiveButton(getString(R.string.data_restore), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// userDownloadStatus is -1 while the sync starts. The next line and getUserList's
				// onFinish both set it back to 1.
				GlobalVariable.userDownloadStatus = -1;
				// A fresh Synchronize is created on each confirmation, so it reads the current
				// scenetype setting when it is constructed.
				Synchronize synchronize = new Synchronize();
				synchronize.synchronize(1);
				GlobalVariable.userDownloadStatus = 1;
			}
		});
		restoreDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		restoreDialog.show();
	}
	/**
	 * Users parsed from the latest getUserList reply, handed whole to restoreData.
	 */
	private ArrayList<UserBean> mUserData = new ArrayList<UserBean>();
	/**
	 * 获取会议用户列表
	 * @param meetid
	 * @param roomid
	 */
	public void getUserList(String meetid,String roomid,int maxid){
		String reqURL = "https://api.checkin.example/ecapi/api/signmanager/findEventUserlistAgain";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", roomid);
		// Sent as userMaxid; both calls in this class pass 0.
		params.put("userMaxid", maxid);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text_user), SignPanelActivity.this);
			}
			// -1 means no parseable reply (network error toast), 0 means the body failed to parse
			// (restore-failed toast), and 1 writes mUserData to the database.
			private int resultCode =-1;
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				 if(!TextUtils.isEmpty(content)){
					 try {
						 // Cleared before parsing. If a parse fails partway, the list holds only
						 // the users read so far, but resultCode becomes 0, so they are not
						 // written.
						 mUserData.clear();
						 JSONObject jsonObject = new JSONObject(content);
						 resultCode = jsonObject.getInt("result");
						 Log.i("data", "resultCode:"+resultCode);
						 JSONArray userArray = jsonObject.getJSONArray("userlist");
						 if (userArray.length() > 0) {
							 for(int i = 0;i<userArray.length();i++){
								 JSONObject userObj = userArray.getJSONObject(i);
								 String userId = userObj.getString("id");
								 String userName = userObj.getString("realname");
								 String userCompany = userObj.getString("companyname");
								 String userPosition = userObj.getString("position");
								 String userHeadImg = userObj.getString("headimage");
								 String userEmail = userObj.getString("email");
								 String userMobilenum = userObj.getString("mobilenum");
								 String userTwocode = userObj.getString("twocode");
								 // These locals shadow the method's meetid and roomid parameters
								 // inside the loop.
								 String meetid = userObj.getString("eventId");
								 String roomid = userObj.getString("groupId");
								 String umType = userObj.getString("userType");
								 String seat = userObj.getString("remarks");
								 // groupname is optional; a missing key doesn't abort parsing
								 // and leaves registerBy empty.
								 try {
									registerBy= userObj.getString("groupname");
								} catch (Exception e) {
									registerBy = "";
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
								 mUserBean.setOther1(registerBy);
								 mUserBean.setOther2(cid);
								 mUserBean.setSeat(seat);
								 // checkinStatus 1 stores ischeckin "1" and isupload "2"; any
								 // other status, for example 0, stores "0" and "0".
								 if (checkinStatus==1) {
									 mUserBean.setIscheckin("1");
									 mUserBean.setIsupload("2");
									}else{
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
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
				Log.e("data", "error content = " + content);
			}
			
			@Override
			public void onFinish() {
				// Closes the progress dialog that onStart opened.
				Utils.dismissProgress();
				super.onFinish();
				try{
					switch (resultCode) {
					case -1:
						ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
						break;
					case 0:
						ToastUtils.showShort(SignPanelActivity.this, getString(R.string.data_restore_fail));
						break;
					case 1:
						// The local write happens only for result 1, on the thread that runs
						// onFinish.
						Boolean isSuccess = insertInfoToDB();
						if (isSuccess) {
							// Each successful restore appends a comma and the current id to the
							// stored string: a stored "m1" with meetid m2 becomes "m1,m2". The
							// same id can be appended again on a later restore.
							Utils.writeStringData(SignPanelActivity.this, "meetids",Utils.readStringData(SignPanelActivity.this, "meetids")+","+GlobalVariable.meetid);
							Utils.writeStringData(SignPanelActivity.this, "roomids",Utils.readStringData(SignPanelActivity.this,"roomids")+","+GlobalVariable.groupid);
							ToastUtils.showShort(SignPanelActivity.this, getString(R.string.data_restore_success));
						}else{
							ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
						}
					break;
					}
				}catch(Exception e){
					
				}
				// Sits outside the try, so it runs for every result code and after any exception
				// caught above.
				GlobalVariable.userDownloadStatus = 1;
			}
		});
	}

	private Boolean insertInfoToDB(){
		Boolean isSuccess = mDbHelper.restoreData(mUserData);
		// Logs how many users were passed to restoreData.
		Log.i("data", "几条--"+mUserData.size());
		return isSuccess;
	}
	/**
	 * 数据同步
	 */
	class Synchronize{
		/**
		 * Replaced by the database query in synchronize, so the clear before it only empties the
		 * previous instance's list.
		 */
		private List<UserBean> list = new ArrayList<UserBean>();
		private int synchronizeMode;
		private int resultCode = -1;
		/**
		 * Read once when the Synchronize object is constructed, default 10001. The value 10001
		 * selects getWillUpload, and any other scene type selects getWillUploadForMultiple.
		 */
		int signtype =Utils.readIntData(SignPanelActivity.this, "scenetype", 10001);
		public void synchronize(int type){
			synchronizeMode = type;
			boolean isNeedSynchronize = false;
			list.clear();
			if (signtype==10001) {
				list =mDbHelper.getWillUpload();
			}else{
				list =mDbHelper.getWillUploadForMultiple();
			}
			
			// A null or empty pending list skips the upload and goes straight to the else branch,
			// which downloads the user list.
			if (list != null && list.size() > 0) {
				isNeedSynchronize = true;
			}
			if (isNeedSynchronize) {
				JSONObject checkinData = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				if (list != null && list.size() > 0) {
					try {
						// Each pending record becomes an object with its twocode as useridentity,
						// the panel's current group id, and a clientTime taken while this payload
						// is built.
						for (int i = 0; i < list.size(); i++) {
							UserBean item = list.get(i);
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("useridentity", item.getTwocode());
							jsonObject.put("groupId", GlobalVariable.groupid);
							jsonObject.put("clientTime", Utils.formatSignTime());
							Log.i("data", "twocode:"+item.getTwocode() + "roomid:"+GlobalVariable.groupid);
							jsonArray.put(jsonObject);
						}
						checkinData.put("checkinfo", jsonArray);
					} catch (Exception e) {
					}
				}
				String reqURL = "https://api.checkin.example/ecapi/api/signmanager/synchroUserInfo";
				RequestParams param = new RequestParams();
				if (list != null && list.size() > 0) {
					param.put("data", checkinData.toString());
				}else{
					param.put("data", "");
				}
				param.put("eventId", GlobalVariable.meetid);
				// logintype 1 sends isadmin 1 with euserid as the worker; any other login sends
				// userid without isadmin.
				if (GlobalVariable.logintype==1) {
					param.put("isadmin", 1);
					param.put("workerId", GlobalVariable.euserid);
				}else{
					param.put("workerId", GlobalVariable.userid);
				}
				param.put("type", 1);
				EsignApplication.client.post(reqURL,param, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(String content) {
						// resultCode stays -1 for an empty body and becomes -1 again if the body
						// is not valid JSON.
						if (!"".equals(content)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
							} catch (JSONException e) {
								resultCode = -1;
								e.printStackTrace();
							}
						}
					}
					@Override
					@SuppressLint("ShowToast")
					public void onFinish() {
						// Only result 1 moves on to the full user download; any other result stops
						// the restore here without a message.
						if (resultCode == 1) {
							getUserList(GlobalVariable.meetid, GlobalVariable.groupid,0);
						}
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// The network error toast is the only feedback for a failed upload; the
						// download is not attempted.
						ToastUtils.showShort(SignPanelActivity.this, getString(R.string.text_login_net_exception));
						super.onFailure(error, content);
					}
				});
			}else{
				// Nothing is pending upload, so the restore goes straight to downloading the full
				// user list, starting from maxid 0.
				getUserList(GlobalVariable.meetid, GlobalVariable.groupid, 0);
			}
		}
	}
}
