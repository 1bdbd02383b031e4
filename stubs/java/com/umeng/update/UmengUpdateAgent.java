// Stand-in for the Umeng update SDK's agent. The update service is not part of this build, so a
// check never gets an answer: update() reports status 3 (timed out, no update information), on the
// main thread, to the listener set by then. As no update is ever found, there is never
// anything to pop up or to download over Wi-Fi only.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {
	private static final int TIMEOUT = 3;
	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(TIMEOUT, null);
				}
			}
		});
	}
}
