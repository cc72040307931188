/*
 * Shows the management screen for one meeting. It takes the meeting's fields from the launching
 * intent and copies some of them into public static fields and GlobalVariable. On every resume it
 * fetches sign-in counts from the server and shows them, with a progress image chosen from the
 * signed-to-total ratio. The top-right button opens a popup with share and delete. Share sends a
 * webpage message through the WeChat SDK, using a thumbnail that a background thread downloads and
 * hands to the main thread through a Handler. Delete asks for confirmation, posts a request and
 * closes the screen when the reply carries result 1.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.adapter.EhuiRightPopUpWindowAdapter;
import com.ellatro.esign.bean.ItemClass;
import com.ellatro.esign.html.ImageGetter;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.DialogAddFriend;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick handles every view registered in init,
 * dispatching on the view id.
 */
public class MeetingManageActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack, mBtnManage, mBtnTitle;
	private ImageView mImgCircle;
	private ImageGetter imageGetter;
	private RelativeLayout mRelativeEdit;
	private LinearLayout mLayoutContent;

	private View mShareView;
	/**
	 * These are set from the intent extras in init, so they hold the values of whichever instance
	 * was initialized last.
	 */
	public static String updatemeetid, meettitle, count,
			headimage, begintime, address;

	// share
	public IWXAPI wx_api;
	/**
	 * Computed once in init; the popup's share item checks only this cached value, so a WeChat
	 * install made while the screen is open is not seen.
	 */
	private boolean isInstall;

	private Button mBtnMeetDetails, mBtnUserList, mBtnUpdate, mBtnTickets,
			mBtnNotice, mBtnReport, mBtnQuestion, mBtnVote, mBtnSpeaker,
			mBtnSignStart;
	private TextView mTextUser, mTextSigned, mTextUnSign, mTextMeetShare,
			mTextMeetCopy, mTextMeetDelete;
	/**
	 * Server strings filled by getSignInfo; onFinish parses them with Double.valueOf, so an empty
	 * or non-numeric value sends it to its catch block.
	 */
	private String mSigned = "", mUnSigned = "", mAll = "";
	private String mTitle = "";
	/**
	 * These defaults are replaced in init by getStringExtra, which yields null for any extra the
	 * intent lacks.
	 */
	private String mMeetUrl = "url", mMeetTitle = "title",
			mMeetContent = "content";
	private String mMeetCode;
	private Dialog mShareDialog;
	/**
	 * List order defines the popup positions read in makePopupWindow: index 0 is share, index 1 is
	 * delete.
	 */
	private List<ItemClass> mPopupItems = new ArrayList<ItemClass>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_manage);

		// Clearing first guarantees exactly two entries, so positions 0 and 1 always line up with
		// the click handler.
		mPopupItems.clear();
		ItemClass shareItem = new ItemClass();
		shareItem.title = getResources().getString(R.string.text_meet_share);
		mPopupItems.add(shareItem);

		ItemClass deleteItem = new ItemClass();
		deleteItem.title = getResources().getString(R.string.text_meet_delete);
		mPopupItems.add(deleteItem);

		// init looks up views, so it must run after setContentView.
		init();
	}

	/**
	 * Holds the rendered meeting content; share() uses its text as the message description, which
	 * is empty when no content extra was given.
	 */
	private TextView mText;

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		imageGetter = new ImageGetter(this);

		mMeetCode = getIntent().getStringExtra("meetcode");

		mMeetUrl = getIntent().getStringExtra("meeturl");
		mMeetTitle = getIntent().getStringExtra("meettitle");
		mMeetContent = getIntent().getStringExtra("content");

		updatemeetid = getIntent().getStringExtra("meetid");
		meettitle = getIntent().getStringExtra("meettitle");
		count = getIntent().getStringExtra("count");
		headimage = getIntent().getStringExtra("headimage");
		begintime = getIntent().getStringExtra("begintime");
		address = getIntent().getStringExtra("address");

		mText = (TextView) findViewById(R.id.text1);
		// Rendering is skipped for null or empty content, leaving the TextView at its layout
		// default.
		if (!TextUtils.isEmpty(mMeetContent)) {
			Html.ImageGetter ig = imageGetter.create(0, mMeetContent, mText);
			mText.setText(Html.fromHtml(mMeetContent, ig, null));
		}

		// delMeetById reads the event code back from GlobalVariable, not from mMeetCode.
		GlobalVariable.meetcode = mMeetCode;

		Log.i("data", "meetcode:" + GlobalVariable.meetcode);

		GlobalVariable.meetid = getIntent().getStringExtra("meetid");
		Log.i("data", "groupid:" + GlobalVariable.groupid + "===----"
				+ GlobalVariable.meetid);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		isInstall = checkApkExist(this, "com.tencent.mm");

		mImgCircle = (ImageView) findViewById(R.id.img_signed);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setSingleLine(true);
		// A 400 px cap with an end ellipsis keeps a long server title on a single line.
		mBtnTitle.setMaxWidth(400);
		mBtnTitle.setEllipsize(TextUtils.TruncateAt.END);

		mBtnManage = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnManage.setVisibility(View.VISIBLE);
		mBtnManage.setText(this.getString(R.string.right_mark));
		// Clearing the background makes the toolbox button show only its white 12sp text mark.
		mBtnManage.setBackgroundResource(0);
		mBtnManage.setTextColor(Color.WHITE);
		mBtnManage.setTextSize(12);
		mBtnManage.setOnClickListener(this);

		mBtnSignStart = (Button) findViewById(R.id.btn_sign_start);
		mBtnSignStart.setOnClickListener(this);

		mRelativeEdit = (RelativeLayout) findViewById(R.id.relative_meet_edit);

		mLayoutContent = (LinearLayout) findViewById(R.id.l);
		mLayoutContent.setOnClickListener(this);

		mTextUser = (TextView) findViewById(R.id.text_alluser_count);
		mTextSigned = (TextView) findViewById(R.id.text_signed);
		mTextUnSign = (TextView) findViewById(R.id.text_unsign_count);

		mTextMeetShare = (TextView) findViewById(R.id.text_meet_share);
		mTextMeetShare.setOnClickListener(this);
		mTextMeetCopy = (TextView) findViewById(R.id.text_meet_copy);
		mTextMeetCopy.setOnClickListener(this);
		mTextMeetDelete = (TextView) findViewById(R.id.text_meet_delete);
		mTextMeetDelete.setOnClickListener(this);

		mBtnMeetDetails = (Button) findViewById(R.id.btn_meet_details);
		mBtnMeetDetails.setOnClickListener(this);

		mBtnUserList = (Button) findViewById(R.id.btn_meet_userlist);
		mBtnUserList.setOnClickListener(this);
		mBtnUpdate = (Button) findViewById(R.id.btn_meet_update);
		mBtnUpdate.setOnClickListener(this);
		mBtnTickets = (Button) findViewById(R.id.btn_meet_tickets);
		mBtnTickets.setOnClickListener(this);
		mBtnNotice = (Button) findViewById(R.id.btn_meet_notice);
		mBtnNotice.setOnClickListener(this);
		mBtnReport = (Button) findViewById(R.id.btn_meet_report);
		mBtnReport.setOnClickListener(this);
		mBtnQuestion = (Button) findViewById(R.id.btn_meet_questionnaire);
		mBtnQuestion.setOnClickListener(this);
		mBtnVote = (Button) findViewById(R.id.btn_meet_vote);
		mBtnVote.setOnClickListener(this);
		mBtnSpeaker = (Button) findViewById(R.id.btn_meet_speaker);
		mBtnSpeaker.setOnClickListener(this);

		// Starts the thumbnail loader; the bitmap arrives later through shareHandler, so a share
		// made before then goes out without a thumbnail.
		new shareThread().start();
	}

	/**
	 * Returns false for a null or empty name; otherwise returns true exactly when PackageManager
	 * resolves the package, with GET_UNINSTALLED_PACKAGES also matching apps uninstalled with
	 * their data kept.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Counts are refreshed every time the screen returns to the front, using the intent's meetid;
	 * any exception thrown while starting the request is swallowed.
	 */
	@Override
	protected void onResume() {
		try {
			getSignInfo(getIntent().getStringExtra("meetid"));
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * Posts the event code and user id from GlobalVariable. The anonymous handler keeps the parsed
	 * reply in its own fields, and onFinish decides: result 1 shows a success toast and finishes
	 * the screen, while any other value toasts resultDec and stays.
	 */
	public void delMeetById() {
		String reqURL = "https://api.meetings.example/ecapi/api/manager/delEvent";
		RequestParams params = new RequestParams();
		params.put("eventCode", GlobalVariable.meetcode);
		params.put("userId", GlobalVariable.euserid);
		Log.i("data", "meetcode---" + GlobalVariable.meetcode + reqURL + params);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// The defaults -1 and "" stand for "no usable reply", so an empty body, bad
					// JSON or a network failure all end in the non-success branch.
					int resultCode = -1;
					String resultDec = "";

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// An empty body leaves resultCode at -1.
						if (!TextUtils.isEmpty(content)) {
							Utils.dismissProgress();
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
								resultDec = jsonObject.getString("resultDec");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtils.showShort(
								MeetingManageActivity.this,
								MeetingManageActivity.this
										.getString(R.string.text_login_net_exception));
						Utils.dismissProgress();
					}

					// Reads what onSuccess stored. If nothing was stored, the else branch shows
					// resultDec, which is then an empty toast.
					@Override
					public void onFinish() {
						Utils.dismissProgress();
						super.onFinish();
						try {
							if (resultCode == 1) {
								ToastUtils
										.showShort(
												MeetingManageActivity.this,
												MeetingManageActivity.this
														.getString(R.string.text_meet_delete_success));

								MeetingManageActivity.this.finish();
							} else {
								ToastUtils.showShort(
										MeetingManageActivity.this, resultDec);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Only the positive button calls delMeetById; the negative listener does nothing beyond the
	 * dialog's own dismissal.
	 */
	public void deleteMeetingTips() {
		AlertDialog.Builder examineDialog = new AlertDialog.Builder(this,
				R.style.DialogStyle)
				.setTitle(getString(R.string.text_meet_delete_tips))
				.setMessage(
						getString(R.string.text_meet_delete_tips2));

		examineDialog.setPositiveButton(getString(R.string.btn_self_sign_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delMeetById();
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

	/**
	 * Posts the event id with a fixed groupId of "0" and shows a progress dialog while the request
	 * runs. onSuccess stores the four reply strings, and onFinish renders them onto the screen.
	 */
	public void getSignInfo(String meetid) {
		String reqURL = "https://api.meetings.example/ecapi/api/manager/findSignInfo";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", "0");
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								MeetingManageActivity.this
										.getString(R.string.loading_text),
								MeetingManageActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							Utils.dismissProgress();
							try {
								JSONObject jsonObject = new JSONObject(content);
								// getString throws on the first missing key; fields read before it
								// keep their new values, and the rest keep whatever they held
								// before.
								mSigned = jsonObject.getString("yList");
								mUnSigned = jsonObject.getString("wList");
								mAll = jsonObject.getString("qList");
								mTitle = jsonObject.getString("title");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtils.showShort(
								MeetingManageActivity.this,
								MeetingManageActivity.this
										.getString(R.string.text_login_net_exception));
						Utils.dismissProgress();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						try {
							Utils.dismissProgress();
							// Each count gets the same suffix string appended.
							mTextSigned.setText(mSigned
									+ MeetingManageActivity.this
											.getString(R.string.text_noamal_sign_meet2));
							mTextUnSign
									.setText(mUnSigned
											+ MeetingManageActivity.this
													.getString(R.string.text_noamal_sign_meet2));
							mTextUser.setText(mAll
									+ MeetingManageActivity.this
											.getString(R.string.text_noamal_sign_meet2));

							mBtnTitle.setText(mTitle);

							// Parsing happens after the texts are set, so a non-numeric count
							// still shows as text, and the exception only skips the image update.
							double signedCount = Double.valueOf(mSigned);
							double allCount = Double.valueOf(mAll);

							// Worked example: "3" signed of "8" gives 0.375. 0/0 gives NaN, and a
							// positive count over a zero total gives Infinity, which falls through
							// to sign_ratio_16.
							double signRatio = signedCount / allCount;

							// pick one of 16 progress images by the signed ratio
							if (signRatio != 0
									&& !String.valueOf(signRatio).equals("NaN")) {
								// Buckets are 1/16 wide, and bucket n covers ((n-1)/16, n/16].
								// 0.375 is at the top of (0.3125, 0.375], so it picks
								// sign_ratio_6. Any ratio above 0.9375, including values over 1
								// and negative ratios, reaches the final else.
								if (signRatio > 0
										&& signRatio <= 0.0625) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_1);
								} else if (signRatio > 0.0625
										&& signRatio <= 0.125) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_2);
								} else if (signRatio > 0.125
										&& signRatio <= 0.1875) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_3);
								} else if (signRatio > 0.1875
										&& signRatio <= 0.25) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_4);
								} else if (signRatio > 0.25
										&& signRatio <= 0.3125) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_5);
								} else if (signRatio > 0.3125
										&& signRatio <= 0.375) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_6);
								} else if (signRatio > 0.375
										&& signRatio <= 0.4375) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_7);
								} else if (signRatio > 0.4375
										&& signRatio <= 0.5) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_8);
								} else if (signRatio > 0.5
										&& signRatio <= 0.5625) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_9);
								} else if (signRatio > 0.5625
										&& signRatio <= 0.625) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_10);
								} else if (signRatio > 0.625
										&& signRatio <= 0.6875) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_11);
								} else if (signRatio > 0.6875
										&& signRatio <= 0.75) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_12);
								} else if (signRatio > 0.75
										&& signRatio <= 0.8125) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_13);
								} else if (signRatio > 0.8125
										&& signRatio <= 0.875) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_14);
								} else if (signRatio > 0.875
										&& signRatio <= 0.9375) {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_15);
								} else {
									mImgCircle
											.setBackgroundResource(R.drawable.sign_ratio_16);
								}
							} else {
								// Reached for a zero ratio or NaN.
								mImgCircle
										.setBackgroundResource(R.drawable.sign_2);
							}
						} catch (Exception e) {
							// Parse failures land here; the count texts stay set, and the image
							// keeps its previous background.
							Utils.dismissProgress();
						}
					}
				});
	}

	/**
	 * Builds a new share view and dialog on each call. Tapping a target calls share with 0 for the
	 * first option and 1 for the second, then dismisses the dialog.
	 */
	@SuppressLint("InflateParams")
	public void meetingShare() {
		mShareView = LayoutInflater.from(MeetingManageActivity.this).inflate(
				R.layout.share_dialog, null);
		mShareDialog = DialogAddFriend.getMenuDialog(MeetingManageActivity.this,
				mShareView);
		mShareDialog.setCanceledOnTouchOutside(true);
		TextView textWeixin = (TextView) mShareView
				.findViewById(R.id.text_share_weixin);
		TextView textWeixinFriends = (TextView) mShareView
				.findViewById(R.id.text_share_weixin_friend);
		textWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				share(0);
				mShareDialog.dismiss();
			}
		});

		textWeixinFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				share(1);
				mShareDialog.dismiss();
			}
		});
		mShareDialog.show();
	}

	/**
	 * Creates the API object lazily on first use and registers the app on every call. The message
	 * is a webpage with the intent's URL and title and the rendered content text, plus the
	 * thumbnail only if the loader has delivered one.
	 */
	public void share(int flag) {
		if (wx_api == null) {
			wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
					true);
		}

		wx_api.registerApp("YOUR_WECHAT_APP_ID");

		Log.i("data", "mMeetUrl--" + mMeetUrl);

		WXWebpageObject webpage = new WXWebpageObject();

		webpage.webpageUrl = mMeetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mMeetTitle;
		msg.description = mText.getText().toString();
		if (mShareBitmap != null)
			msg.setThumbImage(mShareBitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 selects WXSceneSession; any other value selects WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wx_api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			// 退出
			finish();
			break;

		// The popup is anchored at the screen's right and top. Example: a button at x=900, y=60
		// and 120 px wide gives an x offset of -450 and a y of 180, because the y offset adds the
		// button's width, not its height.
		case R.id.btn_topbar_toolbox:
			final PopupWindow popupWindow = this.makePopupWindow();
			int[] xy = new int[2];
			v.getLocationOnScreen(xy);
			popupWindow.showAtLocation(v, Gravity.RIGHT + Gravity.TOP,
					-xy[0] / 2, xy[1] + v.getWidth());
			break;

		case R.id.l:
			// A tap on the content area hides the edit panel only while it is visible.
			if (mRelativeEdit.getVisibility() == View.VISIBLE)
				mRelativeEdit.setVisibility(View.GONE);
			break;

		// Forwards six of the intent's extras unchanged.
		case R.id.btn_sign_start:
			Intent it = new Intent();
			it.setClass(MeetingManageActivity.this,
					MeetingDetailsActivity.class);
			it.putExtra("meetid", getIntent().getStringExtra("meetid"));
			it.putExtra("meettitle", getIntent().getStringExtra("meettitle"));
			it.putExtra("count", getIntent().getStringExtra("count"));
			it.putExtra("headimage", getIntent().getStringExtra("headimage"));
			it.putExtra("begintime", getIntent().getStringExtra("begintime"));
			it.putExtra("address", getIntent().getStringExtra("address"));
			startActivity(it);
			break;

		// These three text items only toast their own label; the actual share and delete are
		// reached through the popup.
		case R.id.text_meet_share:// 分享
			ToastUtils.showShort(MeetingManageActivity.this,
					getString(R.string.text_meet_share));
			break;

		case R.id.text_meet_copy:// 复制链接
			ToastUtils.showShort(MeetingManageActivity.this,
					getString(R.string.text_meet_copy));
			break;

		case R.id.text_meet_delete:
			ToastUtils.showShort(MeetingManageActivity.this,
					getString(R.string.text_meet_delete));
			break;

		// Forwards ten extras, including content, meeturl, identity and mark, which the other
		// targets do not receive.
		case R.id.btn_meet_details:
			Intent it1 = new Intent();
			it1.setClass(MeetingManageActivity.this,
					MeetDetailActivity.class);
			it1.putExtra("meetid", getIntent().getStringExtra("meetid"));
			it1.putExtra("meettitle", getIntent().getStringExtra("meettitle"));
			it1.putExtra("count", getIntent().getStringExtra("count"));
			it1.putExtra("headimage", getIntent().getStringExtra("headimage"));
			it1.putExtra("begintime", getIntent().getStringExtra("begintime"));
			it1.putExtra("address", getIntent().getStringExtra("address"));
			it1.putExtra("content", getIntent().getStringExtra("content"));
			it1.putExtra("meeturl", getIntent().getStringExtra("meeturl"));
			it1.putExtra("identity", getIntent().getStringExtra("identity"));
			it1.putExtra("mark", getIntent().getStringExtra("mark"));
			startActivity(it1);
			break;

		case R.id.btn_meet_userlist:
			Intent userlistIt = new Intent(MeetingManageActivity.this,
					UserManageActivity.class);
			userlistIt.putExtra("meetid", getIntent().getStringExtra("meetid"));
			// The room id is always "0" here, the same value the report button sends.
			userlistIt.putExtra("roomid", "0");
			startActivity(userlistIt);
			break;

		case R.id.btn_meet_update:
			Intent it2 = new Intent();
			it2.setClass(MeetingManageActivity.this,
					MeetingReleaseActivity.class);
			// The meeting id is passed under the key "updatemeetid", not "meetid".
			it2.putExtra("updatemeetid", getIntent().getStringExtra("meetid"));
			it2.putExtra("meettitle", getIntent().getStringExtra("meettitle"));
			it2.putExtra("count", getIntent().getStringExtra("count"));
			it2.putExtra("headimage", getIntent().getStringExtra("headimage"));
			it2.putExtra("begintime", getIntent().getStringExtra("begintime"));
			it2.putExtra("address", getIntent().getStringExtra("address"));
			startActivity(it2);
			break;

		case R.id.btn_meet_tickets:
			Intent itTicket = new Intent();
			itTicket.setClass(MeetingManageActivity.this,
					MeetingTickeksActivity.class);
			itTicket.putExtra("meettitle", getIntent()
					.getStringExtra("meettitle"));
			itTicket.putExtra("begintime", getIntent()
					.getStringExtra("begintime"));
			startActivity(itTicket);
			break;

		case R.id.btn_meet_notice:
			Intent itNotice = new Intent();
			itNotice.setClass(MeetingManageActivity.this,
					MeetingNoticeActivity.class);
			itNotice.putExtra("meettitle", getIntent()
					.getStringExtra("meettitle"));
			itNotice.putExtra("begintime", getIntent()
					.getStringExtra("begintime"));
			itNotice.putExtra("address",
					getIntent().getStringExtra("address"));
			startActivity(itNotice);
			break;

		case R.id.btn_meet_report:
			Intent it3 = new Intent(MeetingManageActivity.this,
					SignPanelActivity.class);
			it3.putExtra("meetid", getIntent().getStringExtra("meetid"));
			it3.putExtra("roomid", "0");
			it3.putExtra("title", getIntent().getStringExtra("meettitle"));
			startActivity(it3);
			break;

		// The questionnaire, speaker and vote buttons start their screens with no extras; the vote
		// button opens SignAccountActivity.
		case R.id.btn_meet_questionnaire:
			Intent itQ = new Intent(MeetingManageActivity.this,
					QuestionnaireListActivity.class);
			startActivity(itQ);
			break;

		case R.id.btn_meet_speaker:
			Intent itS = new Intent(MeetingManageActivity.this,
					SpeakerActivity.class);
			startActivity(itS);
			break;

		case R.id.btn_meet_vote:
			Intent itA = new Intent(MeetingManageActivity.this,
					SignAccountActivity.class);
			startActivity(itA);
			break;
		}
	}

	/**
	 * Builds a new window on every toolbox tap, one third of the display width and as tall as its
	 * content. The background drawable, together with focusable and outside-touchable, lets a tap
	 * outside the window dismiss it.
	 */
	@SuppressLint("InflateParams")
	private PopupWindow makePopupWindow() {
		final PopupWindow window = new PopupWindow(this);
		View popupView = LayoutInflater.from(MeetingManageActivity.this).inflate(
				R.layout.ehui_main_more_pop_layout, null);
		ListView menuListView = (ListView) popupView
				.findViewById(R.id.ehui_right_popupwindow_ListView);
		menuListView.setAdapter(new EhuiRightPopUpWindowAdapter(
				MeetingManageActivity.this, mPopupItems));
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup closes before the chosen action runs.
				window.dismiss();
				// Positions follow mPopupItems. Share runs only when WeChat was found at creation;
				// otherwise a hint toast is shown.
				if (position == 0) {
					if (isInstall)
						meetingShare();
					else
						ToastUtils.showShort(MeetingManageActivity.this,
								MeetingManageActivity.this
										.getString(R.string.text_tips_insatll_weixin));
				} else if (1 == position) {
					deleteMeetingTips();
				}
			}
		});
		window.setContentView(popupView);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWidth(this.getWindowManager().getDefaultDisplay().getWidth() / 3);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	/**
	 * mMeetBgBitmap is written on the loader thread, and mShareBitmap is written on the main
	 * thread by shareHandler.
	 */
	private Bitmap mMeetBgBitmap, mShareBitmap;
	@SuppressLint("HandlerLeak")
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				mShareBitmap = (Bitmap) msg.obj;

		}
	};

	/**
	 * Waits 1.5 s, then reads the headimage extra, appends a fixed suffix and downloads it with
	 * Utils.returnBitmap. It posts the result even when that is null, so mShareBitmap can be reset
	 * to null. Any exception ends the thread without posting.
	 */
	class shareThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1500);
				mHeadImage = getIntent().getStringExtra("headimage");
				mMeetBgBitmap = Utils.returnBitmap(mHeadImage
						+ "@1e_80w_80h_1c_0i_1o_99Q_1x.jpg");

				Message msg = shareHandler.obtainMessage();
				msg.what = 0;
				msg.obj = mMeetBgBitmap;
				msg.sendToTarget();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Set only by shareThread, just before the download.
	 */
	private String mHeadImage;
}
