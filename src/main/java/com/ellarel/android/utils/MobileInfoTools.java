package com.ellarel.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class MobileInfoTools {

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
