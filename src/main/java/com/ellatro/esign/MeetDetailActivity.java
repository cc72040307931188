/*
 * Shows one meeting's details loaded from a web service and lets the user share the meeting to
 * WeChat or open related screens. init reads the meeting id from the launching Intent, binds the
 * views and calls getEventDetail, which onResume also calls. The response handler stores the
 * parsed fields into activity fields in onSuccess and then writes them into the views in onFinish.
 * meetingShare opens a dialog whose two entries call share with scene 0 or 1. share reads
 * mMeetTitle, mMeetUrl, the shown summary text and mShareBitmap, which shareThread fills through
 * shareHandler.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.html.ImageGetter;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.DialogAddFriend;
import com.ellatro.esign.view.WebImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetDetailActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button mBtnBack,mBtnToolBox,mBtnTitle;
	private Dialog mShareDialog;
	private View mShareView;
	private TextView mTextMeetContent,mTextTitle,mTextTime,mTextAddress,mTextAccount,mTextPwd;
	private RelativeLayout mRelativeUser;
	private String mMeetid,mRoomid;
	private ESignDBHelper mDbHelper;
	private WebImageView mImgHead;
	/**
	 * Filled from the JSON response in onSuccess and null before that. A JSON null comes back from
	 * getString as the four-letter string "null", which is what onFinish tests against.
	 */
	private String mAddress,mTime,mContent,mIdentity,mMark,mHeadImage;
	/**
	 * init replaces mMeetTitle with the "meettitle" extra, which may be null, and a successful
	 * load replaces it again. No method here assigns mMeetUrl, so share sends this value as the
	 * page URL.
	 */
	private String mMeetTitle = "Title",mMeetUrl = "url";
	private Bitmap mMeetBgBitmap,mShareBitmap;
	private ImageGetter imageGetter;
	/**
	 * True when checkApkExist finds the WeChat package at init time.
	 */
	private boolean isInstall;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_detail);
		init();
	}
	/**
	 * Views are looked up before getEventDetail runs because its callbacks write into them.
	 */
	public void init() {
		mDbHelper = new ESignDBHelper(this);
		EsignApplication.getInstance().addActivity(this);
		imageGetter = new ImageGetter(this);
		mMeetid = getIntent().getStringExtra("meetid");
		mMeetTitle = getIntent().getStringExtra("meettitle");
		
		isInstall = checkApkExist(this, "com.tencent.mm");
		mBtnBack = (Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button)findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setText(getString(R.string.text_meeting_edit_title));
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setOnClickListener(this);
		
			
		mRelativeUser = (RelativeLayout)findViewById(R.id.relative_meet_userlist);
		mRelativeUser.setOnClickListener(this);
			
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		mBtnTitle.setSingleLine(true);
		// The width is in pixels; together with single line and END ellipsizing, a long title is
		// cut off with an ellipsis.
		mBtnTitle.setMaxWidth(400);
		mBtnTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTextMeetContent = (TextView)findViewById(R.id.text_meet_briefs);
		mTextTitle = (TextView)findViewById(R.id.text_meet_details_name);
		mTextTime = (TextView)findViewById(R.id.text_meet_details_time);
		mTextAddress = (TextView)findViewById(R.id.text_meet_details_address);
		mTextAccount = (TextView)findViewById(R.id.text_meet_details_account);
		mTextPwd = (TextView)findViewById(R.id.text_meet_details_pwd);
		mImgHead = (WebImageView)findViewById(R.id.img_meet_details_headimage);
		
		getEventDetail(mMeetid);
	}


	/**
	 * Posts eventId to the endpoint and returns at once. onStart shows the progress indicator,
	 * onSuccess parses the body, and onFinish hides the indicator and fills the views.
	 */
	public void getEventDetail(String eventID) {
		String reqURL = "https://api.meetings.example/ecapi/api/ehuimanager/findEventMessage"; 
		RequestParams params = new RequestParams();
		params.put("eventId", eventID);
		Log.i("data","eventId:"+eventID);
		EsignApplication.client.post(reqURL,params,new AsyncHttpResponseHandler(){
			// Starts at -1, takes the "result" field, or becomes 0 when parsing fails. Only 1
			// makes the "event" object be read.
			private int resultCode = -1;
            public void onStart() {
                super.onStart();
                Utils.showProgress(MeetDetailActivity.this);
            }
            public void onSuccess(String content) {
            	super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("result");
                        // identity and mark are read before the result check, so they update even
                        // when result is not 1. A missing key throws, and every later field keeps
                        // its old value.
                        mIdentity = jsonObject.getString("identity");
                        mMark = jsonObject.getString("mark");
                        
                        if (resultCode == 1) {
                        	JSONObject js = jsonObject.getJSONObject("event");
                        	mMeetTitle = js.getString("title");
                        	mHeadImage = js.getString("headimage");
                        	mAddress = js.getString("address");
                        	mTime = js.getString("beginTime");
                        	mContent = js.getString("summary");
						}
                    } catch (JSONException e) {
                    	// A malformed body or missing key ends up here. Fields assigned before the
                    	// throw keep their new values.
                    	resultCode = 0;
                        e.printStackTrace();
                    }
                }
            }
            
            public void onFailure(Throwable error, String content) {
            	super.onFailure(error, content);
                Utils.dismissProgress();
            }
            
            // Runs after success and after failure alike. The views are therefore set from
            // whatever the fields hold: earlier values, the Intent title, or Java null, which
            // passes each "null" string check.
            public void onFinish() {
            	Utils.dismissProgress();
            	super.onFinish();
            	try {
            		if (!"null".equals(mMeetTitle)) 
            		{
	            		mBtnTitle.setText(mMeetTitle);
	            		mTextTitle.setText(mMeetTitle);
					}
	            	if (!"null".equals(mAddress)) 
	                {
	                	mTextAddress.setText(mAddress);
					}
	                if (!"null".equals(mTime)) 
	                {
	                	mTextTime.setText(mTime);
					}
	                if (!"null".equals(mIdentity )) {
						mTextAccount.setText(mIdentity );
					}
	                if (!"null".equals(mMark) ) {
	                	mTextPwd.setText(mMark);
					}
	                if (!"null".equals(mContent)) 
	                {
	                	// The summary is HTML. Html.fromHtml asks the ImageGetter for a drawable
	                	// for each img tag, and this one is built with the summary and its target
	                	// view.
	                	Html.ImageGetter ig = imageGetter.create(0, mContent, mTextMeetContent);
	                	mTextMeetContent.setText(Html.fromHtml(mContent, ig, null));
					}
	                
					mImgHead.setImageWithURL(MeetDetailActivity.this,mHeadImage,R.drawable.default_bg);
					Log.i("data","mHeadImage------------------"+mHeadImage);
				} catch (Exception e) {
				}
            }
		});
	}   
    
	/**
	 * Builds a new view and dialog on each call. The first entry shares to a chat session (flag
	 * 0), the second to the timeline (flag 1). Either entry dismisses the dialog after the request
	 * is sent.
	 */
	public void meetingShare(){
		mShareView = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
		mShareDialog = DialogAddFriend.getMenuDialog(this, mShareView);
		mShareDialog.setCanceledOnTouchOutside(true);
		TextView textWeixin = (TextView)mShareView.findViewById(R.id.text_share_weixin);
		TextView textWeixinFriends = (TextView)mShareView.findViewById(R.id.text_share_weixin_friend);
		textWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				share(0);
				Log.i("data","mMeetUrl:"+mMeetUrl);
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
	 * Fetches the head image, with a fixed suffix appended to its URL, on a background thread. It
	 * then posts the bitmap as message 0 so that mShareBitmap is assigned on the handler's thread.
	 */
	class shareThread extends Thread{
		@Override
		public void run() {
			super.run();
			mMeetBgBitmap = Utils.returnBitmap(mHeadImage+"@1e_80w_80h_1c_0i_1o_99Q_1x.jpg");
			Message msg = shareHandler.obtainMessage();
			msg.what = 0;
			msg.obj = mMeetBgBitmap;
			msg.sendToTarget();
			Log.i("data","mMeetBgBitmap:"+String.valueOf(mMeetBgBitmap));
		}
	}
	
	/**
	 * Created during construction on the main thread, so it runs there. Message 0 is the only one
	 * it acts on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler shareHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				mShareBitmap = (Bitmap) msg.obj;
				Log.i("data","mShareBitmap:"+String.valueOf(mShareBitmap));
			}
		};
	};
	
	public IWXAPI wx_api;
	/**
	 * wx_api is created once and reused, but registerApp runs on every call. Flag 0 picks
	 * WXSceneSession and any other value picks WXSceneTimeline, so share(1) posts to the timeline.
	 */
	public void share(int flag){
		if (wx_api == null) {
			wx_api = WXAPIFactory.createWXAPI(MeetDetailActivity.this, "YOUR_WECHAT_APP_ID", true);
		}
		wx_api.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mMeetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mMeetTitle;
		// The description is the rendered text, so the HTML markup is already removed.
		msg.description = mTextMeetContent.getText().toString();
		if (mShareBitmap != null) {
			msg.setThumbImage(mShareBitmap);
		}
		Log.i("data",mMeetUrl+mMeetTitle+mShareBitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		wx_api.sendReq(req);
	}
	
	/**
	 * Returns false for a null or empty name. Otherwise it returns true only when PackageManager
	 * resolves the package; GET_UNINSTALLED_PACKAGES also counts packages removed but with data
	 * kept. NameNotFoundException yields false.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		boolean result = false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
			Log.i("data","checkApkExist:"+info);
		} catch (PackageManager.NameNotFoundException e) { }
		return result;
	}
	
	/**
	 * Reloads the details each time the activity comes back to the foreground, for example after
	 * the edit screen closes. Any exception is ignored.
	 */
	@Override
	protected void onResume() {
		try 
		{
			getEventDetail(mMeetid);
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_meet_userlist:
			Intent userIt = new  Intent(this, ParticipantsActivity.class);
			userIt.putExtra("meetid", mMeetid);
			startActivity(userIt);
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		// Forwards the launching Intent's extras, not the freshly loaded fields, and sends the
		// meeting id under "updatemeetid".
		case R.id.btn_topbar_toolbox:
			Intent it2 = new Intent();
			it2.setClass(this, MeetingReleaseActivity.class);
			it2.putExtra("updatemeetid", getIntent().getStringExtra("meetid"));
			it2.putExtra("meettitle", getIntent().getStringExtra("meettitle"));
			it2.putExtra("count", getIntent().getStringExtra("count"));
			it2.putExtra("headimage", getIntent().getStringExtra("headimage"));
			it2.putExtra("begintime", getIntent().getStringExtra("begintime"));
			it2.putExtra("address", getIntent().getStringExtra("address"));
			startActivity(it2);
			break;
		
		default:
			break;
		}
	}
	/**
	 * Opens NormalActivity with this meeting's id and the mRoomid field.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(MeetDetailActivity.this,NormalActivity.class);
		it.putExtra("meetid", mMeetid);
		it.putExtra("roomid", mRoomid);
		startActivity(it);
	}
}
