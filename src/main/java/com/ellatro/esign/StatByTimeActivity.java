/*
 * Shows sign-in counts grouped by time slot in an expandable list whose groups all stay open. init
 * builds ByTimeAdapter once over groupData and childData, then getPointList posts the meeting and
 * group ids to the sign-info-by-time endpoint. onSuccess turns each element of list into one group
 * map plus one list of child maps. onFinish then attaches the adapter, expands every group and
 * blocks collapsing. The adapter is handed the same list objects the parse step appends to.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.RelativeLayout;

import com.ellatro.esign.adapter.ByTimeAdapter;
import com.ellatro.esign.bean.StatBean;
import com.ellatro.esign.bean.StatChildBean;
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

public class StatByTimeActivity extends Activity implements OnClickListener{
	private Button mBtnBack,mBtnTitle,mBtnToolBox;
	private ExpandableListView mListStatByTime;
	private ByTimeAdapter mByTimeAdapter;
	private String roomid,meetid;
	/**
	 * Each group map and each child map holds exactly one bean under one of these keys.
	 */
	private static final String GROUP_TITLE = "GROUP_TITLE";
	private static final String CHILD_TITLE = "CHILD_TITLE";
	private RelativeLayout mRelativeSign;
	
	private List<StatBean> mStatData = new ArrayList<StatBean>();
	/**
	 * groupData and childData grow in step: every time slot adds one entry to each, so index i of
	 * groupData and index i of childData describe the same slot.
	 */
	private List<Map<String, StatBean>> groupData = new ArrayList<Map<String,StatBean>>();
	private List<List<Map<String, StatChildBean>>> childData = new ArrayList<List<Map<String,StatChildBean>>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_stat_by_time);
		
		init();
	}
	
	public void init() {
		EsignApplication.getInstance().addActivity(this);
		
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		
		mListStatByTime = (ExpandableListView) findViewById(R.id.list_stat_by_time);
		// The adapter is built before any data arrives and is given groupData and childData, so
		// onFinish only has to attach it.
		mByTimeAdapter = new ByTimeAdapter(StatByTimeActivity.this,groupData,childData);
		
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.sign_meet_bytime));
		
		mRelativeSign = (RelativeLayout) findViewById(R.id.relative_sign);
		// Hidden here, and nothing in this class shows it again.
		mRelativeSign.setVisibility(View.GONE);
		
		meetid = getIntent().getStringExtra("meetid");
		// meetid and roomid are stored from the Intent, but the request below is built from
		// GlobalVariable.meetid and GlobalVariable.groupid.
		roomid = getIntent().getStringExtra("roomid");
		getPointList(GlobalVariable.meetid);
		
		
		 
	}
	
	public void getPointList(String meetid){
		
		String reqURL = "https://api.example/ecapi/api/ehuimanager/findSignInfoByTime";
		RequestParams params = new RequestParams();
		params.put("eventId", meetid);
		params.put("groupId", GlobalVariable.groupid);
		EsignApplication.client.post(reqURL, params,new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text),
						StatByTimeActivity.this);
			}
			//定义成功以后的回调方法
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				boolean isEmpty = TextUtils.isEmpty(content);
				
				try {
					if (!isEmpty) {
						// Only mStatData is cleared here. The group and child lists are appended
						// to on every parse.
						mStatData.clear();
						
						JSONObject jsonObject = new JSONObject(content);
						JSONArray statArray = jsonObject.getJSONArray("list");
						if (statArray.length() > 0) {
							for (int i = 0; i < statArray.length(); i++) {
								JSONObject statObj = statArray.getJSONObject(i);
								// Each slot's signtime is copied into its group bean and into
								// every child bean beneath it.
								String signtime = statObj.getString("signtime");
								
								StatBean groupBean = new StatBean();
								groupBean.setSigntime(signtime);
								
								Map<String, StatBean> groupMap = new HashMap<String, StatBean>();
								groupMap.put(GROUP_TITLE, groupBean);
								groupData.add(groupMap);
								
								List<Map<String, StatChildBean>> timeList = new ArrayList<Map<String,StatChildBean>>();
								Log.i("data", "signtime:"+ signtime);
								
								// A missing signList key throws JSONException after the group map
								// has already been added, and parsing stops there. An empty
								// signList still adds an empty child list.
								JSONArray timeArray = statObj.getJSONArray("signList");
								if (timeArray.length() > 0) {
									for (int c = 0; c < timeArray.length(); c++) {
										JSONObject js = timeArray.getJSONObject(c);
										String timeaddress = js.getString("address");
										String timecount = js.getString("count");
										
										StatChildBean childBean = new StatChildBean();
										childBean.setSigntime(signtime);
										childBean.setTimeaddress(timeaddress);
										childBean.setCount(timecount);
										
										Map<String, StatChildBean> childMap = new HashMap<String, StatChildBean>();
										childMap.put(CHILD_TITLE, childBean);
										timeList.add(childMap);
									}
								}
								// Added after the child loop, so the child list lands at the same
								// index as its group.
								childData.add(timeList);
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
				ToastUtils.showShort(StatByTimeActivity.this,
    				getString(R.string.text_login_net_exception));
				Log.e("data", "error content = "+content);
			}
			
			
			//无论成功还是失败，都会回调onFinish方法
			@Override
			public void onFinish() {
				// Runs after success or failure alike: it dismisses the progress dialog and binds
				// whatever the lists hold.
				Utils.dismissProgress();
				super.onFinish();
				try{
					
					mListStatByTime.setAdapter(mByTimeAdapter);
					// getGroupCount is read from the adapter, and expanding each index opens every
					// slot on first display.
					for (int i = 0; i < mByTimeAdapter.getGroupCount(); i++) {
						mListStatByTime.expandGroup(i);// 关键步骤1,初始化时，调用此方法展开所有group
					}
					// 关键步骤2,设置OnGroupClickListener监听器,返回true
					mListStatByTime.setOnGroupClickListener(new OnGroupClickListener() {
	
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// Returning true consumes the header click, so tapping a header never
							// collapses its group.
							return true;// 不做收起动作
						}
	
					});
					
				}catch(Exception ex){
				}
				
			}
		}); 
		
	} 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Only back is handled. The hidden toolbox button falls through the switch.
			case R.id.btn_topbar_title_back:
				finish();
				break;
		}
		
	}

	
}
