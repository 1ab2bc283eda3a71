package com.sytenia.framework.ddtp;

import java.util.Date;

/**
 * A channel that carries DDTP requests to the program at its other end.
 */
public abstract class Transmitter {
	/** When the channel was opened */
	public Date dtStart = new Date();
	/** The user at the other end, as it announced itself */
	protected String mstrUserName;

	public String getUserName() {
		return mstrUserName;
	}

	public abstract boolean isOpen();

	public abstract void close();

	/**
	 * Addresses the request to a class and function at the other end and sends it.
	 */
	public abstract void sendRequest(String strClassName, String strFunctionName, DDTP request) throws Exception;
}
