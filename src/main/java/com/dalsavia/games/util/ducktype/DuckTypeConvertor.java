package com.dalsavia.games.util.ducktype;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts values to their text form.
 */
public class DuckTypeConvertor {

	private DuckTypeConvertor() {
	}

	/**
	 * Local date and time, e.g. "2014-03-21 18:05:09"; null for null.
	 */
	public static String valueOf(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
