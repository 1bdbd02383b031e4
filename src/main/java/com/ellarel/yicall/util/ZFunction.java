package com.ellarel.yicall.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ZFunction {

	/** Share thumbnails must stay under 32 KB. */
	private static final int THUMB_MAX = 32 * 1024;

	/** The bitmap as JPEG, quality lowered until it fits a share thumbnail. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > THUMB_MAX && quality > 10) {
			quality -= 10;
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
