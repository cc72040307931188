/*
 * Lists the people recorded for one sign-in type of the current event, fetched from the server
 * page by page, and opens a detail screen when a row is tapped. init reads the type from the
 * launching intent, then wires the list's pull-to-refresh and load-more callbacks to
 * getSignRecord. getSignRecord posts the event, group, type and page, then parses the reply into
 * mSingedData. In the response handler, onSuccess fills the shared list and sets resultCode, and
 * onFinish reads that code to update the count text, the empty view, the paging state and
 * pageIndex. onItemClick reads the tapped row from the same list.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ellatro.esign.adapter.UserListAdapter;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;

import org.obrovio.view.CustomListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignRecordActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private Button mBtnBack,mBtnToolBox,mBtnTitle;
	/**
	 * mSize holds the total count string from the latest reply. The *Record strings hold the
	 * fields of the most recently tapped row before they are put into an intent.
	 */
	private String mSignedType,mSize,mNameRecord,mCompanyRecord,mPositionRecord,mMobileNumRecord,mEmailRecord,mTwoCodeRecord,mIsCheckinRecord,mUmTypeRecord;
	/**
	 * The adapter and the response handler share this list. Rows are changed in place, so the
	 * adapter must be notified after each change, which onFinish does.
	 */
	private ArrayList<UserBean> mSingedData = new ArrayList<UserBean>();
	private UserListAdapter mSingedAdapter;
	private CustomListView mSignedList;
	private UserBean mUserBean;
	private TextView mTextNoRecord,mTextSize;
	/**
	 * pageIndex is the last page that loaded successfully. maxresult is the page size sent to the
	 * server and also the row count that marks a page as full.
	 */
	private int pageIndex=1,maxresult=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signby_app);
		init();
	}
	
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		Intent it = getIntent();
		mSignedType = it.getStringExtra("signtype");
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_toolbox_sign_record));
		mSignedList = (CustomListView) findViewById(R.id.sign_record_listview);
		mSignedList.setOnItemClickListener(this);
		mTextNoRecord = (TextView) findViewById(R.id.text_no_record);
		mTextSize = (TextView) findViewById(R.id.text_record_size);
		//签到/签到信息展示
		getSignRecord(mSignedType,1,GlobalVariable.LOAD_INITDATA);
		mSignedList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts paging at page 1, but the old rows are cleared only once the
				// reply reports success.
				pageIndex=1;
				getSignRecord(mSignedType,pageIndex,GlobalVariable.LOAD_REFRESH);
			}
		});
		mSignedList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Asks for the page after the last good one without moving pageIndex, which
				// onFinish advances only on success, so a failed load-more retries the same page.
				// Example: with pageIndex 2, page 3 is requested, and pageIndex becomes 3 only if
				// rows come back.
				getSignRecord(mSignedType,pageIndex+1,GlobalVariable.LOAD_MORE);
			}
		});
		// Load-more stays hidden until a full page arrives.
		mSignedList.hidenLoadMoreView();
		mSingedAdapter = new UserListAdapter(this, mSingedData,0);
		mSignedList.setAdapter(mSingedAdapter);
	}
	/**
	 * 获取签到记录
	 */
	public void getSignRecord(final String type,int currentpage,final int loadDataType){
		// Posts the eventId and groupId from GlobalVariable, plus the type and the page.
		// loadDataType only selects how the callbacks update the UI.
		String reqURL = HttpConstant.getUserSign;
		RequestParams params = new RequestParams();
		params.put("eventId", GlobalVariable.meetid);
		params.put("flag", type);
		params.put("groupId", GlobalVariable.groupid);
		params.put("currentpage", currentpage);
		params.put("maxresult", maxresult);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler(){
			// Starts at -1, so an empty reply or a network failure, neither of which sets it,
			// falls into onFinish's no-result branch. onSuccess sets it to the server's value, or
			// to 0 on a parse error.
			private int resultCode = -1;
			@Override
			public void onStart() {
				super.onStart();
				if(loadDataType == GlobalVariable.LOAD_INITDATA){
					Utils.showProgress(getString(R.string.loading_text_meet), SignRecordActivity.this);
				}
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(loadDataType == GlobalVariable.LOAD_INITDATA){//初次加载数据
					// The initial load empties the list before the reply is checked, so a failed
					// first load leaves it empty.
					mSingedData.clear();
				}
				if(!TextUtils.isEmpty(content)){
					try {						
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject.getInt("result");
							// Read before the result check. If either result or size is missing,
							// getInt or getString throws and the catch sets resultCode to 0.
							mSize = jsonObject.getString("size");
							if(resultCode == 1){
								if(loadDataType == GlobalVariable.LOAD_REFRESH){
									mSingedData.clear();
								}
								JSONArray recordArray = jsonObject.getJSONArray("resultList");
								// A full page means more rows may exist. Example: with maxresult
								// 10, a reply of 10 rows shows load-more and 7 rows hide it. If
								// the total is exactly 10, the next load-more returns an empty
								// page and hides it then.
								if(recordArray.length() == maxresult){
									mSignedList.setCanLoadMore(true);
									mSignedList.showLoadMoreView();
								}else{
									mSignedList.setCanLoadMore(false);
									mSignedList.hidenLoadMoreView();
								}
								if(recordArray.length()>0){
									for(int i=0;i<recordArray.length();i++){
										JSONObject js=recordArray.getJSONObject(i);
										mUserBean = new UserBean();
										mUserBean.setUserid(js.getString("id"));
										mUserBean.setUsername(js.getString("realname"));
										mUserBean.setCompanyname(js.getString("companyname"));
										mUserBean.setPosition(js.getString("position"));
										mUserBean.setMobilenum(js.getString("mobilenum"));
										mUserBean.setEmail(js.getString("email"));
										mUserBean.setTwocode(js.getString("twocode"));
										mUserBean.setIscheckin(js.getString("checkinStatus"));
										mSingedData.add(mUserBean);
									}
								}else{
									// An empty page counts as no result. onFinish then stops
									// load-more, and shows the no-record view if no rows are listed.
									resultCode = -1;
								}
							}
						} catch (JSONException e) {
							// Marks the reply as unusable. Any rows added before the bad entry
							// stay in the list.
							resultCode = 0;
							e.printStackTrace();
						}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only the first load reports a network error to the user. Refresh and load-more
				// just end their spinners.
				if(loadDataType == GlobalVariable.LOAD_INITDATA){
					Utils.dismissProgress();
					ToastUtils.showShort(SignRecordActivity.this, getString(R.string.text_login_net_exception));
				}else{
					if(loadDataType == GlobalVariable.LOAD_REFRESH){
						mSignedList.onRefreshComplete();
					}
					else{	
						mSignedList.onLoadMoreComplete();
					}
				}
				Log.e("data", "error content = " + content);
			}
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so it ends the progress dialog and
				// the list's refresh or load-more state for every request.
				Utils.dismissProgress();
				super.onFinish();
				try{
					if(loadDataType == GlobalVariable.LOAD_INITDATA){
						Utils.dismissProgress();
					}else{
						if(loadDataType == GlobalVariable.LOAD_REFRESH){
							mSignedList.onRefreshComplete();
						}
						else{	
							mSignedList.onLoadMoreComplete();
						}
					}
					// On success the list is shown, and the total is displayed as the prefix
					// string, then the size, then the suffix string.
					if(resultCode == 1){
						mTextNoRecord.setVisibility(View.GONE);
						mSignedList.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(mSize)){
							mTextSize.setVisibility(View.VISIBLE);
							String signCount=getString(R.string.text_meet_user_count)+mSize+getString(R.string.text_meet_user_count2);
							mTextSize.setText(signCount);
						}
						mSingedAdapter.notifyDataSetChanged();
						if(loadDataType == GlobalVariable.LOAD_MORE){
							// Only a successful load-more moves the page cursor; refresh has
							// already reset it to 1.
							pageIndex=pageIndex+1;
						}
					}else{
						// Any other code stops paging.
						mSignedList.setCanLoadMore(false);
						mSignedList.hidenLoadMoreView();
						mSingedAdapter.notifyDataSetChanged();
						// Rows already shown stay; the no-record text is for an empty list.
						if(mSingedData.isEmpty()){
							mTextNoRecord.setVisibility(View.VISIBLE);
							mSignedList.setVisibility(View.GONE);
						}
					}
				}catch(Exception e){
					// Any UI error here falls back to the no-record view.
					mTextNoRecord.setVisibility(View.VISIBLE);
					mSignedList.setVisibility(View.GONE);
				}
			}
		});
			
		}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// The list position is offset by one before indexing mSingedData. A position with no
			// matching row throws, and the catch ignores the tap.
			mNameRecord = mSingedData.get(position-1).getUsername();
			mCompanyRecord = mSingedData.get(position-1).getCompanyname();
			mPositionRecord = mSingedData.get(position-1).getPosition();
			mMobileNumRecord = mSingedData.get(position-1).getMobilenum();
			mEmailRecord = mSingedData.get(position-1).getEmail();
			mTwoCodeRecord = mSingedData.get(position-1).getTwocode();
			mIsCheckinRecord = mSingedData.get(position-1).getIscheckin();
			// Taps open a screen only when logintype is 1.
			if(GlobalVariable.logintype == 1){
				// Single-scene mode, or type "0", opens the detail screen with the row's fields.
				// Multiple-scene mode with any other type opens a per-user record list keyed by
				// user id. Any other scene value does nothing.
				if(GlobalVariable.scenetype == 10001 || "0".equals(mSignedType)){
					Intent it = new Intent();
					it.setClass(SignRecordActivity.this, SingedRecordDetailsActivity.class);
					it.putExtra("sign_name", mNameRecord);
					it.putExtra("sign_company", mCompanyRecord);
					it.putExtra("sign_position", mPositionRecord);
					it.putExtra("sign_mobilenum", mMobileNumRecord);
					it.putExtra("sign_email", mEmailRecord);
					it.putExtra("sign_twocode", mTwoCodeRecord);
					it.putExtra("sign_isCheckin", mIsCheckinRecord);
					startActivity(it);
				}else if(GlobalVariable.scenetype == 10002 && !"0".equals(mSignedType)){
					Intent it=new Intent();
					it.setClass(SignRecordActivity.this, MultipleSignRecordActivity.class);
					it.putExtra("userid", mSingedData.get(position-1).getUserid());
					it.putExtra("username", mSingedData.get(position-1).getUsername());
					startActivity(it);
				}
			}
		}catch(Exception e){
			
		}
	}
}
