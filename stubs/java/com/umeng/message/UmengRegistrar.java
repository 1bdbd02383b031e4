// Stand-in for the Umeng push SDK's registrar. Push is not part of this build, so the device is
// never registered and its id is empty.
package com.umeng.message;

import android.content.Context;

public final class UmengRegistrar {

	private UmengRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}
}
