/*
 * Lists event speakers fetched from the server one page at a time, with search, pull-to-refresh
 * and load-more on a CustomListView. getSpeakerList posts the meeting id, keyword and page number.
 * Its handler parses speakerList into SpeakerBean objects and adds them to mSpeakerData, the list
 * the adapter shows. loadDataType sets the behaviour: LOAD_INITDATA shows a progress dialog and
 * clears the data before parsing, LOAD_REFRESH clears only on result 1, and LOAD_MORE appends and
 * advances pageIndex on success. Search and refresh reset pageIndex to 1, and load-more asks for
 * the page after it.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatro.esign.adapter.SpeakerAdapter;
import com.ellatro.esign.bean.SpeakerBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.obrovio.view.CustomListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerActivity extends Activity implements View.OnClickListener {
    private Button mBtnBack, mBtnTitle, mBtnManage;
    private SpeakerAdapter mSpeakerAdapter;
    private CustomListView mSpeakerListview;
    /**
     * Scratch reference for the bean being built in the parse loop; each speaker gets a fresh
     * instance, so reusing the field does not change beans already added.
     */
    private SpeakerBean mSpeakerBean;
    /**
     * Shared by the adapter and the response handler. It is only cleared and refilled, never
     * replaced, so notifyDataSetChanged on the adapter sees every change.
     */
    private List<SpeakerBean> mSpeakerData = new ArrayList<>();
    private EditText mEditSearch;
    /**
     * Number of the last page loaded. It advances only after a load-more succeeds, so a failed
     * load-more asks for the same next page again.
     */
    private int pageIndex = 1;
    /**
     * Compared with the length of each returned page to decide whether load-more stays on; it is
     * not sent in the request.
     */
    private int maxresult = 10;
    /**
     * Null until the first done action, so the first load, and any refresh before a search, pass a
     * null keyword to params.
     */
    private String mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker);
        init();
    }

    public void init() {
        EsignApplication.getInstance().addActivity(this);
        mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
        mBtnBack.setOnClickListener(this);


        mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
        mBtnTitle.setText(getString(R.string.text_event_speaker));

        mBtnManage = (Button) findViewById(R.id.btn_topbar_toolbox);
        mBtnManage.setVisibility(View.GONE);
        mBtnManage.setText(getString(R.string.text_title_share));
        mBtnManage.setBackgroundResource(0);
        mBtnManage.setTextColor(Color.WHITE);
        mBtnManage.setTextSize(16);

        mSpeakerListview = (CustomListView) findViewById(R.id.speaker_listview);
        mEditSearch = (EditText) findViewById(R.id.edit_speaker_search);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mSearch = mEditSearch.getText().toString().trim();
                    // A new search starts over from page 1 and, as an init load, replaces the
                    // current rows.
                    pageIndex = 1;
                    getSpeakerList(mSearch, pageIndex, GlobalVariable.LOAD_INITDATA);
                    // The box is cleared after the request is made, but mSearch keeps the keyword,
                    // so refresh and load-more repeat the same search.
                    mEditSearch.setText("");
                }
                return false;
            }
        });
        // The first load fills the same mSpeakerData list that the adapter set below wraps, so its
        // rows appear once onFinish calls notifyDataSetChanged.
        getSpeakerList(mSearch, 1, GlobalVariable.LOAD_INITDATA);

        mSpeakerListview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getSpeakerList(mSearch, pageIndex, GlobalVariable.LOAD_REFRESH);
            }
        });
        mSpeakerListview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for pageIndex + 1 without changing pageIndex; onFinish increases it only
                // when the result is 1.
                getSpeakerList(mSearch, (pageIndex + 1), GlobalVariable.LOAD_MORE);
            }
        });
        mSpeakerAdapter = new SpeakerAdapter(this, mSpeakerData);
        mSpeakerListview.setAdapter(mSpeakerAdapter);
    }

    public void getSpeakerList(String keywords, int currentpage,
                               int loadDataType) {
        String reqURL = HttpConstant.getSpeakerList;
        RequestParams params = new RequestParams();
        params.put("eventId", GlobalVariable.meetid);
        params.put("search", keywords);
        params.put("currentpage", currentpage);
        Log.i("data", "euserid:" + GlobalVariable.euserid);
        EsignApplication.client.post(reqURL, params,
                new AsyncHttpResponseHandler() {
                    private int resultCode = -1;

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only an init or search load shows the blocking progress dialog; refresh
                        // and load-more use the list's own header and footer.
                        if (loadDataType == GlobalVariable.LOAD_INITDATA) {
                            Utils.showProgress(getString(R.string.loading_text), SpeakerActivity.this);
                        }
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (loadDataType == GlobalVariable.LOAD_INITDATA) {
                            // Init loads clear before the response is checked, so a failed or
                            // empty search empties the list. Refreshes clear only after result 1
                            // arrives, so a failed refresh keeps the old rows.
                            mSpeakerData.clear();
                        }
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                resultCode = jsonObject.getInt("result");
                                if (resultCode == 1) {
                                    if (loadDataType == GlobalVariable.LOAD_REFRESH) {
                                        mSpeakerData.clear();
                                    }
                                    JSONArray speakerArray = jsonObject
                                            .getJSONArray("speakerList");
                                    // a full page means more speakers may follow
                                    if (speakerArray
                                            .length() == maxresult) {
                                        mSpeakerListview.setCanLoadMore(true);
                                        mSpeakerListview.showLoadMoreView();
                                    } else {
                                        mSpeakerListview.setCanLoadMore(false);
                                        mSpeakerListview.hidenLoadMoreView();
                                    }
                                    if (speakerArray.length() > 0) {
                                        for (int i = 0; i < speakerArray
                                                .length(); i++) {
                                            JSONObject speakerObj = speakerArray
                                                    .getJSONObject(i);
                                            // getString throws if any of these keys is missing,
                                            // which jumps to the catch and sets resultCode to 0.
                                            // Speakers parsed before that item stay in the list.
                                            String id = speakerObj
                                                    .getString("id");
                                            String headimage = speakerObj
                                                    .getString("headimage");
                                            String position = speakerObj
                                                    .getString("position");
                                            String username = speakerObj
                                                    .getString("username");
                                            String companyname = speakerObj
                                                    .getString("companyname");
                                            mSpeakerBean = new SpeakerBean();
                                            mSpeakerBean.setId(id);
                                            mSpeakerBean
                                                    .setHeadimage(headimage);
                                            mSpeakerBean
                                                    .setPosition(position);
                                            mSpeakerBean.setName(username);
                                            mSpeakerBean
                                                    .setCompany(companyname);
                                            mSpeakerData.add(mSpeakerBean);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // 0 sends onFinish to the branch that turns off load-more and
                                // redraws the rows already held.
                                resultCode = 0;
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Each load type ends its own indicator: an init load gets the progress
                        // dismissed and a network toast, a refresh ends the header, and a
                        // load-more ends the footer.
                        if (loadDataType == GlobalVariable.LOAD_INITDATA) {
                            Utils.dismissProgress();
                            ToastUtils
                                    .showShort(
                                            SpeakerActivity.this,
                                            getString(R.string.text_login_net_exception));

                        } else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
                            mSpeakerListview.onRefreshComplete();
                        } else {
                            mSpeakerListview.onLoadMoreComplete();
                        }
                        Log.e("data", "error content = " + content);
                    }

                    @Override
                    public void onFinish() {
                        Utils.dismissProgress();
                        super.onFinish();
                        try {
                            // Ends the indicator that matches the load type, the same as onFailure
                            // does, so a request that succeeds also stops its spinner.
                            if (loadDataType == GlobalVariable.LOAD_INITDATA) {
                                Utils.dismissProgress();
                            } else if (loadDataType == GlobalVariable.LOAD_REFRESH) {
                                mSpeakerListview.onRefreshComplete();
                            } else {
                                mSpeakerListview.onLoadMoreComplete();
                            }
                            // On success the adapter redraws, and a load-more keeps its page by
                            // advancing pageIndex. Any other result, including -1 when no body was
                            // parsed, turns off load-more and redraws the current rows.
                            if (resultCode == 1) {
                                mSpeakerAdapter.notifyDataSetChanged();
                                // Example: with pageIndex 2, a successful load-more fetched page
                                // 3, so pageIndex becomes 3 and the next load-more asks for page
                                // 4.
                                if (loadDataType == GlobalVariable.LOAD_MORE) {
                                    pageIndex = pageIndex + 1;
                                }
                            } else {
                                mSpeakerListview.setCanLoadMore(false);
                                mSpeakerListview.hidenLoadMoreView();
                                mSpeakerAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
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
