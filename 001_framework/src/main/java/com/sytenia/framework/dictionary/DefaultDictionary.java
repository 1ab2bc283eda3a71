/*
 * Keeps the current language in one static field, shared by every instance.
 */
package com.sytenia.framework.dictionary;

/**
 * The program's language dictionary.
 */
public class DefaultDictionary extends Dictionary {
	private static String mstrCurrentLanguage = "";

	public static void setCurrentLanguage(String strLanguage) {
		mstrCurrentLanguage = strLanguage;
	}
}
