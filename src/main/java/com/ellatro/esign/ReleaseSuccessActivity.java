/*
 * Screen shown after an event is released: it reads the event's id, URL, title, head-image string
 * and summary from the launching intent and offers actions on that event. The user can open
 * preview, management and user-list screens, send the link by SMS, copy it, or share it through
 * the WeChat, QQ and Weibo SDKs, all built from those intent fields. Changing the head image runs
 * as a chain: onClick shows a mode dialog, openMode starts the camera or gallery, onActivityResult
 * decodes the result and hands it to a PicListener, and eventHeadUp uploads it. The Weibo API must
 * be created in onCreate before onNewIntent or shareToSina1 use it, and share results come back
 * through MyUiListener or onResponse.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.Constants;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.OnPictureIntentResultListener;
import com.ellatro.esign.util.OpenPicModeDAO;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONObject;

/**
 * @description 功能描述：活动发布成功布局类
 */
public class ReleaseSuccessActivity extends Activity implements View.OnClickListener, OpenPicModeDAO,IWeiboHandler.Response {

    private Button mBtnBack;
    private Button mBtnTitle, mBtnToolBox;

    private TextView mTextEventBg;
    private TextView mTextEventWatch;
    private TextView mTextEventManage;
    private TextView mTextUserlist;
    private TextView mTextEventUrl;
    private TextView mTextEventSms;
    private TextView mTextShareWeichat;
    private TextView mTextShareFriend;
    private TextView mTextShareQQ;
    private TextView mTextShareWeibo;
    /**
     * Created once in initWeibo; onNewIntent and shareToSina1 both dereference it, so they depend
     * on onCreate having run.
     */
    protected IWeiboShareAPI mWeiboShareAPI;
    private Bundle savedInstanceState;
    /**
     * Captured once in initWeibo, so installing Weibo while this screen is alive is not seen until
     * the activity is recreated.
     */
    private boolean isInstalledWeibo;
    private String mEventSummary;

    private ClipboardManager mClipMan;
    private OnPictureIntentResultListener cameraListener;// 照相监听
    private OnPictureIntentResultListener picListener;// 图片选择监听
    /**
     * Last image delivered by PicListener; eventHeadUp encodes it into the upload request.
     */
    private Bitmap userUploadBitmap;
    private String mEventId;
    private String mEventUrl;
    private String mEventTitle;
    private String mEventHeadImage;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    public static final int CAMERA_WITH_DATA = 2024;
    public static final int TAKE_PHOTO_WITH_DATA = 2023; // 从相册中选择图片常量
    private boolean isCamera = false;

    /**
     * Thumbnail for WeChat sharing, loaded in initView; it stays null when the intent carries no
     * head image or loading throws, and share() then sends no thumbnail.
     */
    private Bitmap mShareBitmap;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Static, yet reassigned on every initView, so the newest instance of this screen replaces the
     * one used by shareToQQ.
     */
    public static Tencent mTencent;

    /** 微信接口 */
    public IWXAPI wx_api;

    /**
     * Passed to every shareToQQ call so QQ's result is reported by toast.
     */
    public MyUiListener listener = new MyUiListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so initWeibo, which has no parameter, can tell a fresh start from a recreation.
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_release_success);

        // initView must run first: it fills the event fields and views that the Weibo and share
        // paths read later.
        initView();
        initWeibo();
    }

    /**
     * @description 功能描述：初始化view
     */
    public void initView() {
        // Registers this screen in the application's activity list.
        EsignApplication.getInstance().addActivity(this);
        mClipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        // Missing extras leave these fields null, with no defaults; the share, SMS and copy
        // actions then pass null along.
        Intent it = getIntent();
        mEventId = it.getStringExtra("event_id");
        mEventUrl = it.getStringExtra("event_url");
        mEventTitle = it.getStringExtra("event_title");
        mEventHeadImage = it.getStringExtra("event_headimage");
        mEventSummary = it.getStringExtra("event_summary");
        // Any exception while loading the head image is swallowed, leaving mShareBitmap null so
        // only the thumbnail is lost.
        try {
            if (!TextUtils.isEmpty(mEventHeadImage)) {
                mShareBitmap = Utils.returnBitmap(mEventHeadImage);
                Log.i("data", "bitmap----" + mShareBitmap);
            }
        } catch (Exception e) {
        }
        Log.i("data", "mEventId=---" + mEventId + "mEventUrl----" + mEventUrl);
        mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
        mBtnBack.setOnClickListener(this);

        mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
        mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);

        // The toolbox button is styled and given a listener but hidden, and onClick has no case
        // for its id.
        mBtnToolBox.setBackgroundResource(0);
        mBtnToolBox.setVisibility(View.INVISIBLE);
        mBtnToolBox.setTextColor(Color.WHITE);
        mBtnToolBox.setTextSize(16.0f);
        mBtnToolBox.setOnClickListener(this);
        mBtnToolBox.setText(getString(R.string.text_meetlist_release));

        mBtnTitle.setText(getString(R.string.text_meetlist_action_release));

        mTextEventBg = (TextView) findViewById(R.id.text_event_bg_add);
        mTextEventBg.setOnClickListener(this);
        mTextEventWatch = (TextView) findViewById(R.id.text_event_watch);
        mTextEventWatch.setOnClickListener(this);
        mTextEventManage = (TextView) findViewById(R.id.text_event_manage);
        mTextEventManage.setOnClickListener(this);
        mTextUserlist = (TextView) findViewById(R.id.text_event_userlist);
        mTextUserlist.setOnClickListener(this);
        mTextEventUrl = (TextView) findViewById(R.id.text_event_url_copy);
        mTextEventUrl.setOnClickListener(this);
        mTextEventSms = (TextView) findViewById(R.id.text_event_send_sms);
        mTextEventSms.setOnClickListener(this);
        mTextShareWeichat = (TextView) findViewById(R.id.text_event_share_weichat);
        mTextShareWeichat.setOnClickListener(this);
        mTextShareFriend = (TextView) findViewById(R.id.text_event_share_friend);
        mTextShareFriend.setOnClickListener(this);
        mTextShareQQ = (TextView) findViewById(R.id.text_event_share_qq);
        mTextShareQQ.setOnClickListener(this);
        mTextShareWeibo = (TextView) findViewById(R.id.text_event_share_weibo);
        mTextShareWeibo.setOnClickListener(this);

    }

    /**
     * Creates the Weibo share API, records whether the client is installed and registers this app
     * with it.
     */
    private void initWeibo() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
        // A non-null saved state means the activity was recreated, so a pending Weibo reply in the
        // current intent is processed through onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);// 当 Activity
                                                                 // 被重新初始化时（该 Activity
                                                                 // 处于后台时，可能会由于内存不足被杀掉了），
                                                                 // 需要调用该接口来接收微博客户端返回的数据。
        }
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result by re-delivering an intent to this existing activity;
        // onResponse receives it from here.
        mWeiboShareAPI.handleWeiboResponse(intent, this); // 当 Activity
                                                         // 的被激活（已经被创建）时需要调用该接口来接收微博客户端返回的数据。
    }

    /**
     * @description 功能描述：把用户上传的BASE64编码换成BITMAP
     * @param st
     */
    public static Bitmap convertStringToIcon(String st) {
        // Any exception, including an invalid Base64 string, is caught and yields null;
        // decodeByteArray also returns null when the bytes are not an image.
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * @description 功能描述：选择获取图片的方式
     * @param openPicModeDAO
     */
    public void selectGetPicMode(final OpenPicModeDAO openPicModeDAO) {
        // 选择获取图片的方式
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.select_get_pic_mode));
        // The tapped row's index goes to openMode: index 1 opens the camera and every other index
        // opens the gallery.
        String[] items = getResources().getStringArray(R.array.select_pic_mode_array);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPicModeDAO.openMode(which);
            }
        }).show();
    }

    /**
     * @description 功能描述：打开相机
     * @param cameraListener
     * @return
     */
    public boolean startCamera(OnPictureIntentResultListener cameraListener) {
        // The listener and flag are stored before launching because the result arrives later in
        // onActivityResult.
        this.cameraListener = cameraListener;
        this.isCamera = true;
        Log.i("data", "" + isCamera);
        // Without an SD card nothing is launched and false is returned.
        if (Utils.isSDCardExist()) {
            File ehui = new File(Constants.EHUI_DIR);
            if (!ehui.exists()) {
                ehui.mkdirs();
            }

            // The previous capture is deleted so the file decoded in the CAMERA_WITH_DATA branch
            // can only come from this capture.
            File takeImgFile = new File(Constants.EHUI_CAMERA_PIC);
            if (takeImgFile.exists()) {
                takeImgFile.delete();
            }
            try {
                Intent myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT tells the camera app to write the full photo to this file rather
                // than return only a small bitmap.
                myIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Constants.EHUI_CAMERA_PIC)));
                // Returns true once the camera is launched; if no app handles the capture intent,
                // the catch path returns false.
                startActivityForResult(myIntent, CAMERA_WITH_DATA);
                return true;
            } catch (ActivityNotFoundException e) {
                System.gc();
                picListener = null;
            }
        }
        return false;
    }

    /**
     * @description 功能描述：打开相册
     * @param picListener
     * @return
     */
    public boolean startPicture(OnPictureIntentResultListener picListener) {
        // Returns true when a picker is launched and false when no activity handles the pick
        // intent.
        isCamera = false;
        this.picListener = picListener;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType(IMAGE_UNSPECIFIED);
            startActivityForResult(intent, TAKE_PHOTO_WITH_DATA);
            return true;
        } catch (ActivityNotFoundException e) {
            System.gc();
            this.picListener = null;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on request code only; resultCode is not consulted, so each branch decides
        // from whether data and a URI are present.
        switch (requestCode) {
        case (TAKE_PHOTO_WITH_DATA):
            if (data != null) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    Bitmap dynamicBitmap = null;
                    String scheme = originalUri.getScheme();
                    // The listener is called only when the URI has a scheme; for a scheme other
                    // than file or content, dynamicBitmap stays null and the listener receives
                    // null, which PicListener ignores.
                    if (scheme != null && scheme.length() >= 1) {
                        if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                            // file URIs already hold a filesystem path, so the image is decoded
                            // straight from it.
                            String picPath = originalUri.getPath();
                            File picFile = new File(picPath);
                            dynamicBitmap = Utils.decodeFile(picFile);
                        } else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                            // For content URIs the file path is read from the one column asked
                            // for, DATA, of the first row.
                            Cursor cursor = this.getContentResolver().query(originalUri,
                                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                            cursor.moveToFirst();
                            String picPath = cursor.getString(0);
                            cursor.close();
                            File picFile = new File(picPath);
                            dynamicBitmap = Utils.decodeFile(picFile);
                        }
                        picListener.onPictureIntentResult(dynamicBitmap);
                    }
                }
            }
            break;
        case CAMERA_WITH_DATA:
            File tempCameraFile = new File(Constants.EHUI_CAMERA_PIC);
            // With EXTRA_OUTPUT set, the full-size photo is written to the EHUI_CAMERA_PIC file
            // and the returned intent may carry no data, so the other branch reads the image
            // back from that file.
            if (data != null && data.hasExtra("data")) {
                // Any failure reading the small bitmap extra is swallowed, and the listener is
                // then not called at all.
                try {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    cameraListener.onPictureIntentResult(bitmap);
                } catch (Exception e) {
                }
            } else {
                // Reached when the returned intent is null or has no data extra, which is the
                // usual case with EXTRA_OUTPUT.
                Bitmap bitmap = Utils.decodeFile(tempCameraFile);
                cameraListener.onPictureIntentResult(bitmap);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Receives the decoded image from either source; the string and exception callbacks are left
     * empty.
     */
    private class PicListener implements OnPictureIntentResultListener {
        @SuppressLint("NewApi")
        @Override
        public void onPictureIntentResult(Bitmap bitmap) {
            userUploadBitmap = bitmap;
            // Also published through GlobalVariable so other screens can read the new head image.
            GlobalVariable.meethead = userUploadBitmap;
            Log.i("data", "----------------" + userUploadBitmap);
            // A null bitmap, such as from an unknown URI scheme or a failed decode, skips the
            // upload.
            if (userUploadBitmap != null) {
                eventHeadUp(mEventId);
            }
        }

        @Override
        public void onPictureIntentResult(String value) {
        }

        @Override
        public void OnException(Exception ex) {
        }
    }

    /**
     * @description 功能描述：上传活动头图
     */
    public void eventHeadUp(final String eventId) {
        // Uploads the event's new head image as a form post of eventId plus the Base64 text of
        // userUploadBitmap.
        String reqURL = "https://api.host.example/ecapi/api/ehuimanager/uploadImage";

        RequestParams params = new RequestParams();
        params.put("eventId", eventId);
        Log.i("data", "-------userUploadBitmap--------" + userUploadBitmap);
        // The image field is added only when a bitmap exists; PicListener only calls here after
        // storing a non-null one.
        if (userUploadBitmap != null) {
            params.put("headimage", Utils.getBase64ToBitmap(userUploadBitmap));
        }
        // The response is handled asynchronously: onStart shows the progress dialog, and onFailure
        // and onFinish both dismiss it.
        EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
            // Starts at -1 so an unparsed or failed response never matches the success value 1;
            // each call gets a fresh handler and so a fresh value.
            private int resultCode = -1;

            @Override
            public void onStart() {
                super.onStart();
                Utils.showProgress(getString(R.string.text_meetlist_release2), ReleaseSuccessActivity.this);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject obj = new JSONObject(content);
                    // A body that is not JSON or lacks an integer "result" field throws, is
                    // caught, and leaves resultCode at -1.
                    resultCode = obj.getInt("result");
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // onFinish also dismisses, so the dialog is dismissed twice on failure.
                Utils.dismissProgress();
            }

            // onFinish runs after onSuccess or onFailure, so resultCode has already been set by
            // then. Only a server result of 1 returns to MainActivity and closes this screen; a
            // failure, unparsable JSON or any other code keeps the user here.
            @Override
            public void onFinish() {
                Utils.dismissProgress();
                if (resultCode == 1) {
                    Intent it = new Intent(ReleaseSuccessActivity.this, MainActivity.class);
                    startActivity(it);
                    finish();
                    // The toast uses this activity as its context after finish() has been called.
                    ToastUtils.showShort(ReleaseSuccessActivity.this,
                            getString(R.string.text_event_head_up));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each event-related case uses the fields filled in
        // initView.
        switch (v.getId()) {
        case R.id.btn_topbar_title_back:
            finish();
            break;

        case R.id.text_event_bg_add:
            // Passes this activity as the OpenPicModeDAO, so the dialog choice comes back to
            // openMode below.
            selectGetPicMode(this);
            break;
        case R.id.text_event_watch:
            Intent intent = new Intent(this, HelpActivity.class);
            // The help screen is reused as a web view: it gets the event URL and a fixed title.
            intent.putExtra("url", mEventUrl);
            intent.putExtra("title", getString(R.string.release_view_activity));
            this.startActivity(intent);
            break;
        case R.id.text_event_userlist:
            Intent userlistIt = new Intent(this, UserManageActivity.class);
            userlistIt.putExtra("meetid", mEventId);
            // The user list opens with room id "0" for this event.
            userlistIt.putExtra("roomid", "0");
            startActivity(userlistIt);
            break;
        case R.id.text_event_manage:
            Intent it = new Intent(this, MeetingManageActivity.class);
            it.putExtra("meetid", mEventId);
            it.putExtra("meettitle", mEventTitle);
            startActivity(it);
            break;
        case R.id.text_event_send_sms:
            try {
                // An smsto: URI with no number lets the user pick recipients; the body is the
                // title on one line and the URL on the next.
                Uri uri = Uri.parse("smsto:");
                Intent it1 = new Intent(Intent.ACTION_SENDTO, uri);
                String body_sms = getString(R.string.text_event_reg_name) + mEventTitle + "\n"
                        + getString(R.string.text_event_reg_url) + mEventUrl;
                it1.putExtra("sms_body", body_sms);
                startActivity(it1);
            } catch (Exception e) {
            }
            break;
        case R.id.text_event_url_copy:
            try {
                // The toast is shown before setText, so it appears even if copying then throws.
                ToastUtils.showShort(this, getString(R.string.text_tip_copy1));
                mClipMan.setText(mEventUrl);
            } catch (Exception e) {
            }
            break;
        case R.id.text_event_share_weichat:
            // Flag 1 selects the timeline scene and 0 the chat session, so this button posts to
            // the timeline and the next one to a chat.
            share(1);
            break;
        case R.id.text_event_share_friend:
            share(0);
            break;
        case R.id.text_event_share_qq:
            shareToQQ();
            break;
        case R.id.text_event_share_weibo:
            shareToSina1();
            break;
        default:
            break;
        }
    }

    /**
     * @description 功能描述：共享到微信好友或朋友圈
     * @param flag
     */
    public void share(int flag) {
        // The WeChat API object is created on first share and reused, while registerApp is
        // repeated on every call.
        if (wx_api == null) {
            wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        }
        wx_api.registerApp("YOUR_WX_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        // The WeChat card links to the event URL, with its title and summary and, when loaded, the
        // head image as thumbnail.
        webpage.webpageUrl = mEventUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mEventTitle;
        msg.description = mEventSummary;
        if (mShareBitmap != null) {
            msg.setThumbImage(mShareBitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string identifying this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // SendMessageToWX.Req.WXSceneSession是分享到好友会话
        // SendMessageToWX.Req.WXSceneTimeline是分享到朋友圈
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wx_api.sendReq(req);
    }

    /**
     * @description 功能描述：共享到QQ
     */
    public void shareToQQ() {
        // QQ receives the head-image string as an image URL rather than a bitmap, so mShareBitmap
        // plays no part here.
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", mEventUrl);
        bundle.putString("title", mEventTitle);
        bundle.putString("summary", mEventSummary);
        bundle.putString("imageUrl", mEventHeadImage);
        // qq客户端内部利用callback回调来响应点击事件。所以调用某个api后，一定要实现回调的功能
        mTencent.shareToQQ(this, bundle, listener);
    }

    /** 用于在回调中显示调用API后的返回结果 */
    public class MyUiListener implements IUiListener {

        @Override
        public void onCancel() {
            // Each callback only shows a short toast for cancel, error or completion; the response
            // data is not read.
            ToastUtils.showShort(ReleaseSuccessActivity.this,
                    getString(R.string.share_weixin_cancel));
        }

        @Override
        public void onError(UiError err) {
            ToastUtils.showShort(ReleaseSuccessActivity.this,
                    getString(R.string.share_weixin_failed));
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.showShort(ReleaseSuccessActivity.this,
                    getString(R.string.share_weixin_success));
        }
    }

    /**
     * @description 功能描述：共享到新浪微博
     */
    public void shareToSina1() {
        // Two checks come first: the install flag from creation, then whether the client supports
        // this API, each with its own toast.
        if (!isInstalledWeibo) {
            ToastUtils.showShort(getApplicationContext(), getString(R.string.text_weibo_uninstall));
        } else {
            if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
                Toast.makeText(this, getString(R.string.text_weibo_uninstall1), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The message combines three parts: the title as text, the launcher icon as image,
                // and a webpage card for the event.
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = getTextObj();
                weiboMessage.imageObject = getImageObj();
                weiboMessage.mediaObject = getWebpageObj();

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // As with WeChat, the current time in milliseconds names the transaction.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;

                mWeiboShareAPI.sendRequest(ReleaseSuccessActivity.this, request);
            }
        }
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = mEventTitle;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The image is always the app's launcher icon, not the event's head image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on every call, so each shared card gets its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = mEventTitle;
        mediaObject.description = mEventSummary;

        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        // The card's action opens the event URL, with a fixed default text from resources.
        mediaObject.actionUrl = mEventUrl;
        mediaObject.defaultText = getString(R.string.text_new_msg);
        return mediaObject;
    }

    @Override
    public void openMode(int item) {
        // A fresh PicListener is created for each choice; whichever source returns, the image
        // leads to eventHeadUp.
        PicListener picListener = new PicListener();
        switch (item) {
        case 1:
            // 相机
            startCamera(picListener);
            break;
        default:
            // 图库
            startPicture(picListener);
            break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Called through handleWeiboResponse from initWeibo or onNewIntent; a null response and
        // any error code other than these three show nothing.
        if (baseResp != null) {
            switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this,
                        getString(R.string.share_weixin_success), Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, getString(R.string.share_weixin_cancel), Toast.LENGTH_LONG).show();
                break;
            // On failure the SDK's error message is appended to the toast text.
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(
                        this,
                        getString(R.string.share_weixin_failed)
                                + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
            }
        }

    }
}
