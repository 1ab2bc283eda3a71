// Base of the entity processors: onInsert/onUpdate/onDelete/onQuery/onFetch run in one logged transaction.
package com.sytenia.framework.ddtp;

import java.lang.reflect.Method;

public abstract class DBEntityServletProcessor extends DBServletProcessor {
	/** Log header of the running insert, update or delete */
	public String mstrLogID;

	/**
	 * Module name written in the log header (a client form's class name).
	 */
	public abstract String getModuleName();

	/**
	 * The entity functions run inside the frame: open, a log header with action I, U or D for
	 * the writes, then commit, or roll back on failure, and close. Others run as written.
	 */
	@Override
	public Object process(String strFunctionName) throws Exception {
		String strAction;
		if ("onInsert".equals(strFunctionName))
			strAction = "I";
		else if ("onUpdate".equals(strFunctionName))
			strAction = "U";
		else if ("onDelete".equals(strFunctionName))
			strAction = "D";
		else if ("onQuery".equals(strFunctionName) || "onFetch".equals(strFunctionName))
			strAction = null;
		else
			return super.process(strFunctionName);

		Method mtd = getClass().getMethod(strFunctionName);
		try {
			open(false);
			if (strAction != null)
				mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, strAction);
			Object objReturn = invoke(mtd);
			mcnMain.commit();
			return objReturn;
		} catch (Exception e) {
			if (mcnMain != null)
				mcnMain.rollback();
			throw e;
		} finally {
			// the pool restores auto-commit when the connection is taken again
			close();
		}
	}
}
