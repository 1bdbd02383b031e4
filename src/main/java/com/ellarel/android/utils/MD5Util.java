package com.ellarel.android.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** The MD5 digest of the UTF-8 password, as 32 lower-case hex digits. */
	public static String encryptPassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
