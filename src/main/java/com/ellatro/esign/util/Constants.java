package com.ellatro.esign.util;

import android.os.Environment;

/**
 * Files of the app on external storage: the folder, and the photo the camera writes into it.
 */
public class Constants {

	public static final String EHUI_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/ehui";
	public static final String EHUI_CAMERA_PIC = EHUI_DIR + "/camera_pic.jpg";
}
