/*
 * Shows the fixed registration fields for a meeting and lets the organiser add, remove and mark
 * custom fields. getRegInfo fills the upper list with five fixed labels. Custom fields live in
 * mOtherRegData as maps keyed "event_title"; they come from the "backlist" extra and from the add
 * dialog. A long press on a custom row opens deleteInfo, which asks the server to delete that
 * field and removes it locally. Confirm returns the custom list to the caller as "infolist".
 */
package com.ellatro.esign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatro.esign.adapter.OtherRegAdapter;
import com.ellatro.esign.adapter.RegAdapter;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;
import com.ellatro.esign.view.DialogAddFriend;
import com.ellatro.esign.view.RegListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingrRegActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Button mBtnBack;// 标题栏左侧按钮，返回按钮
	private Button mBtnToolBox;// 标题栏右侧按钮，工具箱按钮
	private Button mBtnTitle;// 标题，文字按钮
	private RegListView mRegGridView;//已核准表单信息
	private RegAdapter mRegAdapter;
	private RegListView mOtherRegGridView;//自定义注册信息
	private OtherRegAdapter mOtherRegAdapter;
	private List<Map<String, String>> mRegData = new ArrayList<Map<String,String>>();//已核准表单信息数据
	/**
	 * mRegMap and mOtherMap are scratch references; each new row gets a fresh map before being
	 * added.
	 */
	private Map<String, String> mRegMap;
	private List<Map<String, String>> mOtherRegData = new ArrayList<Map<String,String>>();//自定义表单信息数据
	private Map<String, String> mOtherMap;
	private TextView mTextInfoAdd;
	/**
	 * Read from the "regmeetid" extra and sent as eventId when a field is deleted.
	 */
	private String mRegMeetid;
	private View mAddView;
	private Dialog mAddInfoDialog;
	public static int required = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_registration);
		init();
	}
	
	
	/**
	 * 初始化事件
	 */
	public void init(){
		EsignApplication.getInstance().addActivity(this);
		
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mRegMeetid = getIntent().getStringExtra("regmeetid");
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setText(getString(R.string.btn_self_sign_sure));
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_registration));
		
		mTextInfoAdd = (TextView) findViewById(R.id.text_add_info);
		mTextInfoAdd.setOnClickListener(this);
		mRegGridView = (RegListView) findViewById(R.id.reg_list_default);
		getRegInfo();
		// The handler is empty, so tapping a fixed field does nothing.
		mRegGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		mOtherRegGridView = (RegListView) findViewById(R.id.reg_list_other);
		mOtherRegGridView.setOnItemClickListener(this);
		// When a list comes back, its last entry is dropped before display. A list of three shows
		// two rows; an empty list is shown as is.
		if (this.getIntent().getStringArrayListExtra("backlist") != null){
			mOtherRegData = (ArrayList<Map<String, String>>) this.getIntent().getSerializableExtra("backlist");
			if (mOtherRegData.size()>0)
			mOtherRegData.remove(mOtherRegData.size()-1);
			// The adapter exists only once backlist was present or a field was added. deleteInfo
			// relies on this, and it is reachable only from a row that exists.
			mOtherRegAdapter = new OtherRegAdapter(MeetingrRegActivity.this,mOtherRegData);
			mOtherRegGridView.setAdapter(mOtherRegAdapter);
		}
		mOtherRegGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed. Item clicks are therefore
				// detached so the same press does not also toggle the row's checkbox. Both buttons
				// in deleteInfo restore the listener, and so does closing the dialog with back or
				// an outside tap.
				mOtherRegGridView.setOnItemClickListener(null);
				deleteInfo(position);
				return false;
			}
		});
		
	}
	
	/**
	 * 获取已核准信息
	 */
	public void getRegInfo(){
		// A new map is needed for every row because the list keeps references; reusing one map
		// would leave five rows all showing the last label.
		mRegMap = new HashMap<String, String>();
		mRegMap.put("event_title", getString(R.string.sign_info_name));
		mRegData.add(mRegMap);
		mRegMap = new HashMap<String, String>();
		mRegMap.put("event_title", getString(R.string.sign_info_phone));
		mRegData.add(mRegMap);
		mRegMap = new HashMap<String, String>();
		mRegMap.put("event_title", getString(R.string.sign_info_email));
		mRegData.add(mRegMap);
		mRegMap = new HashMap<String, String>();
		mRegMap.put("event_title", getString(R.string.sign_info_company));
		mRegData.add(mRegMap);
		mRegMap = new HashMap<String, String>();
		mRegMap.put("event_title", getString(R.string.sign_info_positon));
		mRegData.add(mRegMap);
		mRegAdapter = new RegAdapter(MeetingrRegActivity.this, mRegData);
		mRegGridView.setAdapter(mRegAdapter);
	}
	
	/**
	 * 添加自定义注册信息
	 */
	public void addOtherInfo(){
		// The layout is inflated anew on each call, so the input field always starts empty.
		mAddView = LayoutInflater.from(this).inflate(R.layout.add_reg_info_dialog, null);
		mAddInfoDialog = DialogAddFriend.getMenuDialog(this, mAddView);
		final EditText editInfo = (EditText) mAddView.findViewById(R.id.edit_info_add);
		TextView textCancel = (TextView) mAddView.findViewById(R.id.text_info_add_cancel);
		textCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAddInfoDialog.dismiss();
			}
		});
		TextView textOK = (TextView) mAddView.findViewById(R.id.text_info_add_ok);
		textOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String info = editInfo.getText().toString().trim();
				// Input is trimmed, so whitespace-only text counts as empty. The toast shows and
				// the dialog stays open.
				if (!TextUtils.isEmpty(info)){
					mOtherMap = new HashMap<String, String>();
					mOtherMap.put("event_title", info);
					mOtherRegData.add(mOtherMap);
					// A new adapter is set over the same list rather than notifying the old one.
					// This also creates the adapter when none existed yet.
					mOtherRegAdapter = new OtherRegAdapter(MeetingrRegActivity.this,mOtherRegData);
					mOtherRegGridView.setAdapter(mOtherRegAdapter);
					mAddInfoDialog.dismiss();
				}else{
					ToastUtils.showShort(MeetingrRegActivity.this, getString(R.string.text_meet_reg_info_add2));
				}
				
			}
		});
		mAddInfoDialog.show();
	}
	
	/**
	 * 删除已添加的注册信息
	 *
	 */
	public void deleteInfo(final int index){
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this,R.style.DialogStyle);
		deleteDialog.setTitle(R.string.text_meet_reg_delete_tips).setMessage(R.string.text_meet_reg_delete_tips1);
		deleteDialog.setPositiveButton(getString(R.string.btn_self_sign_sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The title is read before remove(index) because the request needs it. The row is
				// removed locally at once, whatever the server replies.
				deleteRegInfo(mOtherRegData.get(index).get("event_title"));//删除已注册的注册信息
				mOtherRegData.remove(index);
				mOtherRegAdapter.notifyDataSetChanged();
				// Re-attaching the activity as item-click listener restores the checkbox toggle
				// that the long press detached.
				mOtherRegGridView.setOnItemClickListener(MeetingrRegActivity.this);
			}

			
		});
		deleteDialog.setNegativeButton(getString(R.string.sign_result_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mOtherRegGridView.setOnItemClickListener(MeetingrRegActivity.this);
				
			}
		});
		deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mOtherRegGridView.setOnItemClickListener(MeetingrRegActivity.this);
			}
		});
		deleteDialog.show();
	}
	
	/**
	 * 删除已添加注册信息
	 */
	public void deleteRegInfo(String fieldname){
		String reqURL = "https://api.meetsign.example/ecapi/api/manager/delField";
		RequestParams params = new RequestParams();
		params.put("eventId", mRegMeetid);
		params.put("fieldname", fieldname);
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			// The result code is parsed here, but the handler only closes the progress dialog and
			// takes no other action on it.
			private int resultCode = -1;
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)){
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("result");
						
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
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_add_info:
				addOtherInfo();
				break;
			case R.id.btn_topbar_title_back:
				this.finish();
				break;
			case R.id.btn_topbar_toolbox://点击确定
				// setResult hands the intent to whichever activity started this one for a result.
				// The class named on the intent does not affect delivery.
				Intent it = new Intent(this,MeetingReleaseActivity.class);
				// The list is passed as Serializable, so the receiver gets the "event_title" maps
				// with the deletions and additions made here.
				it.putExtra("infolist", (Serializable)mOtherRegData);
				this.setResult(Activity.RESULT_OK,it);
				this.finish();
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// The toggle acts on the row's checkbox view. The catch ignores rows whose layout
			// lacks it.
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.img_event_required);
			if (!checkbox.isChecked()){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
		}catch(Exception e){
			
		}
		
	}


}
