/*
 * Runs background sync of check-in data between the local database and the server. onStart
 * launches one worker thread, guarded by a static flag, that loops until onDestroy. Each pass
 * uploads pending check-ins, fetches the signed-in list and pulls newly added users, then waits a
 * minute. Each step is a helper object that posts an HTTP request with a response handler, records
 * the server's result code in onSuccess and applies database updates in onFinish. The helpers
 * share the service's dbHelp, HTTP client and user buffer, plus values read from preferences and
 * GlobalVariable.
 */
package com.ellatro.esign.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.AsyncHttpClient;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that syncs check-in and user data with the server
 * 
 *
 */
public class SynchronizeService extends Service {

	/**
	 * Loop condition of the worker thread; onDestroy sets it false, so the thread exits after its
	 * current pass or wait.
	 */
	private boolean isRunning = true;
	public ESignDBHelper dbHelp;
	/**
	 * Set false whenever an upload attempt finishes or fails, or its reply cannot be parsed.
	 */
	public static boolean SYNCHRONIZE = false;
	private UserBean mUserBean;
	/**
	 * Used by the signed-list and user downloads; the uploads post through EsignApplication.client
	 * instead.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	private String registerBy;

	private String meetid;
	private String roomid;
	/**
	 * Shared buffer that each user download clears and refills before inserting it into the
	 * database.
	 */
	private ArrayList<UserBean> userInfoList = new ArrayList<UserBean>();
	 private String mMaxId="0";
	/**
	 * Static, so it outlives a service instance: repeated onStart calls start no second thread
	 * until onDestroy or an interrupt resets it.
	 */
	private static boolean isStartService = false;
	/* Thread that processes user data */
	Thread dataThread;
	/* Runnable executed by the user data thread */
	DataThreadHandler dataThreadHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every sync helper uses dbHelp, so it must exist before onStart launches the worker.
		dbHelp = new ESignDBHelper(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs on every start request; this check keeps it to one worker thread.
		if (!isStartService) {
			dataThreadHandler = new DataThreadHandler();
			dataThread = new Thread(dataThreadHandler);
			dataThread.start();
			isStartService = true;
		}
	}

	/**
	 * Process user data
	 * 
	 *
	 */
	private class DataThreadHandler implements Runnable {
		@Override
		public void run() {
			// Runs until onDestroy clears isRunning. Work and the one-minute wait happen only while
			// userDownloadStatus is not -1.
			while (isRunning) {
				if(GlobalVariable.userDownloadStatus!=-1)
				   {
					   // Upload check-ins, then pull new users once a minute
					    pollSynchronize();
						// A new instance each pass, so its mMaxID starts empty and the request
						// uses the database's highest user id.
						SynchronizeUserInfo userInfoSync = new SynchronizeUserInfo();
						userInfoSync.synchronize2();
						try {
							Thread.sleep(1000 * 60);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt only shortens the wait; the loop keeps running, but
							// clearing the flag lets a later onStart start another thread.
							SynchronizeService.isStartService = false;
						}
				   }
				   
			}
		}
	}

	// Upload user data and get related data
	public void pollSynchronize() {
		Synchronize synchronize = new Synchronize();
		// Mode 1 suppresses the success and failure toasts that mode 0 shows.
		synchronize.synchronize(1);
		 Synchronize2 signedListSync = new   Synchronize2();
		 // Synchronize also fetches the signed list, from its onFinish or from its
		 // nothing-to-upload branch, so each pass requests it twice.
		 signedListSync.synchronize2();
	}
	
	
	// add all information to DB
	private  Boolean insertInfoToDB(ArrayList<UserBean> list){
		// Returns the batch insert's outcome; SynchronizeUserInfo shows a failure toast when it is
		// false.
		return dbHelp.insertByBatch(list);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing both flags ends the worker loop and lets the next onStart create a new thread.
		isStartService = false;
		isRunning = false;
	}

	/**
	 * Upload data
	 * 
	 *
	 */
	class Synchronize {

		private List<UserBean> list = new ArrayList<UserBean>();
		private int synchronizeMode;
		/**
		 * Stays -1 unless onSuccess parses a result field; onFinish marks rows uploaded only when
		 * it is 1.
		 */
		private int resultCode = -1;

		/**
		 * Upload
		 *
		 */
		public void synchronize(int mode) {

			this.synchronizeMode = mode;
			// Cleared, then replaced by the database query result, which may be null.
			list.clear();
			
			// Determine current sign-in mode
			int signtype = Utils.readIntData(SynchronizeService.this, "scenetype", 10001);
			Log.i("data", "signtype----" + signtype);
			
			
			// All data objects that need to be uploaded are taken from the local database
			if (signtype == 10001) {
				list = dbHelp.getWillUpload();
			} else {
				// Multi-person and online sign-in
				list = dbHelp.getWillUploadForMultiple();
			}
			
			// Nothing pending skips the upload and goes straight to fetching the signed list.
			if (list != null && list.size() > 0) {

				// Encapsulate the data that needs to be uploaded to the platform
				JSONObject checkinData = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				if (list != null && list.size() > 0) {
					// Any exception, such as a code shorter than six characters, is swallowed:
					// checkinfo is then never added and the post sends an empty object.
					try {
						for (int i = 0; i < list.size(); i++) {
							UserBean mUserInfo = list.get(i);
							JSONObject jsonObject = new JSONObject();
							String twocode = mUserInfo.getTwocode();
							// Replace the six-character prefix of the code with "ECloud"
							String ids = twocode.substring(6, twocode.length());
							twocode = "ECloud" + ids;
							jsonObject.put("useridentity", twocode);
							jsonObject.put("groupId", GlobalVariable.groupid);
							jsonObject.put("clientTime",Utils.formatSignTime());
							jsonArray.put(jsonObject);
						}
						checkinData.put("checkinfo", jsonArray);
					} catch (Exception e) {
					}
				}

				String reqURL = "https://api.signin.example/ecapi/api/manager/synchroUserInfo";
				RequestParams param = new RequestParams();
				if (list != null && list.size() > 0) {
					param.put("data", checkinData.toString());
				} else {
					param.put("data", "");
				}
				
				param.put("eventId", GlobalVariable.meetid);
				// If the logintype is 1, this indicates that the staff is logged in，workerId = euserid，isadmin=1，else workerId = userid
				if (GlobalVariable.logintype == 1) {
					param.put("workerId", GlobalVariable.euserid);
					param.put("isadmin", 1);
				} else {
					param.put("workerId", GlobalVariable.userid);
				}
				// Synchronize3 posts the same endpoint with type 2 and unmodified codes.
				param.put("type", 1);
				
				EsignApplication.client.post(reqURL, param,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String content) {

								if (!"".equals(content)) {
									try {
										JSONObject jsonData = new JSONObject(
												content);
										// A reply without a numeric result field throws here and
										// leaves resultCode at -1.
										resultCode = jsonData.getInt("result");
									} catch (JSONException e) {
										resultCode = -1;
										SYNCHRONIZE = false;
										e.printStackTrace();
									}
								}
							}

							@SuppressLint("ShowToast")
							@Override
							public void onFinish() {
								// Fetches the signed list before checking the result, so it runs
								// whether the upload succeeded or not.
								Synchronize2 synchronize2 = new Synchronize2();
								synchronize2.synchronize2();

								// Only a result of 1 marks the pending rows uploaded; otherwise
								// they stay pending and are sent again on the next pass.
								if (resultCode == 1) {

									// Marks the rows of the table they were taken from.
									if (signtype == 10001) {
										dbHelp.updateIsUpload();
									} else {
										dbHelp.updateIsUploadForMultiple();
									}
									// Toasts only for mode 0; the worker loop uses mode 1.
									if (synchronizeMode == 0) {
										Toast.makeText(SynchronizeService.this,
												getResources().getString(R.string.success_syn),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (synchronizeMode == 0) {
										if (list != null && list.size() > 0) {
											Toast.makeText(
													SynchronizeService.this,
													getResources()
															.getString(R.string.fail_syn),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													SynchronizeService.this,
													getResources()
															.getString(R.string.success_syn),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
								SYNCHRONIZE = false;
								super.onFinish();
							}

							@Override
							public void onFailure(Throwable error, String content) {
								SYNCHRONIZE = false;
								super.onFailure(error, content);
							}
						});

			} else {
				// Download

				try {

					// Empty catch: any exception from starting the signed-list request is ignored.
					Synchronize2 synchronize2 = new Synchronize2();
					synchronize2.synchronize2();

				} catch (Exception e) {

				}

			}

		}
	}

	/**
	 * Get and synchronize the signed-in list
	 * 
	 *
	 */
	class Synchronize2 {

		/**
		 * Collects the id and realname of each signed-in user from the reply.
		 */
		private ArrayList<UserBean> list = new ArrayList<UserBean>();
		private int resultCode = -1;

		/**
		 * Get the signed-in list
		 *
		 */
		public void synchronize2() {
			
			String reqURL = "https://api.signin.example/ecapi/api/manager/findSignedUpLists";
			RequestParams param = new RequestParams();
			param.put("eventId", GlobalVariable.meetid);
			param.put("groupId", GlobalVariable.groupid);
			
			// Posts through the service's own client, not EsignApplication.client.
			client.post(reqURL, param, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String content) {
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject jsonData = new JSONObject(content);
							resultCode = jsonData.getInt("result");
							// Result 1 with a non-empty resultList keeps resultCode 1; result 1
							// with an empty list, or any other result, becomes 0, so nothing is
							// written.
							if (resultCode == 1) {
								JSONArray resultList = jsonData
										.getJSONArray("resultList");
								if (resultList.length() > 0) {
									for (int i = 0; i < resultList.length(); i++) {
										JSONObject mData = resultList
												.getJSONObject(i);
										UserBean userInfo = new UserBean();
										userInfo.setUserid(mData
												.getString("id"));
										userInfo.setUsername(mData
												.getString("realname"));
										list.add(userInfo);
									}
								} else {
									resultCode = 0;
								}
							} else {
								resultCode = 0;
							}

						} catch (JSONException e) {
							// A malformed entry discards the whole batch even if earlier entries
							// were already added to list.
							resultCode = -1;
							e.printStackTrace();
						}
					} else {
						resultCode = -1;
					}
				}

				@Override
				public void onFinish() {
					// Only result 1 writes; failures leave the database unchanged, and onFailure
					// does nothing.
					if (resultCode == 1) {
						 dbHelp.updateSigned(list);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

				}

			});
		}
	}

	/**
	 * Get and synchronize user data
	 * 
	 * 
	 *
	 */
	class SynchronizeUserInfo {
		/**
		 * Fields are per instance, and the worker builds a new instance each pass.
		 */
		private int resultCode = -1;
		/**
		 * Holds the value read from preferences before the request.
		 */
		private String maxid = "";
		/**
		 * Holds the server's maxid after a parsed reply; empty until then.
		 */
		private String mMaxID = "";

		/**
		 * Get Master  Sub-Conference Personnel  Data
		 *
		 */
		public void synchronize2() {
			
			String reqURL = "https://api.signin.example/ecapi/api/manager/findEventUserlistAgain";
			RequestParams param = new RequestParams();
			param.put("eventId", GlobalVariable.meetid);
			param.put("groupId", GlobalVariable.groupid);

			// Stores into the service's meetid and roomid fields, which form the preference key
			// below.
			meetid = Utils.readStringData(getApplicationContext(),
					"meetid");
			roomid = Utils.readStringData(getApplicationContext(),
					"roomid");

			// Example: meetid 12 and roomid 3 read the key "12:3".
			maxid = Utils.readStringData(getApplicationContext(),
					meetid + ":" + roomid);
			// Request only users above the highest known id
			if(TextUtils.isEmpty(mMaxID)||"".equals(mMaxID)||Integer.parseInt(mMaxID)<=dbHelp.selectMaxUserId())
			{
				// Example with mMaxID "120": database max 100 sends "120", database max 150 sends
				// 150. An empty mMaxID always sends the database max; a non-numeric one throws
				// NumberFormatException.
				param.put("userMaxid", dbHelp.selectMaxUserId());
			}
			else
			{
				param.put("userMaxid", mMaxID);
			}
			
			client.post(reqURL, param, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String content) {
					if (!TextUtils.isEmpty(content)) {
						try {
							// Clears the previous pass's users before parsing; the buffer belongs
							// to the service.
							userInfoList.clear();

							JSONObject jsonData = new JSONObject(content);
							resultCode = jsonData.getInt("result");
							// A missing maxid or userlist field throws and sets resultCode -1.
							mMaxID = jsonData.getString("maxid");
							// GlobalVariable.maxid and the max_id preference get the value read
							// from preferences before the request, not the server's maxid.
							GlobalVariable.maxid = maxid;
							Utils.writeStringData(SynchronizeService.this,
									"max_id", maxid);
							JSONArray datalist = jsonData
									.getJSONArray("userlist");
							// An empty userlist leaves the buffer empty, and with result 1
							// onFinish still passes it to the insert.
							if (datalist.length() > 0) {
								for (int i = 0; i < datalist.length(); i++) {
									JSONObject mData = datalist
											.getJSONObject(i);
									String userid = mData.getString("id");
									String username = mData
											.getString("realname");
									String companyname = mData
											.getString("companyname");
									String position = mData
											.getString("position");
									String headimage = mData
											.getString("headimage");
									String email = mData.getString("email");
									String mobilenum = mData
											.getString("mobilenum");
									String twocode = mData.getString("twocode");
									String meetid = mData.getString("eventId");
									String roomid = mData.getString("groupId"); 
									String umtype = mData.getString("userType");
									
									String seat = mData.getString("remarks");
									// groupname is optional. When it is absent, registerBy is
									// empty.
									try {
										registerBy = mData.getString("groupname");
									} catch (Exception e) {
										registerBy = "";
									}
									
									String cid = mData.getString("sid");
									// Every field except groupname is required; one missing field
									// fails the whole batch.
									int checkinStatus = mData.getInt("checkinStatus");
									mUserBean = new UserBean();
									mUserBean.setCheckinStatus(checkinStatus);
									mUserBean.setUserid(userid);
									mUserBean.setUsername(username);
									mUserBean.setCompanyname(companyname);
									mUserBean.setPosition(position);
									mUserBean.setHeadimage(headimage);
									mUserBean.setEmail(email);
									mUserBean.setMobilenum(mobilenum);
									mUserBean.setTwocode(twocode);
									mUserBean.setMeetid(meetid);
									mUserBean.setRoomid(roomid);
									mUserBean.setUmtype(umtype);
									mUserBean.setSeat(seat);
									mUserBean.setOther1(registerBy);
									mUserBean.setOther2(cid);
									// Example: checkinStatus 1 gives ischeckin "1" and isupload
									// "2"; any other value gives "0" and "0".
									if (checkinStatus==1) {
										mUserBean.setIscheckin("1");
										mUserBean.setIsupload("2");
									} else {
										mUserBean.setIscheckin("0");
										mUserBean.setIsupload("0");
									}
									
									userInfoList.add(mUserBean);
								}
							}

						} catch (JSONException e) {
							resultCode = -1;
							e.printStackTrace();
						}
					} else {
						resultCode = -1;
					}
				}

				@Override
				public void onFinish() {
					if (resultCode == 1) {
						// Runs only for result 1; a parse failure skips the insert even if users
						// were already buffered.
						Boolean isSuccess = insertInfoToDB(userInfoList);
						if (isSuccess) {
							// Appends "," and the current id on every successful pass; for example
							// "5" becomes "5,7", then "5,7,7".
							Utils.writeStringData(SynchronizeService.this, "meetids", Utils
									.readStringData(
											SynchronizeService.this,
											"meetids"
											)
											+ ","+GlobalVariable.meetid);
							Utils.writeStringData(SynchronizeService.this, "roomids", Utils
									.readStringData(
											SynchronizeService.this,
											"roomids"
											)
											+ ","+GlobalVariable.groupid);
							
							// The number of people to get
							try {
								// Records the size of this batch only, not a running total.
								Utils.writeStringData(SynchronizeService.this,
										"user_size",
										userInfoList.size() + "");
							} catch (Exception e) {

							}

						} else {
							// An insert failure shows a toast and leaves these preferences
							// unchanged.
							Toast.makeText(SynchronizeService.this,
									getResources().getString(R.string.fail_load),
									Toast.LENGTH_SHORT).show();
						}

					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

				}
			});
		}
	}

	/**
	 * Upload data (type 2)
	 * 
	 *
	 */
	class Synchronize3 {

		private List<UserBean> list = new ArrayList<UserBean>();
		private int synchronizeMode;
		private int resultCode = -1;
		/**
		 * Read once when the instance is built, unlike Synchronize, which reads it on each call.
		 */
		int signtype = Utils.readIntData(SynchronizeService.this, "scenetype", 10001);

		/**
		 * 上传数据
		 */
		public void synchronize3(int mode) {

			this.synchronizeMode = mode;
			list.clear();

			// 所有需要上传的数据对象从本地数据库拿
			if (signtype == 10001) {
				list = dbHelp.getWillUpload();
			} else {
				// 多人签到 和在线凭到
				list = dbHelp.getWillUploadForMultiple();
			}
			// With nothing pending this does nothing: no request and no signed-list fetch.
			if (list != null && list.size() > 0) {

				// 封装上传平台的数据
				JSONObject checkinData = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				if (list != null && list.size() > 0) {
					try {
						for (int i = 0; i < list.size(); i++) {
							UserBean mUserInfo = list.get(i);
							JSONObject jsonObject = new JSONObject();
							// Sends the stored code as is, without the prefix rewrite Synchronize
							// applies.
							String twocode = mUserInfo.getTwocode();
							jsonObject.put("useridentity", twocode);
							jsonObject.put("groupId", GlobalVariable.groupid);
							jsonObject.put("clientTime",Utils.formatSignTime());
							jsonArray.put(jsonObject);
						}
						checkinData.put("checkinfo", jsonArray);
					} catch (Exception e) {
					}
				}

				String reqURL = "https://api.signin.example/ecapi/api/manager/synchroUserInfo";
				RequestParams param = new RequestParams();
				if (list != null && list.size() > 0) {
					param.put("data", checkinData.toString());
				} else {
					param.put("data", "");
				}

				param.put("eventId", GlobalVariable.meetid);
				// 如果logintype为1，代表工作员登录，workerId = euserid，isadmin=1，否则 workerId = userid
				if (GlobalVariable.logintype == 1) {
					param.put("workerId", GlobalVariable.euserid);
					param.put("isadmin", 1);
				} else {
					param.put("workerId", GlobalVariable.userid);
				}
				// Same endpoint and fields as Synchronize, but type 2.
				param.put("type", 2);
				EsignApplication.client.post(reqURL, param,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String content) {

								if (!"".equals(content)) {
									try {
										JSONObject jsonData = new JSONObject(
												content);
										resultCode = jsonData.getInt("result");
									} catch (JSONException e) {
										resultCode = -1;
										SYNCHRONIZE = false;
										e.printStackTrace();
									}
								}
							}

							@SuppressLint("ShowToast")
							@Override
							public void onFinish() {

								// Same outcome handling as Synchronize, but with no signed-list
								// fetch afterwards.
								if (resultCode == 1) {

									if (signtype == 10001) {
										dbHelp.updateIsUpload();
									} else {
										dbHelp.updateIsUploadForMultiple();
									}
									if (synchronizeMode == 0) {
										Toast.makeText(SynchronizeService.this,
												getResources().getString(R.string.success_syn),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (synchronizeMode == 0) {
										if (list != null && list.size() > 0) {
											Toast.makeText(
													SynchronizeService.this,
													getResources()
															.getString(R.string.fail_syn),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													SynchronizeService.this,
													getResources()
															.getString(R.string.success_syn),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
								SYNCHRONIZE = false;
								super.onFinish();
							}

							@Override
							public void onFailure(Throwable error, String content) {
								SYNCHRONIZE = false;
								super.onFailure(error, content);
							}
						});

			}

		}
	}

}
