/*
 * Lets the user build a list of extra registration fields, mark some as required and return both
 * lists to the calling screen as a result. addOtherInfo shows an input dialog and appends each
 * non-empty title, as a map under event_title, to mOtherRegData, then rebuilds the list adapter.
 * Tapping a row toggles its checkbox and adds or removes a matching entry in mChoseData, keyed by
 * the row position. Lists returned earlier can come back through the backlist and backchoselist
 * extras, read in onResume. The top-bar confirm button returns infolist and choselist with
 * RESULT_OK.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatro.esign.adapter.NewRegAdapter;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.view.DialogAddFriend;
import com.ellatro.esign.view.RegListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegrRequiredActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button mBtnBack;
	private Button mBtnTitle;
	private Button mBtnToolBox;
	private TextView costomTitle;
	private View mAddView;
	private Button mBtnAdd;
	private RegListView mRegList;
	private Map<String, String> mOtherMap;
	private NewRegAdapter mNewRegAdapter;
	/**
	 * One map per field with key event_title; its index is the row position that onItemClick uses.
	 */
	private List<Map<String, String>> mOtherRegData = new ArrayList<Map<String,String>>();
	/**
	 * Entries hold ischose, the row position as a string, and title, the field name at that row.
	 */
	private List<Map<String, String>> mChoseData = new ArrayList<Map<String,String>>();
	private Map<String, String> mChoseMap;
	private Dialog mAddInfoDialog;
	private LinearLayout mLinearCostom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_required);
		initView();
	}

    @SuppressLint("InflateParams")
	@Override
	protected void onResume() {
    	try {
			// Restore the items passed back from the previous screen
			if(getIntent().getStringArrayListExtra("backlist") != null){
				// The list and adapter are replaced as a whole so the rows shown match the
				// restored data.
				mOtherRegData = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("backlist");
				mNewRegAdapter = new NewRegAdapter(this, mOtherRegData);
				mRegList.setAdapter(mNewRegAdapter);
			}
			if(getIntent().getStringArrayListExtra("backchoselist") != null){
				mChoseData = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("backchoselist");
			}
				
			} catch (Exception e) {
			}
		super.onResume();
	}
	
	public void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_meet_registration1));
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		// Clearing the background leaves the toolbox button as a plain white text label for
		// confirming.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setText(getString(R.string.btn_self_sign_sure));
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setTextColor(Color.WHITE);
		mBtnToolBox.setTextSize(16.0f);
		mBtnToolBox.setOnClickListener(this);
		mBtnAdd = (Button) findViewById(R.id.event_item_add);
		mBtnAdd.setOnClickListener(this);
		
		mLinearCostom = (LinearLayout) findViewById(R.id.linear_event_custom);
		
		mRegList = (RegListView) findViewById(R.id.reg_list);
		mRegList.setOnItemClickListener(this);
	}

    @SuppressLint("InflateParams")
	public void addCustomItem() {
		mAddView  = LayoutInflater.from(this).inflate(
				R.layout.add_reg_info_dialog, null);
		mAddInfoDialog = DialogAddFriend.getMenuDialog(this,
				mAddView);
		final EditText editInfo = (EditText) mAddView
				.findViewById(R.id.edit_info_add);
		TextView textCancel = (TextView) mAddView
				.findViewById(R.id.text_info_add_cancel);
		textCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddInfoDialog.dismiss();

			}
		});
		TextView textOK = (TextView) mAddView
				.findViewById(R.id.text_info_add_ok);
		textOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only entry keeps the dialog open and shows a toast
				// instead.
				String info = editInfo.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(info)) {
					mOtherMap = new HashMap<String, String>();
					mOtherMap.put("event_title", info);
					mOtherRegData.add(mOtherMap);
					for (int i = 0; i < mOtherRegData.size(); i++) {
						LayoutInflater costomInflater = LayoutInflater.from(RegrRequiredActivity.this);
						View vItem = costomInflater.inflate(R.layout.event_reg_item, null);
						costomTitle = (TextView)vItem.findViewById(R.id.text_reg_item_name);
						CheckBox box = (CheckBox) vItem.findViewById(R.id.img_event_required);
						costomTitle.setText(mOtherRegData.get(i).get("event_title"));
						mLinearCostom.addView(vItem);
						
						box.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
						
					}
					mAddInfoDialog.dismiss();
				} else {
					ToastUtils.showShort(RegrRequiredActivity.this,getString(R.string.text_meet_reg_info_add2));
				}
			}
		});
		mAddInfoDialog.show();

	}
	
    @SuppressLint("InflateParams")
	public void addOtherInfo() {
		mAddView = LayoutInflater.from(this).inflate(
				R.layout.add_reg_info_dialog, null);
		mAddInfoDialog = DialogAddFriend.getMenuDialog(this,
				mAddView);
		final EditText editInfo = (EditText) mAddView
				.findViewById(R.id.edit_info_add);
		TextView textCancel = (TextView) mAddView
				.findViewById(R.id.text_info_add_cancel);
		textCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddInfoDialog.dismiss();

			}
		});
		TextView textOK = (TextView) mAddView
				.findViewById(R.id.text_info_add_ok);
		textOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String info = editInfo.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(info)) {
					mOtherMap = new HashMap<String, String>();
					mOtherMap.put("event_title", info);
					mOtherRegData.add(mOtherMap);
					// A fresh adapter is set on each add so the list shows the appended entry.
					mNewRegAdapter = new NewRegAdapter(RegrRequiredActivity.this, mOtherRegData);
					mRegList.setAdapter(mNewRegAdapter);
					mAddInfoDialog.dismiss();
				} else {
					ToastUtils.showShort(RegrRequiredActivity.this,getString(R.string.text_meet_reg_info_add2));
				}
			}
		});
		mAddInfoDialog.show();

	}
    
    /**
     * Removes repeated maps in place and returns the same list; LinkedHashSet compares maps by
     * content and keeps first occurrences in order, so [{a=1},{b=2},{a=1}] becomes [{a=1},{b=2}].
     */
    public static List<Map<String, String>> removeDuplicate(List<Map<String, String>> list) {  
        Set<Map<String, String>> set = new LinkedHashSet<Map<String, String>>();  
        set.addAll(list);  
        list.clear();  
        list.addAll(set);  
        return list;  
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_item_add:
			addOtherInfo();
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			Intent it = new Intent(RegrRequiredActivity.this,MeetingReleaseActivity.class);
			// Both lists are ArrayLists of HashMaps when built here, and both types implement
			// Serializable, which the extra requires.
			it.putExtra("infolist", (Serializable)mOtherRegData);
			it.putExtra("choselist", (Serializable)mChoseData);
			// The result must be set before finish so the caller receives the two lists.
			this.setResult(RESULT_OK, it);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.img_event_required);
			
			// Reading the title by position relies on the adapter rows being in the same order as
			// mOtherRegData.
			String title = mOtherRegData.get(position).get("event_title");
			if (!checkbox.isChecked()) {
				checkbox.setChecked(true);
				mChoseMap = new HashMap<String, String>();
				// Tapping row 2 while unchecked adds {ischose="2", title=<row 2 title>}.
				mChoseMap.put("ischose", position+"");
				mChoseMap.put("title", title);
				mChoseData.add(mChoseMap);
			} else {
				checkbox.setChecked(false);
				// Remove the chosen entry belonging to this list position
				for (int i = 0; i < mChoseData.size(); i++) {
					// Positions are compared as strings, and the break stops after the first
					// match, so tapping row 2 again removes only the first entry whose ischose is
					// "2".
					if ((position + "").equals(mChoseData.get(i).get("ischose"))) {
						mChoseData.remove(i);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
	}
}
