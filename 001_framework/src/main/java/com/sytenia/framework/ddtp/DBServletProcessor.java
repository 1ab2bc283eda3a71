// Base of the processors the DDTP servlet calls: request, response, session holder, authenticator, log and connection.
package com.sytenia.framework.ddtp;

import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.DBTableAuthenticator;
import com.sytenia.framework.util.LogInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;

public abstract class DBServletProcessor {
	public DDTP request;
	public DDTP response = new DDTP();
	public ServerContext server;
	public DBTableAuthenticator authenticator;
	public LogInterface log;
	public Connection mcnMain;
	public String mstrPrimaryKey;

	/**
	 * Takes mcnMain and binds the authenticator and the log to it.
	 */
	public abstract void open() throws Exception;

	public void open(boolean bAutoCommit) throws Exception {
		open();
		mcnMain.setAutoCommit(bAutoCommit);
	}

	/**
	 * Gives the connection back; a pooled connection rolls back what was left uncommitted.
	 */
	public void close() {
		Database.closeObject(mcnMain);
		mcnMain = null;
	}

	protected void loadParameter() {
		mstrPrimaryKey = request.getString("mstrPrimaryKey");
	}

	protected void storeParameter() {
		response.setString("mstrPrimaryKey", mstrPrimaryKey);
	}

	/**
	 * Runs a public no-argument function of the bean as written: it opens and closes by itself.
	 */
	public Object process(String strFunctionName) throws Exception {
		return invoke(getClass().getMethod(strFunctionName));
	}

	protected Object invoke(Method mtd) throws Exception {
		try {
			return mtd.invoke(this);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}
}
