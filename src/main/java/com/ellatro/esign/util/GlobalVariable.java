package com.ellatro.esign.util;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The session, shared by all screens. WelcomeActivity restores it from the stored preferences and
 * LoginActivity fills it after a log in.
 */
public class GlobalVariable {

	/** Load modes of the paged lists: first page with a progress dialog, pull-to-refresh, next page. */
	public static final int LOAD_INITDATA = 0;
	public static final int LOAD_REFRESH = 1;
	public static final int LOAD_MORE = 2;

	/** Notified when the local user table changes, so the counts on screen are read again. */
	public static final Uri UPDATE_COUNT = Uri.parse("content://com.ellatro.esign/updatecount");

	public static boolean isLogin;
	/** 0 sign-in staff, 1 organiser; -1 before any log in. */
	public static int logintype = -1;
	/** 10001 single sign-in, 10002 multiple sign-in. */
	public static int scenetype = 10001;
	/** -1 while a full user download runs; the sync service waits then. */
	public static int userDownloadStatus;

	public static String userid;
	public static String euserid;
	public static String username;
	public static String companyname;
	public static String email;
	public static String password;
	public static String emobilenum;
	public static String headimage;
	public static String deviceName;

	public static String meetid;
	public static String groupid;
	public static String meetcode;
	public static String meetName;
	public static String meetTime;
	public static String meetAddress;
	public static String meetProvince;
	public static String meetRoomName;
	public static String maxid;
	/** The background picture chosen for the meeting being published. */
	public static Bitmap meethead;
}
