/*
 * Each request records its URL on the calling (main) thread and shows the default resource at
 * once. It then starts a new thread that fetches the bitmap and rounds it if asked. Only a
 * non-null result is posted back through a main-looper Handler. There it is applied only if mUrl
 * still equals the URL that thread was started for.
 */
package com.ellatro.esign.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellatro.esign.util.Utils;

/**
 * An ImageView that shows a default drawable and replaces it with the picture at a URL once a
 * background thread has loaded it (Utils.returnBitmap, through the server setting). A failed load
 * leaves the default in place. In a recycled list row only the URL asked for last is shown.
 */
public class WebImageView extends ImageView {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private String mUrl;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageWithURL(Context context, String url, int defaultResId) {
		load(url, defaultResId, false, 0, false);
	}

	/** Like setImageWithURL, the loaded picture rounded by Utils.getRoundCornerImage(bitmap, roundPixels, square). */
	public void setRoundImageWithURL(Context context, String url, int defaultResId,
			int roundPixels, boolean square) {
		load(url, defaultResId, true, roundPixels, square);
	}

	private void load(final String url, int defaultResId, final boolean round,
			final int roundPixels, final boolean square) {
		// Written before the thread starts. A later call for another URL replaces it, so this
		// load's result is then dropped.
		mUrl = url;
		// Shown immediately, which also hides a recycled row's previous picture until the new one
		// arrives.
		setImageResource(defaultResId);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = Utils.returnBitmap(url);
				if (bitmap != null && round) {
					bitmap = Utils.getRoundCornerImage(bitmap, roundPixels, square);
				}
				final Bitmap result = bitmap;
				// A null bitmap ends the thread without touching the view, so the default image
				// stays.
				if (result == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// For example, a row asked for A and then B: A's bitmap arriving after B's
						// request finds mUrl equal to B and is discarded.
						if (url.equals(mUrl)) {
							setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}
}
