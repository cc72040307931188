/*
 * Shows sign-in counts per address for one meeting. init reads meetid and roomid from the
 * launching Intent and calls getPointList, which posts them to the sign-info-by-point endpoint.
 * The response handler runs onStart, then onSuccess or onFailure, then onFinish. onSuccess parses
 * pointList into mStatData, and onFinish alone decides what to display: it builds a fresh
 * StatByAdapter when the list has entries and hides the summary block when it has none. mStatData
 * and mRoomName carry the parsed state from the parse step to the display step.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.adapter.StatByAdapter;
import com.ellatro.esign.bean.StatBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatByAddressActivity extends Activity implements OnClickListener {

	private Button mBtnBack,mBtnTitle,mBtnToolBox;
	private ListView mListStatByAddress;
	private StatByAdapter mStatByAdapter;
	/**
	 * meetid and roomid come from Intent extras. mRoomName keeps the groupName of the last parsed
	 * entry and becomes the header text.
	 */
	private String meetid,roomid,mRoomName;
	private StatBean mStatBean;
	private RelativeLayout mRelativePoint;
	private TextView mTextMeetTitle;
	
	/**
	 * onSuccess fills this list and onFinish reads it. It is cleared at the start of each
	 * non-empty response, so a reload replaces the old entries rather than appending to them.
	 */
	private List<StatBean> mStatData = new ArrayList<StatBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_stat_by_point);
		
		init();
	}
	
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.sign_meet_byaddress));
		
	
		mListStatByAddress = (ListView) findViewById(R.id.list_stat_by_point);
		
		mTextMeetTitle = (TextView)findViewById(R.id.stat_by_title);
		mRelativePoint = (RelativeLayout)findViewById(R.id.relative_sign);
		
		meetid = getIntent().getStringExtra("meetid");
		roomid = getIntent().getStringExtra("roomid");
		
		// A roomid of "0" sends the Intent's meetid with group "0". Because equals is called on
		// the literal, a null extra goes to the else branch, which pairs roomid with the meeting
		// id held in GlobalVariable instead of the Intent's.
		if ("0".equals(roomid)) {
			getPointList(meetid,"0");
		}else {
			getPointList(GlobalVariable.meetid,roomid);
		}
	}
	
	public void getPointList(String meetid,final String roomid){
		
		String reqURL = "https://api.example/ecapi/api/ehuimanager/findSignInfoByPoint";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", roomid);
		EsignApplication.client.post(reqURL, params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text),
						StatByAddressActivity.this);
			}
			
			//定义成功以后的回调方法
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				// An empty or null body skips parsing and leaves mStatData as it was, so onFinish
				// shows the result of the previous load, or hides the block on a first load.
				boolean isEmpty = TextUtils.isEmpty(content);
				
				try {
					if (!isEmpty) {
						mStatData.clear();
				
						
						JSONObject jsonObject = new JSONObject(content);
						// getJSONArray and getString throw JSONException when a key is missing.
						// The catch ends the loop and keeps the entries added so far.
						JSONArray statArray = jsonObject.getJSONArray("pointList");
						if (statArray.length() > 0) {
							for (int i = 0; i < statArray.length(); i++) {
								JSONObject statObj = statArray.getJSONObject(i);
								String signCount = statObj.getString("num");
								String address = statObj.getString("address");
								// Each entry overwrites mRoomName, so with entries A then B the
								// header shows B's groupName.
								mRoomName = statObj.getString("groupName");
								
								mStatBean = new StatBean();
								
								mStatBean.setAddress(address);
								mStatBean.setRoomName(mRoomName);
								mStatBean.setSignCount(signCount);
								
								mStatData.add(mStatBean);
								
								
								Log.i("data", "signCount:" + address);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//定义失败以后的回调方法
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				//回调通知
				ToastUtils.showShort(StatByAddressActivity.this,
    				getString(R.string.text_login_net_exception));
				Log.e("data", "error content = "+content);
			}
			
			
			//无论成功还是失败，都会回调onFinish方法
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the progress dialog shown in
				// onStart is always dismissed here.
				Utils.dismissProgress();
				super.onFinish();
				try{
					// A list with entries shows the header block and binds a new adapter. Zero
					// entries, including after a failed first request, hide the block.
					if((mStatData.size()) > 0 && (mStatData != null)){
						mRelativePoint.setVisibility(View.VISIBLE);
						mTextMeetTitle.setText(mRoomName);
						Log.i("data", "mRoomName:"+mRoomName);
						mStatByAdapter = new StatByAdapter(StatByAddressActivity.this,mStatData);
						mListStatByAddress.setAdapter(mStatByAdapter);
					}else{
						mRelativePoint.setVisibility(View.GONE);
					}
				}catch(Exception ex){
				}
				
				
			}
		}); 
		
	} 
	

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			// Only the back button is handled. The toolbox button is hidden, and its click falls
			// through the switch.
			case R.id.btn_topbar_title_back:
				finish();
				break;
		}
	}

}
