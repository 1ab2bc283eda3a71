// Action log over SEC_MODULE_LOG (one header per action), SEC_TABLE_LOG (changed rows) and SEC_COLUMN_LOG (changed values).
package com.sytenia.framework.util;

import com.sytenia.framework.sql.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes through the caller's connection and never commits or closes it, so the log rows share the
 * caller's transaction. Update logging needs two calls on the same instance: logBeforeUpdate
 * before the UPDATE runs, then logAfterUpdate with the ids it returned.
 */
public class DBTableLogUtil implements LogInterface {
	/**
	 * Set by setConnection; queryRow and insert use it directly, so it must be set before any log
	 * call.
	 */
	private Connection mcn;
	/**
	 * Copied into IP_ADDRESS of every header written after it is set.
	 */
	private String mstrIPAddress;
	/** change id -> [table name, row id, column names, old values] between before and after update */
	private Hashtable<String, Vector> mhtChange = new Hashtable<String, Vector>();

	public void setConnection(Connection cn) {
		mcn = cn;
	}

	public void setIPAddress(String strIPAddress) {
		mstrIPAddress = strIPAddress;
	}

	/**
	 * Writes the header; user and module ids are looked up by USER_NAME (any case) and MODULE_NAME.
	 */
	public String logHeader(String strModuleName, String strUserName, String strActionType) throws Exception {
		// The new log id is returned so callers can pass it as strLogID to the table log methods.
		String strLogID = Database.getSequenceValue(mcn, "SEC_MODULE_LOG_SEQ");
		// MIN turns each lookup into a single value, or NULL when no name matches, so an unknown
		// or duplicated user or module name still inserts one header.
		insert("INSERT INTO SEC_MODULE_LOG(LOG_ID,LOG_DATE,USER_ID,IP_ADDRESS,MODULE_ID,ACTION_TYPE)"
				+ " VALUES(?,SYSDATE,(SELECT MIN(USER_ID) FROM SEC_USER WHERE UPPER(USER_NAME)=UPPER(?)),?,(SELECT MIN(MODULE_ID) FROM SEC_MODULE WHERE MODULE_NAME=?),?)",
				strLogID, strUserName, mstrIPAddress, strModuleName, strActionType);
		return strLogID;
	}

	/**
	 * For each row matching strCondition, writes a "U" table log row and keeps a snapshot of its
	 * values under the new change id. The returned ids are the only key to those snapshots, and
	 * they stay in mhtChange until logAfterUpdate removes them.
	 */
	public Vector logBeforeUpdate(String strLogID, String strTableName, String strCondition) throws Exception {
		Vector vtChangeID = new Vector();
		Vector vtRowID = queryRowID(strTableName, strCondition);
		for (int iIndex = 0; iIndex < vtRowID.size(); iIndex++) {
			String strRowID = (String) vtRowID.elementAt(iIndex);
			String strChangeID = logTable(strLogID, strTableName, strRowID, "U");
			// queryRow gives [columns, values]; inserting the row id and then the table name at
			// index 0 gives [table, row id, columns, values], the layout logAfterUpdate reads.
			Vector vtChange = queryRow(strTableName, strRowID);
			vtChange.insertElementAt(strRowID, 0);
			vtChange.insertElementAt(strTableName, 0);
			mhtChange.put(strChangeID, vtChange);
			vtChangeID.addElement(strChangeID);
		}
		return vtChangeID;
	}

	/**
	 * Logs the columns whose value differs from the one read before the update.
	 */
	public void logAfterUpdate(Vector vtChangeID) throws Exception {
		for (int iIndex = 0; iIndex < vtChangeID.size(); iIndex++) {
			String strChangeID = (String) vtChangeID.elementAt(iIndex);
			// remove rather than get, so a second call with the same ids logs nothing more.
			Vector vtChange = mhtChange.remove(strChangeID);
			// Ids that this instance did not record, or already handled, are skipped.
			if (vtChange == null)
				continue;
			Vector vtNew = queryRow((String) vtChange.elementAt(0), (String) vtChange.elementAt(1));
			Vector vtColumn = (Vector) vtChange.elementAt(2);
			Vector vtOld = (Vector) vtChange.elementAt(3);
			// If the update removed the row, queryRow returns only the names, so every new value
			// counts as null. Example: old values [Ann, 5] give two column rows whose NEW_VALUE is
			// null.
			Vector vtNewValue = vtNew.size() > 1 ? (Vector) vtNew.elementAt(1) : new Vector();
			for (int iColumn = 0; iColumn < vtColumn.size(); iColumn++) {
				Object objOld = vtOld.elementAt(iColumn);
				Object objNew = iColumn < vtNewValue.size() ? vtNewValue.elementAt(iColumn) : null;
				// Null-safe comparison: both null logs nothing, while old null and new "x" logs
				// the column.
				if (objOld == null ? objNew != null : !objOld.equals(objNew))
					logColumn(strChangeID, (String) vtColumn.elementAt(iColumn), (String) objOld, (String) objNew);
			}
		}
	}

	/**
	 * Runs after the insert, because the new rows must exist to be found and read.
	 */
	public void logAfterInsert(String strLogID, String strTableName, String strCondition) throws Exception {
		logRows(strLogID, strTableName, strCondition, "I");
	}

	/**
	 * Runs before the delete, while the rows can still be read.
	 */
	public void logBeforeDelete(String strLogID, String strTableName, String strCondition) throws Exception {
		logRows(strLogID, strTableName, strCondition, "D");
	}

	/**
	 * One SEC_TABLE_LOG row per matching row, with its non-null values as new (I) or old (D) values.
	 */
	private void logRows(String strLogID, String strTableName, String strCondition, String strAction) throws Exception {
		Vector vtRowID = queryRowID(strTableName, strCondition);
		for (int iIndex = 0; iIndex < vtRowID.size(); iIndex++) {
			String strRowID = (String) vtRowID.elementAt(iIndex);
			String strChangeID = logTable(strLogID, strTableName, strRowID, strAction);
			Vector vtRow = queryRow(strTableName, strRowID);
			Vector vtColumn = (Vector) vtRow.elementAt(0);
			Vector vtValue = (Vector) vtRow.elementAt(1);
			// Null values are skipped. Example: an inserted row with ID 5 and NAME null gives one
			// column row, ID, with OLD_VALUE null and NEW_VALUE "5".
			for (int iColumn = 0; iColumn < vtColumn.size(); iColumn++) {
				String strValue = (String) vtValue.elementAt(iColumn);
				if (strValue != null)
					logColumn(strChangeID, (String) vtColumn.elementAt(iColumn), strAction.equals("D") ? strValue : null,
							strAction.equals("I") ? strValue : null);
			}
		}
	}

	private Vector queryRowID(String strTableName, String strCondition) throws Exception {
		Vector vtRowID = new Vector();
		// strCondition is placed after WHERE as it stands, so it must be a complete SQL condition;
		// an empty one leaves a bare WHERE and the query fails.
		Vector vtData = Database.executeQuery(mcn, "SELECT ROWID FROM " + strTableName + " WHERE " + strCondition);
		for (int iIndex = 0; iIndex < vtData.size(); iIndex++)
			vtRowID.addElement(((Vector) vtData.elementAt(iIndex)).elementAt(0));
		return vtRowID;
	}

	/**
	 * [column names, values] of one row; only the names when the row is gone.
	 */
	private Vector queryRow(String strTableName, String strRowID) throws Exception {
		// Only the ROWID is bound; the table name is part of the SQL text.
		PreparedStatement stmt = mcn.prepareStatement("SELECT * FROM " + strTableName + " WHERE ROWID=?");
		try {
			stmt.setString(1, strRowID);
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			Vector vtColumn = new Vector();
			// Names come from the metadata, so they are returned even when no row matches; they
			// are upper-cased, as the table name is in logTable.
			for (int iIndex = 1; iIndex <= md.getColumnCount(); iIndex++)
				vtColumn.addElement(md.getColumnName(iIndex).toUpperCase());
			Vector vtReturn = new Vector();
			vtReturn.addElement(vtColumn);
			Vector vtData = Database.convertToVector(rs);
			// A ROWID matches at most one row, so only the first data row is used.
			if (vtData.size() > 0)
				vtReturn.addElement(vtData.elementAt(0));
			return vtReturn;
		} finally {
			// The statement is closed even when the query throws.
			Database.closeObject(stmt);
		}
	}

	private String logTable(String strLogID, String strTableName, String strRowID, String strAction) throws Exception {
		// Each table log row gets its own sequence value, which links its column rows and keys the
		// update snapshots.
		String strChangeID = Database.getSequenceValue(mcn, "SEC_TABLE_LOG_SEQ");
		insert("INSERT INTO SEC_TABLE_LOG(CHANGE_ID,LOG_ID,TABLE_NAME,ROW_ID,ACTION_TYPE) VALUES(?,?,?,?,?)",
				strChangeID, strLogID, strTableName.toUpperCase(), strRowID, strAction);
		return strChangeID;
	}

	private void logColumn(String strChangeID, String strColumnName, String strOldValue, String strNewValue) throws Exception {
		insert("INSERT INTO SEC_COLUMN_LOG(CHANGE_ID,COLUMN_NAME,OLD_VALUE,NEW_VALUE) VALUES(?,?,?,?)",
				strChangeID, strColumnName, strOldValue, strNewValue);
	}

	/**
	 * Runs one INSERT with its values bound in order (null binds NULL).
	 */
	private void insert(String strSQL, String... strValues) throws Exception {
		PreparedStatement stmt = mcn.prepareStatement(strSQL);
		try {
			// Value i is bound to placeholder i+1, so the values must follow the order of the ?
			// marks.
			for (int iIndex = 0; iIndex < strValues.length; iIndex++)
				stmt.setString(iIndex + 1, strValues[iIndex]);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
	}
}
