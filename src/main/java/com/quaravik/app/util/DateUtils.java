package com.quaravik.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Formats the date as year-month-day, for example 2017-05-08.
	 */
	public static String formatDateL(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
