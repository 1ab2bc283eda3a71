/*
 * Records module accesses in SEC_ACCESS_LOG and lets a viewer summarize, list and delete them.
 * logModuleAccess inserts one row per call with the session user, the module id looked up by name,
 * the database time and the client address, and it opens and closes its own connection. onQuery
 * counts accesses per user and module, queryDetail lists single accesses, and onDelete removes the
 * rows of selected user and module pairs. onQuery and onDelete call neither open nor close on
 * mcnMain, so the connection is left to their caller.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Global;
import com.sytenia.framework.util.StringEscapeUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.Vector;

public class AccessLogViewerBean extends AppEntityProcessor {
	/**
	 * Two-character operators come before their one-character prefixes, because the first match
	 * wins: with "<" first, "<=5" would leave "=5", which BigDecimal rejects.
	 */
	private static final String[] COUNT_OPERATORS = {"<=", ">=", "<>", "!=", "=", "<", ">"};

	/**
	 * Turns user text such as " >= 3 " into ">= 3", or "<>1e2" into "<> 100", for a HAVING clause.
	 * Text with no known operator throws IllegalArgumentException, and a non-numeric remainder
	 * throws NumberFormatException from BigDecimal.
	 */
	private static String buildCountComparison(String strValue) {
		String strText = strValue.trim();
		for (int i = 0; i < COUNT_OPERATORS.length; i++) {
			if (strText.startsWith(COUNT_OPERATORS[i])) {
				// Parsing and reprinting means only a plain decimal, and never the raw text,
				// follows the operator.
				BigDecimal bdValue = new BigDecimal(strText.substring(COUNT_OPERATORS[i].length()).trim());
				return COUNT_OPERATORS[i] + " " + bdValue.toPlainString();
			}
		}
		throw new IllegalArgumentException("Invalid access time condition: " + strValue);
	}
	public void onInsert() {
	}

	public void onUpdate() {
	}

	public void logModuleAccess() throws Exception {
		PreparedStatement stmt = null;

		try {
			open(false);		
			String strModule = request.getString("strModule");
			// If no module has the given name, the subquery gives a NULL MODULE_ID.
			String strSQL = "INSERT INTO SEC_ACCESS_LOG" +
					"(USER_ID, MODULE_ID, ACCESS_DATE, IP_ADDRESS)" +
					" VALUES(?,(SELECT MODULE_ID FROM SEC_MODULE WHERE MODULE_NAME = ?),SYSDATE, ?)";

			stmt = mcnMain.prepareStatement(strSQL);
			stmt.setString(1, super.server.sessionUserID);
			stmt.setString(2, strModule);
			stmt.setString(3, super.server.httpRequest.getRemoteAddr());
			stmt.executeUpdate();
			// The insert is committed explicitly, then auto-commit is switched on before close in
			// the finally block.
			mcnMain.commit();
			mcnMain.setAutoCommit(true);
		} catch (Exception e) {
			// Oracle error ORA-02291 (parent key not found) becomes AppException FSS-10011
			// carrying the session user name; any other error is rethrown as is.
			if (e.getMessage().startsWith("ORA-02291")) {
				throw new AppException("FSS-10011", "", super.server.sessionUserName);
			} else {
				throw e;
			}
		} finally {
			Database.closeObject(stmt);
			close();
		}
	}

	
	/**
	 * To perform querying.<p>
	 * 
	 * @return the table matching the query.
	 */
	public Vector onQuery() throws Exception {
		// Each filter adds a leading " AND ", and the first one is cut off before the SQL is
		// built.
		String strCondition = "";
		String strHaving = "";

		String strFromDate = request.getString("strFromDate");
		String strToDate = request.getString("strToDate");
		String strUser = request.getString("strUser");
		String strModule = request.getString("strModule");
		String strAccessTime = request.getString("strAccessTime");


		if (!strFromDate.equals("")) {
			strCondition = strCondition + " AND SAL.ACCESS_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
		}

		if (!strToDate.equals("")) {
			// Adding one day to the end date keeps the whole end day: an end date of the 10th
			// matches every time before midnight starting the 11th.
			strCondition = strCondition + " AND SAL.ACCESS_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
		}

		if (!strUser.equals("")) {
			strCondition = strCondition + " AND SAL.USER_ID = '" + StringEscapeUtil.escapeSql(strUser) + "'";
		}

		if (!strModule.equals("")) {
			strCondition = strCondition + " AND SAL.MODULE_ID = '" + StringEscapeUtil.escapeSql(strModule) + "'";
		}
		
		if (!strAccessTime.equals("")) {
			// The count filter goes in HAVING because it tests COUNT(*) per group and not single
			// rows.
			strHaving = " HAVING COUNT(*) " + buildCountComparison(strAccessTime);
		}

		// At least one row filter is required, so a count filter alone still throws FSS-00001.
		if (strCondition.equals("")) {
			throw new AppException("FSS-00001", "AccessLogViewerBean.query");
		}
		// Strips the 5-character " AND " so the condition can follow the literal AND in the SQL.
		strCondition = strCondition.substring(5, strCondition.length());

		// The inner join with SEC_USER leaves out log rows whose user has no SEC_USER row.
		String strSQL = "SELECT SAL.USER_ID,SU.FULL_NAME,SAL.MODULE_ID,COUNT(*) FROM SEC_ACCESS_LOG SAL,SEC_USER SU WHERE SU.USER_ID=SAL.USER_ID AND " + strCondition + " GROUP BY SAL.USER_ID,SU.FULL_NAME,SAL.MODULE_ID" + strHaving;
		return Database.executeQuery(this.mcnMain, strSQL);
	}

	/**
	 * To perform querying.<p>
	 * 
	 * @return the table matching the query.
	 */
	public Vector queryDetail() throws Exception {
		try {
			// Opens its own connection and closes it in finally, unlike onQuery.
			open(true);
			String strCondition = "";

			String strFromDate = request.getString("strFromDate");
			String strToDate = request.getString("strToDate");
			String strUser = request.getString("strUser");
			String strModule = request.getString("strModule");
	
			if (!strFromDate.equals("")) {
				strCondition = strCondition + " AND ACCESS_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
			}
	
			if (!strToDate.equals("")) {
				strCondition = strCondition + " AND ACCESS_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
			}
	
			if (!strUser.equals("")) {
				strCondition = strCondition + " AND USER_ID = '" + StringEscapeUtil.escapeSql(strUser) + "'";
			}
	
			if (!strModule.equals("")) {
				strCondition = strCondition + " AND MODULE_ID = '" + StringEscapeUtil.escapeSql(strModule) + "'";
			}
	
			// With no filter the query has no WHERE and returns every access row.
			if (!strCondition.equals("")) {
				// Puts WHERE in place of the leading " AND " (5 characters); no filter, no WHERE.
				strCondition = " WHERE " + strCondition.substring(5, strCondition.length());
			
			}
	
			String strSQL = "SELECT TO_CHAR(ACCESS_DATE,'DD/MM/YYYY HH24:MI:SS') ACCESS_DATE,IP_ADDRESS FROM SEC_ACCESS_LOG" + strCondition + " ORDER BY ACCESS_DATE DESC ";
			return Database.executeQuery(this.mcnMain, strSQL);
		} finally {
			close();
		}
	}

	/**
	 * To delete log.<p>
	 */
	public void onDelete() throws Exception {
		
		String strCondition = "";

		String strFromDate = request.getString("strFromDate");
		String strToDate = request.getString("strToDate");
		Vector vtSelected = request.getVector("vtSelected");
		
		if (!strFromDate.equals("")) {
			strCondition = strCondition + " AND ACCESS_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')";
		}

		if (!strToDate.equals("")) {
			strCondition = strCondition + " AND ACCESS_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') + 1";
		}
		
		// The ROWID subquery binds user and module per selected row, while the date range is put
		// inline and is the same for every row.
		String strSQL = "DELETE FROM SEC_ACCESS_LOG WHERE ROWID IN (" +
		"SELECT ROWID FROM SEC_ACCESS_LOG WHERE USER_ID=? AND MODULE_ID=? " +
		strCondition + ")";
		PreparedStatement stmt = null;

		try {
			stmt = this.mcnMain.prepareStatement(strSQL);
			// Element 0 of each selected row is taken as the user id and element 1 as the module
			// id. An empty selection deletes nothing, and no commit is made here.
			for (int i = 0; i < vtSelected.size(); i++) {
				Vector vtRow = (Vector) vtSelected.elementAt(i);
				String strUserID = vtRow.elementAt(0).toString();
				String strModuleID = vtRow.elementAt(1).toString();
				stmt.setString(1, strUserID);
				stmt.setString(2, strModuleID);
				stmt.executeUpdate();
			}
		} finally {
			Database.closeObject(stmt);
		}
	}

	public String getModuleName() {
		return "com.sytenia.framework.client.form.FormAccessLogViewer";
	}
}
