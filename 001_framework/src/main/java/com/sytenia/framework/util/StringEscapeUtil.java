package com.sytenia.framework.util;

public class StringEscapeUtil {
	/**
	 * Doubles apostrophes so the text stays one SQL string literal; null stays null.
	 */
	public static String escapeSql(String str) {
		return str == null ? null : str.replace("'", "''");
	}
}
