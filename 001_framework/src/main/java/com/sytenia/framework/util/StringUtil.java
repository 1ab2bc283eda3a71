package com.sytenia.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class StringUtil {
	/**
	 * The value as a String, or strDefault when it is null.
	 */
	public static String nvl(Object objValue, String strDefault) {
		return objValue == null ? strDefault : objValue.toString();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Counts the non-overlapping occurrences of strSub in str.
	 */
	public static int countMatches(String str, String strSub) {
		if (isEmpty(str) || isEmpty(strSub))
			return 0;
		int iCount = 0;
		int iIndex = 0;
		while ((iIndex = str.indexOf(strSub, iIndex)) >= 0) {
			iCount++;
			iIndex += strSub.length();
		}
		return iCount;
	}

	public static String format(Date dt, String strPattern) {
		return new SimpleDateFormat(strPattern).format(dt);
	}

	/**
	 * Splits a comma separated list into its trimmed, non empty items.
	 */
	public static List<String> toStringVector(String str) {
		Vector<String> vtReturn = new Vector<String>();
		if (str == null)
			return vtReturn;
		for (String strItem : str.split(",")) {
			if (strItem.trim().length() > 0)
				vtReturn.addElement(strItem.trim());
		}
		return vtReturn;
	}

	/**
	 * Replaces every occurrence of strFind, taken literally.
	 */
	public static String replaceAll(String str, String strFind, String strReplace) {
		if (str == null || isEmpty(strFind))
			return str;
		return str.replace(strFind, strReplace);
	}
}
