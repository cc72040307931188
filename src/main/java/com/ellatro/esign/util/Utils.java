package com.ellatro.esign.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.ellatro.esign.R;

public class Utils {

	private static final String PREFS_NAME = "esign";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final int TIMEOUT = 10 * 1000;
	/** Largest side, in pixels, of a picture decoded from a file. */
	private static final int DECODE_SIZE = 1024;

	/** The preferences that a log in writes, removed again on log out. */
	private static final String[] LOGIN_KEYS = { "islogin", "login_type", "login_device_name",
			"login_userid", "login_euserid", "login_username", "login_company",
			"login_emobile_number", "login_emial", "login_password", "login_meetid",
			"login_roomid", "login_meet_name", "login_room_name", "login_meet_time",
			"login_meet_address", "province" };

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static ProgressDialog progressDialog;

	// ---- preferences ----

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void writeStringData(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The stored text, or "" when there is none. */
	public static String readStringData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void writeIntData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int readIntData(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void writeBooleanData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** The stored flag, or false when there is none. */
	public static boolean readBooleanData(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	/**
	 * Removes what a log in stored, so the next start opens the login screen. The downloaded
	 * meetings (meetids, roomids, their maxids) and the settings (scenetype, soundtype) stay.
	 */
	public static void clearLoginData(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	// ---- progress dialog ----

	public static void showProgress(String message, Context context) {
		dismissProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void showProgress(Context context) {
		showProgress(context.getString(R.string.please_wait), context);
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	// ---- checks ----

	public static boolean isMobilePhone(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
	public static String getMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- time ----

	/** Now, as "yyyy-MM-dd HH:mm:ss" (the time of a sign-in stored locally). */
	public static String nowDate() {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss" (clientTime of an uploaded sign-in). */
	public static String formatSignTime() {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	private static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text, e);
		}
	}

	/** The weekday of a "yyyy-MM-dd..." text: text_week1 (Monday) to text_week7 (Sunday). */
	public static String getWeek(String date, Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parseDate(date, "yyyy-MM-dd"));
		int[] weeks = { R.string.text_week7, R.string.text_week1, R.string.text_week2,
				R.string.text_week3, R.string.text_week4, R.string.text_week5,
				R.string.text_week6 };
		return context.getString(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/** How long ago a "yyyy-MM-dd HH:mm:ss" time was, e.g. "5分钟前". */
	public static CharSequence getTimeAgo(Context context, String time) {
		long millis = parseDate(time, DATE_TIME).getTime();
		return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);
	}

	// ---- pictures ----

	/** Downloads a picture (through the server setting); null when it cannot be had. */
	public static Bitmap returnBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpConstant.serverUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes a picture file, scaled down by powers of two to at most DECODE_SIZE a side. */
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		while (bounds.outWidth / scale > DECODE_SIZE || bounds.outHeight / scale > DECODE_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * The picture with rounded corners of the given radius; when square is true it is first
	 * cropped to its centred square (a head image).
	 */
	public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels, boolean square) {
		Rect src;
		if (square) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			int left = (bitmap.getWidth() - side) / 2;
			int top = (bitmap.getHeight() - side) / 2;
			src = new Rect(left, top, left + side, top + side);
		} else {
			src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		Bitmap output = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, src.width(), src.height());
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(dst), roundPixels, roundPixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/** The picture as a JPEG, Base64-encoded on one line (the headimage field of an upload). */
	public static String getBase64ToBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// ---- device ----

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/** versionName of the installed app; "" when the package is not found. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** versionCode of the installed app; 0 when the package is not found. */
	@SuppressWarnings("deprecation")
	public static int getVersionNum(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// ---- HTTP ----

	/**
	 * Posts the pairs as a url-encoded form to url (through the server setting) and returns the
	 * body of the answer; null when the request fails. Blocks: call it off the main thread.
	 */
	public static String getData(String url, List<NameValuePair> pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(HttpConstant.serverUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					result.write(buffer, 0, n);
				}
				return result.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Asks the backend (checkVersion, field versionNum) for the newest version, in the background.
	 * When its versionCode is above current, offers the update: "update now" opens the download
	 * address of the answer, "later" closes the dialog.
	 */
	public static void checkNewVersion(final Activity activity, final int current) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("versionNum", String.valueOf(current)));
				String res = getData(HttpConstant.checkVersion, pairs);
				if (TextUtils.isEmpty(res)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(res);
					if (json.getInt("result") != 1) {
						return;
					}
					int versionCode = json.getInt("versionCode");
					final String versionName = json.getString("versionName");
					final String url = json.getString("url");
					if (versionCode > current) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!activity.isFinishing()) {
									showUpdateDialog(activity, versionName, url);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void showUpdateDialog(final Activity activity, String versionName, final String url) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.etalk_update_top1)
				.setMessage(activity.getString(R.string.etalk_update_remind) + versionName)
				.setPositiveButton(R.string.etalk_updata_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton(R.string.etalk_updata_wait, null)
				.show();
	}
}
