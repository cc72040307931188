// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The image of a Weibo post.
 */
public class ImageObject {

	public byte[] imageData;

	/** Keeps the image as JPEG bytes, as the post carries it. */
	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
