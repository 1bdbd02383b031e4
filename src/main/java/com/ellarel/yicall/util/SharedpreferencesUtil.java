package com.ellarel.yicall.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellarel.yicall.domain.Constant;

/**
 * The app's settings file, "buyer_android", the one the screens open by name.
 */
public class SharedpreferencesUtil {

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/** An empty value comes back as the literal "", so callers may test it with == "". */
	public static String getString(Context context, String key, String defValue) {
		String value = prefs(context).getString(key, defValue);
		return value != null && value.isEmpty() ? "" : value;
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constant.TAG, Context.MODE_PRIVATE);
	}
}
