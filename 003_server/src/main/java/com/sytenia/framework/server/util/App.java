/*
 * Client-side constants and stateless helpers. A static block selects the "VN" dictionary language
 * when the class is first initialised. String constants hold fully qualified form class names and
 * the image folder. Static methods turn a dictionary node into combo rows, load an icon resource
 * and splice text into a template at its first '%'.
 */
package com.sytenia.framework.server.util;

import com.sytenia.framework.dictionary.DefaultDictionary;
import com.sytenia.framework.dictionary.DictionaryNode;
import com.sytenia.framework.util.FileUtil;

import java.util.Vector;

import javax.swing.ImageIcon;

public class App {

	static {
		DefaultDictionary.setCurrentLanguage("VN");
	}

	public static final String SYSTEM_LOGIN = "com.sytenia.framework.client.form.FormLogin";
	public static final String SYSTEM_CHANGE_PASSWORD = "com.sytenia.framework.client.form.FormChangePassword";
	public static final String SYSTEM_MODULE = "com.sytenia.framework.client.form.FormModule";
	public static final String SYSTEM_MEMBER = "com.sytenia.framework.client.form.FormMember";
	public static final String SYSTEM_SCHEDULE = "com.sytenia.framework.client.form.FormSchedule";
	public static final String SYSTEM_IP = "com.sytenia.framework.client.form.FormIP";
	public static final String SYSTEM_POLICY = "com.sytenia.framework.client.form.FormSystemPolicy";

	public static final String SYSTEM_ACCESS_LOG_VIEWER = "com.sytenia.framework.client.form.FormAccessLogViewer";
	public static final String SYSTEM_ACTION_LOG_VIEWER = "com.sytenia.framework.client.form.FormActionLogViewer";
	public static final String SYSTEM_PARAMETER = "com.sytenia.framework.client.form.FormParameter";

	public static final String SYSTEM_DATA_TYPE = "com.sytenia.framework.client.form.FormDataType";
	public static final String SYSTEM_DATA_CLASS = "com.sytenia.framework.client.form.FormDataClass";
	public static final String SYSTEM_DATA_CLASS_TEST = "com.sytenia.framework.client.form.FormDataClassTest";

	public static final String IMAGE_PATH = "images/";
	public static String COPY_RIGHT = "(C) 2010 Galaxy Software Solution. All Rights Reserved.";
	public static String VENDOR = "Galaxy Software Solution";

	/**
	 * Dc du liu cho phn combo theo mt node trong dic
	 */
	public static Vector getComboData(DictionaryNode nd) {
		// A null node, or one without a child list, gives an empty Vector rather than null.
		if (nd == null || nd.mvtChild == null)
			return new Vector();

		Vector vtComboData = new Vector();

		Vector vt = nd.mvtChild;
		for (int iIndex = 0; iIndex < vt.size(); iIndex++) {
			// The parameter is reused as the loop variable. Each child becomes a two-element row
			// of name then value, in child order.
			nd = (DictionaryNode) vt.elementAt(iIndex);
			Vector vtComboRow = new Vector();
			vtComboRow.addElement(nd.mstrName);		// Ten
			vtComboRow.addElement(nd.mstrValue);	// Gia tri
			vtComboData.addElement(vtComboRow);
		}

		return vtComboData;
	}

	/**
	 * Get an icon from a resource path
	 */
	public static ImageIcon getIcon(String strIconPath) {
		return new ImageIcon(FileUtil.getResource(strIconPath));
	}

	/**
	 * Chuan hoa cau bang tai vi tri co dau % thanh ten cot mat di
	 */
	public static String MergeString(String strSource, String strReplacement) {
		String strReturn = "";
		// split drops trailing empty pieces, so a source made only of '%' characters yields no
		// parts and is returned unchanged.
		String[] parts = strSource.split("%");

		if (parts.length < 1) {
			return strSource;
		}

		// Only the first '%' receives the replacement and later ones are simply removed. For
		// example, "a%b%c" with "X" gives "aXbc", and "abc" with no '%' gives "abcX".
		strReturn += parts[0] + strReplacement;

		for (int i = 1; i < parts.length; i++) {
			strReturn += parts[i];
		}

		return strReturn;
	}
};
