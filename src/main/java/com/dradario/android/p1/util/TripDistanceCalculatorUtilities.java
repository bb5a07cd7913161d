package com.dradario.android.p1.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamp helpers: a stamp is the epoch milliseconds as decimal text (as the chat and
 * notification tables store it); the getters format it for display, or give "" for a missing
 * stamp.
 */
public class TripDistanceCalculatorUtilities {

	/**
	 * @return the current time stamp
	 */
	public static String getDateString() {
		// Wall-clock epoch milliseconds, the form the getters parse back.
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getTimeFromString(String timeStamp) {
		// 12-hour clock with an AM/PM marker.
		return format(timeStamp, "hh:mm aa");
	}

	public static String getDateFromString(String timeStamp) {
		return format(timeStamp, "dd MMM yyyy");
	}

	public static String getDateAndMonthFromString(String timeStamp) {
		return format(timeStamp, "dd MMM");
	}

	private static String format(String timeStamp, String pattern) {
		try {
			// A new formatter per call because SimpleDateFormat is not thread-safe. Locale.ENGLISH
			// keeps month names English on every device, and the device's default time zone is
			// used.
			return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(Long.parseLong(timeStamp)));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
