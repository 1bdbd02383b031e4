package com.ellarel.yicall.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** later - earlier in milliseconds, both yyyy-MM-dd HH:mm:ss; 0 if either cannot be read. */
	public static long timeSub(String later, String earlier) {
		Date a = parse(later);
		Date b = parse(earlier);
		return a == null || b == null ? 0 : a.getTime() - b.getTime();
	}

	/** The date rewritten in the form of type 1, yyyy-MM-dd HH:mm:ss; as given if it cannot be read. */
	public static String getStringToDateString(String date, int type) {
		Date d = parse(date);
		return d == null ? date : new SimpleDateFormat(FORMAT).format(d);
	}

	private static Date parse(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
