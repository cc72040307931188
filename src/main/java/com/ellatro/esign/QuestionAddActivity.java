/*
 * Shows a form for a survey's title, submit text, success text, close text and a shown/hidden
 * toggle, and posts it to the editSurvey endpoint. When the starting intent carries a surveyId,
 * onResume fetches that survey with getQuestionInfo. Its handler stores the fields in the shared
 * m* strings, then calls setQuestionInfo to copy them into the views. Saving runs from the toolbar
 * button through questionCheck, which reads and trims the views into those same fields, to
 * questionnaireAdd. The server's result code picks the message shown and whether the screen
 * closes.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAddActivity extends Activity implements OnClickListener {

	private Button mBtnTitle, mBtnBack, mBtnToolBox;
	private EditText mEditName, mEditSubmitName, mEditAnswer, mEditClose;
	private ImageView mImgIsShow;
	/**
	 * 1 means shown and 0 hidden; onClick flips it, a loaded survey's isShow overwrites it, and it
	 * is sent unchanged with the save request.
	 */
	private int mIsShow = 1;
	/**
	 * These strings are shared by load and save: getQuestionInfo fills them from the server and
	 * questionCheck overwrites them from the form. Only mSurveyId gets an initial value, and init
	 * replaces it with the intent extra, which is null when none was passed.
	 */
	private String mQuestionName, mSubmitName, mQuestionAnswer, mQuestionClose,mSurveyId ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_add);
		init();

	}

	@Override
	protected void onResume() {
		// This runs on every resume, not only the first. The survey is loaded only while
		// mQuestionName is still null, so returning to this screen keeps unsaved edits.
		try {
			// Only an existing survey is loaded for editing
			if (!TextUtils.isEmpty(mSurveyId)
					&& !"".equals(mSurveyId) && mQuestionName == null) {
				getQuestionInfo();
				mBtnTitle.setText(getString(R.string.text_questionnaire_edit));

			}
		} catch (Exception e) {
		}

		super.onResume();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setText(getString(R.string.btn_save));
		// Resource id 0 clears the button's background so the save label shows as plain text.
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setOnClickListener(this);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_questionnaire_add1));

		mEditName = (EditText) findViewById(R.id.edit_question_add_name);

		mEditSubmitName = (EditText) findViewById(R.id.edit_question_add_submitname);

		mEditAnswer = (EditText) findViewById(R.id.edit_question_add_answer);

		mEditClose = (EditText) findViewById(R.id.edit_question_add_close);

		mImgIsShow = (ImageView) findViewById(R.id.img_question_add_isopen);
		mImgIsShow.setOnClickListener(this);
		
		// A missing extra gives null, and the TextUtils.isEmpty checks in onResume and
		// questionnaireAdd treat null like an empty id, so the screen then creates a new survey.
		mSurveyId = getIntent().getStringExtra("surveyId");
		
		Log.i("data", "mSurveyId----" + mSurveyId);
	}

	// Validate the form before saving

	public void questionCheck() {
		// Fields are checked in form order and only the first empty one is reported. Because of
		// the trim, a name of "   " becomes "" and gets the name message, and no request is sent.
		mQuestionName = mEditName.getText().toString().trim();
		mSubmitName = mEditSubmitName.getText().toString().trim();
		mQuestionAnswer = mEditAnswer.getText().toString().trim();
		mQuestionClose = mEditClose.getText().toString().trim();

		if (TextUtils.isEmpty(mQuestionName)) {
			ToastUtils.showShort(this,
					getString(R.string.text_question_add_name1));

		} else if (TextUtils.isEmpty(mSubmitName)) {
			ToastUtils.showShort(this,
					getString(R.string.text_question_add_submitname1));

		} else if (TextUtils.isEmpty(mQuestionAnswer)) {
			ToastUtils.showShort(this,
					getString(R.string.text_question_add_answer2));

		} else if (TextUtils.isEmpty(mQuestionClose)) {
			ToastUtils.showShort(this,
					getString(R.string.text_question_add_close2));

		} else {
			questionnaireAdd();
		}
	}

	// Create or update the survey

	public void questionnaireAdd() {
		String reqURL = HttpConstant.editSurvey;
		RequestParams params = new RequestParams();
		// eventId is read from the static GlobalVariable.meetid at send time, not from this
		// screen's intent.
		params.put("title", mQuestionName);
		params.put("eventId", GlobalVariable.meetid);
		params.put("isShow", mIsShow);
		params.put("surveySubmit", mSubmitName);
		params.put("surveySuccess", mQuestionAnswer);
		params.put("surveyClose", mQuestionClose);
		
		// Without a surveyId the request creates a survey; with one it updates that survey,
		// matching result codes 1 and 2 below.
		if (!TextUtils.isEmpty(mSurveyId)) {
			params.put("surveyId", mSurveyId);
		} 
		EsignApplication.client.post(reqURL, params,
				new AsyncHttpResponseHandler() {
					// Stays -1 unless a response is parsed, so a network failure, an empty body or
					// a non-JSON body all end in the -1 branch of onFinish.
					private int resultCode = -1;

					@Override
					public void onStart() {
						super.onStart();

						Utils.showProgress(
								QuestionAddActivity.this
										.getString(R.string.loading_text),
								QuestionAddActivity.this);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// getInt throws JSONException when result is missing or not a
								// number; the catch leaves resultCode at -1.
								resultCode = jsonObject.getInt("result");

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
						// Maps the code set in onSuccess: -1 to the text_question_unexit message,
						// 0 to the text_password_new_tip5 message, and 1 and 2 to a success
						// message and closing the screen. Any other value does nothing and leaves
						// the form open.
						Utils.dismissProgress();
						super.onFinish();
						try {
							switch (resultCode) {
							case -1:
								ToastUtils
										.showShort(
												QuestionAddActivity.this,
												QuestionAddActivity.this
														.getString(R.string.text_question_unexit));

								break;

							case 0:
								ToastUtils
										.showShort(
												QuestionAddActivity.this,
												QuestionAddActivity.this
														.getString(R.string.text_password_new_tip5));

								break;

							// Created
							case 1:
								ToastUtils
										.showShort(
												QuestionAddActivity.this,
												QuestionAddActivity.this
														.getString(R.string.text_question_creat_success));
								// finish() runs only on codes 1 and 2, so on any other code the
								// user stays on the form with their input intact.
								finish();
								break;
							// Updated
							case 2:
								ToastUtils
										.showShort(
												QuestionAddActivity.this,
												QuestionAddActivity.this
														.getString(R.string.text_personal_update_success));
								finish();
								break;
							default:
								break;
							}
						} catch (Exception e) {
						}

					}
				});
	}
	
	// Load the survey being edited
	
	public void getQuestionInfo()
	{
		// Only surveyId is sent. The response must hold result and a survey object with title,
		// surveySubmit, surveySuccess, surveyClose and isShow.
		String reqURL = HttpConstant.findSurvey;
		RequestParams params = new RequestParams();
		params.put("surveyId", mSurveyId);
		
		EsignApplication.client.post(reqURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			
			@Override
			public void onStart() {
				super.onStart();

				Utils.showProgress(
						QuestionAddActivity.this
								.getString(R.string.loading_text),
						QuestionAddActivity.this);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// result is read before the survey object. If survey or one of its fields
						// is missing, the code is already set, but the fields after the failing
						// one keep their old values. Setting mQuestionName here also stops
						// onResume from loading again on later resumes.
						resultCode = jsonObject.getInt("result");
						JSONObject surveyObj = jsonObject.getJSONObject("survey");
						mQuestionName = surveyObj.getString("title");
						mSubmitName = surveyObj.getString("surveySubmit");
						mQuestionAnswer = surveyObj.getString("surveySuccess");
						mQuestionClose = surveyObj.getString("surveyClose");
						mIsShow = surveyObj.getInt("isShow");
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
					// Only 1 fills the form. -1, from a failed request or an unreadable body,
					// shows the not-exist message, and any other code leaves the form as it is
					// with no message.
					switch (resultCode) {
					case -1:
						ToastUtils.showShort(
								QuestionAddActivity.this,
								QuestionAddActivity.this
										.getString(R.string.text_question_unexit));

						break;

					case 1:
						setQuestionInfo();
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}

			}
		});
	}
	
	
	// Fill the form with the loaded survey

	
	public void setQuestionInfo()
	{
		
		try {
			// If the title was never parsed, mQuestionName is null and length() throws; the catch
			// then skips the remaining fields and the toggle image.
			mEditName.setText(mQuestionName);
			// Puts the cursor at the end of the loaded title: after a 6-character title it sits at
			// index 6.
			mEditName.setSelection(mQuestionName.length());
			
			mEditSubmitName.setText(mSubmitName);
			mEditAnswer.setText(mQuestionAnswer);
			mEditClose.setText(mQuestionClose);
			
			// Any value other than 1, not only 0, shows the off image, matching how onClick treats
			// mIsShow.
			if (mIsShow == 1) {
				mImgIsShow
						.setBackgroundResource(R.drawable.examine_on);
			} else {
				mImgIsShow
						.setBackgroundResource(R.drawable.examine_off);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_question_add_isopen:
			// Image and value change together, so the picture matches what questionnaireAdd will
			// send.
			if (mIsShow == 1) {
				mImgIsShow
						.setBackgroundResource(R.drawable.examine_off);
				mIsShow = 0;
			} else {
				mImgIsShow
						.setBackgroundResource(R.drawable.examine_on);
				mIsShow = 1;
			}
			break;

		case R.id.btn_topbar_title_back:
			finish();
			break;

		case R.id.btn_topbar_toolbox:
			// Saving goes through validation; questionnaireAdd runs only when all four fields are
			// non-empty.
			questionCheck();

			break;
		default:
			break;
		}

	}

}
