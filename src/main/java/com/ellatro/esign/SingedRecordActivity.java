/*
 * Shows the records that ESignDBHelper.getUserBytype returns for type 1, filtered by the search
 * box, and opens another screen when a record is tapped. init builds the views and fills the list
 * once with an empty search. After that, each done action on the keyboard queries the database
 * again and switches between the list and the no-result text. mSingedData always holds the result
 * of the last query that ran, so a tap reads from the same list the adapter was built from. The
 * database helper created in init is closed in onDestroy.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.esign.adapter.UserListAdapter;
import com.ellatro.esign.bean.UserBean;
import com.ellatro.esign.db.ESignDBHelper;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.util.GlobalVariable;

import java.util.ArrayList;

public class SingedRecordActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mImgSign;
    private Button mBtnBack;
    private Button mBtnTitle;
    private Button mBtnToolBox;
    private TextView mTextNoResult;
    private ListView mSignedList;
    private ESignDBHelper mDbHelper;
    private UserListAdapter mSingedAdapter;
    /**
     * Starts empty so onItemClick has a list to index before any query runs; each query replaces
     * this reference with a new list instead of filling this one.
     */
    private ArrayList<UserBean> mSingedData = new ArrayList<UserBean>();
    private EditText mEditSearch;
    /**
     * Starts as an empty string, so the first query in init runs with no filter text.
     */
    private String mUserSearch = "";
    /**
     * Filled from the tapped record in onItemClick only so they can be passed on as intent extras;
     * they keep the values of the last record tapped.
     */
    private String mRegisterByRecord, mNameRecord, mCompanyRecord,
            mPositionRecord, mMobileNumRecord, mEmailRecord, mUmTypeRecord,
            mTwoCodeRecord, mIsCheckinRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record);
        init();
    }

    public void init() {
        EsignApplication.getInstance().addActivity(this);
        mDbHelper = new ESignDBHelper(this);
        mSignedList = (ListView) findViewById(R.id.list_signed_record);
        mSignedList.setOnItemClickListener(this);
        mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
        mBtnBack.setOnClickListener(this);
        mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
        // The toolbox button is hidden but still gets this activity as its listener; onClick has
        // no case for it, so a click on it would reach the default branch.
        mBtnToolBox.setVisibility(View.GONE);
        mBtnToolBox.setOnClickListener(this);
        mTextNoResult = (TextView) findViewById(R.id.text_noresult);
        mImgSign = (ImageView) findViewById(R.id.img_record_signed);
        mImgSign.setOnClickListener(this);
        mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
        mBtnTitle.setText(getString(R.string.text_toolbox_sign_record));
        mEditSearch = (EditText) findViewById(R.id.edit_normal_signed_search);
        // Sets the keyboard action to IME_ACTION_DONE, which is the only action the listener below
        // reacts to.
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mUserSearch = mEditSearch.getText().toString().trim();
                        // The search text is read and trimmed again on each done action; a blank
                        // box queries with an empty string, the same as init does.
                        mSingedData = mDbHelper.getUserBytype(1, mUserSearch);
                        // An empty result hides the list and shows the no-result text; the old
                        // adapter stays attached, but it is hidden.
                        if (mSingedData.size() == 0 || mSingedData == null) {
                            mSignedList.setVisibility(View.GONE);
                            mTextNoResult.setVisibility(View.VISIBLE);
                        } else {
                            mSignedList.setVisibility(View.VISIBLE);
                            mTextNoResult.setVisibility(View.GONE);
                            // A new adapter is built over the new list on every search, so what is
                            // shown and what a tap indexes stay the same data.
                            mSingedAdapter = new UserListAdapter(SingedRecordActivity.this, mSingedData, 0);
                            mSignedList.setAdapter(mSingedAdapter);
                        }
                    }
                } catch (Exception e) {
                }
                // Returning false lets the text view also run its default handling for the action.
                return false;
            }
        });
        // The first fill uses the empty search. Unlike the search path, it does not switch on the
        // no-result text, so an empty first result shows an empty list.
        try {
            mSingedData = mDbHelper.getUserBytype(1, mUserSearch);
            if (mSingedData != null) {
                mSingedAdapter = new UserListAdapter(this, mSingedData, 0);
                mSignedList.setAdapter(mSingedAdapter);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper created in init; the null check covers destruction before init
        // assigned it.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_record_signed:
                Intent toSign = new Intent(this, ScanSignActivity.class);
                startActivity(toSign);
                break;
            case R.id.btn_topbar_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is used directly as an index into mSingedData, which matches the adapter
            // because both come from the same query. An out-of-range index throws, is caught, and
            // the tap is ignored.
            mRegisterByRecord = mSingedData.get(position).getOther1();
            mNameRecord = mSingedData.get(position).getUsername();
            mCompanyRecord = mSingedData.get(position).getCompanyname();
            mPositionRecord = mSingedData.get(position).getPosition();
            mMobileNumRecord = mSingedData.get(position).getMobilenum();
            mEmailRecord = mSingedData.get(position).getEmail();
            mUmTypeRecord = mSingedData.get(position).getUmtype();
            mTwoCodeRecord = mSingedData.get(position).getTwocode();
            mIsCheckinRecord = mSingedData.get(position).getIscheckin();
            // A tap does nothing unless logintype is 1 and scenetype is one of the two scenes
            // handled below.
            if (GlobalVariable.logintype == 1) {
                // scene 10001 shows the single record, scene 10002 the multiple sign-in records
                if (GlobalVariable.scenetype == 10001) {
                    Intent it = new Intent();
                    it.setClass(this, SingedRecordDetailsActivity.class);
                    // These extra keys must match the ones getSingerDetails reads in
                    // SingedRecordDetailsActivity. No isUpdate extra is put, so the details screen
                    // opens read-only.
                    it.putExtra("sign_by", mRegisterByRecord);
                    Log.i("data", "" + mRegisterByRecord);
                    it.putExtra("sign_name", mNameRecord);
                    it.putExtra("sign_company", mCompanyRecord);
                    it.putExtra("sign_position", mPositionRecord);
                    it.putExtra("sign_mobilenum", mMobileNumRecord);
                    it.putExtra("sign_email", mEmailRecord);
                    it.putExtra("sign_umtype", mUmTypeRecord);
                    it.putExtra("sign_twocode", mTwoCodeRecord);
                    it.putExtra("sign_isCheckin", mIsCheckinRecord);
                    // Clears the search box before leaving; the list keeps the filtered rows until
                    // the next done action.
                    mEditSearch.setText("");
                    startActivity(it);
                } else if (GlobalVariable.scenetype == 10002) {
                    Intent it = new Intent();
                    it.setClass(this, MultipleSignRecordActivity.class);
                    // The multiple-record screen gets only the user's id and name, not the detail
                    // fields.
                    it.putExtra("userid", mSingedData.get(position).getUserid());
                    it.putExtra("username", mSingedData.get(position).getUsername());
                    startActivity(it);
                }
            }
        } catch (Exception e) {
        }
    }

}
