package com.ellatro.esign.http;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * The application. It holds the one HTTP client that every screen posts through, and the list of
 * open activities that exit() finishes (log out).
 */
public class EsignApplication extends Application {

	public static AsyncHttpClient client = new AsyncHttpClient();

	private static EsignApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static EsignApplication getInstance() {
		if (instance == null) {
			instance = new EsignApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every added activity and forgets them. The process keeps running, so the caller
	 * can open the next screen (the login screen after a log out).
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
