/*
 * Stores named access schedules in SEC_SCHEDULE, with their day and time rows in
 * SEC_SCHEDULE_DETAIL and their user and group links in SEC_USER_SCHEDULE and SEC_GROUP_SCHEDULE,
 * and searches them. loadParameter fills the fields from the request, and the insert, update,
 * delete and query handlers read those fields and run SQL on the shared connection mcnMain. Before
 * writing, insert and update reject a name clash, and update and delete reject a protected status.
 * Each table change is recorded through log, and each write handler ends by calling
 * AppAuthenticator.notifyAuthenticationChanged. onQuery returns the matching schedule rows, each
 * extended with its access times, user IDs and group IDs.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Cache;
import com.sytenia.framework.util.CachedObject;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class ScheduleBean extends AppEntityProcessor
{
	/**
	 * Insert and update store this name exactly as given, while onQuery matches it as a substring;
	 * loadParameter turns a missing value into an empty string.
	 */
	private String mstrScheduleName = "";
	private String mstrStatus = "";
	/**
	 * Each element is a Vector holding day ID, start time and end time at positions 0, 1 and 2.
	 */
	private Vector mvtAccessTime;
	/**
	 * Each element is a Vector holding a member ID at position 0 and a type at position 1, where
	 * "U" means user and any other value means group; onFetch replaces it with the member
	 * selection structure.
	 */
	private Vector mvtMember;
	// ---------------------------------------------------------------------------------//
	public void onInsert() throws Exception
	{
		//safety: does the same schedule name exist?
		String strSQL = "SELECT 1 FROM SEC_SCHEDULE WHERE ROWNUM<=1 AND UPPER(SCHEDULE_NAME)=UPPER(?)";
		// The name check ignores case, so "Night" and "NIGHT" clash, and ROWNUM<=1 stops at the
		// first match.
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrScheduleName);
		ResultSet rs = stmt.executeQuery();
		if (rs.next())
		{
			rs.close();
			stmt.close();
			// Throwing here aborts the insert before a sequence value is taken or any row is
			// written.
			throw new AppException("FSS-00011", "ScheduleBean.insert");
		}
		rs.close();
		stmt.close();
		//get schedule ID from sequence
		mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_SCHEDULE_SEQ");
		strSQL = "INSERT INTO SEC_SCHEDULE(SCHEDULE_ID,SCHEDULE_NAME,STATUS) VALUES(?,?,?)";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.setString(2, mstrScheduleName);
		stmt.setString(3, mstrStatus);
		stmt.executeUpdate();
		stmt.close();
		log.logAfterInsert(mstrLogID, "SEC_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		//schedule detail: access time
		strSQL = "INSERT INTO SEC_SCHEDULE_DETAIL(SCHEDULE_ID,DAY_ID,START_TIME,END_TIME) VALUES(?,?,?,?)";
		stmt = mcnMain.prepareStatement(strSQL);
		// The schedule ID is bound once outside the loop; JDBC parameters keep their values across
		// executions, so only positions 2 to 4 change per row, and null cells are sent as empty
		// strings.
		stmt.setString(1, mstrPrimaryKey);
		for (int iIndex = 0; iIndex < mvtAccessTime.size(); iIndex++)
		{
			Vector vtRow = (Vector)mvtAccessTime.elementAt(iIndex);
			stmt.setString(2, StringUtil.nvl(vtRow.elementAt(0), ""));
			stmt.setString(3, StringUtil.nvl(vtRow.elementAt(1), ""));
			stmt.setString(4, StringUtil.nvl(vtRow.elementAt(2), ""));
			stmt.executeUpdate();
		}
		stmt.close();
		log.logAfterInsert(mstrLogID, "SEC_SCHEDULE_DETAIL", "SCHEDULE_ID=" + mstrPrimaryKey);
		//schedule detail: user and group
		String strSQLUser = "INSERT INTO SEC_USER_SCHEDULE(SCHEDULE_ID,USER_ID) VALUES(?,?)";
		String strSQLGroup = "INSERT INTO SEC_GROUP_SCHEDULE(SCHEDULE_ID,GROUP_ID) VALUES(?,?)";
		PreparedStatement stmtUser = mcnMain.prepareStatement(strSQLUser);
		PreparedStatement stmtGroup = mcnMain.prepareStatement(strSQLGroup);
		stmtUser.setString(1, mstrPrimaryKey);
		stmtGroup.setString(1, mstrPrimaryKey);
		for (int iIndex = 0; iIndex < mvtMember.size(); iIndex++)
		{
			Vector vtRow = (Vector)mvtMember.elementAt(iIndex);
			// A member row typed "U" goes to the user table and any other type goes to the group
			// table, each through its own reused statement.
			if (vtRow.elementAt(1).equals("U"))
			{
				stmtUser.setString(2, (String)vtRow.elementAt(0));
				stmtUser.executeUpdate();
			}
			else
			{
				stmtGroup.setString(2, (String)vtRow.elementAt(0));
				stmtGroup.executeUpdate();
			}
		}
		stmtUser.close();
		stmtGroup.close();
		// Logging is recorded once per table, keyed by schedule ID, rather than once per inserted
		// row.
		log.logAfterInsert(mstrLogID, "SEC_USER_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		log.logAfterInsert(mstrLogID, "SEC_GROUP_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		//notify all servers
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}
	// ---------------------------------------------------------------------------------//
	public void onUpdate() throws Exception
	{
		//safety: can schedule be updated
		String strSQL = "SELECT STATUS FROM SEC_SCHEDULE WHERE SCHEDULE_ID=?";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		ResultSet rs = stmt.executeQuery();
		// A missing schedule row does not stop the update; only a stored status of "2" blocks it.
		if (rs.next())
		{
			String strStatus = rs.getString(1);
			if (strStatus != null && strStatus.equals("2")) //2=protected
			{
				rs.close();
				stmt.close();
				throw new AppException("FSS-00005", "ScheduleBean.update");
			}
		}
		rs.close();
		stmt.close();
		//safety: does the same schedule name exist?
		strSQL = "SELECT 1 FROM SEC_SCHEDULE WHERE ROWNUM<=1 AND UPPER(SCHEDULE_NAME)=UPPER(?) AND SCHEDULE_ID<>?";
		// Excluding the schedule's own ID lets an update keep its current name without counting as
		// a clash.
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrScheduleName);
		stmt.setString(2, mstrPrimaryKey);
		rs = stmt.executeQuery();
		if (rs.next())
		{
			rs.close();
			stmt.close();
			throw new AppException("FSS-00011", "ScheduleBean.update");
		}
		rs.close();
		stmt.close();
		//update schedule
		Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		strSQL = "UPDATE SEC_SCHEDULE SET SCHEDULE_NAME=?,STATUS=? WHERE SCHEDULE_ID=? ";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrScheduleName);
		stmt.setString(2, mstrStatus);
		stmt.setString(3, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		log.logAfterUpdate(vtChangeID);
		//delete then insert schedule detail: access time
		log.logBeforeDelete(mstrLogID, "SEC_SCHEDULE_DETAIL", "SCHEDULE_ID=" + mstrPrimaryKey);
		// The detail rows are replaced as a whole: the logBeforeDelete call above runs while the
		// old rows still exist, then all are deleted and mvtAccessTime is reinserted, so an empty
		// vector leaves the schedule with no access times.
		strSQL = "DELETE SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		strSQL = "INSERT INTO SEC_SCHEDULE_DETAIL(SCHEDULE_ID,DAY_ID,START_TIME,END_TIME) VALUES(?,?,?,?)";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		for (int iIndex = 0; iIndex < mvtAccessTime.size(); iIndex++)
		{
			Vector vtRow = (Vector)mvtAccessTime.elementAt(iIndex);
			stmt.setString(2, StringUtil.nvl(vtRow.elementAt(0), ""));
			stmt.setString(3, StringUtil.nvl(vtRow.elementAt(1), ""));
			stmt.setString(4, StringUtil.nvl(vtRow.elementAt(2), ""));
			stmt.executeUpdate();
		}
		stmt.close();
		log.logAfterInsert(mstrLogID, "SEC_SCHEDULE_DETAIL", "SCHEDULE_ID=" + mstrPrimaryKey);
		//delete then insert schedule detail: user and group
		log.logBeforeDelete(mstrLogID, "SEC_USER_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		// User and group links are also replaced as a whole, with each table logged before its
		// rows are removed, and an empty mvtMember leaves the schedule with no members.
		strSQL = "DELETE SEC_USER_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		log.logBeforeDelete(mstrLogID, "SEC_GROUP_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		strSQL = "DELETE SEC_GROUP_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		String strSQLUser = "INSERT INTO SEC_USER_SCHEDULE(SCHEDULE_ID,USER_ID) VALUES(?,?)";
		String strSQLGroup = "INSERT INTO SEC_GROUP_SCHEDULE(SCHEDULE_ID,GROUP_ID) VALUES(?,?)";
		PreparedStatement stmtUser = mcnMain.prepareStatement(strSQLUser);
		PreparedStatement stmtGroup = mcnMain.prepareStatement(strSQLGroup);
		stmtUser.setString(1, mstrPrimaryKey);
		stmtGroup.setString(1, mstrPrimaryKey);
		for (int iIndex = 0; iIndex < mvtMember.size(); iIndex++)
		{
			Vector vtRow = (Vector)mvtMember.elementAt(iIndex);
			if (vtRow.elementAt(1).equals("U"))
			{
				stmtUser.setString(2, (String)vtRow.elementAt(0));
				stmtUser.executeUpdate();
			}
			else
			{
				stmtGroup.setString(2, (String)vtRow.elementAt(0));
				stmtGroup.executeUpdate();
			}
		}
		stmtUser.close();
		stmtGroup.close();
		log.logAfterInsert(mstrLogID, "SEC_USER_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		log.logAfterInsert(mstrLogID, "SEC_GROUP_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		//notify all servers
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}
	// ---------------------------------------------------------------------------------//
	public void onDelete() throws Exception
	{
		//safety: can schedule be deleted
		String strSQL = "SELECT STATUS FROM SEC_SCHEDULE WHERE SCHEDULE_ID=?";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		ResultSet rs = stmt.executeQuery();
		if (rs.next())
		{
			String strStatus = rs.getString(1);
			if (strStatus != null && strStatus.equals("2")) //2=protected
			{
				rs.close();
				stmt.close();
				throw new AppException("FSS-00005", "ScheduleBean.delete");
			}
		}
		rs.close();
		stmt.close();
		//safety: cannot delete a schedule that applies to yourself
		strSQL = "SELECT 1 FROM SEC_USER_SCHEDULE WHERE SCHEDULE_ID=? AND USER_ID=?";
		// Only a direct link between the session user and this schedule blocks deletion; links
		// through a group are not checked here.
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.setString(2, server.sessionUserID);
		rs = stmt.executeQuery();
		if (rs.next())
		{
			rs.close();
			stmt.close();
			throw new AppException("ErrorDeleteSchedule");
		}
		rs.close();
		stmt.close();
		//delete schedule detail: access time
		log.logBeforeDelete(mstrLogID, "SEC_SCHEDULE_DETAIL", "SCHEDULE_ID=" + mstrPrimaryKey);
		// The detail and membership rows are removed before the SEC_SCHEDULE row itself, and each
		// delete is logged first while its rows are still present.
		strSQL = "DELETE SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		//delete schedule detail: user and group
		log.logBeforeDelete(mstrLogID, "SEC_USER_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		strSQL = "DELETE SEC_USER_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		log.logBeforeDelete(mstrLogID, "SEC_GROUP_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		strSQL = "DELETE SEC_GROUP_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		//delete schedule
		log.logBeforeDelete(mstrLogID, "SEC_SCHEDULE", "SCHEDULE_ID=" + mstrPrimaryKey);
		strSQL = "DELETE SEC_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		//notify all servers
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}
	// ---------------------------------------------------------------------------------//
	public Vector onQuery() throws Exception
	{
		// Each filter adds a fragment ending in "AND" and the trailing one is cut below; an empty
		// name, empty status and empty vectors add nothing, so every schedule is returned.
		String strCondition = "";
		if (!mstrScheduleName.equals(""))
			strCondition += " SCHEDULE_NAME LIKE '%" + StringEscapeUtil.escapeSql(mstrScheduleName) + "%' AND";
		// This fragment ends in "AND " rather than "AND", so when it comes last the four-character
		// cut leaves " STATUS='1' " from " STATUS='1' AND ".
		if (!mstrStatus.equals("")) strCondition += " STATUS='" + StringEscapeUtil.escapeSql(mstrStatus) + "' AND ";
		for (int iIndex = 0; iIndex < mvtAccessTime.size(); iIndex++)
		{
			Vector vtRow = (Vector)mvtAccessTime.elementAt(iIndex);
			// Each access-time row adds its own EXISTS, so a schedule must have, for every given
			// row, a detail on that day whose start is below the given start and whose end is
			// above the given end, compared as strings.
			strCondition += " EXISTS (SELECT * FROM SEC_SCHEDULE_DETAIL WHERE SEC_SCHEDULE_DETAIL.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID AND (SEC_SCHEDULE_DETAIL.DAY_ID='"
					+ StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(0), "")) + "' AND"
					+ " SEC_SCHEDULE_DETAIL.START_TIME<'" + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(1), ""))
					+ "' AND" + " SEC_SCHEDULE_DETAIL.END_TIME>'" + StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(2), ""))
					+ "')) AND";
		}
		String strConditionMember = "";
		for (int iIndex = 0; iIndex < mvtMember.size(); iIndex++)
		{
			Vector vtRow = (Vector)mvtMember.elementAt(iIndex);
			// Member filters are ANDed as well, so a schedule matches only if it links every
			// listed user and group.
			if (vtRow.elementAt(1).equals("U"))
				strConditionMember += " EXISTS (SELECT * FROM SEC_USER_SCHEDULE WHERE SEC_USER_SCHEDULE.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID AND SEC_USER_SCHEDULE.USER_ID='"
						+ StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(0), "")) + "') AND";
			else strConditionMember += " EXISTS (SELECT * FROM SEC_GROUP_SCHEDULE WHERE SEC_GROUP_SCHEDULE.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID AND SEC_GROUP_SCHEDULE.GROUP_ID='"
						+ StringEscapeUtil.escapeSql(StringUtil.nvl(vtRow.elementAt(0), "")) + "') AND";
		}
		strCondition += strConditionMember;
		// get rid of last AND
		if (!strCondition.equals("")) strCondition = " WHERE " + strCondition.substring(0, strCondition.length() - 4);
		// An empty condition gives no WHERE clause, and when there is one, the closing quote or
		// bracket of the last fragment separates it from ORDER BY.
		String strSQL = "SELECT SCHEDULE_ID,SCHEDULE_NAME,STATUS FROM SEC_SCHEDULE " + strCondition + "ORDER BY SCHEDULE_NAME";
		Vector vtReturn = Database.executeQuery(mcnMain, strSQL);
		// get access time
		strSQL = "SELECT DAY_ID,START_TIME,END_TIME FROM SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=?";
		// One statement is reused for every schedule ID, and this pass appends the access-time
		// Vector to each row at index 3, after the ID, name and status columns.
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		for (int iIndex = 0; iIndex < vtReturn.size(); iIndex++)
		{
			Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
			stmt.setString(1, (String)vtRowData.elementAt(0));
			ResultSet rs = stmt.executeQuery();
			Vector vtAccessTime = new Vector();
			while (rs.next())
			{
				Vector vtRow = new Vector();
				vtRow.addElement(rs.getString(1));
				vtRow.addElement(rs.getString(2));
				vtRow.addElement(rs.getString(3));
				vtAccessTime.addElement(vtRow);
			}
			vtRowData.addElement(vtAccessTime);
			rs.close();
		}
		stmt.close();
		// get user
		strSQL = "SELECT USER_ID FROM SEC_USER_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		// This pass appends the user ID list at index 4, so the loops must stay in this order for
		// clients that read by position.
		for (int iIndex = 0; iIndex < vtReturn.size(); iIndex++)
		{
			Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
			stmt.setString(1, (String)vtRowData.elementAt(0));
			ResultSet rs = stmt.executeQuery();
			Vector vtUser = new Vector();
			while (rs.next())
			{
				vtUser.addElement(rs.getString(1));
			}
			vtRowData.addElement(vtUser);
			rs.close();
		}
		stmt.close();
		// get group
		strSQL = "SELECT GROUP_ID FROM SEC_GROUP_SCHEDULE WHERE SCHEDULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		// This pass appends the group ID list at index 5.
		for (int iIndex = 0; iIndex < vtReturn.size(); iIndex++)
		{
			Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
			stmt.setString(1, (String)vtRowData.elementAt(0));
			ResultSet rs = stmt.executeQuery();
			Vector vtGroup = new Vector();
			while (rs.next())
			{
				vtGroup.addElement(rs.getString(1));
			}
			vtRowData.addElement(vtGroup);
			rs.close();
		}
		stmt.close();
		return vtReturn;
	}
	// ---------------------------------------------------------------------------------//
	public void onFetch() throws Exception
	{
		// Fetch loads only the member structure for the current key; the name, status and access
		// time come from the request as loadParameter set them.
		mvtMember = queryMemberStructure(mcnMain);
	}
	// ---------------------------------------------------------------------------------//
	public Vector queryMemberStructure(Connection cn) throws Exception
	{
		// With a key, a cached structure for this schedule is returned when present, and the
		// configuration check runs first whenever Cache.shouldCheckCacheNow allows it.
		if (mstrPrimaryKey != null && !mstrPrimaryKey.equals(""))
		{
			AdminCacheKey key = new AdminCacheKey("ScheduleBean.queryMemberStructure_" + mstrPrimaryKey);
			if (Cache.shouldCheckCacheNow()) AppAuthenticator.checkConfigurationChange(mcnMain);
			CachedObject cache = Cache.getCache(key);
			if (cache == null)
			{
				// Each subquery gives 'TRUE' when the member is linked to this schedule and NVL
				// turns no row into 'FALSE', so each member comes back marked as selected or not.
				String strCheckUser = " NVL((SELECT 'TRUE' FROM SEC_USER_SCHEDULE SUS WHERE ROWNUM <= 1 AND SUS.USER_ID = MEMBER.USER_ID AND SUS.SCHEDULE_ID='"
						+ StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'),'FALSE')";
				String strCheckGroup = " NVL((SELECT 'TRUE' FROM SEC_GROUP_SCHEDULE SGS WHERE ROWNUM <= 1 AND SGS.GROUP_ID = MEMBER.GROUP_ID AND SGS.SCHEDULE_ID = '"
						+ StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'),'FALSE')";
				// DECODE picks strCheckGroup when TYPE is 'G' and strCheckUser for any other type.
				return CommonBean.queryMemberSelectionStructure(cn, "SCHEDULE_" + mstrPrimaryKey, "DECODE (TYPE, 'G', " + strCheckGroup
						+ ", " + strCheckUser + ")");
			}
			else return (Vector)cache.mobjData;
		}
		else return CommonBean.queryMemberSelectionStructure(cn, "UNCHECK", "NULL");
	}
	// ---------------------------------------------------------------------------------//
	@Override
	public void loadParameter()
	{
		super.loadParameter();
		// Nulls become empty strings so that the equals("") checks in onQuery and the inserted
		// values never meet null.
		mstrScheduleName = StringUtil.nvl(request.getString("mstrScheduleName"), "");
		mstrStatus = StringUtil.nvl(request.getString("mstrStatus"), "");
		mvtAccessTime = request.getVector("mvtAccessTime");
		mvtMember = request.getVector("mvtMember");
		// Missing vectors become empty ones so that the loops in every handler can call size()
		// without a null check.
		if (mvtAccessTime == null) mvtAccessTime = new Vector();
		if (mvtMember == null) mvtMember = new Vector();
	}
	// ---------------------------------------------------------------------------------//
	@Override
	public void storeParameter()
	{
		super.storeParameter();
		response.setString("mstrScheduleName", mstrScheduleName);
		response.setString("mstrStatus", mstrStatus);
		response.setVector("mvtAccessTime", mvtAccessTime);
		response.setVector("mvtMember", mvtMember);
	}
	// ---------------------------------------------------------------------------------//
	public String getModuleName()
	{
		// Returns the fully qualified class name of the client form that goes with this bean.
		return "com.sytenia.framework.client.form.FormSchedule";
	}
	// ---------------------------------------------------------------------------------//
}
