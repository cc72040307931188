package com.ellatro.esign.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.ellatro.esign.util.HttpConstant;
import com.ellatro.esign.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes Html.ImageGetters that show the <img> pictures of an HTML text in a TextView. Each picture
 * starts as an empty drawable; a background thread downloads it (through the server setting) into
 * a temporary file, decodes it, and on the main thread it is put into that drawable and the
 * TextView's text is set again, so the line is laid out with the picture. A picture that cannot be
 * had stays empty.
 */
public class ImageGetter implements ImageGetterTaskListener {

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageGetter(Context context) {
		mContext = context;
	}

	/**
	 * @param rounded corner radius in pixels for the pictures, 0 for square corners
	 * @param html the text that will be passed to Html.fromHtml with the returned getter; its
	 *            <img> sources reach the getter through fromHtml
	 * @param textView the view that shows the text and is refreshed when a picture arrives
	 */
	public Html.ImageGetter create(final int rounded, String html, final TextView textView) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				LevelListDrawable drawable = new LevelListDrawable();
				drawable.setBounds(0, 0, 0, 0);
				load(new ImageGetterTaskData(source, rounded, textView, drawable));
				return drawable;
			}
		};
	}

	private void load(final ImageGetterTaskData task) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = download(task.getSource());
				if (bitmap != null && task.getRounded() > 0) {
					bitmap = Utils.getRoundCornerImage(bitmap, task.getRounded(), false);
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							onFailed(task);
						} else {
							onSuccess(task, new BitmapDrawable(mContext.getResources(), result));
						}
					}
				});
			}
		}.start();
	}

	/** The picture at url, through a file under the cache's TEMP_DIRECTORY; null on any failure. */
	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		File file = null;
		try {
			File dir = new File(mContext.getCacheDir(), LibraryConstants.TEMP_DIRECTORY);
			dir.mkdirs();
			file = File.createTempFile("img", ".tmp", dir);
			conn = (HttpURLConnection) new URL(HttpConstant.serverUrl(url)).openConnection();
			conn.setConnectTimeout(LibraryConstants.CONNECTION_TIMEOUT);
			conn.setReadTimeout(LibraryConstants.READ_TIMEOUT);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return Utils.decodeFile(file);
		} catch (IOException e) {
			Log.w(LibraryConstants.TAG, "image " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (file != null) {
				file.delete();
			}
		}
	}

	@Override
	public void onFailed(ImageGetterTaskData task) {
		Log.w(LibraryConstants.TAG, "no image for " + task.getSource());
	}

	/** Puts the picture, scaled down to the text width if wider, into the task's drawable. */
	@Override
	public void onSuccess(ImageGetterTaskData task, Drawable drawable) {
		TextView textView = task.getTextView();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int maxWidth = textView.getWidth() - textView.getPaddingLeft()
				- textView.getPaddingRight();
		if (maxWidth > 0 && width > maxWidth) {
			height = height * maxWidth / width;
			width = maxWidth;
		}
		drawable.setBounds(0, 0, width, height);
		LevelListDrawable holder = task.getDrawable();
		holder.addLevel(1, 1, drawable);
		holder.setBounds(0, 0, width, height);
		holder.setLevel(1);
		textView.setText(textView.getText());
	}
}
