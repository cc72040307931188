package com.ellatro.esign.html;

import android.graphics.drawable.LevelListDrawable;
import android.widget.TextView;

/**
 * One image fetch of an HTML text: the src of the <img>, the corner radius it gets (0 for none),
 * the TextView showing the text, and the drawable that Html.fromHtml placed there, which stays
 * empty until the picture arrives.
 */
public class ImageGetterTaskData {

	private String source;
	private int rounded;
	private TextView textView;
	private LevelListDrawable drawable;

	public ImageGetterTaskData(String source, int rounded, TextView textView,
			LevelListDrawable drawable) {
		this.source = source;
		this.rounded = rounded;
		this.textView = textView;
		this.drawable = drawable;
	}

	public String getSource() {
		return source;
	}
	public int getRounded() {
		return rounded;
	}
	public TextView getTextView() {
		return textView;
	}
	public LevelListDrawable getDrawable() {
		return drawable;
	}

}
