/*
 * Asks ConnectivityManager for the active network and maps it to a NetState; no manager, no active
 * network or one that is not connected gives Net_No.
 */
package com.ellarel.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateTools {

	public static NetState CheckNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetState.Net_No;
		}
		// Any type other than Wi-Fi or mobile gives Net_Other.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetState.Net_Wifi;
			case ConnectivityManager.TYPE_MOBILE:
				return NetState.Net_Mobile;
			default:
				return NetState.Net_Other;
		}
	}
}
