package com.sytenia.framework.util;

import java.text.SimpleDateFormat;

/**
 * Application wide settings and formats.
 */
public class Global {
	/** Date pattern for TO_DATE/TO_CHAR in SQL */
	public static String FORMAT_DB_DATE = "DD/MM/YYYY";
	public static String FORMAT_DB_DATE_TIME = "DD/MM/YYYY HH24:MI:SS";
	public static SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static String RESOURCE_DIR = "";
	public static String ENCODE = "UTF-8";
	public static String APP_NAME = "";
	public static String APP_VERSION = "";
}
