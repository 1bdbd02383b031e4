package com.ellarel.android.utils;

public class StringUtil {

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkIsMobile(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
