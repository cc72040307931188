/*
 * Shows a paged, filterable list of meetings fetched from a server, and opens a management screen
 * for the tapped meeting. Every load goes through getMeetingList, which posts the status filter,
 * keyword, page number and page size; its response handler then fills the shared mMeetData list
 * that the adapter draws. Three load modes decide what happens: an initial load clears the list
 * and shows a progress dialog, a pull refresh replaces the rows only on a good reply, and load
 * more appends the next page. The fields type, mSearch and pageIndex carry the current filter,
 * keyword and page between calls, and each tab click, search, refresh or restart resets pageIndex
 * to 1.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.esign.adapter.MeetingListAdapter;
import com.ellatro.esign.bean.MeetBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.obrovio.view.CustomListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rows the adapter displays. Initial loads and successful refreshes clear it, load-more pages
     * append to it, and onItemClick indexes into it.
     */
    private List<MeetBean> mMeetData = new ArrayList<MeetBean>();
    private MeetingListAdapter mMeetListAdapter;
    public static final String UPDATE_MEETCODE = "com.ellatro.esign.meetcode.update";

    private CustomListView mMeetList;

    private ImageView mImgSetting;

    private TextView mTextRelease;

    private Button mBtnAll;

    private Button mBtnGoon;

    private Button mBtnGoDown;

    /**
     * Keyword sent with every request. It is set from the search box on Done or on a tab click,
     * and refresh, load more and restart reuse it.
     */
    private String mSearch = "";

    private EditText mEditSearch;

    

    private TextView mTextTitle1;

    private TextView mTextTitle2;

    private TextView mTextTitle3;

    /**
     * Sent as the request's type parameter; the tabs set it to "", "1" or "0".
     */
    private String type = ""; // 会议状态
    /**
     * Holds the bean most recently built while parsing. Each row gets a new instance, so list
     * entries are never the same object.
     */
    private MeetBean meetBean;
    /**
     * pageIndex is the last page known to be loaded; load more asks for pageIndex + 1 and advances
     * it only after a reply with result 1. maxresult is both the page size sent and the row count
     * that signals a full page.
     */
    private int pageIndex = 1, maxresult = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        // Reads the saved scenetype into the global, falling back to 10001 when nothing is stored.
        GlobalVariable.scenetype = Utils.readIntData(this, "scenetype", 10001);
        init();
    }

    public void init() {
        EsignApplication.getInstance().addActivity(this);
        mMeetList = (CustomListView) findViewById(R.id.meeting_listview);
        mMeetList.setOnItemClickListener(this);
        Utils.checkNewVersion(this, Utils.getVersionNum(this));
        
        // The first load uses the empty filter and keyword on page 1, in the mode that clears the
        // list and shows a progress dialog.
        getMeetingList(type, mSearch, 1, GlobalVariable.LOAD_INITDATA);

        mMeetList.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	// Refresh restarts at page 1; on a result of 1 the handler clears the old rows
            	// before adding the new page.
            	pageIndex = 1;
                getMeetingList(type, mSearch, pageIndex, GlobalVariable.LOAD_REFRESH);
            }
        });
        mMeetList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override 
            public void onLoadMore() {
            	// Asks for the page after the last one loaded without changing pageIndex. onFinish
            	// advances it only on success, so a failed load retries the same page; with
            	// pageIndex 2 this requests page 3.
            	getMeetingList(type, mSearch, pageIndex + 1, GlobalVariable.LOAD_MORE);
            }
        });
        mTextTitle1 = (TextView) findViewById(R.id.text_title1);
        mTextTitle2 = (TextView) findViewById(R.id.text_title2);
        mTextTitle3 = (TextView) findViewById(R.id.text_title3);
        mEditSearch = (EditText) findViewById(R.id.edit_meeting_search);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override 
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Stores the trimmed keyword before the box is cleared, so mSearch keeps it
                    // for later refreshes. A tab click after this reads the now empty box and
                    // replaces the keyword with "".
                    mSearch = mEditSearch.getText().toString().trim();
                    pageIndex = 1;
                    getMeetingList(type, mSearch, pageIndex, GlobalVariable.LOAD_INITDATA);
                    mEditSearch.setText("");
                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });
        mImgSetting = (ImageView) findViewById(R.id.img_meetlist_settings);
        // Hidden, yet still wired to onClick; the release text below is set up the same way.
        mImgSetting.setVisibility(View.GONE);
        mImgSetting.setOnClickListener(this);

        mBtnAll = (Button) findViewById(R.id.btn_meeting_all);
        mBtnAll.setOnClickListener(this);

        mBtnGoon = (Button) findViewById(R.id.btn_meeting_goon);
        mBtnGoon.setOnClickListener(this);

        mBtnGoDown = (Button) findViewById(R.id.btn_meeting_gondown);
        mBtnGoDown.setOnClickListener(this);
       
        mTextRelease = (TextView) findViewById(R.id.text_meetlist_release);
        mTextRelease.setVisibility(View.GONE);
        mTextRelease.setOnClickListener(this);

        // The adapter wraps this same mMeetData instance, so calling notifyDataSetChanged after
        // parsing is enough to redraw it.
        mMeetListAdapter = new MeetingListAdapter(this, mMeetData);
        mMeetList.setAdapter(mMeetListAdapter);

    }

    @Override
    protected
    void onRestart() {
    	// Coming back to this screen reloads page 1 with the last filter and keyword, in the mode
    	// that clears the list.
    	pageIndex = 1;
        getMeetingList(type, mSearch, pageIndex, GlobalVariable.LOAD_INITDATA);
        super.onRestart();
    }
    /**
     * Posts one page request and updates the list according to loadDataType (LOAD_INITDATA,
     * LOAD_REFRESH or LOAD_MORE); any other value takes the load-more branch when completing. The
     * type and keywords parameters shadow the fields, so callers pass the values they want sent.
     */
    public void getMeetingList(String type, String keywords, int currentpage, final int loadDataType) {
        String reqURL = "https://api.meetings.example/ecapi/api/ehuimanager/findEventList";
        RequestParams params = new RequestParams();
        params.put("euserid", GlobalVariable.euserid);
        params.put("type", type); // 会议召开状态 ( "" 全部的会议,1 已经召开的会议, 0 还未召开的会议)
        params.put("keywords", keywords); // 查询关键字
        params.put("currentpage", currentpage); // 当前页,从1开始
        params.put("maxresult", maxresult); // 每页的总数
        Log.i("data", "euserid:" + GlobalVariable.euserid);
        EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
            // Per-request status: -1 until a reply is parsed, then the server's result value, or 0
            // if parsing throws. onFinish reads it to choose between a plain redraw and turning
            // load more off.
            private int resultCode = -1;
            @Override
            public void onStart() {
                super.onStart();
                // Only initial loads show the blocking progress dialog; refresh and load more show
                // none here.
                if(loadDataType == GlobalVariable.LOAD_INITDATA){
                    Utils.showProgress(getString(R.string.loading_text_meet), MeetingListActivity.this);
                }
            }
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(loadDataType == GlobalVariable.LOAD_INITDATA){
                    // Initial loads drop the old rows as soon as any reply arrives, before its
                    // result is checked, so an empty or failed reply leaves an empty list.
                    mMeetData.clear();
                }
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                resultCode = jsonObject.getInt("result");
                                // 获取会议信息
                                if (resultCode == 1) {
                                    // 刷新数据要清除以前的老数据
                                    if(loadDataType == GlobalVariable.LOAD_REFRESH ){
                                          // Unlike an initial load, a refresh keeps the old rows
                                          // when result is not 1.
                                          mMeetData.clear();
                                    }
                                    JSONArray meetArray = jsonObject.getJSONArray("meetlist");
                                    // 判断是否还有更多数据
                                    if(meetArray.length() == maxresult){
                                        mMeetList.setCanLoadMore(true);
                                        mMeetList.showLoadMoreView();
                                    }else{
                                        mMeetList.setCanLoadMore(false);
                                        mMeetList.hidenLoadMoreView();
                                    }
                                    if (meetArray.length() > 0) {
                                        for (int i = 0; i < meetArray.length(); i++) {
                                            JSONObject meetObj = meetArray.getJSONObject(i);
                                            String meetid = meetObj.getString("id");
                                            String headimage = meetObj.getString("headimage");
                                            String userCount = meetObj.getString("num");
                                            String title = meetObj.getString("title");
                                            // These globals are overwritten on every row, so after
                                            // the loop they hold the values of the page's last
                                            // row.
                                            GlobalVariable.meetName = title;
                                            String address = meetObj.getString("address");
                                            GlobalVariable.meetProvince = address;
                                            String begintime = meetObj.getString("beginTime");
                                            GlobalVariable.meetTime = begintime;
                                            String meetcontent = meetObj.getString("summary");
                                            String meetcode = meetObj.getString("eventCode");
                                            GlobalVariable.meetcode = meetcode;
                                            String url = meetObj.getString("url");
                                            String identity = null, mark = null;
                                            // identity and mark are optional. getString throws
                                            // when a key is missing, and the empty catch leaves
                                            // the value null; if identity is missing, mark is
                                            // never read and both stay null.
                                            try {
                                                identity = meetObj.getString("identity");
                                                mark = meetObj.getString("mark");
                                            } catch (Exception e) {

                                            }
                                            meetBean = new MeetBean();
                                            meetBean.setMeetid(meetid);
                                            meetBean.setHeadimage(headimage);
                                            meetBean.setTitle(title);
                                            meetBean.setAddress(address);
                                            meetBean.setBegintime(begintime);
                                            meetBean.setUserCount(userCount);
                                            meetBean.setMeetContent(meetcontent);
                                            meetBean.setMeetcode(meetcode);
                                            meetBean.setUrl(url);
                                            meetBean.setIdentity(identity);
                                            meetBean.setMark(mark);
                                            mMeetData.add(meetBean);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body, or a missing required field such as title,
                                // stops parsing partway through the page. Rows added before the
                                // error stay in the list, and result 0 makes onFinish turn load
                                // more off.
                                resultCode = 0;
                                e.printStackTrace();
                            }

                        }
                    }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure, only initial loads dismiss the dialog and show a network error
                // toast; the other modes just end their list indicator.
                if(loadDataType == GlobalVariable.LOAD_INITDATA){
                    Utils.dismissProgress();
                    ToastUtils.showShort(MeetingListActivity.this, getString(R.string.text_login_net_exception));
                }else if(loadDataType == GlobalVariable.LOAD_REFRESH){
                    mMeetList.onRefreshComplete();
                }else{
                    mMeetList.onLoadMoreComplete();
                }
                Log.e("data", "error content = " + content);
            }
            @Override
            public void onFinish() {
                // Ends the loading state for whichever mode ran, then redraws. If resultCode is
                // still -1 here, no body was parsed.
                Utils.dismissProgress();
                super.onFinish();
                try {
                        //去掉中间弹跳框
                        if(loadDataType == GlobalVariable.LOAD_INITDATA){ 
                            Utils.dismissProgress();
                        }else if(loadDataType == GlobalVariable.LOAD_REFRESH){
                            mMeetList.onRefreshComplete();
                        }else{
                            mMeetList.onLoadMoreComplete();
                        }
               
                    if (resultCode == 1) {
                        // 通知消息更新数据源
                        mMeetListAdapter.notifyDataSetChanged();
                        if(loadDataType == GlobalVariable.LOAD_MORE){
                            // The page counter advances only here, after a successful load more,
                            // which keeps it in step with the pages held in mMeetData.
                            ++pageIndex;
                        }
                    } else {
                        // 更新失败时隐藏加载更多提示
                            mMeetList.setCanLoadMore(false);
                            // Any reply other than result 1, including an empty or unparsable one,
                            // turns load more off. The redraw still runs because an initial load
                            // may have cleared the rows.
                            mMeetList.hidenLoadMoreView();
                        mMeetListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override 
    public void onClick(View v) {
    	// Resets to page 1 on every click, including the release and settings entries, which load
    	// nothing.
    	pageIndex = 1;
        switch (v.getId()) {
            case R.id.text_meetlist_release:
                Intent meetRelease = new Intent(MeetingListActivity.this, MeetingReleaseActivity.class);
                startActivity(meetRelease);
                break;
            case R.id.img_meetlist_settings:
                Intent setting = new Intent(MeetingListActivity.this, SettingActivity.class);
                startActivity(setting);
                break;

            case R.id.btn_meeting_all:
                // The three tabs share one pattern: set the status filter, take the keyword from
                // the search box, reload page 1 clearing the list, then highlight the chosen
                // button and show only its matching title view.
                type = "";
                mSearch = mEditSearch.getText().toString().trim();
                getMeetingList(type, mSearch, pageIndex, GlobalVariable.LOAD_INITDATA);
                mBtnAll.setTextColor(getResources().getColor(R.color.topbar_bg_blue));
                mBtnGoon.setTextColor(getResources().getColor(R.color.text_meetlist_title));
                mBtnGoDown.setTextColor(getResources().getColor(R.color.text_meetlist_title));
                mTextTitle1.setVisibility(View.VISIBLE);
                mTextTitle2.setVisibility(View.INVISIBLE);
                mTextTitle3.setVisibility(View.INVISIBLE);
                break;

            case R.id.btn_meeting_goon:
                type = "1";
                mSearch = mEditSearch.getText().toString().trim();
                getMeetingList(type, mSearch, pageIndex, GlobalVariable.LOAD_INITDATA);
                mBtnAll.setTextColor(getResources().getColor(R.color.text_meetlist_title));
                mBtnGoon.setTextColor(getResources().getColor(R.color.topbar_bg_blue));
                mBtnGoDown.setTextColor(getResources().getColor(R.color.text_meetlist_title));
                mTextTitle2.setVisibility(View.VISIBLE);
                mTextTitle1.setVisibility(View.INVISIBLE);
                mTextTitle3.setVisibility(View.INVISIBLE);
                break;

            case R.id.btn_meeting_gondown:
                type = "0";
                mSearch = mEditSearch.getText().toString().trim();
                getMeetingList(type, mSearch, pageIndex, GlobalVariable.LOAD_INITDATA);
                mBtnAll.setTextColor(getResources().getColor(R.color.text_meetlist_title));
                mBtnGoon.setTextColor(getResources().getColor(R.color.text_meetlist_title));
                mBtnGoDown.setTextColor(getResources().getColor(R.color.topbar_bg_blue));
                mTextTitle3.setVisibility(View.VISIBLE);
                mTextTitle1.setVisibility(View.INVISIBLE);
                mTextTitle2.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    @Override 
    public
    void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        // The clicked position is shifted down by one before indexing mMeetData, so a tap reported
        // at position 3 opens mMeetData.get(2).
        int position = listPosition - 1;
        Intent it = new Intent();
        it.setClass(this, MeetingManageActivity.class);
        it.putExtra("meetid", mMeetData.get(position).getMeetid());
        it.putExtra("meettitle", mMeetData.get(position).getTitle());
        // Appending an empty string passes the count as a String extra.
        it.putExtra("count", mMeetData.get(position).getUserCount() + "");
        it.putExtra("headimage", mMeetData.get(position).getHeadimage());
        it.putExtra("begintime", mMeetData.get(position).getBegintime());
        it.putExtra("address", mMeetData.get(position).getAddress());
        it.putExtra("content", mMeetData.get(position).getMeetContent());
        it.putExtra("meetcode", mMeetData.get(position).getMeetcode());
        it.putExtra("identity", mMeetData.get(position).getIdentity());
        it.putExtra("mark", mMeetData.get(position).getMark());
        Log.i("data", mMeetData.get(position).getUrl());
        // A null url falls back to a fixed image address, so the next screen always receives a
        // meeturl extra.
        if (mMeetData.get(position).getUrl() == null) {
            it.putExtra("meeturl", "http://pic.meetings.example/2014/1023/364531.jpg");
        } else {
            it.putExtra("meeturl", mMeetData.get(position).getUrl());
        }
        startActivity(it);
    }

}
