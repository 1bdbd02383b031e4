package com.ellarel.yicall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/** The picture at url, or null on any failure. */
	public static Bitmap getHttpBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes dir + name + "." + ext (PNG for "png", else JPEG); its size in bytes, 0 on failure. */
	public static long saveBitmap(Bitmap bitmap, String dir, String name, String ext) {
		new File(dir).mkdirs();
		File file = new File(dir + name + "." + ext);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress("png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return file.length();
		} catch (Exception e) {
			file.delete();
			return 0;
		}
	}
}
