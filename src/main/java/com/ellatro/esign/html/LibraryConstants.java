package com.ellatro.esign.html;

public class LibraryConstants {
	public static final String TEMP_DIRECTORY = "AsyncImageGetter-Temp";
	public static final String TAG = "AsyncImageGetter-Library";
	
	//Values used for setting up the HTTP connection. 
	protected static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Both timeouts are 5000; as URLConnection timeouts this is 5 seconds each.
	 */
	protected static final int READ_TIMEOUT = 5000;
}
