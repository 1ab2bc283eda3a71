package com.sytenia.framework.util;

/**
 * Application error: a reason code (e.g. "FSS-00006"), where it arose and an optional detail.
 */
public class AppException extends Exception {
	private String mstrReason;
	private String mstrContext;
	private String mstrInfo;

	public AppException(String strReason) {
		this(strReason, null, null);
	}

	public AppException(String strReason, String strContext) {
		this(strReason, strContext, null);
	}

	public AppException(String strReason, String strContext, String strInfo) {
		super(strReason);
		mstrReason = strReason;
		mstrContext = strContext;
		mstrInfo = strInfo;
	}

	/**
	 * Wraps another exception; an AppException keeps its own reason.
	 */
	public AppException(Exception e, String strContext) {
		super(e instanceof AppException ? ((AppException) e).getReason() : String.valueOf(e.getMessage()), e);
		mstrReason = getMessage();
		mstrContext = strContext;
		if (e instanceof AppException)
			mstrInfo = ((AppException) e).getInfo();
	}

	public String getReason() {
		return mstrReason;
	}

	public String getContext() {
		return mstrContext;
	}

	public String getInfo() {
		return mstrInfo;
	}
}
