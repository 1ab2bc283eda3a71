/*
 * Public, non-final string codes "0" to "8" naming the input control for a parameter, such as text
 * box, password, combo box or table, plus a filter character string.
 */
package com.sytenia.framework.scheduler;

/**
 * Description: Parameter type, to indicate a parameter appearance.
 */
public class ParameterType {

	public static String FILTER_REGULAR = "/\\[]{}()`~!@#$%^&*;,?'\"\t ";
	public static String PARAM_LABEL = "0";
	public static String PARAM_TEXTBOX_MASK = "1";
	public static String PARAM_TEXTBOX_MAX = "2";
	public static String PARAM_PASSWORD = "3";
	public static String PARAM_COMBOBOX = "4";
	public static String PARAM_CHECKBOX = "5";
	public static String PARAM_TABLE = "6";
	public static String PARAM_TEXTBOX_FILTER = "7";
	public static String PARAM_TEXTAREA_MAX = "8";
}
