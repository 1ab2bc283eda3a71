/*
 * Adds iDay calendar days to a date in the default time zone; negative counts go back.
 */
package com.sytenia.framework.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static Date addDay(Date dt, int iDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.add(Calendar.DATE, iDay);
		return cal.getTime();
	}
}
