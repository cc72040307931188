/*
 * Collects an event's title, start and end times, brief, address, type, code and registration
 * fields on one screen and posts them to the saveEvent endpoint. It posts either a new event or,
 * when an update id arrived in the intent, an edit of that event. Clicks route through onClick to
 * date/time pickers, a type popup, an address wheel and two child screens whose results come back
 * in onActivityResult. The toolbar button runs eventSum, which validates and copies view text into
 * fields, then getTimeBetween, which checks time order and calls releaseAction. showMeetingInfo
 * loads an existing event into the same fields and views.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ellatro.esign.html.ImageGetter;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.intf.CommonPopupwindowDAO;
import com.ellatro.esign.util.DateTimePickDialogUtil;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.wheelview.WheelDialogView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 会议发布界面 */
public class ReleaseActivity extends Activity implements OnClickListener,
		CommonPopupwindowDAO {

	private Button mBtnTitle, mBtnBack, mBtnToolBox;
	private PopupWindow mTopPopupWindow;
	private TextView mTextContent, mTextEventType;
	private TextView mTextStartTime, mTextEndTime, mTextEndTime2;
	private TextView mAddressEt;
	private RelativeLayout mReLayoutStart, mReLayoutEnd,
			mReLayoutEnd2, mRelativeType;
	/**
	 * Shared picker state, with mMonth zero-based as in Calendar. Every date or time listener
	 * overwrites these before the display methods format them, so a picker opened later starts
	 * from whatever another picker last chose.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	/**
	 * initEndDateTime is passed as the initial value to both DateTimePickDialogUtil dialogs, and
	 * nothing in this class assigns it after this empty start.
	 */
	private String initStartDateTime = "";
	private String initEndDateTime = "";
	/**
	 * Event values in transit: eventSum and showMeetingInfo fill them, and getTimeBetween forwards
	 * them to releaseAction. mEventType comes from the intent and is replaced by positionItem.
	 */
	private String mEventTitle, mEventhead, mStartTime, mEndTime,
			mEventContentl, mEventAddress, mEventCode, mUpdateMeetId,mEventType,
			mDetailAddress, mDelayTime;
	private int required = 0;
	private List<String> mTypeList = new ArrayList<>();

	/**
	 * Registration fields as maps: mBackList entries carry event_title and event_id, and
	 * mChoseList entries carry title. Both start null and are replaced by the lists
	 * RegrRequiredActivity returns.
	 */
	private List<Map<String, String>> mBackList, mChoseList;
	private TextView mTextChose;
	private EditText mEditTitle, mEditEventCode, mEditDetailAddress;
	/**
	 * Set by the address wheel callback; releaseAction sends mCountry under the city key and mCity
	 * under the county key.
	 */
	private String mCity, mCountry;
	/**
	 * Reused as a temporary: each field read in showMeetingInfo gets a new map stored here and
	 * appended to mBackList.
	 */
	private Map<String, String> mUpdateMap;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		initView();

	}

	/**
	 * Registers the activity with the application and fills the type list and current time before
	 * any view lookup, then binds views and listeners. The update id and event type come from the
	 * launching intent, and only type "11" reveals the type-selection row.
	 */
	public void initView() {
		EsignApplication.getInstance().addActivity(this);

		showCurrentTime();
		titleItemChose();
		imageGetter = new ImageGetter(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		// Clearing the background and using white text makes the toolbox button a plain text
		// action; its click runs eventSum.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setOnClickListener(this);
		mBtnToolBox.setText(getString(R.string.text_meetlist_release));
		mBtnTitle.setText(getString(R.string.text_meetlist_action_release1));

		mReLayoutStart = (RelativeLayout) findViewById(R.id.relative_start);
		mReLayoutStart.setOnClickListener(this);
		mReLayoutEnd = (RelativeLayout) findViewById(R.id.relative_end);
		mReLayoutEnd.setOnClickListener(this);
		mReLayoutEnd2 = (RelativeLayout) findViewById(R.id.relative_end2);
		mRelativeType = (RelativeLayout) findViewById(R.id.release_event_type);
		mRelativeType.setOnClickListener(this);

		mTextStartTime = (TextView) findViewById(R.id.text_meet_release_starttime);
		mTextEndTime = (TextView) findViewById(R.id.text_meet_release_endtime);
		mTextEndTime2 = (TextView) findViewById(R.id.text_meet_release_endtime2);
		mTextContent = (TextView) findViewById(R.id.text_meet_release_profile);
		mTextContent.setOnClickListener(this);
		mTextEventType=(TextView) findViewById(R.id.edit_event_type);
		mEditEventCode = (EditText) findViewById(R.id.edit_reg_meetcode);
		mEditDetailAddress = (EditText) findViewById(R.id.edit_reg_event_address);
		mAddressEt = (TextView) findViewById(R.id.edit_meet_release_address);
		release_address_ll = (RelativeLayout) findViewById(R.id.release_address_ll);
		release_address_ll.setOnClickListener(this);
		mRelativeReg = (RelativeLayout) findViewById(R.id.relative_registration);
		mRelativeReg.setOnClickListener(this);
		mTextChose = (TextView) findViewById(R.id.text_meet_registration_count);
		// No registration list has returned yet, so the count shows 5. onResume and
		// onActivityResult recompute it as the mBackList size plus 5.
		mTextChose.setText(getString(R.string.text_meet_chosed)
				+ ("" + 5)
				+ getString(R.string.text_meet_chosed1));
		mEditTitle = (EditText) findViewById(R.id.edit_meet_release_title);
		// A non-empty id switches releaseAction into update mode: it adds eventId to the request
		// and picks the update success toast.
		mUpdateMeetId = getIntent().getStringExtra("updatemeetid");
		mEventType=getIntent().getStringExtra("event_type");
		if ("11".equals(mEventType)) {
			mRelativeType.setVisibility(View.VISIBLE);
		}
		Log.i("data", "meetid:" + mUpdateMeetId+"type----"+mEventType);

	}

	/**
	 * Rebuilds the five type labels in display order. positionItem indexes this list with the
	 * popup row, so its order must match the array given to showCenterPopupWindow.
	 */
	public void titleItemChose() {
		mTypeList.clear();
		mTypeList.add(getString(R.string.release_type_10));
		mTypeList.add(getString(R.string.release_type_11));
		mTypeList.add(getString(R.string.release_type_12));
		mTypeList.add(getString(R.string.release_type_13));
		mTypeList.add(getString(R.string.release_type_14));
	}

	@Override
	protected void onResume() {
		// While mBackList is null the size call throws, and the catch keeps the label from
		// initView. With 3 returned fields, for example, the label shows 8.
		try {
			mTextChose.setText(getString(R.string.text_meet_chosed)
					+ (mBackList.size() + 5)
					+ getString(R.string.text_meet_chosed1));
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * 获取当前系统时间
	 */
	public void showCurrentTime() {
		// Seeds the shared picker fields from the current clock. MONTH is zero-based, so the
		// display methods add 1.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		initStartDateTime = String.valueOf(mYear + mMonth + mDay + mHour
				+ mMinute);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are read, so a cancelled child leaves the brief and the field
		// lists as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				try {
					// Request 100 is the brief editor; its text replaces the placeholder and turns
					// it black. A null data intent throws into the catch and leaves the view
					// unchanged.
					mEventContentl = data.getStringExtra("meetbrief");
					mTextContent.setText(mEventContentl);
					mTextContent.setTextColor(Color.BLACK);
				} catch (Exception e) {
				}
				break;
			case 1001:
				try {
					// Request 1001 returns both registration lists, and the label count is the
					// returned list size plus 5, so 2 fields show 7. If infolist is absent, the
					// size call throws and the label update and log are skipped.
					mBackList = (List<Map<String, String>>) data
							.getSerializableExtra("infolist");
					mChoseList = (List<Map<String, String>>) data
							.getSerializableExtra("choselist");
					mTextChose.setText(getString(R.string.text_meet_chosed)
							+ (mBackList.size() + 5)
							+ getString(R.string.text_meet_chosed1));
					for (int i = 0; i < mChoseList.size(); i++) {
						Log.i("data",
								"被选中------" + String.valueOf(mChoseList.get(i)));
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 会议信息
	 */
	public void eventSum() {
		// Copies view text into the event fields, then validates in a fixed order: title, start,
		// end, code. The first failure shows its tip and stops, so one tap shows at most one tip.
		// The literal "null" and the picker placeholder strings count as empty, and address and
		// brief are not checked.
		mEventTitle = mEditTitle.getText().toString().trim();
		mStartTime = mTextStartTime.getText().toString();
		mEndTime = mTextEndTime.getText().toString();
		// The placeholder prompt shown while no brief is entered is not a brief.
		mEventContentl = getString(R.string.text_meet_profile).equals(mTextContent.getText().toString())
				? "" : mTextContent.getText().toString();
		mEventCode = mEditEventCode.getText().toString().trim();
		mDetailAddress = mEditDetailAddress.getText().toString().trim();
		
		Log.i("data", "address---" + mEventAddress);
		if (TextUtils.isEmpty(mEventTitle) || "null".equals(mEventTitle)) {
			ToastUtils.showShort(this, getString(R.string.text_tips_title));
		} else if (TextUtils.isEmpty(mStartTime) || "null".equals(mStartTime)
				|| getString(R.string.text_meet_start_time).equals(mStartTime)) {
			ToastUtils.showShort(this, getString(R.string.text_tips_starttime));
		} else if (TextUtils.isEmpty(mEndTime) || "null".equals(mEndTime)
				|| getString(R.string.text_meet_end_time).equals(mEndTime)) {
			ToastUtils.showShort(this, getString(R.string.text_tips_endtime));
		} else if (TextUtils.isEmpty(mEventCode) || "null".equals(mEventCode)) {
			ToastUtils.showShort(this,
					getString(R.string.text_tips_event_code));
		} else {
			// Reached only with all four values present; the time-order check there decides
			// whether releaseAction runs.
			getTimeBetween();
		}

	}

	/**
	 * 发布会议
	 * 
	 * @param title
	 *            会议主题
	 * @param begintime
	 *            会议开始时间
	 * @param endtime
	 *            会议结束时间
	 * @param content
	 *            会议内容
	 * @param address
	 *            会议地址
	 * @param number
	 *            会议编号
	 */
	public void releaseAction(String title, String begintime, String endtime,
			String content, String address, String number) {
		String reqURL = "https://api.meeting.example/ecapi/api/ehuimanager/saveEvent";
		// Builds the saveEvent form from the arguments, the selected region, the type code and the
		// registration options, then posts it. The response handler chooses between the success
		// screen and an error toast.
		RequestParams params = new RequestParams();

		params.put("euserid", GlobalVariable.euserid);
		params.put("title", title);
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("summary", content);
		params.put("address", address);
		params.put("city", mCountry);
		params.put("county", mCity);
		params.put("eventCode", number);
		params.put("eventType", mEventType);
		Log.i("data", "mCity--" + mCity + "mCountry--" + mCountry);
		// options is a JSON array with one object per mBackList entry, at the same index as in
		// mBackList.
		JSONArray js = new JSONArray();
		try {
			String sex = getString(R.string.text_release_sex);
			String job = getString(R.string.text_release_job);
			String depart = getString(R.string.text_release_depart);
			String add = getString(R.string.text_release_address);
			String personInfo = getString(R.string.text_release_personal_info);
			if (mBackList != null) {
				for (int i = 0; i < mBackList.size(); i++) {
					JSONObject optionsObj = new JSONObject();		
					// Known titles map to fixed itemType codes 1, 6, 7, 8 and 9 with a localized
					// title. Any other title becomes type 10 and keeps its own text.
					switch (mBackList.get(i).get("event_title")) {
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
						optionsObj.put("itemTitle",
								mBackList.get(i).get("event_title"));
					}
					// Entries whose event_id is the string "null" are sent without an id key;
					// others carry their id.
					if (!"null".equals(mBackList.get(i).get("event_id"))) {
						optionsObj.put("id", mBackList.get(i)
								.get("event_id"));
					}
					
					// required becomes 1 at the first chosen title equal to this field's title,
					// and the loop stops. Each non-matching pass before that writes 0. An empty
					// mChoseList writes no required key, and a null list or null title throws into
					// the empty catch, which also leaves it out.
					try {
						for (int j = 0; j < mChoseList.size(); j++) {
							if (mChoseList.get(j).get("title")
									.equals(mBackList.get(i)
											.get("event_title"))) {
								optionsObj.put("required",1);
								break;
							} else {
								optionsObj.put("required", 0);
							}
						}
					} catch (Exception e) {
					}
					
					js.put(i, optionsObj);
					
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Sent even when mBackList is null, as the empty array "[]".
		params.put("options", js.toString());
		if (!TextUtils.isEmpty(mUpdateMeetId)) {
			params.put("eventId", mUpdateMeetId);
		}
		// onFinish runs after onSuccess or onFailure and reads the fields those set. If the
		// request fails or the body does not parse, resultCode stays -1 and the -1 branch shows
		// resultDes, which is empty unless the server sent one.
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// The handler fields keep the parsed response between onSuccess and onFinish,
					// with -1 meaning nothing was parsed.
					private int resultCode = -1;
					private String resultDes = "";
					private String eventId = "";
					private String eventTitle = "";
					private String eventHeadImage = "";
					private String eventSummary = "";
					private String eventCode = "";
					private String eventUrl = "";

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.text_meetlist_release1),
								ReleaseActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							JSONObject jsonObject = new JSONObject(content);
							// result is read first, so if a later key is missing, getString
							// throws, resultCode keeps its parsed value and the remaining fields
							// stay empty. For example, result 1 without url still opens the
							// success screen with an empty event_url.
							resultCode = jsonObject.getInt("result");
							resultDes = jsonObject.getString("resultDes");
							eventId = jsonObject.getString("eventId");
							eventTitle = jsonObject.getString("title");
							eventHeadImage = jsonObject.getString("headimage");
							eventSummary = jsonObject.getString("summary");
							eventCode = jsonObject.getString("eventCode");
							eventUrl = jsonObject.getString("url");
						} catch (Exception e) {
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
						// Result 1 is success; the toast wording depends on whether an update id
						// was supplied.
						if (resultCode == 1) {
							if (!TextUtils.isEmpty(mUpdateMeetId)) {
								ToastUtils
										.showShort(
												ReleaseActivity.this,
												getString(R.string.text_tips_update_success));
							} else {
								ToastUtils
										.showShort(
												ReleaseActivity.this,
												getString(R.string.text_tips_reg_success));
							}

							// Stores the submitted code, not the response's eventCode, in the
							// global before opening the success screen. finish then removes this
							// form from the back stack.
							GlobalVariable.meetcode = number;
							Intent intent = new Intent(ReleaseActivity.this,
									ReleaseSuccessActivity.class);
							intent.putExtra("event_id", eventId);
							intent.putExtra("event_title", eventTitle);
							intent.putExtra("event_headimage", eventHeadImage);
							intent.putExtra("event_summary", eventSummary);
							intent.putExtra("event_url", eventUrl);
							Log.i("data", "eventUrl---" + eventUrl);
							intent.putExtra("event_code", eventCode);
							ReleaseActivity.this.startActivity(intent);
							ReleaseActivity.this.finish();
						} else if (resultCode == -1) {
							ToastUtils.showShort(ReleaseActivity.this,
									resultDes);
						} else if(resultCode == -2){
							ToastUtils.showShort(ReleaseActivity.this,
									resultDes);
						}else {
							ToastUtils
									.showShort(
											ReleaseActivity.this,
											getResources()
													.getString(
															R.string.text_tips_reg_failed));
						}
						super.onFinish();
					}
				});
	}
/**
 * 获取会议信息
 * @param meetid
 */
	public void showMeetingInfo(String meetid) {
		// Loads an existing event by id and writes its values into the shared event fields,
		// appending each returned registration field to mBackList. onFinish then pushes those
		// fields into the views.
		String reqURL = "https://api.meeting.example/ecapi/api/ehuimanager/showEvent";
		RequestParams params = new RequestParams();

		params.put("eventId", meetid);
		Log.i("data", "meetid:" + meetid);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(ReleaseActivity.this);
					}

					@Override
					public void onSuccess(String content) {

						super.onSuccess(content);

						// An empty body skips parsing, so resultCode stays -1 and onFinish shows
						// whatever the fields held before.
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject;
								jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("result");
								JSONObject jsObj = jsonObject
										.getJSONObject("eventInfo");
								mEventhead = jsObj.getString("headimage");
								mEventTitle = jsObj.getString("title");
								mStartTime = jsObj.getString("beginTime");
								mEndTime = jsObj.getString("endTime");
								mEventContentl = jsObj.getString("summary");
								mEventAddress = jsObj.getString("address");
								mEventCode = jsObj.getString("eventCode");

								JSONArray fieldArray = jsonObject
										.getJSONArray("eventFields");
								// Each eventFields entry becomes a map with the same event_title
								// and event_id keys that releaseAction reads, so loaded fields are
								// resent with their ids.
								if (fieldArray.length() > 0) {
									for (int i = 0; i < fieldArray.length(); i++) {
										JSONObject fieldObj = fieldArray
												.getJSONObject(i);
										String fieldTitle = fieldObj
												.getString("itemTitle");
										String fieldID = fieldObj
												.getString("id");
										mUpdateMap = new HashMap<>();
										mUpdateMap.put("event_title", fieldTitle);
										mUpdateMap.put("event_id", fieldID);
										mBackList.add(mUpdateMap);
									}
								}

							} catch (JSONException e) {
								// A parse failure sets -1, though onFinish fills the views without
								// checking resultCode.
								resultCode = -1;
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.dismissProgress();
						Log.e("data", "error content = " + content);
					}

					@Override
					public void onFinish() {
						// Views are filled inside one catch: if mEventTitle is null, setSelection
						// throws and none of the later views are updated.
						Utils.dismissProgress();

						super.onFinish();
						try {
							mEditTitle.setText(mEventTitle);
							mEditTitle.setSelection(mEventTitle.length());
							mTextStartTime.setText(mStartTime);
							mTextEndTime.setText(mEndTime);
							// A non-empty summary is rendered as HTML, with imageGetter loading
							// inline images into mTextContent. An empty one restores the
							// placeholder prompt that eventSum treats as no brief.
							if (!TextUtils.isEmpty(mEventContentl)) {
								Html.ImageGetter ig = imageGetter.create(
										0 /* rounded */, mEventContentl,
										mTextContent/* textview */);
								mTextContent.setText(Html.fromHtml(
										mEventContentl, ig, null));
							} else {
								mTextContent.setText(getString(R.string.text_meet_profile));
								mTextContent.setTextColor(getResources().getColor(
										R.color.light_gray_background));
							}
							mEditDetailAddress.setText(mEventAddress);
							mEditEventCode.setText(mEventCode);
							mEditTitle.setTextColor(Color.BLACK);
							mTextStartTime.setTextColor(Color.BLACK);
							mTextEndTime.setTextColor(Color.BLACK);
							mTextContent.setTextColor(Color.BLACK);
							mAddressEt.setTextColor(Color.BLACK);
							mEditEventCode.setTextColor(Color.BLACK);
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * Created in initView and used only to render HTML summaries loaded by showMeetingInfo.
	 */
	private ImageGetter imageGetter;
	private RelativeLayout mRelativeReg;
	private RelativeLayout release_address_ll;

	/**
	 * Dispatches each registered row and toolbar button by view id. Pickers, the popup and the
	 * wheel report back through listeners, and the two child screens report through
	 * onActivityResult with request codes 100 and 1001.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_start:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this, initEndDateTime);
			// The start picker gets mTextStartTime as both targets, while the end picker also
			// updates mTextEndTime2.
			dateTimePicKDialog.dateTimePicKDialog(mTextStartTime,mTextStartTime);
			break;
		case R.id.relative_end:
			DateTimePickDialogUtil enddateTimePicKDialog = new DateTimePickDialogUtil(
					this, initEndDateTime);
			enddateTimePicKDialog.dateTimePicKDialog(mTextEndTime,mTextEndTime2);
			break;
		case R.id.text_meet_release_profile:
			Intent briefIt = new Intent(this, MeetingBriefActivity.class);
			// With no brief yet, the current view text, possibly the placeholder, is passed as the
			// starting content.
			if (TextUtils.isEmpty(mEventContentl)) {
				mEventContentl = mTextContent.getText().toString();
			}
			briefIt.putExtra("meetcontent", mEventContentl);
			startActivityForResult(briefIt, 100);
			break;
		case R.id.relative_registration:
			Intent intent = new Intent(this, RegrRequiredActivity.class);
			// The casts need ArrayList instances at runtime; null lists pass through as null
			// extras.
			intent.putExtra("backlist", (ArrayList<Map<String, String>>) mBackList);
			intent.putExtra("backchoselist",
					(ArrayList<Map<String, String>>) mChoseList);
			startActivityForResult(intent, 1001);
			break;
		case R.id.relative_end2:
			// Opens a time dialog and a date dialog together. Each listener updates mTextEndTime2
			// from the shared fields and reruns getTimeBetween.
			new TimePickerDialog(this, mEndTimeSetListener2, mHour, mMinute, true)
					.show();
			new DatePickerDialog(this, mEndDateSetListener2, mYear, mMonth, mDay)
					.show();
			break;
		case R.id.release_event_type://活动发布类型布局
			// Row taps reach positionItem through this activity as the CommonPopupwindowDAO.
			mTopPopupWindow = showCenterPopupWindow(v, mTypeList.toArray(),
					this);
			break;
		case R.id.release_address_ll: //地址选择弹框
			// The wheel reports its selection through myListener.refreshActivity.
			WheelDialogView view = new WheelDialogView(this,
					myListener);
			view.show();
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			eventSum();
			break;

		default:
			break;
		}
	}

	private MyListener myListener = new MyListener() {

		@Override
		public void refreshActivity(String provice, String city,
				String country) {
			// Keeps city and county for the request and shows all three parts joined by single
			// spaces.
			mCity = city;
			mCountry = country;
			String address = provice + " " + city + " " + country;
			mAddressEt.setText(address);

		}
	};

	/**
	 * 设置自定义弹框
	 */
	@SuppressLint("InflateParams")
	protected PopupWindow showCenterPopupWindow(View v,
			Object[] listItemArr, CommonPopupwindowDAO windowDAO) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// frame.top is the top of the visible display frame. y is the clicked view's bottom plus
		// that value, minus 80 px, and x is one eightieth of the screen width, so 1080 gives 13.
		// Both are offsets from the centre because of Gravity.CENTER.
		int state_heght = frame.top;
		int y = v.getBottom() + state_heght - 80;

		int x = this.getWindowManager().getDefaultDisplay().getWidth() / 80;
		View popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.event_type_chose, null);

		ListView itemListView = (ListView) popupWindowView
				.findViewById(R.id.event_type_list);
		// Each row shows one array element's toString in the text view text_event_type_workshop.
		itemListView.setAdapter(new ArrayAdapter<Object>(this,
				R.layout.event_type_dialog, R.id.text_event_type_workshop,
				listItemArr));

		final PopupWindow tempPopupwindow = new PopupWindow(this);
		// A background drawable combined with outside-touchable and focusable lets a tap outside,
		// or back, dismiss the popup. Its size is fixed at 540 by 820 pixels.
		tempPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		tempPopupwindow.setWidth(540);
		tempPopupwindow.setHeight(820);
		tempPopupwindow.setOutsideTouchable(true);
		tempPopupwindow.setFocusable(true);
		tempPopupwindow.setContentView(popupWindowView);

		// 参数分别为：相对的View，对齐方式，x，y的位置
		tempPopupwindow.showAtLocation(v, Gravity.CENTER, x, y);

		itemListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is the row index into listItemArr, which positionItem reads back through
				// mTypeList.
				windowDAO.positionItem(position);
				tempPopupwindow.dismiss();
			}
		});
		return tempPopupwindow;
	}

	/**
	 * Date/Time picker
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Start-date listener: writes the shared date and shows the date alone in the start
			// view (flag 0). Date-only text fails the parse in getTimeBetween, which then stops
			// without sending.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay(0);
			getTimeBetween();
		}
	};
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			// Start-time listener: shows date and time in the start view, then reruns the order
			// check.
			mHour = hourOfDay;
			mMinute = minute;
			
			updateTimeDisplay(0);
			getTimeBetween();
		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// End-date listener, flag 1, targets mTextEndTime.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay(1);
			getTimeBetween();
		}
	};
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay(1);
			getTimeBetween();
		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener2 = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Second end-date listener, flag 2, targets mTextEndTime2.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay(2);
			getTimeBetween();
		}
	};
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay(2);
			getTimeBetween();
		}
	};

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay(int flag) {
		// flag 1 writes the end view, 2 the second end view, and any other value the start view.
		// The month is shifted from zero-based, and month and day are zero-padded, so mMonth 2 and
		// mDay 7 give "-03-07".
		if (flag == 1) {
			mTextEndTime.setText(new StringBuilder().append(mYear).append("-")
					.append((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)))
					.append("-")
					.append(((mDay < 10) ? ("0" + mDay) : (mDay))));
			mTextEndTime.setTextColor(Color.BLACK);
		} else if (flag == 2) {
			mTextEndTime2.setText(new StringBuilder().append(mYear).append("-")
					.append((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)))
					.append("-")
					.append(((mDay < 10) ? ("0" + mDay) : (mDay))));
			mTextEndTime2.setTextColor(Color.BLACK);
		} else {
			mTextStartTime.setText(new StringBuilder().append(mYear)
					.append("-")
					.append((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)))
					.append("-")
					.append(((mDay < 10) ? ("0" + mDay) : (mDay))));
			mTextStartTime.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 时间显示
	 */
	private void updateTimeDisplay(int flag) {
		// Uses the same targets as updateDateDisplay with " H:mm" appended. The hour is not padded
		// but minutes are, so mHour 9 and mMinute 5 give " 9:05".
		if (flag == 1) {
			mTextEndTime.setText(new StringBuilder()
					.append(mYear)
					.append("-").append((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)))
					.append("-").append(((mDay < 10) ? ("0" + mDay) : (mDay)))
					.append(" ").append(mHour)
					.append(":").append((((mMinute < 10) ? ("0" + mMinute) : (mMinute)))));
			mTextEndTime.setTextColor(Color.BLACK);
		} else if (flag == 2) {
			mTextEndTime2.setText(new StringBuilder()
					.append(mYear)
					.append("-").append((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)))
					.append("-").append(((mDay < 10) ? ("0" + mDay) : (mDay)))
					.append(" ").append(mHour)
					.append(":").append((((mMinute < 10) ? ("0" + mMinute) : (mMinute)))));
			mTextEndTime2.setTextColor(Color.BLACK);
		} else {
			mTextStartTime.setText(new StringBuilder()
					.append(mYear)
					.append("-").append((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)))
					.append("-").append(((mDay < 10) ? ("0" + mDay) : (mDay)))
					.append(" ").append(mHour)
					.append(":").append((((mMinute < 10) ? ("0" + mMinute) : (mMinute)))));
			mTextStartTime.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 当结束时间小于开始时间提示
	 */
	@SuppressLint("SimpleDateFormat")
	public void getTimeBetween() {
		try {
			// Parses both views as yyyy-MM-dd HH:mm. Placeholder or date-only text throws
			// ParseException, which is logged, and nothing is sent. An end earlier than the start
			// shows the error toast; equal times pass.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String sTime = mTextStartTime.getText().toString();
			String eTime = mTextEndTime.getText().toString();

			Date endDate = df.parse(eTime);
			Date startDate = df.parse(sTime);
			if ((endDate.getTime() - startDate.getTime()) < 0) {
				Toast.makeText(this, getString(R.string.text_action_error_time),
						Toast.LENGTH_SHORT).show();
			} else {

				// Submits the field values set by eventSum or showMeetingInfo, not the text just
				// parsed here.
				releaseAction(mEventTitle, mStartTime, mEndTime,
						mEventContentl, mDetailAddress, mEventCode);
				Log.i("data", "" + mEventTitle + mStartTime + mEndTime
						+ mEventContentl + mEventAddress + mEventCode);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void positionItem(int position) {
		// Maps the chosen label to the server type code: 发布会 3, 市场活动 7, 研讨会 2, 招聘会 8, 其他 11. A
		// label matching no case keeps the previous mEventType while the view still shows the new
		// label.
		String eventType=mTypeList.get(position);
		mTextEventType.setText(eventType);
		switch (eventType) {
		case "发布会":
			mEventType="3";
			break;
		case "市场活动":
			mEventType="7";
			break;
		case "研讨会":
			mEventType="2";
			break;
		case "招聘会":
			mEventType="8";
			break;
		case "其他":
			mEventType="11";
			break;

		default:
			break;
		}

	}

}
