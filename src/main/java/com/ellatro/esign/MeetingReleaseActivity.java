/*
 * Form screen that creates or edits an event, collecting title, start and end time, brief,
 * address, event code, a background image and a list of registration fields, then posting them to
 * a save endpoint. When started with an "updatemeetid" extra, it first loads the event from a show
 * endpoint, fills the form and records each existing field's id in mUpdateList so a save can send
 * the ids back. Child screens for the brief (100), registration fields (101) and background (102)
 * report back through onActivityResult. mOptions holds comma-terminated field titles and drives
 * the options JSON. Saving runs from the toolbox click through the title check, getTimeBetween and
 * releaseAction.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.esign.adapter.ShowRegAdapter;
import com.ellatro.esign.html.ImageGetter;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.DateTimePickDialogUtil;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.RegGridView;
import com.ellatro.esign.view.WebImageView;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 * 
 */
public class MeetingReleaseActivity extends Activity implements
		View.OnClickListener {
	private Button mBtnTitle;
	private RelativeLayout mRelativeTitle;
	private Button mBtnToolBox;
	private Button mBtnBack;
	private Button mBtnMeetBg;
	private WebImageView mImgMeetBg;
	private TextView mTextBrief,mTextCount;
	private RelativeLayout mReLayoutStart,mReLayoutEnd,mReLayoutRegistration;
	private EditText mEditMeetNumber,mEditAddress;
	private TextView mTextStartTime, mTextEndTime;
	private RegGridView mGridView;
	private EditText mEditTitle;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * The list returned by the registration screen, with an add cell appended after it arrives.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Extra fields handed to the registration screen as "backlist"; set from the returned list, or
	 * from the loaded fields when editing.
	 */
	private List<Map<String, String>> mBackList = new ArrayList<Map<String, String>>();
	/**
	 * Grid data: the five fixed fields, then any extra ones, with the add cell always last, so the
	 * shown count is size minus one.
	 */
	private List<Map<String, String>> mDefaultList = new ArrayList<Map<String, String>>();
	/**
	 * Fields loaded when editing, each with "event_title" and "event_id"; releaseAction matches
	 * options against it by title to attach ids.
	 */
	private List<Map<String, String>> mUpdateList = new ArrayList<Map<String, String>>();
	private Map<String, String> mDefaultMap, mUpdateMap;
	private ShowRegAdapter mShowRegAdapter;
	private String mMeetTitle,mStartTime,mEndTime,mMeetBrief,mMeetAddress,mMeetNumber;
	private String mUpdateMeetId;//编辑时的活动ID
	/**
	 * mOptions is a comma-terminated title list such as "A,B,"; empty means no options are sent.
	 */
	private String mOptions="",mOptionsId = "";
	/**
	 * Raw resource id of the chosen default background, or -1 while none is chosen; also passed to
	 * the background picker.
	 */
	private int mChoseItem = -1;//判断用户是否选背景图
	private String initStartDateTime = "";
    private String initEndDateTime = "";//设置初始时间 
    private String address="",meetnumber="";
	/**
	 * Sent as every option's "required" value; the shown code never changes it from 0.
	 */
	private int required = 0;
	String meetBrief;
	private String meetcontent,title,begintime,endtime,meethead;
	/**
	 * Sent base64-encoded as "headimage" when not null; cleared after a successful save or a
	 * failed request.
	 */
	private Bitmap mMeetBgBitmap;//选择的背景
	private ImageGetter imageGetter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_release);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		imageGetter = new ImageGetter(this);
		mUpdateMeetId = getIntent().getStringExtra("updatemeetid");//判断编辑时的活动ID
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mRelativeTitle = (RelativeLayout) findViewById(R.id.relative_topbar_title);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setOnClickListener(this);
		mBtnMeetBg = (Button) findViewById(R.id.btn_meet_release_bg);
		mBtnMeetBg.setOnClickListener(this);
		mImgMeetBg = (WebImageView) findViewById(R.id.img_meet_bg);
		mGridView = (RegGridView) findViewById(R.id.gridview_show_reginfo);
		mReLayoutStart = (RelativeLayout) findViewById(R.id.relative_start);
		mReLayoutStart.setOnClickListener(this);
		mReLayoutEnd = (RelativeLayout) findViewById(R.id.relative_end);
		mReLayoutEnd.setOnClickListener(this);
		mReLayoutRegistration = (RelativeLayout) findViewById(R.id.relative_registration);
		mReLayoutRegistration.setOnClickListener(this);
		mTextStartTime = (TextView) findViewById(R.id.text_meet_release_starttime);
		mTextEndTime = (TextView) findViewById(R.id.text_meet_release_endtime);
		mTextBrief = (TextView) findViewById(R.id.text_meet_release_profile);
		mTextBrief.setOnClickListener(this);
		mTextCount = (TextView) findViewById(R.id.text_meet_registration_count);
		mEditTitle = (EditText) findViewById(R.id.edit_meet_release_title);
		mEditAddress = (EditText) findViewById(R.id.edit_meet_release_address);
		mEditMeetNumber = (EditText) findViewById(R.id.edit_meet_number);
		// Must run before showMeetingInfo, whose onFinish removes the last entry of mDefaultList,
		// expecting it to be the add cell built here.
		getDefaultInfo();
		if(!TextUtils.isEmpty(mUpdateMeetId)){
			mBtnToolBox.setText(getString(R.string.btn_save));
			mBtnTitle.setText(getString(R.string.text_meetlist_action_update));
			showMeetingInfo(mUpdateMeetId);
		}else{
			mBtnToolBox.setText(getString(R.string.text_meetlist_release));
			mBtnTitle.setText(getString(R.string.text_meetlist_action_release));
		}
	}
	
	/**
	 * Chooses the displayed background: a bitmap shared through GlobalVariable.meethead wins, then
	 * a chosen default resource, else the current bitmap is shown again. Any exception leaves the
	 * image as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			if(GlobalVariable.meethead!=null){//若选择了背景照片
				mMeetBgBitmap = GlobalVariable.meethead;
				mImgMeetBg.setImageBitmap(mMeetBgBitmap);
			}else{
				// onActivityResult runs before onResume, so after the picker returns, mChoseItem
				// is already set and the resource is decoded again here.
				if(mChoseItem!=-1){//若选择了默认的背景照片
					InputStream is = getResources().openRawResource(mChoseItem);
					BitmapDrawable bmpDraw = new BitmapDrawable(is);
					mMeetBgBitmap = bmpDraw.getBitmap(); 
					mImgMeetBg.setImageBitmap(mMeetBgBitmap);
				}else{
					mImgMeetBg.setImageBitmap(mMeetBgBitmap);
				}
			}
		}catch(Exception e){
		}
	}

	/*
	 * 报名信息初始化
	 */
	public void getDefaultInfo() {
		// Builds the five fixed registration fields and then the add cell; each entry is a fresh
		// map holding only "event_title".
		mDefaultMap = new HashMap<String, String>();
		mDefaultMap.put("event_title", getString(R.string.sign_info_name));
		mDefaultList.add(mDefaultMap);
		mDefaultMap = new HashMap<String, String>();
		mDefaultMap.put("event_title", getString(R.string.sign_info_phone));
		mDefaultList.add(mDefaultMap);
		mDefaultMap = new HashMap<String, String>();
		mDefaultMap.put("event_title", getString(R.string.sign_info_email));
		mDefaultList.add(mDefaultMap);
		mDefaultMap = new HashMap<String, String>();
		mDefaultMap.put("event_title", getString(R.string.sign_info_company));
		mDefaultList.add(mDefaultMap);
		mDefaultMap = new HashMap<String, String>();
		mDefaultMap.put("event_title", getString(R.string.sign_info_positon));
		mDefaultList.add(mDefaultMap);
		// 多了一个+按钮
		mDefaultMap = new HashMap<String, String>();
		mDefaultMap.put("event_title", getString(R.string.sign_info_add));
		mDefaultList.add(mDefaultMap);
		mShowRegAdapter = new ShowRegAdapter(this,
				removeDuplicate(mDefaultList));
		// removeDuplicate returns mDefaultList itself after compacting it, so the adapter and the
		// click test below see the same list.
		mGridView.setAdapter(mShowRegAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the last cell, the add cell, opens the registration screen; taps on other
				// fields do nothing.
				if(position == (mDefaultList.size()-1)){
					toRegInfo();
				}
			}
		});
		// The add cell is not counted, so six entries show a count of five.
		mTextCount.setText(getString(R.string.text_meet_chosed)+(mDefaultList.size()-1)+getString(R.string.text_meet_chosed1));
	}

	/**
	 * Hands the current extra fields and the event id (null when creating) to the registration
	 * screen; its answer arrives as request code 101. Any exception, including a failed cast of
	 * mBackList, is swallowed and nothing opens.
	 */
	public void toRegInfo() {
		try{
			Intent regIt = new Intent(MeetingReleaseActivity.this,MeetingrRegActivity.class);
			regIt.putExtra("backlist", (ArrayList<Map<String, String>>) mBackList);
			regIt.putExtra("regmeetid", mUpdateMeetId);
			startActivityForResult(regIt,101);
		}catch(Exception e){
		}
	}

	/*
	 * 验证时间合法性
	 */
	@SuppressLint("SimpleDateFormat")
	public void getTimeBetween(){
		// Both times must parse in this pattern; text that does not parse, such as an empty field,
		// only prints a stack trace and nothing is sent.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			String sTime = mTextStartTime.getText().toString();
			String eTime = mTextEndTime.getText().toString();
			Date endDate = df.parse(eTime);
			Date startDate = df.parse(sTime);
			// Equal times give 0 and are accepted. A start of 10:00 and an end of 09:30 on the
			// same day give -1,800,000 ms, so the error toast shows and nothing is sent.
			long interval = (endDate.getTime() - startDate.getTime());// 得到间隔的毫秒数,如果小于0，那么不合法
			if(interval<0){
				Toast.makeText(this, getString(R.string.text_action_error_time), Toast.LENGTH_SHORT).show();
			}else{
				
				releaseAction(GlobalVariable.euserid, mMeetTitle, mStartTime, mEndTime, mMeetBrief, mMeetAddress, mMeetNumber);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 去除重复元素
	 */
	public static List<Map<String, String>> removeDuplicate(List<Map<String, String>> list) {
		// LinkedHashSet keeps the first copy of each entry in its original order. Maps compare by
		// content, so two maps holding only the same title collapse into one, but a loaded field
		// that also carries "event_id" differs from a default holding only its title, and both
		// stay. The given list is changed in place and returned.
		Set<Map<String,String>> set = new LinkedHashSet<Map<String,String>>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens change nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 100:
				// The returned brief is kept raw in meetBrief for saving and for reopening the
				// editor, and shown as plain text.
				meetBrief = data.getStringExtra("meetbrief");
				mTextBrief.setText(meetBrief);
				mTextBrief.setTextColor(Color.BLACK);
				break;
			case 101:
				try{
					// The grid is rebuilt from the fixed fields each time, so fields removed on
					// the registration screen disappear.
					mDefaultList = new ArrayList<Map<String, String>>();
					// 一定要放在前面
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_name));
					mDefaultList.add(mDefaultMap);
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_phone));
					mDefaultList.add(mDefaultMap);
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_email));
					mDefaultList.add(mDefaultMap);
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_company));
					mDefaultList.add(mDefaultMap);
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_positon));
					mDefaultList.add(mDefaultMap);
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_add));
					mDefaultList.add(mDefaultMap);
					
					mList = (List<Map<String, String>>) data.getSerializableExtra("infolist");
					mBackList = mList;
					// mOptions is rebuilt from the returned list, so removed titles go. A title
					// already in it as a whole comma-separated entry is not appended again. Each
					// appended title is followed by a comma.
					mOptions = "";
					for(int i=0;i<mBackList.size();i++){
						if(!(","+mOptions).contains(","+mBackList.get(i).get("event_title")+",")){
							mOptions += mBackList.get(i).get("event_title") + ",";
						}
					}
					// The returned list gets its own add cell and the fixed list loses its add
					// cell, so after the join the add cell is last. Five fixed fields plus two
					// returned titles give eight entries and a count of seven, if none repeats.
					mDefaultMap = new HashMap<String, String>();
					mDefaultMap.put("event_title", getString(R.string.sign_info_add));
					mList.add(mDefaultMap);
					mDefaultList.remove(mDefaultList.size()-1);
					mDefaultList.addAll(mList);
					
					mShowRegAdapter = new ShowRegAdapter(this,
							removeDuplicate(mDefaultList));
					mGridView.setAdapter(mShowRegAdapter);
					mTextCount.setText(getString(R.string.text_meet_chosed)+(mDefaultList.size()-1)+getString(R.string.text_meet_chosed1));
				}catch(Exception e){
				}
				break;
			case 102:
				try{
					// Falls back to default_bg when the extra is missing. The bitmap is decoded
					// for upload, while the view gets the resource as its background.
					mChoseItem = data.getIntExtra("meetbg",R.drawable.default_bg);
					InputStream is = getResources().openRawResource(mChoseItem);
					BitmapDrawable bmpDraw = new BitmapDrawable(is);
					mMeetBgBitmap = bmpDraw.getBitmap(); 
					mImgMeetBg.setBackgroundResource(mChoseItem);
				}catch(Exception e){
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Posts the form as request parameters, with the registration fields as a JSON array string
	 * under "options" and, when editing, the event id.
	 */
	public void releaseAction(String euserid,String title,String begintime,String endtime,String content,String address,final String number){
		String reqURL = "https://api.signin.example/ecapi/api/manager/saveEvent";
		RequestParams params = new RequestParams();
		
		params.put("euserid", euserid);
		params.put("title", title);
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("summary", content);
		params.put("address", address);
		params.put("eventCode",number);
		//报名配置，会随着输入框的增加而增加
		JSONArray js = new JSONArray();
		try{
			String sex = getString(R.string.text_release_sex);
			String job = getString(R.string.text_release_job);
			String depart = getString(R.string.text_release_depart);
			String add =  getString(R.string.text_release_address);
			String personInfo = getString(R.string.text_release_personal_info);
			// split drops the empty piece after the trailing comma, so mOptions itself keeps it. An
			// empty mOptions gives no options rather than one empty title.
			List<String> list = mOptions.isEmpty() ? new ArrayList<String>() : Arrays.asList(mOptions.split(","));
			// Each title in the five case labels gets its own itemType and a title from resources;
			// any other title gets itemType 10 and is sent as typed.
			for(int i=0;i<list.size();i++){
				JSONObject optionsObj = new JSONObject();
				switch (list.get(i)) {
				case "性别":
					optionsObj.put("itemType", 1);
					optionsObj.put("itemTitle", sex);
					break;
				case "行业":
					optionsObj.put("itemType", 6);
					optionsObj.put("itemTitle", job);
					break;
				case "部门":
					optionsObj.put("itemType", 7);
					optionsObj.put("itemTitle", depart);
					break;
				case "地址":
					optionsObj.put("itemType", 8);
					optionsObj.put("itemTitle", add);
					break;
				case "个人说明":
					optionsObj.put("itemType", 9);
					optionsObj.put("itemTitle", personInfo);
					break;
				default:
					optionsObj.put("itemType", 10);
					optionsObj.put("itemTitle", list.get(i));
					break;
				}
				/*
				 * 如果发布活动是编辑进来，会包含原活动的配置id，那么需要判断是不是为null的字符串
				 * 
				 * */
				try{
					// Options are paired with the loaded fields by title, so an option with no
					// loaded field of its title is sent without an id. A JSON null id arrives from
					// getString as the text "null" and is skipped.
					for(Map<String, String> field : mUpdateList){
						if(list.get(i).equals(field.get("event_title")) && !"null".equals(field.get("event_id"))){
							optionsObj.put("id",field.get("event_id"));
						}
					}
					
				}catch(Exception e){
					
				}
				optionsObj.put("required",required );
				// Indexed puts keep the options in mOptions order.
				js.put(i, optionsObj);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even when empty, as "[]".
		params.put("options", js.toString());
		// Only an edit carries "eventId".
		if(!TextUtils.isEmpty(mUpdateMeetId)){
			params.put("eventId", mUpdateMeetId);
		}
		// The current background, whether picked, default or downloaded by BitThread, is sent
		// base64-encoded.
		if(mMeetBgBitmap != null){
			params.put("headimage",Utils.getBase64ToBitmap(mMeetBgBitmap));
		}
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			// Stays 0 when the body cannot be parsed or the request fails. onFinish then shows
			// the generic failure text and keeps the form open.
			private int resultCode = 0;
			// Shown only for results -1 and -2, replaced by the server's "resultDes" when the body
			// parses.
			private String resultDes = getString(R.string.text_tips_reg_failed);
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.text_meetlist_release1), MeetingReleaseActivity.this);
			}
	
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A body that parses as JSON but lacks "result" leaves resultCode at 0.
					resultCode = jsonObject.getInt("result");
					resultDes = jsonObject.getString("resultDes");
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// After a failed request no headimage is sent until a background is set again,
				// here or in onResume.
				mMeetBgBitmap = null;
				Utils.dismissProgress();
			}
			
			@Override
			public void onFinish() {
				Utils.dismissProgress();
				// 1 reports success, clears the shared background, stores the event code in
				// GlobalVariable.meetcode and closes. -1 shows the server text and closes. -2
				// shows the server text and keeps the form open. Any other value shows the generic
				// failure text.
				if(resultCode ==1){
					if(!TextUtils.isEmpty(mUpdateMeetId)){
						ToastUtils.showShort(MeetingReleaseActivity.this, getString(R.string.text_tips_update_success));
					}else{
						ToastUtils.showShort(MeetingReleaseActivity.this, getString(R.string.text_tips_reg_success));
					}
					mMeetBgBitmap = null;
					GlobalVariable.meethead = null;
					/*
					 * 将活动号码赋予全局变量做保存
					 */
					GlobalVariable.meetcode = number;
					finish();
				}else if(resultCode == -1){
					ToastUtils.showShort(MeetingReleaseActivity.this,resultDes);
					finish();
				}else if(resultCode == -2){
					ToastUtils.showShort(MeetingReleaseActivity.this,resultDes);
				}else{
					ToastUtils.showShort(MeetingReleaseActivity.this,getResources().getString(R.string.text_tips_reg_failed));
				}
				super.onFinish();
			}
	
		});
	}
	
	/*
	 * 显示编辑的时候活动信息
	 */
	public void showMeetingInfo(String meetid){
		// Loads the event being edited; parsing happens in onSuccess and the form is filled in
		// onFinish, which runs whether or not the request succeeded.
		String reqURL = "https://api.signin.example/ecapi/api/manager/showEvent";
		RequestParams params = new RequestParams();
		
		params.put("eventId",meetid);
		
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			private int resultCode = -1;
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(MeetingReleaseActivity.this);
			}
	
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// An empty body leaves every field as it was, so onFinish fills the form from
				// nulls.
				if(!TextUtils.isEmpty(content)){
					try {
						// Cleared so that a repeated load does not append the fields twice. mOptions
						// gets each loaded title, so a save sends the loaded fields back.
						mUpdateList.clear();
						mOptions = "";
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("result");
						JSONObject jsObj = jsonObject.getJSONObject("eventInfo");
						// org.json getString turns a JSON null into the text "null", which is why
						// later code compares against "null".
						meethead = jsObj.getString("headimage");
						title = jsObj.getString("title");
						begintime = jsObj.getString("beginTime");
						endtime = jsObj.getString("endTime");
						meetcontent = jsObj.getString("summary");
						address = jsObj.getString("address");
						meetnumber = jsObj.getString("eventCode");
						// The field list sits at the top level of the response, beside
						// "eventInfo", not inside it.
						JSONArray fieldArray = jsonObject.getJSONArray("eventFields");
						if(fieldArray.length()>0){
							for(int i=0;i<fieldArray.length();i++){
								JSONObject fieldObj = fieldArray.getJSONObject(i);
								String fieldTitle = fieldObj.getString("itemTitle");
								String fieldID = fieldObj.getString("id");
								mUpdateMap = new HashMap<String, String>();
								mUpdateMap.put("event_title", fieldTitle);
								mUpdateMap.put("event_id", fieldID);
								mUpdateList.add(mUpdateMap);
								// Built in the same comma-terminated form used in
								// onActivityResult, e.g. two fields give "A,B,".
								mOptions += fieldTitle + ",";
							}
						}
						
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.dismissProgress();
			}
			
			@Override
			public void onFinish() {
				Utils.dismissProgress();
				super.onFinish();
				//报名
				try{
					// Replaces the add cell with the loaded fields plus a new add cell, so the
					// grid ends with the add cell again. If loading failed, title is still null,
					// title.length() throws, and the catch skips the rest of the filling.
					mUpdateMap = new HashMap<String, String>();
					mUpdateMap.put("event_title", getString(R.string.sign_info_add));
					mUpdateList.add(mUpdateMap);
					mDefaultList.remove(mDefaultList.size()-1);
					mDefaultList.addAll(mUpdateList);
					mShowRegAdapter = new ShowRegAdapter(MeetingReleaseActivity.this,removeDuplicate(mDefaultList));
					mGridView.setAdapter(mShowRegAdapter);
					// The registration screen will see the loaded fields, their ids and the add
					// cell.
					mBackList = mUpdateList;
					mTextCount.setText(getString(R.string.text_meet_chosed)+(mDefaultList.size()-1)+getString(R.string.text_meet_chosed1));
					// Shows the remote image with default_bg as placeholder; the bitmap for saving
					// comes separately from BitThread.
					mImgMeetBg.setImageWithURL(MeetingReleaseActivity.this, meethead, R.drawable.default_bg);
					mEditTitle.setText(title);
					mEditTitle.setSelection(title.length());
					mTextStartTime.setText(begintime);
					mTextEndTime.setText(endtime);
					meetBrief = meetcontent;
					// A missing brief shows the placeholder hint instead of rendering "null" as
					// HTML.
					if(!"null".equals(meetcontent)){
						Html.ImageGetter ig = imageGetter.create(0, meetcontent,mTextBrief);
						mTextBrief.setText(Html.fromHtml(meetcontent, ig ,null));
					}else{
						mTextBrief.setText(getString(R.string.text_meet_profile));
						mTextBrief.setTextColor(getResources().getColor(R.color.light_gray_background));
					}
					if(!"null".equals(address)){
						mEditAddress.setText(address);
					}
					mEditMeetNumber.setText(meetnumber);
					mEditTitle.setTextColor(Color.BLACK);
					mTextStartTime.setTextColor(Color.BLACK);
					mTextEndTime.setTextColor(Color.BLACK);
					mTextBrief.setTextColor(Color.BLACK);
					mEditAddress.setTextColor(Color.BLACK);
					mEditMeetNumber.setTextColor(Color.BLACK);
					// BitThread reads updateHead, so it must be set before the thread starts.
					updateHead = meethead;
					new BitThread().start();
				}catch(Exception e){
				}
			}
	
		});
	}
	
	String updateHead;
	/**
	 * Downloads the event's current background so a save without a new choice sends it back as the
	 * "headimage".
	 */
	class BitThread extends Thread{
		@Override
		public void run() {
			try{
				// Downloads on the worker thread and keeps the image on the main thread, unless a
				// background was chosen meanwhile. On an exception, mMeetBgBitmap stays as it was.
				final Bitmap bitmap = Utils.returnBitmap(updateHead);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mMeetBgBitmap == null){
							mMeetBgBitmap = bitmap;
						}
					}
				});
			}catch(Exception e){
			}
			super.run();
		};
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_meet_release_bg:
			try{
				Intent bgIt = new Intent(MeetingReleaseActivity.this, MeetingBgActivity.class);
				// Sent as text, "-1" when no default has been chosen.
				bgIt.putExtra("bgitem", String.valueOf(mChoseItem));
				// Cleared so that on return onResume falls back to the chosen default resource
				// unless the picker sets a new shared bitmap.
				GlobalVariable.meethead = null;//把网络图片至空
				startActivityForResult(bgIt, 102);
			}catch(Exception e){
			}
			break;
		case R.id.relative_start:
			// The picker opens at the shown start time, or at the last initial value ("" at first)
			// while the field is empty.
			if(!TextUtils.isEmpty(mTextStartTime.getText().toString())){
				initStartDateTime = mTextStartTime.getText().toString();
			}
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					MeetingReleaseActivity.this, initStartDateTime);
			dateTimePicKDialog.dateTimePicKDialog(mTextStartTime,mTextStartTime);
			break;
		case R.id.relative_end:
			// Also skips the text "null" shown when a loaded end time was JSON null.
			if(!TextUtils.isEmpty(mTextEndTime.getText().toString()) && !"null".equals(mTextEndTime.getText().toString())){
				initEndDateTime = mTextEndTime.getText().toString();
			}
			DateTimePickDialogUtil enddateTimePicKDialog = new DateTimePickDialogUtil(
					MeetingReleaseActivity.this, initEndDateTime);
			enddateTimePicKDialog.dateTimePicKDialog(mTextEndTime, mTextEndTime);
			break;
		case R.id.text_meet_release_profile:
			Intent briefIt = new Intent(this,MeetingBriefActivity.class);
			// The editor gets the raw brief, possibly HTML or null, not the rendered text.
			briefIt.putExtra("meetcontent", meetBrief);
			startActivityForResult(briefIt,100);
			break;
		case R.id.relative_registration:
			toRegInfo();
			break;

		case R.id.btn_topbar_title_back:
			// Cleared so the next opening of this screen does not inherit the shared background.
			GlobalVariable.meethead = null;
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			/*--------------------获取界面所有的内容-------------------------------*/
			mMeetTitle = mEditTitle.getText().toString().trim();
			mMeetAddress = mEditAddress.getText().toString().trim();
			mStartTime = mTextStartTime.getText().toString();
			mEndTime = mTextEndTime.getText().toString();
			// The brief as entered or loaded, markup kept, not the text shown; none is sent
			// when there is none.
			mMeetBrief = "null".equals(meetBrief) ? null : meetBrief;
			mMeetNumber = mEditMeetNumber.getText().toString().trim();
			// Only the title is checked here; getTimeBetween checks the times and then sends the
			// request.
			if(TextUtils.isEmpty(mMeetTitle)){
				ToastUtils.showShort(this, getString(R.string.text_tips_title));
				return;
			}
			getTimeBetween();
			break;
		default:
			break;
		}
	}

}
