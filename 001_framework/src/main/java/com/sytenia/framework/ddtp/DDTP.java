/*
 * Carries a target class name, a function name and a table of named values between programs as one
 * serialized object, so each stored value must itself be serializable; the typed setters all pass
 * through setValue, and the typed getters cast whatever is stored.
 */
package com.sytenia.framework.ddtp;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data transfer packet: named values travelling between programs, addressed to a processor class
 * and one of its functions.
 */
public class DDTP implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mstrClassName;
	private String mstrFunctionName;
	/**
	 * Hashtable rejects null keys and values, which is why setValue removes a name instead of
	 * storing null.
	 */
	private Hashtable<String, Object> mhtValue = new Hashtable<String, Object>();

	public String getClassName() {
		return mstrClassName;
	}

	public void setClassName(String strClassName) {
		mstrClassName = strClassName;
	}

	public String getFunctionName() {
		return mstrFunctionName;
	}

	public void setFunctionName(String strFunctionName) {
		mstrFunctionName = strFunctionName;
	}

	/**
	 * A null value removes the name.
	 */
	private void setValue(String strName, Object objValue) {
		if (objValue == null)
			mhtValue.remove(strName);
		else
			mhtValue.put(strName, objValue);
	}

	public String getString(String strName) {
		// Missing names give null; a name stored as a Vector throws ClassCastException here.
		return (String) mhtValue.get(strName);
	}

	public void setString(String strName, String strValue) {
		setValue(strName, strValue);
	}

	public Vector getVector(String strName) {
		return (Vector) mhtValue.get(strName);
	}

	public void setVector(String strName, Vector vtValue) {
		setValue(strName, vtValue);
	}
}
