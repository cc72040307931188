/*
 * Shows the sign-in times recorded for one attendee. onCreate reads the user id and display name
 * from the launching intent and binds the views. It then has Singed post the current event id,
 * group id and that user id to the server. The response handler parses the reply into mUserData
 * and records the outcome in resultCode, which onFinish reads to choose between showing the list
 * and the no-result text. The views must be bound by initView before the request starts, because
 * the callbacks use them.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.esign.adapter.MultipleSignRecordAdapter;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleSignRecordActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack, mBtnTitle;
	private MultipleSignRecordAdapter mUserListAdapter;
	private ListView mUserList;
	private TextView mTextNoResult;
	private ArrayList<UserBean> mUserData = new ArrayList<UserBean>();
	private UserBean mUserBean;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_signrecord);
		Intent intent=getIntent();
		String userid=intent.getStringExtra("userid");
		// Kept as a field and read before initView, because initView puts it in the title and the
		// adapter later receives it.
		username=intent.getStringExtra("username");
		initView();
		Singed singed=new Singed();
		// GlobalVariable.groupid goes into the roomid parameter and is sent to the server as
		// "groupId".
		singed.singed(GlobalVariable.meetid,GlobalVariable.groupid,userid);
	}
	public void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(username);
		mTextNoResult = (TextView) findViewById(R.id.text_noresult);
		mUserList = (ListView) findViewById(R.id.list_signed_multiple_record);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			MultipleSignRecordActivity.this.finish();
			break;

		default:
			break;
		}
	}
	class Singed{
		/**
		 * Outcome of the request: 1 means sign times were parsed, 0 means the server result was
		 * not 1 or the array was empty, and -1 means an empty body or a JSON error. Starting at -1
		 * makes onFinish take the error branch when onSuccess never set it.
		 */
		private int resultCode = -1;
		public void singed(String meetid,String roomid,String userid){
			String reqURL = "https://api.checkin.example/ecapi/api/ehuimanager/findSignUserInfo";
			RequestParams param = new RequestParams();
			param.put("eventId", meetid);
			param.put("groupId", roomid);
			param.put("userid", userid);
			EsignApplication.client.post(reqURL, param,
					new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					Utils.showProgress(getString(R.string.loading_text_user),
							MultipleSignRecordActivity.this);
					super.onStart();
				}

				@Override
				public void onSuccess(String content) {
					if (!TextUtils.isEmpty(content)) {
						try {
							// Cleared before parsing so that a repeated request does not append to
							// the earlier entries.
							mUserData.clear();
							// 使用json对象解析返回的数据
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject.getInt("result");

							if (resultCode == 1) {
								// 返回的是json数组
								JSONArray jsonArray = jsonObject
										.getJSONArray("signinfo");
								if (jsonArray.length() > 0) {

									for (int i = 0; i < jsonArray.length(); i++) {
										// Each array element is turned into its string form and
										// kept in other1, so a number such as 5 becomes the text
										// "5" for the adapter to show.
										String signtime=jsonArray.get(i)+"";
										mUserBean=new UserBean();
										mUserBean.setOther1(signtime);
										mUserData
										.add(mUserBean);
									}

								} else {
									// An empty "signinfo" array is treated the same as a
									// non-success result.
									resultCode = 0;
								}

							} else {
								resultCode = 0;
							}
						} catch (JSONException e) {
							resultCode = -1;
							e.printStackTrace();
						}
					} else {
						resultCode = -1;
					}

				};

				@Override
				public void onFinish() {
					Utils.dismissProgress();
					try {

						// Relies on the resultCode that onSuccess left, so each branch here
						// matches one of the outcomes parsed above.
						if (resultCode == 1) {

							// 从服务器请求数据成功
							mUserListAdapter = new MultipleSignRecordAdapter(
									MultipleSignRecordActivity.this, mUserData,
									username);
							mUserList.setAdapter(mUserListAdapter);

							if (mUserData.size() > 0) {
								mUserList.setVisibility(View.VISIBLE);
								mTextNoResult.setVisibility(View.GONE);
							} else {
								mUserList.setVisibility(View.GONE);
								mTextNoResult.setVisibility(View.VISIBLE);
							}

						} else if (resultCode == 0) {
							mUserListAdapter.notifyDataSetChanged();
							mUserList.setVisibility(View.GONE);
							mTextNoResult.setVisibility(View.VISIBLE);
						} else if (resultCode == -1) {
							mUserList.setVisibility(View.GONE);
							mTextNoResult.setVisibility(View.VISIBLE);
							ToastUtils.showShort(
									MultipleSignRecordActivity.this,
									getString(R.string.text_login_net_exception));
							mUserListAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						mUserList.setVisibility(View.GONE);
						mTextNoResult.setVisibility(View.VISIBLE);
					}

				};
				@Override
				public void onFailure(Throwable error, String content) {
					// A transport failure hides the list without showing a toast.
					Utils.dismissProgress();
					mUserList.setVisibility(View.GONE);
					mTextNoResult.setVisibility(View.VISIBLE);
				};
			});
		}
		
	}

}
