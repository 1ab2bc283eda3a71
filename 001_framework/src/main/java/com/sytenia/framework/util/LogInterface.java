package com.sytenia.framework.util;

import java.util.Vector;

/**
 * Action log of a processor: a header per action and the table changes made under it.
 */
public interface LogInterface {
	public String logHeader(String strModuleName, String strUserName, String strActionType) throws Exception;

	public Vector logBeforeUpdate(String strLogID, String strTableName, String strCondition) throws Exception;

	public void logAfterUpdate(Vector vtChangeID) throws Exception;

	public void logAfterInsert(String strLogID, String strTableName, String strCondition) throws Exception;

	public void logBeforeDelete(String strLogID, String strTableName, String strCondition) throws Exception;
}
