package com.sytenia.framework.util;

public class NumberUtil {
	/**
	 * True when the text is a decimal number, such as "12", "-3" or "1.5".
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.trim().length() == 0)
			return false;
		try {
			new java.math.BigDecimal(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
