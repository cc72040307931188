package com.ellatro.esign.util;

/**
 * Backend addresses, and the server setting that every HTTP path of the app applies.
 */
public class HttpConstant {

	public static final String installStats = "https://api.example/ecapi/api/app/installStats";
	public static final String checkVersion = "https://api.example/ecapi/api/app/checkVersion";

	public static final String surveyList = "https://api.example/ecapi/api/ehuimanager/surveyList";
	public static final String findSurvey = "https://api.example/ecapi/api/ehuimanager/findSurvey";
	public static final String editSurvey = "https://api.example/ecapi/api/ehuimanager/editSurvey";
	public static final String delSurvey = "https://api.example/ecapi/api/ehuimanager/delSurvey";
	public static final String getSpeakerList = "https://api.example/ecapi/api/ehuimanager/getSpeakerList";

	public static final String getUserSign = "https://api.example/ecapi/api/manager/getUserSign";
	public static final String findSigninWorkerlist = "https://api.example/ecapi/api/manager/findSigninWorkerlist";

	/**
	 * When the system property esign.server is set (e.g. http://127.0.0.1:8080), returns url with
	 * its scheme and host (and port) replaced by it, path and query kept. Unset, returns url as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("esign.server");
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int start = scheme + 3;
		int end = url.length();
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}
}
