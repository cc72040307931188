/*
 * Shows the users of one event, taken from the launching intent's meetid and roomid, as a paged,
 * searchable list with four tabs chosen by signType: getUserList, Singed, UnSign and
 * getExamineList. A tab click, a search, a pull-to-refresh or a load-more request picks the loader
 * for the current signType and posts a page request with the shared keyword and page number. Each
 * loader's response handler parses rows into the shared mUserData, closes whichever progress
 * indicator matches the load type, then rebuilds the adapter and updates the title count, the
 * no-result text and pageIndex. getUserInfo must create mUserListAdapter before any response
 * arrives, because the empty and failed branches call notifyDataSetChanged on it. updateReceiver
 * is registered in init and unregistered in onDestroy, and it reloads the examine list when
 * UPDATE_USERLIST is broadcast.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ellatro.esign.adapter.EhuiRightPopUpWindowAdapter;
import com.ellatro.esign.adapter.UserListAdapter;
import com.ellatro.esign.bean.ItemClass;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.DialogAddFriend;

import java.util.ArrayList;
import java.util.List;

import org.obrovio.view.CustomListView;
import org.obrovio.view.CustomListView.OnLoadMoreListener;
import org.obrovio.view.CustomListView.OnRefreshListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理界面
 */

@SuppressLint("InflateParams")
public class UserManageActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	/**
	 * mBtnEmAll and mBtnAddUser are hidden by the unsigned, signed and all tab clicks and by every
	 * examine-list outcome; the examine tab click always hides mBtnAddUser but hides mBtnEmAll
	 * only when mUserData already has rows.
	 */
	private Button mBtnBack, mBtnUnSinged, mBtnSinged, mBtnAll, mBtnExamine,
			mBtnEmAll, mBtnAddUser, mBtnTitle, mBtnToolBox;
	private ImageView mImgSign;
	/**
	 * Only one of mTextTitle1 to mTextTitle4 is made visible at a time, marking the selected tab.
	 * mTextNoResult is hidden whenever a load returns rows, and getUserList and getExamineList
	 * show it on an empty or failed result.
	 */
	private TextView mTextTitle1, mTextTitle2, mTextTitle3, mTextTitle4,
			mTextNoResult;
	private EditText mEditSearch;

	// 添加人员布局
	private View mMenuView;
	/**
	 * A new dialog is built on each userManageMenu call; the menu entries close it themselves.
	 */
	private Dialog mMenuDialog;
	/**
	 * The order of entries decides what each popup row does: position 0 opens the examine
	 * confirmation and position 1 opens UserAddActivity.
	 */
	private List<ItemClass> mPopupItems;

	/**
	 * Both come from intent extras and are sent unchanged with each request; getExamineList and
	 * allCheck send only the event id, with no group id.
	 */
	private String mMeetId, mRoomId;

	/**
	 * A scratch reference, reassigned for every parsed row just before that row is added to
	 * mUserData.
	 */
	private UserBean mUserBean;
	private UserListAdapter mUserListAdapter;
	/**
	 * The single list that every loader writes into and every adapter built here reads;
	 * onItemClick indexes into it. Initial loads clear it first, refreshes clear it only after a
	 * successful parse, and load-more appends to it.
	 */
	private ArrayList<UserBean> mUserData;
	private CustomListView mUserList;

	/**
	 * Keyword sent as "keywords". It starts empty, is set from the search box on the Done action
	 * and on each tab click, and is reused by refresh, load-more, allCheck and the broadcast
	 * reload.
	 */
	private String mUserSearch = "";
	/**
	 * Copied from the clicked row in onItemClick and passed on as intent extras.
	 */
	private String mRegisterByRecord, mNameRecord, mCompanyRecord,
			mPositionRecord, mMobileNumRecord, mEmailRecord, mUmTypeRecord,
			mTwoCodeRecord, mIsCheckinRecord;
	/**
	 * The "size" value of the last parsed response, shown in the title on success; it is not the
	 * length of the page just received.
	 */
	private int mDataSize;
	/**
	 * Written while parsing examine rows and again in onItemClick; only the onItemClick value
	 * reaches the intent, as the string extra "checkstatus".
	 */
	private int mCheckStatus;

	/**
	 * Selects the loader: 0 getUserList, 1 Singed, 2 UnSign, 3 getExamineList. Starting at 3 makes
	 * the first load the examine list.
	 */
	private int signType = 3;
	private int isShow = 1;// 0为签到 1表示审核

	/**
	 * Per-row scratch values written while parsing and copied into Other1 and Other2; they are
	 * reset before each row's optional read.
	 */
	String registerBy = "";
	String cid = "";

	/**
	 * The lists are created here, before onCreate, so the popup adapter and the user adapters
	 * always receive non-null lists.
	 */
	public UserManageActivity() {
		super();
		mUserData = new ArrayList<UserBean>();
		mPopupItems = new ArrayList<ItemClass>();
	}

	/**
	 * Action of the broadcast that updateReceiver listens for; receiving it reloads page 1 of the
	 * examine list.
	 */
	public static final String UPDATE_USERLIST = "com.ellatro.esign.update";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);

		// Clearing before adding keeps mPopupItems at exactly these two entries, in the order
		// makePopupWindow's click handler relies on.
		mPopupItems.clear();
		ItemClass checkAllItem = new ItemClass();
		checkAllItem.title = getResources().getString(R.string.text_check_all);
		mPopupItems.add(checkAllItem);

		ItemClass addUserItem = new ItemClass();
		addUserItem.title = getResources().getString(R.string.text_add_user);
		mPopupItems.add(addUserItem);

		// init looks up views, so it must run after setContentView.
		init();
	}

	/**
	 * This runs from onCreate after mPopupItems is filled. It reads meetid and roomid from the
	 * launching intent and starts the first load through getUserInfo.
	 */
	public void init() {

		// Registers this activity with the application object.
		EsignApplication.getInstance().addActivity(UserManageActivity.this);

		IntentFilter updateFilter = new IntentFilter(UPDATE_USERLIST);
		// Registered once per instance here and unregistered in onDestroy, so the two calls stay
		// paired.
		registerReceiver(updateReceiver, updateFilter);

		mMeetId = getIntent().getStringExtra("meetid");
		// Also copied into the static GlobalVariable.meetid, which is shared beyond this activity.
		GlobalVariable.meetid = mMeetId;
		mRoomId = getIntent().getStringExtra("roomid");
		Log.i("data", "mRoomId-------" + mRoomId);

		mUserList = (CustomListView) findViewById(R.id.user_listview);
		mUserList.setOnItemClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnUnSinged = (Button) findViewById(R.id.btn_userlist_unsinged);
		mBtnUnSinged.setOnClickListener(this);
		mBtnSinged = (Button) findViewById(R.id.btn_userlist_singed);
		mBtnSinged.setOnClickListener(this);
		mBtnAll = (Button) findViewById(R.id.btn_userlist_all);
		mBtnAll.setOnClickListener(this);
		mBtnExamine = (Button) findViewById(R.id.btn_userlist_examine);
		mBtnExamine.setOnClickListener(this);

		mBtnEmAll = (Button) findViewById(R.id.btn_em);
		mBtnEmAll.setOnClickListener(this);
		mBtnAddUser = (Button) findViewById(R.id.btn_adduser);
		mBtnAddUser.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(12);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setText(getString(R.string.right_mark));
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setOnClickListener(this);

		mImgSign = (ImageView) findViewById(R.id.img_userlist_sign);
		mImgSign.setOnClickListener(this);

		mTextNoResult = (TextView) findViewById(R.id.text_noresult);
		mTextTitle1 = (TextView) findViewById(R.id.text_title1);
		mTextTitle2 = (TextView) findViewById(R.id.text_title2);
		mTextTitle3 = (TextView) findViewById(R.id.text_title3);
		mTextTitle4 = (TextView) findViewById(R.id.text_title4);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_toolbox_userlist));
		mEditSearch = (EditText) findViewById(R.id.edit_normal_sign_search);
		// The Done IME action is what the listener below waits for before it searches.
		mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				try {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// A search always restarts at page 1 and uses LOAD_INITDATA, so mUserData
						// is cleared and the progress dialog shown. For example, typing "li" on
						// the signed tab sets isShow to 0, stores "li" in mUserSearch and calls
						// Singed with page 1.
						pageIndex = 1;
						switch (signType) {
						case 0:
							isShow = 0;
							mUserSearch = mEditSearch.getText().toString()
									.trim();
							getUserList(mMeetId, mRoomId, mUserSearch,
									pageIndex, GlobalVariable.LOAD_INITDATA);
							break;
						case 1:
							isShow = 0;
							mUserSearch = mEditSearch.getText().toString()
									.trim();
							Singed singed = new Singed();
							singed.singed(mMeetId, mRoomId, mUserSearch,
									pageIndex, GlobalVariable.LOAD_INITDATA);
							break;
						case 2:
							isShow = 0;
							mUserSearch = mEditSearch.getText().toString()
									.trim();
							UnSign unsign = new UnSign();
							unsign.unsign(mMeetId, mRoomId, mUserSearch,
									pageIndex, GlobalVariable.LOAD_INITDATA);
							break;
						case 3:
							isShow = 1;
							mUserSearch = mEditSearch.getText().toString()
									.trim();
							Log.i("data", mUserSearch + mMeetId);
							getExamineList(mMeetId, mUserSearch, pageIndex,
									GlobalVariable.LOAD_INITDATA);
							break;
						}

						// The box is emptied after the request, but mUserSearch keeps the keyword
						// for refresh and load-more. A later tab click rereads the empty box, so
						// the keyword drops back to "".
						mEditSearch.setText("");
					}

				} catch (Exception e) {

				}

				// Returning false leaves the action unconsumed, so the default IME handling still
				// runs.
				return false;
			}
		});

		// Runs before the list listeners are attached; it creates the adapter the response
		// handlers need and starts the first load.
		getUserInfo();

		mUserList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A refresh restarts at page 1. With LOAD_REFRESH the old rows stay in mUserData
				// until a response parses with result 1.
				pageIndex = 1;

				switch (signType) {
				case 0:
					getUserList(mMeetId, mRoomId, mUserSearch, pageIndex,
							GlobalVariable.LOAD_REFRESH);
					break;
				case 1:
					Singed singed = new Singed();
					singed.singed(mMeetId, mRoomId, mUserSearch, pageIndex,
							GlobalVariable.LOAD_REFRESH);
					break;
				case 2:
					UnSign unsign = new UnSign();
					unsign.unsign(mMeetId, mRoomId, mUserSearch, pageIndex,
							GlobalVariable.LOAD_REFRESH);
					break;
				case 3:
					getExamineList(mMeetId, mUserSearch, pageIndex,
							GlobalVariable.LOAD_REFRESH);
					break;
				}

			}
		});

		mUserList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// Load-more requests pageIndex + 1 without changing pageIndex; only a successful
				// response advances it in onFinish. For example, pageIndex 2 requests page 3, and
				// a failed or empty reply leaves pageIndex at 2, so the next attempt requests page
				// 3 again.
				switch (signType) {
				case 0:
					getUserList(mMeetId, mRoomId, mUserSearch, pageIndex + 1,
							GlobalVariable.LOAD_MORE);
					break;
				case 1:
					Singed singed = new Singed();
					singed.singed(mMeetId, mRoomId, mUserSearch, pageIndex + 1,
							GlobalVariable.LOAD_MORE);
					break;
				case 2:
					UnSign unsign = new UnSign();
					unsign.unsign(mMeetId, mRoomId, mUserSearch, pageIndex + 1,
							GlobalVariable.LOAD_MORE);
					break;
				case 3:
					getExamineList(mMeetId, mUserSearch, pageIndex + 1,
							GlobalVariable.LOAD_MORE);
					break;
				}
			}
		});
	}
	
	
	/**
	 * Attaches an adapter over mUserData with the current isShow, then starts an initial load with
	 * the loader chosen by signType. The adapter has to exist before any onFinish runs, since the
	 * empty and failed branches call notifyDataSetChanged on it. Any exception here is swallowed.
	 */
	public void getUserInfo(){
		
		try {
			mUserListAdapter = new UserListAdapter(UserManageActivity.this,
					mUserData, isShow);
			mUserList.setAdapter(mUserListAdapter);

			switch (signType) {
			case 0:
				getUserList(mMeetId, mRoomId, mUserSearch, pageIndex,
						GlobalVariable.LOAD_INITDATA);
				break;
			case 1:
				Singed singed = new Singed();
				singed.singed(mMeetId, mRoomId, mUserSearch, pageIndex,
						GlobalVariable.LOAD_INITDATA);
				break;
			case 2:
				UnSign unsign = new UnSign();
				unsign.unsign(mMeetId, mRoomId, mUserSearch, pageIndex,
						GlobalVariable.LOAD_INITDATA);
				break;
			case 3:
				getExamineList(mMeetId, mUserSearch, pageIndex,
						GlobalVariable.LOAD_INITDATA);
				break;
			}
		} catch (Exception e) {
		}
	}

	// 用户管理成员管理的下拉列表
	public void userManageMenu() {

		// The menu layout is inflated again on each call, so the listeners below bind to fresh
		// views.
		mMenuView = LayoutInflater.from(UserManageActivity.this).inflate(
				R.layout.activity_usermanager_menu, null);
		mMenuDialog = DialogAddFriend.getMenuDialog(UserManageActivity.this,
				mMenuView);
		// Touches outside the dialog do not cancel it; only the menu entries close it.
		mMenuDialog.setCanceledOnTouchOutside(false);
		TextView textCancel = (TextView) mMenuView
				.findViewById(R.id.text_menu_cancel);
		TextView textEm = (TextView) mMenuView.findViewById(R.id.text_menu_em);
		TextView textUpLoad = (TextView) mMenuView
				.findViewById(R.id.text_menu_upload);
		textUpLoad.setTextSize(12.0f);
		TextView textUserAdd = (TextView) mMenuView
				.findViewById(R.id.text_menu_user_add);
		textCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDialog.dismiss();
			}
		});
		/**
		 * 成员审核
		 */
		textEm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the confirmation dialog, whose positive button runs allCheck; the menu
				// closes right afterwards.
				examineTips();
				mMenuDialog.dismiss();
			}
		});

		/**
		 * 导入文件
		 */
		textUpLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// This entry starts UploadUserActivity without dismissing mMenuDialog, unlike the
				// other entries.
				Intent userIt = new Intent(UserManageActivity.this,
						UploadUserActivity.class);
				startActivity(userIt);
			}
		});

		/**
		 * 添加人员
		 */
		textUserAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent userAddIt = new Intent(UserManageActivity.this,
						UserAddActivity.class);
				startActivity(userAddIt);

				mMenuDialog.dismiss();
			}
		});

		mMenuDialog.show();

	}

	/**
	 * 显示人员列表
	 * 
	 * @param meetid
	 *            会议ID（meetid）
	 * @param roomid
	 *            分组ID（roomid）
	 * @param keywords
	 *            搜索秘
	 */
	public void getUserList(String meetid, String roomid, String keywords,
			final int currentpage, final int loadDataType) {

		// Posts page currentpage of up to maxresult rows for the event and group, filtered by
		// keywords; the handler below fills mUserData and onFinish redraws the list.
		String reqURL = "https://api.service.example/ecapi/api/manager/findEventUserlist";
		RequestParams param = new RequestParams();
		param.put("eventId", meetid);
		param.put("groupId", roomid);
		param.put("keywords", keywords);
		param.put("currentpage", currentpage);
		param.put("maxresult", maxresult);
		Log.i("data", meetid + roomid);
		EsignApplication.client.post(reqURL, param,
				new AsyncHttpResponseHandler() {

					// -1 until a body is parsed, and it stays -1 when the body is empty or the
					// request fails. It becomes 0 when result is not 1, the page is empty, or the
					// JSON cannot be read, and 1 when rows were parsed. onFinish switches on it.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();

						// Only an initial load shows the progress dialog; refresh and load-more
						// rely on the list's own indicators, which onFinish and onFailure close.
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							Utils.showProgress(
									getString(R.string.loading_text_user),
									UserManageActivity.this);
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						// An initial load clears mUserData before checking the body, so an empty
						// or unreadable reply leaves the list empty.
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							mUserData.clear();
						}

						if (TextUtils.isEmpty(content)) {

						} else {

							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
								// getInt throws JSONException when "size" or "result" is absent;
								// the catch below turns that into resultCode 0.
								mDataSize = jsonObject.getInt("size");

								Log.i("data", "全部用户resultCode:" + resultCode);

								if (resultCode == 1) {

									if (loadDataType == GlobalVariable.LOAD_REFRESH) {
										mUserData.clear();
									}
									JSONArray userArray = jsonObject
											.getJSONArray("userlist");

									// A full page means there may be more. For example, 10 rows
									// with maxresult 10 enables load-more, while 7 rows disables
									// it and hides the footer.
									if (userArray.length() == maxresult) {
										mUserList.setCanLoadMore(true);
										mUserList.showLoadMoreView();
									} else {
										mUserList.setCanLoadMore(false);
										mUserList.hidenLoadMoreView();
									}

									if (userArray.length() > 0) {

										for (int i = 0; i < userArray.length(); i++) {

											JSONObject userObj = userArray
													.getJSONObject(i);

											// These keys are required: a missing one throws
											// JSONException, the outer catch sets resultCode 0,
											// and rows added before the bad one stay in mUserData.
											String userId = userObj
													.getString("id");
											String userName = userObj
													.getString("realname");
											String userCompany = userObj
													.getString("companyname");
											String userPosition = userObj
													.getString("position");
											String userHeadImg = userObj
													.getString("headimage");
											String userEmail = userObj
													.getString("email");
											String userMobilenum = userObj
													.getString("mobilenum");
											String userTwocode = userObj
													.getString("twocode");
											String meetid = userObj
													.getString("eventId");
											String roomid = userObj
													.getString("groupId");
											String umType = userObj
													.getString("userType");
											// groupname is optional. Resetting registerBy first
											// means a row without it gets "" rather than the
											// previous row's group.
											registerBy = "";
											try {
												registerBy = userObj
														.getString("groupname");
											} catch (Exception e) {

											}
											// sid is read outside the inner try here, so a row
											// without it fails the whole parse.
											cid = userObj.getString("sid");

											mUserBean = new UserBean();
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
											// Other1 carries the group name, which onItemClick
											// sends as "sign_by"; Other2 carries the sid.
											mUserBean.setOther1(registerBy);
											mUserBean.setOther2(cid);
											mUserData.add(mUserBean);
										}
									} else {
										resultCode = 0;
									}
								} else {
									resultCode = 0;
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

						// This handler hides the whole list view on failure; case 1 in onFinish
						// makes it visible again after the next successful load.
						mUserList.setVisibility(View.GONE);
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							Utils.dismissProgress();
						} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
							mUserList.onRefreshComplete();
						} else {
							mUserList.onLoadMoreComplete();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();

						try {
							// Closes whichever indicator matches the load type: the progress
							// dialog, the refresh header, or the load-more footer.
							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.dismissProgress();
							} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
								mUserList.onRefreshComplete();
							} else {
								mUserList.onLoadMoreComplete();
							}

							switch (resultCode) {
							case -1:
								ToastUtils.showShort(
										UserManageActivity.this,
										getString(R.string.load_userlist_fialed1));
								mTextNoResult.setVisibility(View.VISIBLE);
								mUserListAdapter.notifyDataSetChanged();
								break;

							case 0:

								mTextNoResult.setVisibility(View.VISIBLE);
								// On an empty or rejected result the title count reads 0 and
								// load-more is turned off, whatever rows mUserData still holds.
								mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
										+ "(0"
										+ getString(R.string.text_noamal_sign_meet2) + ")");
								mUserListAdapter.notifyDataSetChanged();
								mUserList.setCanLoadMore(false);
								mUserList.hidenLoadMoreView();
								break;
							case 1:
								mTextNoResult.setVisibility(View.GONE);
								mUserList.setVisibility(View.VISIBLE);
								if (loadDataType == GlobalVariable.LOAD_MORE) {
									// pageIndex advances only here, after a successful load-more.
									// For example, going from 1 to 2 makes the next load-more
									// request page 3.
									pageIndex++;
								}
								// A new adapter is built over the same mUserData with the current
								// isShow, so an isShow change made by a tab click takes effect on
								// the next successful load.
								mUserListAdapter = new UserListAdapter(
										UserManageActivity.this, mUserData,
										isShow);
								mUserList.setAdapter(mUserListAdapter);

								// The title gets the response's total; for example, a size of 37
								// shows the list title followed by "(37" and the
								// text_noamal_sign_meet2 string and ")".
								mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
										+ "("
										+ mDataSize
										+ getString(R.string.text_noamal_sign_meet2) + ")");
								break;
							}
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * pageIndex is the last page successfully shown, and maxresult is both the page size sent with
	 * each request and the threshold that enables load-more.
	 */
	private int pageIndex = 1;
	private int maxresult = 10;

	/**
	 * 获取要了解的人员列表
	 * 
	 * @param meetid
	 *            会议ID（meetid）
	 * @param keywords
	 *            搜索秘
	 */
	public void getExamineList(String meetid, String keywords,
			final int currentpage, final int loadDataType) {

		// Same paging and resultCode rules as getUserList, but the request carries no group id and
		// the rows carry more optional fields.
		String reqURL = "https://api.service.example/ecapi/api/manager/findUserlist";
		RequestParams param = new RequestParams();
		param.put("eventId", meetid);
		param.put("keywords", keywords);
		param.put("currentpage", currentpage);
		param.put("maxresult", maxresult);
		EsignApplication.client.post(reqURL, param,
				new AsyncHttpResponseHandler() {

					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();

						// Only an initial load shows the progress dialog.
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							Utils.showProgress(getString(R.string.loading_text),
									UserManageActivity.this);
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						// An initial load clears mUserData before the body is checked; a refresh
						// clears it only after result 1.
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							mUserData.clear();
						}

						if (TextUtils.isEmpty(content)) {

						} else {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
								mDataSize = jsonObject.getInt("size");

								if (resultCode == 1) {

									if (loadDataType == GlobalVariable.LOAD_REFRESH) {
										mUserData.clear();
									}
									JSONArray userArray = jsonObject
											.getJSONArray("userlist");

									if (userArray.length() == maxresult) {
										mUserList.setCanLoadMore(true);
										mUserList.showLoadMoreView();
									} else {
										mUserList.setCanLoadMore(false);
										mUserList.hidenLoadMoreView();
									}

									if (userArray.length() > 0) {

										for (int i = 0; i < userArray.length(); i++) {
											JSONObject userObj = userArray
													.getJSONObject(i);

											String userId = userObj
													.getString("id");
											String userName = userObj
													.getString("realname");
											String userCompany = userObj
													.getString("companyname");
											String userPosition = userObj
													.getString("position");
											String userHeadImg = userObj
													.getString("headimage");
											String userEmail = userObj
													.getString("email");
											String userMobilenum = userObj
													.getString("mobilenum");
											String meetid = userObj
													.getString("eventId");
											String umType = userObj
													.getString("userType");

											// These are defaults for keys some rows lack; the
											// shared registerBy, cid and mCheckStatus get theirs
											// too, so a row never keeps the previous row's. The
											// try below reads the optional keys in a fixed order
											// (groupname, sid, checkinStatus, groupId, depart,
											// twocode), and the first missing one ends it. Every
											// key after that one keeps its default, so a row
											// without checkinStatus also ends up with roomid "",
											// depart "" and twocode "ECloud".
											String roomid = "", userDepart = "", userTwocode = "ECloud";
											registerBy = "";
											cid = "";
											mCheckStatus = 0;

											// isCheckin is read outside the try, so a row without
											// it throws JSONException, the outer catch sets
											// resultCode 0, and parsing stops.
											String isIn = userObj
													.getString("isCheckin");

											try {

												registerBy = userObj
														.getString("groupname");
												cid = userObj.getString("sid");

												mCheckStatus = userObj
														.getInt("checkinStatus");
												roomid = userObj
														.getString("groupId");
												userDepart = userObj
														.getString("depart");
												userTwocode = userObj
														.getString("twocode");
											} catch (Exception e) {

												// Reached when an optional key is missing; the row
												// is still added with its defaults.
												Log.i("data", "mIsIn:" + isIn + "meetid:" + meetid);
											}
											mUserBean = new UserBean();
											mUserBean
													.setCheckinStatus(mCheckStatus);
											mUserBean.setUserid(userId);
											mUserBean.setUsername(userName);
											mUserBean.setCompanyname(userCompany);
											mUserBean.setPosition(userPosition);
											mUserBean.setDepart(userDepart);
											mUserBean.setHeadimage(userHeadImg);
											mUserBean.setEmail(userEmail);
											mUserBean.setMobilenum(userMobilenum);
											// The stored two-code is the code with the user id
											// appended; for example, twocode "T" and id "15" give
											// "T15".
											mUserBean
													.setTwocode(userTwocode
															+ userId);
											mUserBean.setMeetid(meetid);
											mUserBean.setRoomid(roomid);
											mUserBean.setUmtype(umType);
											mUserBean.setOther1(registerBy);
											mUserBean.setOther2(cid);
											// onItemClick sends this value as the "isIn" extra.
											mUserBean.setIsin(isIn);
											mUserData.add(mUserBean);
										}
									} else {
										resultCode = 0;
									}
								} else {
									resultCode = 0;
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

						// Unlike getUserList, this failure handler leaves the list view visible.
						if (loadDataType == GlobalVariable.LOAD_INITDATA) {
							Utils.dismissProgress();
						} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
							mUserList.onRefreshComplete();
						} else {
							mUserList.onLoadMoreComplete();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();

						try {
							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.dismissProgress();
							} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
								mUserList.onRefreshComplete();
							} else {
								mUserList.onLoadMoreComplete();
							}

							switch (resultCode) {
							case -1:
								ToastUtils.showShort(
										UserManageActivity.this,
										getString(R.string.load_userlist_fialed1));
								mTextNoResult.setVisibility(View.VISIBLE);
								mUserListAdapter.notifyDataSetChanged();
								mBtnEmAll.setVisibility(View.GONE);// 当没有审核数据的时候不显示全部审核
								mBtnAddUser.setVisibility(View.GONE);// 当没有审核数据的时候不显示添加人员
								break;
							case 0:

								mTextNoResult.setVisibility(View.VISIBLE);
								mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
										+ "(0"
										+ getString(R.string.text_noamal_sign_meet2) + ")");
								mUserList.setCanLoadMore(false);
								mUserList.hidenLoadMoreView();
								mUserListAdapter.notifyDataSetChanged();
								mBtnEmAll.setVisibility(View.GONE);
								mBtnAddUser.setVisibility(View.GONE);// 当没有审核数据的时候不显示添加人员
								break;
							case 1:
								// pageIndex advances only after a successful load-more.
								if (loadDataType == GlobalVariable.LOAD_MORE) {
									pageIndex++;
								}
								mTextNoResult.setVisibility(View.GONE);
								mUserList.setVisibility(View.VISIBLE);
								mUserListAdapter = new UserListAdapter(
										UserManageActivity.this, mUserData,
										isShow);
								mUserList.setAdapter(mUserListAdapter);

								mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
										+ "("
										+ mDataSize
										+ getString(R.string.text_noamal_sign_meet2) + ")");
								mBtnEmAll.setVisibility(View.GONE);
								mBtnAddUser.setVisibility(View.GONE);
								break;
							}
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * 分类得到的人员:未报到普通人员
	 * 
	 */
	class UnSign {
		/**
		 * Each call site creates a new UnSign, so resultCode starts at -1 for every request.
		 */
		private int resultCode = -1;

		public void unsign(String meetid, String roomid, String keywords,
				final int currentpage, final int loadDataType) {

			// Same paging rules, but the rows come from "resultList" instead of "userlist".
			String reqURL = "https://api.service.example/ecapi/api/manager/findNotSignedUpLists";
			RequestParams param = new RequestParams();
			param.put("eventId", meetid);
			param.put("groupId", roomid);
			param.put("keywords", keywords);
			param.put("currentpage", currentpage);
			param.put("maxresult", maxresult);
			EsignApplication.client.post(reqURL, param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.showProgress(
										getString(R.string.loading_text_user),
										UserManageActivity.this);
							}
						}

						@Override
						public void onSuccess(String content) {

							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								mUserData.clear();
							}

							if (TextUtils.isEmpty(content)) {
								// Here an empty body and unreadable JSON both give -1, which
								// toasts a failure; getUserList gives 0 for unreadable JSON.
								resultCode = -1;
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									resultCode = jsonObject.getInt("result");
									mDataSize = jsonObject.getInt("size");
									if (resultCode == 1) {

										if (loadDataType == GlobalVariable.LOAD_REFRESH) {
											mUserData.clear();
										}
										JSONArray jsonArray = jsonObject
												.getJSONArray("resultList");

										if (jsonArray.length() == maxresult) {
											mUserList.setCanLoadMore(true);
											mUserList.showLoadMoreView();
										} else {
											mUserList.setCanLoadMore(false);
											mUserList.hidenLoadMoreView();
										}

										if (jsonArray.length() > 0) {

											for (int i = 0; i < jsonArray
													.length(); i++) {

												JSONObject userObj = jsonArray
														.getJSONObject(i);

												String userid = userObj
														.getString("id");
												String userName = userObj
														.getString("realname");
												String userCompany = userObj
														.getString("companyname");
												String userPosition = userObj
														.getString("position");
												String userPhone = userObj
														.getString("mobilenum");
												String userEmail = userObj
														.getString("email");
												String userHeadImg = userObj
														.getString("headimage");
												String umType = userObj
														.getString("userType");
												String userTwocode = userObj
														.getString("twocode");
												// Only groupname is optional here. No sid, event id
												// or group id is read, so Other2, Meetid and Roomid
												// stay unset on these beans.
												registerBy = "";
												try {
													registerBy = userObj
															.getString("groupname");
												} catch (Exception e) {

												}
												mUserBean = new UserBean();
												mUserBean.setUserid(userid);
												mUserBean.setUsername(userName);
												mUserBean.setCompanyname(userCompany);
												mUserBean.setPosition(userPosition);
												mUserBean.setMobilenum(userPhone);
												mUserBean.setEmail(userEmail);
												mUserBean.setHeadimage(userHeadImg);
												mUserBean.setUmtype(umType);
												mUserBean.setTwocode(userTwocode);

												mUserBean.setOther1(registerBy);
												mUserData.add(mUserBean);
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
							}
						}

						@Override
						public void onFinish() {

							try {
								if (loadDataType == GlobalVariable.LOAD_INITDATA) {
									Utils.dismissProgress();
								} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
									mUserList.onRefreshComplete();
								} else {
									mUserList.onLoadMoreComplete();
								}

								// Only the success branch touches mTextNoResult and list
								// visibility; the 0 and -1 branches leave both as they were.
								if (resultCode == 1) {
									mTextNoResult.setVisibility(View.GONE);
									mUserList.setVisibility(View.VISIBLE);

									if (loadDataType == GlobalVariable.LOAD_MORE) {
										pageIndex++;
									}
									// Passes the current isShow, which a tab click has set to 0.
									mUserListAdapter = new UserListAdapter(
											UserManageActivity.this, mUserData,
											isShow);
									mUserList.setAdapter(mUserListAdapter);
									mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
											+ "("
											+ mDataSize
											+ getString(R.string.text_noamal_sign_meet2) + ")");
								} else if (resultCode == 0) {
									mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
											+ "(0"
											+ getString(R.string.text_noamal_sign_meet2) + ")");
									mUserList.setCanLoadMore(false);
									mUserList.hidenLoadMoreView();
									mUserListAdapter.notifyDataSetChanged();
								} else if (resultCode == -1) {
									ToastUtils.showShort(
											UserManageActivity.this,
											getString(R.string.load_userlist_fialed1));
									mUserListAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {

							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.dismissProgress();
							} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
								mUserList.onRefreshComplete();
							} else {
								mUserList.onLoadMoreComplete();
							}

						}
					});
		}
	}

	/**
	 * 分类得到的人员:已报到人员
	 * 
	 */
	class Singed {

		/**
		 * Each call site creates a new Singed, so resultCode starts at -1 for every request.
		 */
		private int resultCode = -1;

		public void singed(String meetid, String roomid, String keywords,
				final int currentpage, final int loadDataType) {

			// Same paging and resultCode rules as UnSign; rows come from "resultList".
			String reqURL = "https://api.service.example/ecapi/api/manager/findSignedUpLists";
			RequestParams param = new RequestParams();
			param.put("eventId", meetid);
			param.put("groupId", roomid);
			param.put("keywords", keywords);
			param.put("currentpage", currentpage);
			param.put("maxresult", maxresult);
			EsignApplication.client.post(reqURL, param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.showProgress(
										getString(R.string.loading_text_user),
										UserManageActivity.this);
							}
						}

						@Override
						public void onSuccess(String content) {

							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								mUserData.clear();
							}

							if (TextUtils.isEmpty(content)) {
								resultCode = -1;
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									resultCode = jsonObject.getInt("result");
									mDataSize = jsonObject.getInt("size");
									if (resultCode == 1) {

										if (loadDataType == GlobalVariable.LOAD_REFRESH) {
											mUserData.clear();
										}
										JSONArray jsonArray = jsonObject
												.getJSONArray("resultList");

										if (jsonArray.length() == maxresult) {
											mUserList.setCanLoadMore(true);
											mUserList.showLoadMoreView();
										} else {
											mUserList.setCanLoadMore(false);
											mUserList.hidenLoadMoreView();
										}

										if (jsonArray.length() > 0) {

											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject userObj = jsonArray
														.getJSONObject(i);
												String userid = userObj
														.getString("id");
												String userName = userObj
														.getString("realname");
												String userCompany = userObj
														.getString("companyname");
												String userPosition = userObj
														.getString("position");
												String userPhone = userObj
														.getString("mobilenum");
												String userEmail = userObj
														.getString("email");
												String userHeadImg = userObj
														.getString("headimage");
												String umType = userObj
														.getString("userType");
												String userTwocode = userObj
														.getString("twocode");
												registerBy = "";
												cid = "";
												// groupname and sid share one try, so a row missing
												// groupname also keeps cid as "".
												try {
													registerBy = userObj
															.getString("groupname");
													cid = userObj
															.getString("sid");
												} catch (Exception e) {

												}

												mUserBean = new UserBean();
												mUserBean.setUserid(userid);
												mUserBean.setUsername(userName);
												mUserBean.setCompanyname(userCompany);
												mUserBean.setPosition(userPosition);
												mUserBean.setMobilenum(userPhone);
												mUserBean.setEmail(userEmail);
												mUserBean.setHeadimage(userHeadImg);
												mUserBean.setUmtype(umType);
												mUserBean.setTwocode(userTwocode);

												mUserBean.setOther1(registerBy);
												mUserBean.setOther2(cid);
												mUserData.add(mUserBean);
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
							}
						}

						@Override
						public void onFinish() {
							// The progress dialog is dismissed here for every load type, then
							// again below for an initial load.
							Utils.dismissProgress();

							try {
								if (loadDataType == GlobalVariable.LOAD_INITDATA) {
									Utils.dismissProgress();
								} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
									mUserList.onRefreshComplete();
								} else {
									mUserList.onLoadMoreComplete();
								}

								if (resultCode == 1) {
									mTextNoResult.setVisibility(View.GONE);
									mUserList.setVisibility(View.VISIBLE);
									// This adapter always gets 0 as its last argument, not the
									// isShow field.
									mUserListAdapter = new UserListAdapter(
											UserManageActivity.this, mUserData,
											0);

									mUserList.setAdapter(mUserListAdapter);
									// pageIndex advances only after a successful load-more.
									if (loadDataType == GlobalVariable.LOAD_MORE) {
										pageIndex++;
									}

									mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
											+ "("
											+ mDataSize
											+ getString(R.string.text_noamal_sign_meet2) + ")");
								} else if (resultCode == 0) {
									mBtnTitle.setText(getString(R.string.text_toolbox_userlist)
											+ "(0"
											+ getString(R.string.text_noamal_sign_meet2) + ")");
									mUserList.setCanLoadMore(false);
									mUserList.hidenLoadMoreView();
									mUserListAdapter.notifyDataSetChanged();
								} else if (resultCode == -1) {
									ToastUtils.showShort(
											UserManageActivity.this,
											getString(R.string.load_userlist_fialed1));
									mUserListAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							// 已报到出现了异常

							if (loadDataType == GlobalVariable.LOAD_INITDATA) {
								Utils.dismissProgress();
							} else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
								mUserList.onRefreshComplete();
							} else {
								mUserList.onLoadMoreComplete();
							}

						}
					});
		}
	}

	/**
	 * Posts the event id to the allCheck endpoint. Whatever the outcome, onFinish reloads page 1
	 * of the examine list and toasts the server's description.
	 */
	public void allCheck(String meetid) {

		String reqURL = "https://api.service.example/ecapi/api/manager/allCheck";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);

		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {

					int resultCode = -1;
					String resultDec = "";

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(getString(R.string.please_wait1),
								UserManageActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (TextUtils.isEmpty(content)) {
							resultCode = -1;
						} else {
							// The progress dialog closes as soon as a non-empty body arrives;
							// onFinish closes it again in every case.
							Utils.dismissProgress();
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
								// resultDec stays "" when the body is empty or the JSON cannot be
								// read, so the toast in onFinish shows an empty string then.
								resultDec = jsonObject.getString("resultDec");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.e("data", "error content = " + content);
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						Utils.dismissProgress();

						super.onFinish();
						try {
							// The reload always targets the examine list and leaves signType
							// unchanged.
							pageIndex = 1;
							getExamineList(mMeetId, mUserSearch, pageIndex,
									GlobalVariable.LOAD_INITDATA);
							ToastUtils.showShort(UserManageActivity.this,
									resultDec);
						} catch (Exception e) {
						}

					}
				});
	}
	


	/**
	 * 了解人员所有人的提示
	 * 
	 */
	public void examineTips() {

		// Confirmation shown before allCheck runs; it is opened by the menu entry, the btn_em
		// button and popup position 0.
		AlertDialog.Builder examineDialog = new AlertDialog.Builder(
				UserManageActivity.this, R.style.DialogStyle)
				.setTitle(getString(R.string.text_tips_user_em)).setMessage(
						getString(R.string.text_tips_user_em1));
		examineDialog.setPositiveButton(
				getString(R.string.btn_self_sign_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses mMeetId from the intent; the list reload happens inside allCheck's
						// onFinish.
						allCheck(mMeetId);

					}

				});
		examineDialog.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		examineDialog.show();
	}

	// 通知刷新列表广播
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 of the examine list with the current keyword, whatever tab signType
			// selects.
			pageIndex = 1;
			getExamineList(mMeetId, mUserSearch, pageIndex,
					GlobalVariable.LOAD_INITDATA);
		}
	};

	@Override
	protected void onDestroy() {

		// Pairs with the registerReceiver call in init.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Every click, including back, toolbox and scan, resets pageIndex to 1 before the switch.
		pageIndex = 1;
		switch (view.getId()) {

		case R.id.btn_topbar_title_back:

			finish();
			break;
		case R.id.btn_topbar_toolbox:

			PopupWindow popupWindow = makePopupWindow();
			// Anchors the popup from the button's screen position. For example, a button at x 600,
			// y 40 and 80 wide gives an x offset of -300 and a y offset of 120 from the top-right
			// corner.
			int[] xy = { 0, 0 };
			view.getLocationOnScreen(xy);
			popupWindow.showAtLocation(view, Gravity.TOP
					| Gravity.RIGHT, -xy[0] / 2,
					xy[1] + view.getWidth());
			
			
			break;
		case R.id.btn_userlist_unsinged:

			// Each tab case sets signType and isShow, reads the search box into mUserSearch, shows
			// one title indicator, colors the selected button blue and starts an initial load.
			signType = 2;
			isShow = 0;
			mUserSearch = mEditSearch.getText().toString().trim();
			mTextTitle1.setVisibility(View.VISIBLE);
			mTextTitle2.setVisibility(View.INVISIBLE);
			mTextTitle3.setVisibility(View.INVISIBLE);
			mTextTitle4.setVisibility(View.INVISIBLE);
			mBtnUnSinged.setTextColor(getResources().getColor(
					R.color.topbar_bg_blue));
			mBtnSinged.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnAll.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnExamine.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			UnSign unsign = new UnSign();
			unsign.unsign(mMeetId, mRoomId, mUserSearch, pageIndex,
					GlobalVariable.LOAD_INITDATA);
			mBtnEmAll.setVisibility(View.GONE);
			mBtnAddUser.setVisibility(View.GONE);

			break;
		case R.id.btn_userlist_singed:

			signType = 1;
			isShow = 0;
			mUserSearch = mEditSearch.getText().toString().trim();
			mTextTitle2.setVisibility(View.VISIBLE);
			mTextTitle1.setVisibility(View.INVISIBLE);
			mTextTitle3.setVisibility(View.INVISIBLE);
			mTextTitle4.setVisibility(View.INVISIBLE);
			mBtnUnSinged.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnSinged.setTextColor(getResources().getColor(
					R.color.topbar_bg_blue));
			mBtnAll.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnExamine.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			Singed singed = new Singed();
			singed.singed(mMeetId, mRoomId, mUserSearch, pageIndex,
					GlobalVariable.LOAD_INITDATA);
			mBtnEmAll.setVisibility(View.GONE);
			mBtnAddUser.setVisibility(View.GONE);

			break;
		case R.id.btn_userlist_all:
			signType = 0;
			isShow = 0;
			mUserSearch = mEditSearch.getText().toString().trim();
			mTextTitle3.setVisibility(View.VISIBLE);
			mTextTitle2.setVisibility(View.INVISIBLE);
			mTextTitle1.setVisibility(View.INVISIBLE);
			mTextTitle4.setVisibility(View.INVISIBLE);
			mBtnUnSinged.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnSinged.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnAll.setTextColor(getResources().getColor(
					R.color.topbar_bg_blue));
			mBtnExamine.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			getUserList(mMeetId, mRoomId, mUserSearch, pageIndex,
					GlobalVariable.LOAD_INITDATA);
			mBtnEmAll.setVisibility(View.GONE);
			mBtnAddUser.setVisibility(View.GONE);
			break;
		case R.id.btn_userlist_examine:
			signType = 3;
			isShow = 1;
			mUserSearch = mEditSearch.getText().toString().trim();
			mTextTitle4.setVisibility(View.VISIBLE);
			mTextTitle3.setVisibility(View.INVISIBLE);
			mTextTitle2.setVisibility(View.INVISIBLE);
			mTextTitle1.setVisibility(View.INVISIBLE);
			mBtnUnSinged.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnSinged.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));
			mBtnAll.setTextColor(getResources().getColor(
					R.color.userlist_bottom_text_normal));

			mBtnExamine.setTextColor(getResources().getColor(
					R.color.topbar_bg_blue));
			getExamineList(mMeetId, mUserSearch, pageIndex,
					GlobalVariable.LOAD_INITDATA);
			// The examine request above is asynchronous, so mUserData here still holds the rows
			// that were shown before this click.
			if (mUserData != null && mUserData.size() > 0) {
				mBtnEmAll.setVisibility(View.GONE);
			}
			mBtnAddUser.setVisibility(View.GONE);
			break;
		case R.id.btn_em:
			// 全部审核
			examineTips();
			break;
		case R.id.btn_adduser:
			Intent userAddIt = new Intent(UserManageActivity.this,
					UserAddActivity.class);
			startActivity(userAddIt);

			break;

		case R.id.img_userlist_sign:
			// 进入扫描二维码签到界面
			Intent scanIt = new Intent(UserManageActivity.this,
					ScanSignActivity.class);

			startActivity(scanIt);

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is reduced by one before indexing mUserData, so list row n reads
		// entry n - 1. An out-of-range index throws, the catch swallows it, and nothing opens.
		position = position - 1;
		try {

			mRegisterByRecord = mUserData.get(position).getOther1();
			mNameRecord = mUserData.get(position).getUsername();
			mCompanyRecord = mUserData.get(position).getCompanyname();
			mPositionRecord = mUserData.get(position).getPosition();
			mMobileNumRecord = mUserData.get(position).getMobilenum();
			mEmailRecord = mUserData.get(position).getEmail();
			mUmTypeRecord = mUserData.get(position).getUmtype();
			mTwoCodeRecord = mUserData.get(position).getTwocode();
			mIsCheckinRecord = mUserData.get(position).getIscheckin();
			mCheckStatus = mUserData.get(position).getCheckinStatus();// 报到状态

			String isin = mUserData.get(position).getIsin();
			String userid = mUserData.get(position).getUserid();
			// The detail screen opens only when GlobalVariable.logintype is 1; otherwise the click
			// only updates the record fields.
			if (GlobalVariable.logintype == 1) {
				Intent it = new Intent();
				it.setClass(UserManageActivity.this,
						SingedRecordDetailsActivity.class);
				it.putExtra("sign_by", mRegisterByRecord);
				it.putExtra("sign_name", mNameRecord);
				it.putExtra("sign_company", mCompanyRecord);
				it.putExtra("sign_position", mPositionRecord);
				it.putExtra("sign_mobilenum", mMobileNumRecord);
				it.putExtra("sign_email", mEmailRecord);
				it.putExtra("sign_umtype", mUmTypeRecord);
				it.putExtra("sign_twocode", mTwoCodeRecord);
				it.putExtra("sign_isCheckin", mIsCheckinRecord);// 代表报到状况
				it.putExtra("checkstatus", mCheckStatus + "");// 代表报到状况(用来标识基础报到)
				// Carries signType, from 0 to 3, so the detail screen knows which tab the row came
				// from.
				it.putExtra("isUpdate", signType);// 代表报到状况(用来标识了解人员)
				it.putExtra("userid", userid);
				it.putExtra("isIn", isin);
				startActivity(it);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 弹出菜单方法
	 * 
	 * @return
	 */
	private PopupWindow makePopupWindow() {
		// Builds a new popup on each toolbox click, listing mPopupItems.
		final PopupWindow window = new PopupWindow(UserManageActivity.this);
		View popupView = LayoutInflater.from(UserManageActivity.this).inflate(R.layout.ehui_main_more_pop_layout,
				null);

		ListView menuListView = (ListView) popupView
				.findViewById(R.id.ehui_right_popupwindow_ListView);
		final EhuiRightPopUpWindowAdapter adapter = new EhuiRightPopUpWindowAdapter(
				UserManageActivity.this, mPopupItems);
		menuListView.setAdapter(adapter);

		menuListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The window closes before the chosen action runs.
				window.dismiss();
				// Positions follow mPopupItems as it is filled in onCreate.
				if (position == 0) {
					// 成员审核
					examineTips();
				} else if (1 == position) {
					// 添加人员
					Intent userAddIt = new Intent(UserManageActivity.this,
							UserAddActivity.class);
					startActivity(userAddIt);

				}

			}
		});

		window.setContentView(popupView);
		// Focusable with outside touch enabled and a background drawable set, so taps outside the
		// popup close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		// The popup is a third of the display width; for example, a 1080-pixel-wide display gives
		// 360.
		window.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

}
