/*
 * Shows the attendee list for the current meeting from the local database, ten rows at a time,
 * filtered by sign-in state (signType) and an optional search text. init builds the views and
 * loads the first page. When scrolling stops, the next page is fetched on a worker thread and
 * appended to mUserData, which the adapter displays. The three filter buttons in onClick and the
 * search box each replace mUserData and set a new adapter, and the title shows a count from
 * getUserCountBytype. Tapping a row copies its fields into the record fields and, for logintype 1,
 * opens the detail screen with them as extras.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.esign.adapter.UserListAdapter;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;

import java.util.ArrayList;

import org.obrovio.view.CustomListView;

public class UserListActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	private CustomListView mUserList;
	private Button mBtnTitle;
	private Button mBtnUnSinged,mBtnSinged,mBtnAll,mBtnBack;
	private ImageView mImgSign;
	private Drawable drawable;
	/**
	 * Rows shown by the list. Load-more appends to this list in place and calls
	 * notifyDataSetChanged, while filter and search assign a new list and create a new adapter for
	 * it.
	 */
	private ArrayList<UserBean> mUserData = new ArrayList<UserBean>();
	private UserListAdapter mUserListAdapter;
	private TextView mTextNoResult;
	private EditText mEditSearch;
	private String mUserSearch = "";
	private Button mBtnToolBox;
	private int signType = 0;  //默认为全部，  1:已签到   2：未签到    0：全部
	private int mCheckStatus;
	private ESignDBHelper mDbHelper;
	/**
	 * Fields of the last tapped row, filled by onItemClick and sent as extras to the detail
	 * screen.
	 */
	private String mRegisterByRecord,mNameRecord,mCompanyRecord,mPositionRecord,
				   mMobileNumRecord,mEmailRecord,mUmTypeRecord,mTwoCodeRecord,mIsCheckinRecord;
	/**
	 * The most recently fetched page. Its size decides whether another page may exist: exactly 10
	 * lets the next scroll stop fetch again, and fewer means the end was reached.
	 */
	private ArrayList<UserBean> initialList;
	/** A page is being fetched; set and cleared on the UI thread, so one fetch runs at a time. */
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlist);
		init();
	}

	/**
	 * Registers the activity with the application, opens the database helper that onDestroy later
	 * closes, wires the listeners, and loads the first page before setting the adapter.
	 */
	public void init(){
        EsignApplication.getInstance().addActivity(UserListActivity.this);
        mDbHelper = new ESignDBHelper(UserListActivity.this);
		mUserList = (CustomListView)findViewById(R.id.user_listview);
		mUserList.setOnItemClickListener(this);
		mUserList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// A fetch starts only when scrolling has stopped, the previous page was full
					// and no fetch is running. For example, if the first page returned 7 rows,
					// initialList.size() is 7 and no further page is requested.
					if(initialList.size()==10 && !mLoading){
						mLoading = true;
						Thread thread = new Thread(){
							@Override
							public void run() {
								initialList.clear();
								// The offset is the number of rows already shown. For example,
								// after two full pages mUserData holds 20 rows, so this reads rows
								// 20 to 29. This runs on a worker thread, so every view change,
								// and the change of the adapter's list, is posted back with
								// runOnUiThread.
								initialList = mDbHelper.getUserBytypeByLimit(signType, mUserSearch, 10, mUserData.size());
								// A short page means there are no more rows for this filter, so
								// the load-more footer is hidden and disabled. This check runs
								// even when the page is not empty, so a last page of 4 rows is
								// both appended and ends paging.
								if(initialList.size()<10){
									 runOnUiThread(new Runnable() {
				                          public void run() {
				                        	  mUserList.hidenLoadMoreView();
												mUserList.setCanLoadMore(false);
				                          }
				                      });
								}
								if(initialList.size()>0){
								// The page is held in a final local so the posted Runnable appends
								// exactly this page. mLoading is cleared only after the rows are
								// added, so the next fetch's offset, mUserData.size(), already
								// counts them.
								final ArrayList<UserBean> page = initialList;
		                        runOnUiThread(new Runnable() {
		                            public void run() {
		                            	mUserData.addAll(page);
		                            	mUserListAdapter.notifyDataSetChanged(); 	
		                            	mLoading = false;
		                            }
		                        });
								}else{
									// An empty page shows a tip instead and still clears mLoading.
									// This happens, for example, when the previous page held
									// exactly the last 10 rows.
									runOnUiThread(new Runnable() {
			                            public void run() {
			                                ToastUtils.showShort(getApplicationContext(),getString(R.string.text_userlist_tips1)); 	
			                                mLoading = false;
			                            }
			                        });
								}
							}
						};
						thread.start();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		mBtnBack = (Button)findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		
		mBtnUnSinged= (Button)findViewById(R.id.btn_userlist_unsinged);	
		mBtnUnSinged.setOnClickListener(this);
		

		mBtnSinged= (Button)findViewById(R.id.btn_userlist_singed);	
		mBtnSinged.setOnClickListener(this);
		
		mBtnAll= (Button)findViewById(R.id.btn_userlist_all);	
		mBtnAll.setOnClickListener(this);
		
		mBtnToolBox  =  (Button)findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.GONE);
		
		mImgSign = (ImageView)findViewById(R.id.img_userlist_sign);
		mImgSign.setOnClickListener(this);
		
		mTextNoResult = (TextView)findViewById(R.id.text_noresult);
		
		mBtnTitle = (Button)findViewById(R.id.btn_topbar_title);
		
		mEditSearch = (EditText)findViewById(R.id.edit_normal_sign_search);
		mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);  
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try{
				// Search runs when the keyboard's Done action is pressed.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					// The trimmed text is kept in mUserSearch, which later load-more fetches also
					// use.
					mUserSearch = mEditSearch.getText().toString().trim();
					// Search loads every matching row for the current signType at once, with no
					// page limit.
					mUserData  = mDbHelper.getUserBytype(signType,mUserSearch);
			          if(mUserData.size()!=0 && mUserData!=null){
			  				mUserList.setVisibility(View.VISIBLE);
							mTextNoResult.setVisibility(View.GONE);
			        	    mUserListAdapter = new UserListAdapter(UserListActivity.this, mUserData,0);	
			        	    mUserList.setAdapter(mUserListAdapter);
			  				// The box is cleared after the search, but mUserSearch keeps the text
			  				// until a filter button reads the now empty box again.
			  				mEditSearch.setText("");
			            }else{
							mUserList.setVisibility(View.GONE);
							mTextNoResult.setVisibility(View.VISIBLE);
			  				mEditSearch.setText("");
			            }
				}
				}catch(Exception e){
					
				}
				// Returning false leaves the action unconsumed, so the system's default Done
				// handling still runs.
				return false;
			}
		});
		
		  // First page: 10 rows from offset 0, using the starting signType of 0 (all) and an empty
		  // search.
		  initialList = mDbHelper.getUserBytypeByLimit(signType, mUserSearch, 10, 0);
          // Fewer than 10 rows means no second page exists, so load-more is turned off. Exactly 10
          // leaves it on even if no more rows remain, and in that case the first extra fetch
          // returns empty and shows the tip.
          if(initialList.size()<10){
        	  mUserList.hidenLoadMoreView();
				mUserList.setCanLoadMore(false);
		  }else{
				mUserList.setCanLoadMore(true);
				mUserList.showLoadMoreView();
		  }
          mUserData.addAll(initialList);
   		 Log.i("data", "mUserData--"+mUserData.size());
		mUserListAdapter = new UserListAdapter(UserListActivity.this, mUserData,0);	
		mUserList.setAdapter(mUserListAdapter);
		try{
			// The title shows the total count for signType 0, not the size of the first page. If
			// the count throws, the title is left unchanged.
			int count = mDbHelper.getUserCountBytype(0);		
			mBtnTitle.setText(getString(R.string.text_toolbox_userlist)+"("+count+getString(R.string.text_noamal_sign_meet2)+")");
	    }catch(Exception e){
	    	
	    }

	}

	
	@Override
	protected void onDestroy() {
		if (mDbHelper != null) {
      		  mDbHelper.close();
      	   }
		super.onDestroy();
		
	}

    @SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_userlist_sign:
			// 扫码签到
			Intent scanIt = new Intent(UserListActivity.this, ScanSignActivity.class);
			startActivity(scanIt);
			break;
		case R.id.btn_userlist_unsinged:
			// 未签到名单
			 signType = 2;
			 drawable = getResources().getDrawable(R.drawable.userlist_unsinged_pressed);
			 mBtnUnSinged.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			
			 drawable = getResources().getDrawable(R.drawable.userlist_singed_normal);
			 mBtnSinged.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			 drawable = getResources().getDrawable(R.drawable.userlist_all_singer_normal);
			 mBtnAll.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			 
			 mBtnUnSinged.setTextColor(Color.parseColor("#EF5E03"));
			 mBtnSinged.setTextColor(Color.parseColor("#AAAAAA"));
			 mBtnAll.setTextColor(Color.parseColor("#AAAAAA"));
			 mUserSearch = mEditSearch.getText().toString().trim();
			  mUserData.clear();
			  mUserData  = mDbHelper.getUserBytypeByLimit(signType,mUserSearch,10,0);
			  // initialList gets a copy of the first page so the scroll listener's size check sees
			  // it. Because it is a separate list, a later fetch that clears initialList does not
			  // empty mUserData.
			  initialList = new ArrayList<UserBean>(mUserData);
			  if(mUserData.size()<10){
				  mUserList.hidenLoadMoreView();
			  }else{
				  mUserList.showLoadMoreView();	
			  }
			  mUserList.setVisibility(View.VISIBLE);
			  mTextNoResult.setVisibility(View.GONE);
			  Log.i("data", "mUserData--"+mUserData.size());
			  mUserListAdapter = new UserListAdapter(UserListActivity.this, mUserData,0);
			  mUserList.setAdapter(mUserListAdapter);
			  try{
				  int countBytype = mDbHelper.getUserCountBytype(signType);
				  // A count of 0 makes the title fall back to the loaded page size. For example, a
				  // count of 25 shows 25, and a count of 0 with an empty page shows 0.
				  if(countBytype==0){
					  mBtnTitle.setText(getString(R.string.sign_userlist_unsinged)+"("+mUserData.size()+getString(R.string.text_noamal_sign_meet2)+")");
				  }else{
					  mBtnTitle.setText(getString(R.string.sign_userlist_unsinged)+"("+countBytype+getString(R.string.text_noamal_sign_meet2)+")");
				  }
			  }catch(Exception e){
				  
			  }
			break;
		case R.id.btn_userlist_singed:
			// 已签到名单
			signType = 1;
			drawable = getResources().getDrawable(R.drawable.userlist_unsinged_normal);
			 mBtnUnSinged.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			 
			 drawable = getResources().getDrawable(R.drawable.userlist_singed_pressed);
			 mBtnSinged.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			 drawable = getResources().getDrawable(R.drawable.userlist_all_singer_normal);
			 mBtnAll.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			
			 mBtnUnSinged.setTextColor(Color.parseColor("#AAAAAA"));
			 mBtnSinged.setTextColor(Color.parseColor("#EF5E03"));
			 mBtnAll.setTextColor(Color.parseColor("#AAAAAA"));
			 mUserSearch = mEditSearch.getText().toString().trim();
			  mUserData.clear();
			  mUserData  = mDbHelper.getUserBytypeByLimit(signType,mUserSearch,10,0);
			  initialList = new ArrayList<UserBean>(mUserData);
			  if(mUserData.size()<10){
				  mUserList.hidenLoadMoreView();
			  }else{
				  mUserList.showLoadMoreView();	
			  }
			  mUserList.setVisibility(View.VISIBLE);
			  mTextNoResult.setVisibility(View.GONE);
			  Log.i("data", "mUserData--"+mUserData.size());
			  mUserListAdapter = new UserListAdapter(UserListActivity.this, mUserData,0);	
			  mUserList.setAdapter(mUserListAdapter);
			  try{
				   int countBytype = mDbHelper.getUserCountBytype(signType);
				   if(countBytype==0){
					  mBtnTitle.setText(getString(R.string.sign_userlist_singed)+"("+mUserData.size()+getString(R.string.text_noamal_sign_meet2)+")");
				   }else{
					  mBtnTitle.setText(getString(R.string.sign_userlist_singed)+"("+countBytype+getString(R.string.text_noamal_sign_meet2)+")");
				   }
			  }catch(Exception e){
				  
			  }
			break;
		case R.id.btn_userlist_all:
			// 全部
			signType = 0;
			 drawable = getResources().getDrawable(R.drawable.userlist_unsinged_normal);
			 mBtnUnSinged.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			 drawable = getResources().getDrawable(R.drawable.userlist_singed_normal);
			 mBtnSinged.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			 
			 drawable = getResources().getDrawable(R.drawable.userlist_all_singer_pressed);
			 mBtnAll.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			
			 mBtnUnSinged.setTextColor(Color.parseColor("#AAAAAA"));
			 mBtnSinged.setTextColor(Color.parseColor("#AAAAAA"));
			 mBtnAll.setTextColor(Color.parseColor("#EF5E03"));
			 mUserSearch = mEditSearch.getText().toString().trim();
			  mUserData.clear();
			  mUserData  = mDbHelper.getUserBytypeByLimit(signType,mUserSearch,10,0);
			  initialList = new ArrayList<UserBean>(mUserData);
			  if(mUserData.size()<10){
				  mUserList.hidenLoadMoreView();
			  }else{
				  mUserList.showLoadMoreView();	
			  }
			  mUserList.setVisibility(View.VISIBLE);
			  mTextNoResult.setVisibility(View.GONE);
			  Log.i("data", "mUserData--"+mUserData.size());
			  mUserListAdapter = new UserListAdapter(UserListActivity.this, mUserData,0);	
			  mUserList.setAdapter(mUserListAdapter);
			  try{
				  int countBytype = mDbHelper.getUserCountBytype(signType);
				  if(countBytype==0){
					  mBtnTitle.setText(getString(R.string.sign_userlist_all)+"("+mUserData.size()+getString(R.string.text_noamal_sign_meet2)+")");
				  }else{
					  mBtnTitle.setText(getString(R.string.sign_userlist_all)+"("+countBytype+getString(R.string.text_noamal_sign_meet2)+")");
				  }
			  }catch(Exception e){
				  
			  }
			break;
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:	
            Intent userIt = new Intent(UserListActivity.this,
					UploadUserActivity.class);
			startActivity(userIt);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's position counts one row ahead of the data, so position 1 reads
		// mUserData.get(0). Position 0 gives index -1, which throws and is caught by the empty
		// handler, so nothing opens.
		position = position-1;
			  try{
				 mRegisterByRecord = mUserData.get(position).getOther1();
	             mNameRecord  = mUserData.get(position).getUsername();
	             mCompanyRecord = mUserData.get(position).getCompanyname();
	             mPositionRecord = mUserData.get(position).getPosition();
	             mMobileNumRecord = mUserData.get(position).getMobilenum();
	             mEmailRecord  = mUserData.get(position).getEmail();
	             mUmTypeRecord = mUserData.get(position).getUmtype();
	             mTwoCodeRecord = mUserData.get(position).getTwocode();
  	             mIsCheckinRecord = mUserData.get(position).getIscheckin();
  	             mCheckStatus = mUserData.get(position).getCheckinStatus();  
					// Only logintype 1 opens the detail screen; other login types read the row but
					// start nothing.
					if(GlobalVariable.logintype==1){
						Intent it=new Intent();
		            	it.setClass(UserListActivity.this, SingedRecordDetailsActivity.class);
		            	it.putExtra("sign_by", mRegisterByRecord);
		            	it.putExtra("sign_name", mNameRecord);
		            	it.putExtra("sign_company", mCompanyRecord);
		            	it.putExtra("sign_position", mPositionRecord);
		            	it.putExtra("sign_mobilenum",mMobileNumRecord);
		            	it.putExtra("sign_email", mEmailRecord);
		            	it.putExtra("sign_umtype", mUmTypeRecord);
		            	it.putExtra("sign_twocode", mTwoCodeRecord);
		            	it.putExtra("sign_isCheckin", mIsCheckinRecord);
		            	startActivity(it);
					}
        	 }catch(Exception e){
        		 
        	 }
		
	}

}
