/*
 * Callback contract for an image-fetch task: failure, or success with its drawable.
 */
package com.ellatro.esign.html;

import android.graphics.drawable.Drawable;

public interface ImageGetterTaskListener {
	public void onFailed(ImageGetterTaskData task);
	public void onSuccess(ImageGetterTaskData task, Drawable drawable);
}
