package com.ellarel.yicall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ellarel.yicall.ui.MainActivity;

public class IntentUtil {

	/** Starts the H5 shell without extras. */
	public static void intentToMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
