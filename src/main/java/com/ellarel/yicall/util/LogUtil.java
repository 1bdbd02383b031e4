package com.ellarel.yicall.util;

import android.util.Log;

public class LogUtil {

	/** Log.i that also takes a null message (exception messages often are). */
	public static void info(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}
}
