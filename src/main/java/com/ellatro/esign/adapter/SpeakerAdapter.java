/*
 * Shows guest speakers, each with a name, company, job title and a round head image loaded from a
 * URL. Rows are recycled through a holder kept in the view's tag. Every bind writes all four
 * views, so a field the new bean lacks is cleared instead of showing the earlier speaker's value.
 * The image loader gets the context, the URL, a default drawable, and the values 20 and true.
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
import com.ellatro.esign.bean.SpeakerBean;
import com.ellatro.esign.view.WebImageView;

import java.util.List;

/**
 * 嘉宾展示适配器
 */

public class SpeakerAdapter extends BaseAdapter {
	private Context mContext;
	private List<SpeakerBean> mSpeakerData;

	/**
	 * Holder of the row being bound; each getView call replaces it.
	 */
	private Myholder myholder;

	public SpeakerAdapter(Context context, List<SpeakerBean> data) {
		mContext = context;
		mSpeakerData = data;
	}

	@Override
	public int getCount() {
		return mSpeakerData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpeakerData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate and look up the views only when no recycled row is given. Otherwise the holder
		// stored in the tag is reused.
		if (null == convertView) {
			myholder = new Myholder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.speaker_item, null);
			myholder.name = (TextView) convertView
					.findViewById(R.id.text_speaker_name);
			myholder.company = (TextView) convertView
					.findViewById(R.id.text_speaker_company);
			myholder.position = (TextView) convertView
					.findViewById(R.id.text_speaker_position);
			myholder.headimage = (WebImageView) convertView
					.findViewById(R.id.img_speaker_head);
			convertView.setTag(myholder);
		} else {
			myholder = (Myholder) convertView.getTag();
		}
		// All four values are read once from the bean at this position and then checked one by
		// one. A speaker may therefore show a name while the company and job title stay empty.
		String name = mSpeakerData.get(position).getName();
		String company = mSpeakerData.get(position).getCompany();
		// A local called position would clash with the method's position parameter, hence this
		// name.
		String speakerPosition = mSpeakerData.get(position).getPosition();
		String headimage = mSpeakerData.get(position).getHeadimage();
		// The literal string "null" marks a missing field, which shows empty, so a recycled row
		// keeps nothing of the speaker it showed before.
		if (!"null".equals(name)) {
			myholder.name.setText(name);
		} else {
			myholder.name.setText("");
		}
		if (!"null".equals(company)) {
			myholder.company.setText(company);
		} else {
			myholder.company.setText("");
		}
		if (!"null".equals(speakerPosition)) {
			myholder.position.setText(speakerPosition);
		} else {
			myholder.position.setText("");
		}
		// Loads the head image only when a real value is present. Otherwise the image view shows
		// the default.
		if (!"null".equals(headimage)) {
			myholder.headimage.setRoundImageWithURL(mContext, headimage,
					R.drawable.user_default_personal, 20, true);
		} else {
			myholder.headimage.setImageResource(R.drawable.user_default_personal);
		}
		return convertView;
	}

	class Myholder {
		TextView name;
		TextView company;
		TextView position;
		WebImageView headimage;
	}

}
