/*
 * Lists the account roles in a ListView and checks the account's current one. onCreate builds the
 * adapter over mRoleData, which the adapter shares, then calls getRoleList. Its handler parses the
 * answer into its own roles list in onSuccess. Only in onFinish does it copy that list into
 * mRoleData, mark the row whose id matches mRoleId and tell the adapter to redraw. The progress
 * dialog shown in onStart is dismissed when the request ends.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ellatro.esign.adapter.RoleAdapter;
import com.ellatro.esign.bean.RoleBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account roles the backend offers, with the account's current role (extra roleid) checked.
 */
public class RoleListActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack, mBtnToolBox, mBtnTitle;
	private ListView mRoleList;
	private RoleAdapter mAdapter;
	/**
	 * Shared with mAdapter by reference, so it is cleared and refilled in place and never
	 * reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<RoleBean> mRoleData = new ArrayList<RoleBean>();
	/**
	 * When the roleid extra is absent this is null, no row matches it, and this screen selects no
	 * row.
	 */
	private String mRoleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_list);
		EsignApplication.getInstance().addActivity(this);
		mRoleId = getIntent().getStringExtra("roleid");
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_permissions));
		mRoleList = (ListView) findViewById(R.id.role_listview);
		mAdapter = new RoleAdapter(this, mRoleData);
		mRoleList.setAdapter(mAdapter);
		getRoleList();
	}

	/**
	 * roleList answers {"result":1,"rolelist":[{"id","title","money"}]}. Only result 1 fills the
	 * list; any other result, an empty body or a failure leaves it as it was.
	 */
	public void getRoleList() {
		String reqURL = "https://api.service.example/ecapi/api/ehuimanager/roleList";
		RequestParams params = new RequestParams();
		params.put("euserId", GlobalVariable.euserid);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so an empty body, a failed request or a parse error all leave the list
			// untouched in onFinish.
			private int resultCode = -1;
			// Parsed rows collect here rather than in mRoleData. A parse error halfway through
			// sets resultCode to -1, so a partial list is never shown.
			private List<RoleBean> roles = new ArrayList<RoleBean>();

			@Override
			public void onStart() {
				super.onStart();
				Utils.showProgress(getString(R.string.loading_text), RoleListActivity.this);
			}

			@Override
			public void onSuccess(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("result");
						if (resultCode == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("rolelist");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								RoleBean role = new RoleBean();
								role.setId(object.getString("id"));
								role.setTitle(object.getString("title"));
								role.setMoney(object.getString("money"));
								roles.add(role);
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
				// onFinish runs after onSuccess or onFailure, so resultCode here is final, and
				// every change to mRoleData happens in this one place.
				if (resultCode == 1) {
					mRoleData.clear();
					mRoleData.addAll(roles);
					// The current role is the row whose id equals the roleid extra.
					for (int i = 0; i < mRoleData.size(); i++) {
						// getString always gives a non-null id, and equals tolerates a null
						// mRoleId. If several rows share the id, the last one wins: ids 2, 5, 2
						// with roleid 2 select index 2.
						if (mRoleData.get(i).getId().equals(mRoleId)) {
							mAdapter.setSelectIndex(i);
						}
					}
					// Called only after a result of 1; otherwise the adapter keeps its current
					// rows and selection.
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
