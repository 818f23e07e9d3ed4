/*
 * Formats, shifts and compares local timestamps kept as text. Each call makes its own
 * SimpleDateFormat, so no formatter is shared between threads, and text that fails to parse
 * reaches the caller from parseTime as an IllegalArgumentException.
 */
package com.eltedor.cakeMiner.egame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers for the hint service, on local times written "yyyy-MM-dd HH:mm:ss", the form
 * messageService.getHintBinVec builds.
 */
public class Tool {

	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * num in decimal, padded on the left with '0' to len digits: 3, 2 gives "03".
	 */
	public static String getNumStrFor0(int num, int len) {
		String str = String.valueOf(num);
		while (str.length() < len) {
			str = "0" + str;
		}
		return str;
	}

	public static String getCurrentTimeStrReal() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	/**
	 * Calendar.add carries into larger fields, so 23:50 plus 20 minutes gives 00:10 of the next
	 * day.
	 */
	public static String addMinTime(String time, int min) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parseTime(time));
		calendar.add(Calendar.MINUTE, min);
		return new SimpleDateFormat(TIME_FORMAT).format(calendar.getTime());
	}

	/**
	 * True when a is strictly earlier than b.
	 */
	public static boolean isDateBefore(String a, String b) {
		return parseTime(a).before(parseTime(b));
	}

	static Date parseTime(String time) {
		try {
			// The parse is lenient by default, so an out-of-range field such as minute 75 rolls
			// over instead of failing.
			return new SimpleDateFormat(TIME_FORMAT).parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
