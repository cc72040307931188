/*
 * Shows question titles from QuestionBean items, one TextView per row of
 * R.layout.questionlist_item.
 */
package com.ellatro.esign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.esign.R;
import com.ellatro.esign.bean.QuestionBean;

import java.util.List;

public class QuestionlistAdapter extends BaseAdapter {
	private Context mContext;
	private List<QuestionBean> mQuestionData;
	public QuestionlistAdapter(Context c, List<QuestionBean> data){
		mContext = c;
		mQuestionData = data;
	}

	@Override
	public int getCount() {
		return mQuestionData.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is offered, and a row is inflated only when none is.
		// The TextView is looked up again on each call because no holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.questionlist_item, null);
		}
		TextView textTitle = (TextView)convertView.findViewById(R.id.text_question_title_item);
		String title  = mQuestionData.get(position).getTitle();
		// The text "null" clears the title. Writing "" instead of skipping the call matters
		// because a recycled row still shows its previous question.
		if (!"null".equals(title)) {
			textTitle.setText(title);
		} else {
			textTitle.setText("");
		}
		return convertView;
	}

}
