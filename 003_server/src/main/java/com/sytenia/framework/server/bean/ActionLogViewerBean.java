/*
 * Reads and deletes a three-level audit trail: SEC_MODULE_LOG headers keyed by LOG_ID,
 * SEC_TABLE_LOG table changes per log, each with a CHANGE_ID, and SEC_COLUMN_LOG old and new
 * column values per change. onQuery lists headers, and the LOG_ID it returns feeds
 * queryTableChange, whose CHANGE_ID in turn feeds queryColumnChange. The two drill-down queries
 * open and close their own connection, while onQuery and onDelete use mcnMain as their caller left
 * it.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Global;
import com.sytenia.framework.util.StringEscapeUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

public class ActionLogViewerBean extends AppEntityProcessor {

	/**
	 * To query table change.
	 * 
	 * @return the table changes of the log.
	 */
	public Vector queryTableChange()throws Exception{
		try {
			open(true);
			// The requested id is kept in the inherited field mstrLogID, which stays set after the
			// call.
			this.mstrLogID = request.getString("mstrLogID");
			String strSQL =	"SELECT TABLE_NAME,ROW_ID,ACTION_TYPE,CHANGE_ID FROM SEC_TABLE_LOG WHERE LOG_ID = '"+StringEscapeUtil.escapeSql(this.mstrLogID)+"'";
			return Database.executeQuery(this.mcnMain, strSQL);
		} finally {
			close();
		}
	}
	
	/**
	 * To query column change.
	 * 
	 * @return the column changes of the table change.
	 */
	public Vector queryColumnChange()throws Exception{
		try {
			open(true);
			String strChangeID = request.getString("strChangeID");
			String strSQL =	"SELECT COLUMN_NAME,OLD_VALUE,NEW_VALUE FROM SEC_COLUMN_LOG WHERE CHANGE_ID = '"+StringEscapeUtil.escapeSql(strChangeID)+"'";
			return Database.executeQuery(this.mcnMain, strSQL);
		} finally {
			close();
		}
	}	

	
	public void onInsert() {
	}

	public void onUpdate() {
	}

	/**
	 * To perform querying.<p>
	 * 
	 * @return the table matching the query.
	 */
	public Vector onQuery() throws Exception {
		String strCondition = "";

		String strFromDate = request.getString("strFromDate");
		String strToDate = request.getString("strToDate");
		String strUser = request.getString("strUser");
		String strRight = request.getString("strRight");
		String strModule = request.getString("strModule");

		// Each filter ends in " AND ". For a user filter of "u1" alone, "USER_ID='u1' AND " is cut
		// to "USER_ID='u1'".
		if (!strFromDate.equals("")) {
			strCondition = strCondition + "LOG_DATE>=TO_DATE('" + StringEscapeUtil.escapeSql(strFromDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "') AND ";
		}

		if (!strToDate.equals("")) {
			strCondition = strCondition + "LOG_DATE<TO_DATE('" + StringEscapeUtil.escapeSql(strToDate) + "','" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE) + "')+1 AND ";
		}

		if (!strUser.equals("")) {
			strCondition = strCondition + "USER_ID='" + StringEscapeUtil.escapeSql(strUser) + "' AND ";
		}

		if (!strRight.equals("")) {
			strCondition = strCondition + "ACTION_TYPE='" + StringEscapeUtil.escapeSql(strRight) + "' AND ";
		}

		if (!strModule.equals("")) {
			strCondition = strCondition + "MODULE_ID='" + StringEscapeUtil.escapeSql(strModule) + "' AND ";
		}

		// With no filter the query throws FSS-00001 instead of listing the whole log.
		if (strCondition.equals("")) {
			throw new AppException("FSS-00001", "ActionLogViewerBean.query");
		}
		strCondition = strCondition.substring(0, strCondition.length() - 5);

		// The scalar subquery gives a NULL full name for an unknown user, so the row is still
		// listed.
		String strSQL = "SELECT TO_CHAR(LOG_DATE,'" + StringEscapeUtil.escapeSql(Global.FORMAT_DB_DATE_TIME) + "'),"
					+ "USER_ID,(SELECT FULL_NAME FROM SEC_USER" + " WHERE SEC_USER.USER_ID=SEC_MODULE_LOG.USER_ID),"
					+ "IP_ADDRESS,MODULE_ID,ACTION_TYPE,LOG_ID" + " FROM SEC_MODULE_LOG WHERE "
					+ strCondition + " Order by log_date Desc";
		return Database.executeQuery(this.mcnMain, strSQL);
	}

	/**
	 * Deletes each selected log id at column level, then table level, then header level. Column
	 * rows are found through SEC_TABLE_LOG, so that table must still hold them when they are
	 * deleted. The statements are prepared once and reused for each id, and no commit is made
	 * here.
	 */
	public void onDelete() throws Exception {
		PreparedStatement stmtColumnChange = null;
		PreparedStatement stmtTableChange = null;
		PreparedStatement stmtLogHeader = null;
	
		try{
			String strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE CHANGE_ID IN (SELECT CHANGE_ID FROM SEC_TABLE_LOG WHERE LOG_ID = ?)";
			stmtColumnChange = this.mcnMain.prepareStatement(strSQL);
			
			strSQL = "DELETE FROM SEC_TABLE_LOG WHERE LOG_ID = ?";
			stmtTableChange = this.mcnMain.prepareStatement(strSQL);

			strSQL = "DELETE FROM SEC_MODULE_LOG WHERE LOG_ID = ?";
			stmtLogHeader = this.mcnMain.prepareStatement(strSQL);

			Vector vtSelected = request.getVector("vtSelected");

			for (int i = 0; i < vtSelected.size(); i++) {
				
				String strLogID = vtSelected.elementAt(i).toString();
			
				stmtColumnChange.setString(1, strLogID);
				stmtColumnChange.executeUpdate();
	
				stmtTableChange.setString(1, strLogID);
				stmtTableChange.executeUpdate();
		
				stmtLogHeader.setString(1, strLogID);				
				stmtLogHeader.executeUpdate();
			}

		} finally {
			Database.closeObject(stmtColumnChange);
			Database.closeObject(stmtTableChange);
			Database.closeObject(stmtLogHeader);
		}
	}

	public String getModuleName() {
		return "com.sytenia.framework.client.form.FormActionLogViewer";
	}
}
