package com.ellarel.android.framework;

import android.content.Context;

/**
 * The framework's stored user session.
 */
public class LocalStorage {

	public LocalStorage(Context context) {
	}

	/** Forgets the session cookies, so the next request is not logged in. */
	public void clearUserInfo() {
		RemoteAccess.COOKIES.getCookieStore().removeAll();
	}
}
