package com.ellarel.android.utils;

/** The kind of the active connection. */
public enum NetState {
	Net_No,
	Net_Wifi,
	Net_Mobile,
	Net_Other
}
