package com.ellatro.esign.util;

import android.graphics.Bitmap;

/**
 * Receives the picture that the camera or the gallery returned.
 */
public interface OnPictureIntentResultListener {

	void onPictureIntentResult(Bitmap bitmap);

	void onPictureIntentResult(String filePath);

	void OnException(Exception e);
}
