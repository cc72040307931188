/*
 * Builds a question editor screen with a title field, a question-type picker, a required toggle
 * and a list that grows by one inflated option row per tap. Tapping the type text opens a popup
 * listing the four labels in mTypeList. The picked index comes back through the
 * CommonPopupwindowDAO callback positionItem, which maps the label to an mQuestionType of 1 to 4.
 * The required state lives in mIsRequired and is mirrored by the toggle image.
 */
package com.ellatro.esign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.intf.CommonPopupwindowDAO;
import com.ellatro.esign.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireActivity extends Activity implements OnClickListener,
		CommonPopupwindowDAO {

	private Button mBtnTitle, mBtnBack, mBtnToolBox;
	private TextView mTextChose, mTextAddNew;
	private ImageView mImgIsRequied;
	/**
	 * Filled by titleItemChose from string resources. The popup shows an array copy of it and
	 * positionItem indexes back into it, so both must keep the same order.
	 */
	private List<String> mTypeList = new ArrayList<String>();
	private PopupWindow mTopPopupWindow;
	private String mTitle;
	/**
	 * 0 until a type is picked; then 1 to 4, set by matching the label's text.
	 */
	private int mQuestionType;
	private boolean mIsRequired = true;
	private EditText mEditTitle;
	private LinearLayout mLinearAdd;
	/**
	 * Holds only the most recently added option row; earlier rows stay in mLinearAdd.
	 */
	private View mAddView;
	private Dialog mAddInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		init();
	}

	public void init() {
		EsignApplication.getInstance().addActivity(this);
		mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
		mBtnBack.setOnClickListener(this);

		mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
		mBtnToolBox.setVisibility(View.VISIBLE);
		mBtnToolBox.setText(getString(R.string.btn_save));
		mBtnToolBox.setBackgroundResource(0);
		mBtnToolBox.setTextSize(16);
		mBtnToolBox.setOnClickListener(this);

		mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
		mBtnTitle.setText(getString(R.string.text_questionnaire_submit));

		mTextChose = (TextView) findViewById(R.id.text_chose_type);
		mTextChose.setOnClickListener(this);

		mEditTitle = (EditText) findViewById(R.id.edit_questionnaire_title);

		mTextAddNew = (TextView) findViewById(R.id.text_add_newtitle);
		mTextAddNew.setOnClickListener(this);

		mLinearAdd = (LinearLayout) findViewById(R.id.linear_chose_item);

		mImgIsRequied = (ImageView) findViewById(R.id.img_questionnaire_required);
		mImgIsRequied.setOnClickListener(this);

		ToastUtils.showShort(QuestionnaireActivity.this, getIntent()
				.getStringExtra("title"));

		titleItemChose();
	}

	// Question types offered in the type picker

	public void titleItemChose() {
		// Clearing first keeps the list at exactly four entries if this is called again.
		mTypeList.clear();
		mTypeList.add(getString(R.string.text_questionnaire_type1));
		mTypeList.add(getString(R.string.text_questionnaire_type2));
		mTypeList.add(getString(R.string.text_questionnaire_type3));
		mTypeList.add(getString(R.string.text_questionnaire_type4));

	}

	// Popup list below the given view; the picked index goes to windowDAO

	@SuppressLint("InflateParams")
	protected PopupWindow showCenterPopupWindow(View v, Object[] listItemArr,
			final CommonPopupwindowDAO windowDAO) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the top of the visible display area, which is the status-bar height when
		// one is shown.
		int state_heght = frame.top;
		final PopupWindow tempPopupwindow;
		// Offsets are in pixels. With the view's bottom at 200 and frame.top at 50, y = 200 + 50 -
		// 80 = 170; on a 720-pixel-wide display, x = 720 / 80 = 9.
		int y = v.getBottom() + state_heght - 80;
		int x = (getWindowManager().getDefaultDisplay().getWidth() / 80);
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupWindowView = inflater.inflate(R.layout.event_type_chose,
				null);
		ListView itemListView = (ListView) popupWindowView
				.findViewById(R.id.event_type_list);
		itemListView.setAdapter(new ArrayAdapter<Object>(this,
				R.layout.event_type_dialog, R.id.text_event_type_workshop,
				listItemArr));
		tempPopupwindow = new PopupWindow(this);
		// The empty background, together with outside-touchable and focusable, lets a tap outside
		// the popup dismiss it.
		tempPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Size is fixed at 720 by 380 pixels whatever the screen density or item count; longer
		// lists scroll inside the ListView.
		tempPopupwindow.setWidth(720);
		tempPopupwindow.setHeight(380);
		tempPopupwindow.setOutsideTouchable(true);
		tempPopupwindow.setFocusable(true);
		tempPopupwindow.setContentView(popupWindowView);
		tempPopupwindow.showAtLocation(v, Gravity.BOTTOM, x, y);

		itemListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes listItemArr. Callers pass mTypeList.toArray(), so the index is
				// valid for mTypeList.
				windowDAO.positionItem(position);
				tempPopupwindow.dismiss();
			}
		});
		return tempPopupwindow;
	}

	@Override
	public void positionItem(int position) {
		// The type comes from the label text, not the index. A label that matches none of the four
		// case strings leaves mQuestionType at its previous value.
		String eventType = mTypeList.get(position);

		mTextChose.setText(eventType);

		switch (eventType) {
		case "\u5355\u9009":
			mQuestionType = 1;
			break;

		case "\u591a\u9009":
			mQuestionType = 2;
			break;

		case "\u6587\u672c":
			mQuestionType = 3;
			break;

		case "\u4e0b\u62c9\u6846":
			mQuestionType = 4;
			break;

		default:
			break;
		}
		// The toast shows the current code: 0 if no label has matched yet, or the previous value
		// when this label matched no case.
		ToastUtils.showShort(QuestionnaireActivity.this, "\u65b9\u5f0f:"
				+ mQuestionType);
	}

	// Append an empty option row

	public void addNewTitle() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the layout params on the row's root are ignored and
		// mLinearAdd applies its defaults.
		mAddView = inflater.inflate(R.layout.questionnaire_item, null);
		mLinearAdd.addView(mAddView);
		
	}

	public void isRequired() {

		// Flag and image flip together, and the toast below reports the new value.
		if (mIsRequired) {
			mImgIsRequied.setBackgroundResource(R.drawable.examine_off);
			mIsRequired = false;
		} else {
			mImgIsRequied.setBackgroundResource(R.drawable.examine_on);
			mIsRequired = true;
		}

		ToastUtils.showShort(QuestionnaireActivity.this, "\u662f\u5426\u5fc5\u586b----"
				+ mIsRequired);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.text_chose_type:
			// Each tap builds a new popup; the returned window is kept in mTopPopupWindow.
			mTopPopupWindow = showCenterPopupWindow(v, mTypeList.toArray(),
					this);
			break;

		case R.id.img_questionnaire_required:
			isRequired();
			break;

		case R.id.text_add_newtitle:
			addNewTitle();
			break;

		case R.id.btn_topbar_title_back:
			finish();
			break;

		default:
			break;
		}

	}

}
