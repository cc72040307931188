/*
 * Lists the surveys for the current event and lets the user preview, edit or delete each one from
 * a swipe menu on its row. Every onResume posts the event id to the survey-list endpoint. The
 * reply handler refills mQuestionData from the JSON, and onFinish builds a new adapter and
 * switches between the list and the empty-state text. A delete first asks for confirmation, then
 * posts to the delete endpoint, and on result 1 loads the whole list again. Row taps and swipe
 * actions look up rows by position in mQuestionData, so that list must match what the adapter
 * shows.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ellatro.esign.adapter.QuestionlistAdapter;
import com.ellatro.esign.bean.QuestionBean;
import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.swipemenulistview.SwipeMenu;
import com.ellatro.esign.swipemenulistview.SwipeMenuCreator;
import com.ellatro.esign.swipemenulistview.SwipeMenuItem;
import com.ellatro.esign.swipemenulistview.SwipeMenuListView;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mBtnBack;
	private Button mBtnToolBox;
	private Button mBtnTitle;
	private TextView mTextTran;
	private SwipeMenuListView mQuestionList; // 问卷列表
	private QuestionlistAdapter mQuestionlistAdapter; // 问卷列表适配器
	/**
	 * Shared by the list-load handler, which clears and refills it, and the click handlers, which
	 * read rows by position; the same list object is handed to each new adapter.
	 */
	private List<QuestionBean> mQuestionData = new ArrayList<QuestionBean>(); // 问卷列表数据
	/**
	 * Only holds the bean built last while parsing; each row in mQuestionData gets its own new
	 * instance.
	 */
	private QuestionBean mQuestionBean; // 问卷Bean
	private TextView mTextLine, mTextNoResult; // 空记录显示
	/**
	 * Both are set from the swiped row just before its menu action is dispatched.
	 */
	private String mSurveyId, mSurveyUrl; // 问卷id，问卷url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_list);
		// init has to come after setContentView, because every findViewById in it needs the
		// inflated layout.
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);
		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		// The add button starts hidden, so the toolbox branch of onClick can only be reached if
		// the button is made visible again.
		mBtnToolBox.setVisibility(View.GONE);
		mBtnToolBox.setText(getString(R.string.text_questionnaire_add));
		// Resource id 0 removes the button's background, so only its text shows.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setOnClickListener(this);
		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_questionnaire_title1));
		mQuestionList = (SwipeMenuListView) findViewById(R.id.questionnaire_list);
		mQuestionList.setOnItemClickListener(this);
		mTextLine = (TextView) findViewById(R.id.text_line);
		mTextNoResult = (TextView) findViewById(R.id.text_noresult);
		mTextTran = (TextView) findViewById(R.id.text_tran);
		mTextTran.bringToFront();
		// The menu creator is installed once here, and the list asks it for a menu whenever it
		// builds a row.
		sildeList();
	}

	@Override
	protected void onResume() {
		try {
			// The list loads on each resume rather than once in onCreate, so it is refreshed after
			// returning from the edit or add screens.
			getQuestionnaireList();
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * 问卷列表设置侧滑操作
	 */
	public void sildeList() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Items are added in the order preview, edit, delete, which gives them the indexes
				// 0, 1 and 2 that onMenuItemClick switches on.
				SwipeMenuItem preview = new SwipeMenuItem(
						getApplicationContext());
				preview.setBackground(new ColorDrawable(Color
						.parseColor("#37adff")));
				// Each button is 75 dp, converted to pixels for the screen; at density 2.0 that is
				// 150 px.
				preview.setWidth(dp2px(75));
				preview.setTitle(getString(R.string.text_question_item_preview));
				preview.setTitleSize(16);
				preview.setTitleColor(Color.WHITE);
				menu.addMenuItem(preview);
				SwipeMenuItem edit = new SwipeMenuItem(getApplicationContext());
				edit.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				edit.setWidth(dp2px(75));
				edit.setTitle(getString(R.string.text_meeting_edit_title));
				edit.setTitleColor(Color.WHITE);
				edit.setTitleSize(16);
				menu.addMenuItem(edit);
				SwipeMenuItem delete = new SwipeMenuItem(
						getApplicationContext());
				delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				delete.setWidth(dp2px(75));
				delete.setTitle(getString(R.string.text_question_item_delete));
				delete.setTitleColor(Color.WHITE);
				delete.setTitleSize(16);
				menu.addMenuItem(delete);
			}
		};
		mQuestionList.setMenuCreator(creator);
		// 设置侧滑菜单点击事件
		mQuestionList
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The id and url are read at the swiped position before the switch, so
						// every case acts on the row that was swiped.
						mSurveyId = mQuestionData.get(position).getId();
						mSurveyUrl = mQuestionData.get(position).getUrl();
						switch (index) {
						case 0: // 预览
							Intent it0 = new Intent(QuestionnaireListActivity.this,
									HelpActivity.class);
							// The survey url goes to HelpActivity under "url", with a fixed string
							// resource under "title".
							it0.putExtra("url", mSurveyUrl);
							it0.putExtra(
									"title",
									getString(R.string.release_type_7));
							startActivity(it0);
							break;
						case 1: // 编辑
							Intent it1 = new Intent(
									QuestionnaireListActivity.this,
									QuestionAddActivity.class);
							it1.putExtra("surveyId",
									mSurveyId);
							startActivity(it1);
							break;
						case 2: // 删除
							// Deletion does not happen here: the dialog calls questionDelete only
							// when the positive button is pressed.
							deleteTips(mSurveyId);
							break;
						}
					}
				});
		mQuestionList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * 获取问卷列表
	 */
	public void getQuestionnaireList() {
		String reqURL = HttpConstant.surveyList;
		RequestParams params = new RequestParams();
		// The request is limited to the event whose id is in GlobalVariable.meetid.
		params.put("eventId", GlobalVariable.meetid);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.loading_text),
								QuestionnaireListActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							// The list is cleared before parsing. A reply whose result is not 1
							// therefore leaves it empty, and a JSON error partway through the
							// array keeps only the rows parsed before it.
							mQuestionData.clear();
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject
										.getInt("result");
								// For example,
								// {"result":1,"surveyList":[{"id":"7","title":"A","url":"u"}]}
								// becomes one bean with id 7, title A and url u.
								if (1 == resultCode) {
									JSONArray questionArray = jsonObject
											.getJSONArray("surveyList");
									if (questionArray.length() > 0) {
										for (int i = 0; i < questionArray
												.length(); i++) {
											JSONObject questionObj = questionArray
													.getJSONObject(i);
											// getString throws JSONException if a key is missing,
											// which stops the loop at that row.
											String id = questionObj
													.getString("id");
											String title = questionObj
													.getString("title");
											String surveyUrl = questionObj
													.getString("url");
											mQuestionBean = new QuestionBean();
											mQuestionBean.setId(id);
											mQuestionBean.setTitle(title);
											mQuestionBean.setUrl(surveyUrl);
											mQuestionData.add(mQuestionBean);
										}
									}
								}
							} catch (JSONException e) {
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
						// onFinish runs after both success and failure, so the adapter and empty
						// state are always rebuilt. After a failure the list keeps its previous
						// contents, since only onSuccess clears it.
						Utils.dismissProgress();
						super.onFinish();
						try {
							// A new adapter over the same list is set each time, instead of
							// telling the old adapter that the data changed.
							mQuestionlistAdapter = new QuestionlistAdapter(
									QuestionnaireListActivity.this, mQuestionData);
							mQuestionList.setAdapter(mQuestionlistAdapter);
							// An empty list shows the no-result text and hides the divider line; a
							// non-empty list does the reverse.
							if (mQuestionData == null
									|| mQuestionData.size() == 0) {
								mTextNoResult.setVisibility(View.VISIBLE);
								mTextLine.setVisibility(View.GONE);
							} else {
								mTextLine.setVisibility(View.VISIBLE);
								mTextNoResult.setVisibility(View.GONE);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 删除问卷
	 */
	public void questionDelete(String id) {
		String reqURL = HttpConstant.delSurvey;
		RequestParams params = new RequestParams();
		params.put("surveyId", id);
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// Stays -1 when the reply is empty, has no integer result or the request
					// fails, and onFinish reports that case with text_question_unexit.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgress(
								getString(R.string.loading_text),
								QuestionnaireListActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject
										.getInt("result");
							} catch (JSONException e) {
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
						try {
							// Only -1 and 1 are handled; any other result code finishes with no
							// message.
							switch (resultCode) {
							case -1:
								ToastUtils
										.showShort(
												QuestionnaireListActivity.this,
												getString(R.string.text_question_unexit));
								break;
							case 1:
								ToastUtils
										.showShort(
												QuestionnaireListActivity.this,
												getString(R.string.text_meet_delete_success));
								// After a successful delete the list is fetched again rather than
								// having the row removed locally, so the screen matches the
								// server.
								getQuestionnaireList();
								break;
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * surveyId is final so the dialog's click listener can capture it.
	 */
	public void deleteTips(final String surveyId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				R.style.DialogStyle);
		dialog.setTitle(getString(R.string.sign_result_dialog)).setMessage(
				getString(R.string.text_questionnaire_delete_tip1));
		dialog.setPositiveButton(getString(R.string.btn_self_sign_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						questionDelete(surveyId);
					}
				});
		// With a null listener, the cancel button only closes the dialog.
		dialog.setNegativeButton(getString(R.string.btn_cancel), null);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent it = new Intent(this, QuestionnaireActivity.class);
		// A row tap passes only the survey's title, under "title", to QuestionnaireActivity.
		it.putExtra("title", mQuestionData
				.get(position).getTitle());
		startActivity(it);
	}

	private int dp2px(int dp) {
		// applyDimension multiplies dp by the screen density: 75 dp at density 3.0 gives 225.0,
		// and the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_title_back:
			finish();
			break;
		case R.id.btn_topbar_toolbox:
			Intent it = new Intent(this, QuestionAddActivity.class);
			startActivity(it);
			break;
		}
	}
}
