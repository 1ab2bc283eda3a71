/*
 * Turns scheduler parameter text into checked values: each load method returns the parsed value,
 * or the text itself, or throws an AppException built by one shared helper that records the
 * parameter name and the method name. The unsigned loaders reuse the signed parsers and add a sign
 * check, the date loaders share one strict parser, and createParameterDefinition builds the
 * five-field rows that describe parameters. No state is kept, so calls can come in any order.
 */
package com.sytenia.framework.scheduler;

import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.FileUtil;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Parameter definitions and the checks of scheduler parameters: each load* returns the parsed
 * value or throws an AppException naming the parameter (its info is the parameter name).
 */
public class ParameterUtil {

	/**
	 * A definition row: name, default value, type (ParameterType), definition, description.
	 */
	public static Vector createParameterDefinition(String strName, Object objValue, String strType,
			Object objDefinition, String strDescription) {
		Vector vtReturn = new Vector();
		vtReturn.addElement(strName);
		vtReturn.addElement(objValue);
		vtReturn.addElement(strType);
		vtReturn.addElement(objDefinition);
		vtReturn.addElement(strDescription);
		return vtReturn;
	}

	/**
	 * Example: error("Port", "is mandatory", "loadMandatory") gives the message "Parameter 'Port'
	 * is mandatory" and the context "ParameterUtil.loadMandatory".
	 */
	private static AppException error(String strParameterName, String strReason, String strContext) {
		return new AppException("Parameter '" + strParameterName + "' " + strReason,
				"ParameterUtil." + strContext, strParameterName);
	}

	public static String loadMandatory(String strParameterName, String strParameterValue) throws AppException {
		// Only the empty string fails; "  " passes as given, and a null value is dereferenced
		// here.
		if (strParameterValue.length() == 0)
			throw error(strParameterName, "is mandatory", "loadMandatory");
		return strParameterValue;
	}

	public static String loadPassword(String strParameterName, String strParameterValue) throws AppException {
		// Returned as given, with no check.
		return strParameterValue;
	}

	public static int loadInteger(String strParameterName, String strParameterValue) throws AppException {
		try {
			// Trimmed first, so " 42 " gives 42; "4.2" and "2147483648", which is past the int
			// range, both fail.
			return Integer.parseInt(strParameterValue.trim());
		} catch (NumberFormatException e) {
			throw error(strParameterName, "must be an integer: " + strParameterValue, "loadInteger");
		}
	}

	public static long loadLong(String strParameterName, String strParameterValue) throws AppException {
		try {
			// Same rule with the long range.
			return Long.parseLong(strParameterValue.trim());
		} catch (NumberFormatException e) {
			throw error(strParameterName, "must be an integer: " + strParameterValue, "loadLong");
		}
	}

	public static double loadDouble(String strParameterName, String strParameterValue) throws AppException {
		try {
			// Accepts any form Double.parseDouble reads, such as "1e3", which gives 1000.0.
			return Double.parseDouble(strParameterValue.trim());
		} catch (NumberFormatException e) {
			throw error(strParameterName, "must be a number: " + strParameterValue, "loadDouble");
		}
	}

	public static int loadUnsignedInteger(String strParameterName, String strParameterValue) throws AppException {
		int iValue = loadInteger(strParameterName, strParameterValue);
		// Zero passes; only values below zero fail.
		if (iValue < 0)
			throw error(strParameterName, "must not be negative", "loadUnsignedInteger");
		return iValue;
	}

	public static long loadUnsignedLong(String strParameterName, String strParameterValue) throws AppException {
		long lValue = loadLong(strParameterName, strParameterValue);
		if (lValue < 0)
			throw error(strParameterName, "must not be negative", "loadUnsignedLong");
		return lValue;
	}

	public static double loadUnsignedDouble(String strParameterName, String strParameterValue) throws AppException {
		double dValue = loadDouble(strParameterName, strParameterValue);
		if (dValue < 0)
			throw error(strParameterName, "must not be negative", "loadUnsignedDouble");
		return dValue;
	}

	/**
	 * The whole value must match the format.
	 */
	private static Date parseDate(String strParameterName, String strParameterValue, String strFormat,
			String strContext) throws AppException {
		SimpleDateFormat fmt = new SimpleDateFormat(strFormat);
		// Not lenient, so "32/01/2020" fails rather than rolling over into February.
		fmt.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date dt = fmt.parse(strParameterValue, pos);
		// parse stops at the first character that does not fit, so the index check rejects
		// trailing text. Example: "01/02/2020x" stops at 10 while the length is 11.
		if (dt == null || pos.getIndex() != strParameterValue.length())
			throw error(strParameterName, "must have the format " + strFormat + ": " + strParameterValue, strContext);
		return dt;
	}

	public static Date loadTime(String strParameterName, String strParameterValue) throws AppException {
		// Only a time is read, so the Date falls on 1 January 1970 in the default time zone.
		return parseDate(strParameterName, strParameterValue, "HH:mm:ss", "loadTime");
	}

	public static Date loadDate(String strParameterName, String strParameterValue) throws AppException {
		return parseDate(strParameterName, strParameterValue, "dd/MM/yyyy", "loadDate");
	}

	public static String loadCustomDate(String strParameterName, String strDateFormat, String strParameterValue)
			throws AppException {
		// The parsed Date is dropped; the call only checks the text, which is returned unchanged.
		parseDate(strParameterName, strParameterValue, strDateFormat, "loadCustomDate");
		return strParameterValue;
	}

	/**
	 * Returns the path ending in a separator; an empty optional one stays empty.
	 */
	public static String loadDirectory(String strParameterName, String strParameterValue, boolean bAutoCreate,
			boolean bMandatory) throws AppException {
		if (strParameterValue.length() == 0) {
			if (bMandatory)
				throw error(strParameterName, "is mandatory", "loadDirectory");
			return strParameterValue;
		}
		// A value already ending in "/" or the platform separator is kept; "/data/in" becomes
		// "/data/in" plus the separator.
		if (!strParameterValue.endsWith("/") && !strParameterValue.endsWith(File.separator))
			strParameterValue += File.separator;
		File fl = new File(strParameterValue);
		// The mkdirs result is not read; if creation fails, the isDirectory check below raises the
		// error.
		if (bAutoCreate && !fl.exists())
			fl.mkdirs();
		// An existing plain file fails here too.
		if (!fl.isDirectory())
			throw error(strParameterName, "is not a directory: " + strParameterValue, "loadDirectory");
		return strParameterValue;
	}

	/**
	 * An instance of the named class.
	 */
	public static Object loadClass(String strParameterName, String strParameterValue) throws AppException {
		try {
			// Needs a no-argument constructor it can call; a missing class, a missing constructor
			// or a constructor that throws all become the same AppException.
			return Class.forName(strParameterValue).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw error(strParameterName, "names no class to create: " + strParameterValue, "loadClass");
		}
	}

	/**
	 * A file in the resource directory or on the class path.
	 */
	public static String loadResource(String strParameterName, String strParameterValue) throws AppException {
		// The empty check comes first, so getResource is never asked for ""; the resource
		// directory is searched before the class path.
		if (strParameterValue.length() == 0 || FileUtil.getResource(strParameterValue) == null)
			throw error(strParameterName, "names no resource: " + strParameterValue, "loadResource");
		return strParameterValue;
	}

	public static String loadYesNo(String strParameterName, String strParameterValue) throws AppException {
		// Case matters: "y" or "yes" fails.
		if (!strParameterValue.equals("Y") && !strParameterValue.equals("N"))
			throw error(strParameterName, "must be Y or N: " + strParameterValue, "loadYesNo");
		return strParameterValue;
	}
}
