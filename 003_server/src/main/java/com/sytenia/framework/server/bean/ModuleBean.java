/*
 * Stores menu modules in SEC_MODULE and the rights each module offers in SEC_MODULE_RIGHT. The
 * insert, update, delete and query hooks inherited from AppEntityProcessor do this work, and
 * updateStructure, queryRight and the parameter methods sit beside them. loadParameter copies
 * request values into the public fields that the hooks read, and storeParameter copies them back
 * to the response. Each method that writes ends by calling
 * AppAuthenticator.notifyAuthenticationChanged on mcnMain.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class ModuleBean extends AppEntityProcessor {
	/**
	 * Type code of the module. "S" marks a separator, which is renamed on insert and left alone on
	 * update; "S" and "G" modules get no right rows on insert.
	 */
	public String mstrModuleType = "";
	public String mstrModuleName = "";
	public String mstrDescription = "";
	public String mstrStatus = "";
	public String mstrMenuType = "";
	/**
	 * An empty string means a top-level module. Oracle stores an empty bound string as NULL.
	 */
	public String mstrParentID = "";
	/**
	 * Each element is itself a Vector: element 0 is the right code and element 1 is the access
	 * type. loadParameter never leaves this null.
	 */
	public Vector mvtRight;

	/**
	 * Rejects a name that already exists in any letter case and draws a new key from MODULE_SEQ.
	 * It inserts the row, gives it the next ORD among its siblings, and then stores the rights for
	 * types other than S and G.
	 */
	public void onInsert() throws Exception {
		// Check for duplicate module name
		String strSQL = "SELECT 1 FROM SEC_MODULE WHERE ROWNUM<=1 AND UPPER(MODULE_NAME)=UPPER(?)";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		ResultSet rs = null;
		try {
			stmt.setString(1, mstrModuleName);

			rs = stmt.executeQuery();

			if (rs.next())
				throw new AppException("FSS-00011", "ModuleBean.insert");
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
		
		// The key is drawn before the separator rename because the name embeds it; key 57 gives
		// "Separator57". The duplicate check above ran on the submitted name, not on this
		// generated one.
		mstrPrimaryKey = Database.getSequenceValue(mcnMain, "MODULE_SEQ");
		
		// Separators get a generated name and fixed status/description
		if (mstrModuleType.equals("S")) {
			mstrModuleName = "Separator" + mstrPrimaryKey;
			mstrStatus = "1";
			mstrDescription = "-";
		}
		
		strSQL = "INSERT INTO SEC_MODULE(MODULE_ID,MODULE_TYPE,MODULE_NAME,DESCRIPTION,STATUS,INCLUDE_MENU,PARENT_ID) VALUES(?,?,?,?,?,?,?)";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.setString(2, mstrModuleType);
		stmt.setString(3, mstrModuleName);
		stmt.setString(4, mstrDescription);
		stmt.setString(5, mstrStatus);
		stmt.setString(6, mstrMenuType);
		stmt.setString(7, mstrParentID);
		stmt.executeUpdate();

		stmt.close();
		
		// MAX ignores NULL ORD values. When no sibling has an ORD yet, NVL yields 0. For example,
		// siblings ordered 0, 1 and 2 give the new row ORD 3.
		if (mstrParentID != null && !mstrParentID.equals("")) {
			strSQL = "UPDATE SEC_MODULE SET ORD=NVL((SELECT MAX(ORD) + 1 FROM SEC_MODULE WHERE PARENT_ID=?),0) WHERE MODULE_ID=?";
			
			stmt = mcnMain.prepareStatement(strSQL);
			stmt.setString(1, mstrParentID);
			stmt.setString(2, mstrPrimaryKey);
			stmt.executeUpdate();
			stmt.close();
		}
		else {
			// A top-level row was inserted with an empty PARENT_ID, which Oracle stores as NULL.
			// Roots must therefore be matched with IS NULL, since "= NULL" matches nothing.
			strSQL = "UPDATE SEC_MODULE SET ORD=NVL((SELECT MAX(ORD) + 1 FROM SEC_MODULE WHERE PARENT_ID IS NULL),0) WHERE MODULE_ID=?";
			
			stmt = mcnMain.prepareStatement(strSQL);
			stmt.setString(1, mstrPrimaryKey);
			stmt.executeUpdate();
			stmt.close();
		}
		
		log.logAfterInsert(mstrLogID, "SEC_MODULE", "MODULE_ID=" + mstrPrimaryKey);

		// save module right information
		if ((!mstrModuleType.equals("S")) && (!mstrModuleType.equals("G"))) {
			strSQL = "INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(?,?,?)";
			stmt = mcnMain.prepareStatement(strSQL);
			stmt.setString(1, mstrPrimaryKey);

			// One prepared statement is reused with only parameters 2 and 3 changing. A null right
			// code or access type is stored as an empty string.
			for (int iIndex = 0; iIndex < mvtRight.size(); iIndex++) {
				Vector vtRow = (Vector) mvtRight.elementAt(iIndex);
				stmt.setString(2, StringUtil.nvl(vtRow.elementAt(0), ""));
				stmt.setString(3, StringUtil.nvl(vtRow.elementAt(1), ""));
				stmt.executeUpdate();
			}

			stmt.close();
			log.logAfterInsert(mstrLogID, "SEC_MODULE_RIGHT", "MODULE_ID=" + mstrPrimaryKey);
		}
		
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}

	/**
	 * Rejects modules whose stored status is "2" with FSS-00005, and rejects a name that clashes
	 * with another module. It then rewrites name, description, status and menu type, and replaces
	 * the rights. Type and parent are not changed here; updateStructure moves modules.
	 */
	public void onUpdate() throws Exception {
		// Separators are never updated
		if (mstrModuleType.equals("S"))
			return;

		String strSQL = "SELECT STATUS FROM SEC_MODULE WHERE MODULE_ID=?";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		ResultSet rs = null;
		try {
			stmt.setString(1, mstrPrimaryKey);
			rs = stmt.executeQuery();

			// If no row exists for the key, no exception is raised and the update goes on.
			if (rs.next()) {
				String strStatus = rs.getString(1);
				if (strStatus != null && strStatus.equals("2"))
					throw new AppException("FSS-00005", "ModuleBean.update");
			}
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
		
		// Check for duplicate module name
		strSQL = "SELECT 1 FROM SEC_MODULE WHERE ROWNUM<=1 AND UPPER(MODULE_NAME)=UPPER(?) AND MODULE_ID<>?";
		// MODULE_ID<> excludes the module itself, so keeping its own name passes the check.
		stmt = mcnMain.prepareStatement(strSQL);
		try {
			stmt.setString(1, mstrModuleName);
			stmt.setString(2, mstrPrimaryKey);

			rs = stmt.executeQuery();

			if (rs.next())
				throw new AppException("FSS-00011", "ModuleBean.update");
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
		
		// The key is escaped because it is spliced into the logged condition text. The change ids
		// returned here are handed to logAfterUpdate once the row is written.
		Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_MODULE", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		strSQL = "UPDATE SEC_MODULE SET MODULE_NAME=?,DESCRIPTION=?,STATUS=?,INCLUDE_MENU=? WHERE MODULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrModuleName);
		stmt.setString(2, mstrDescription);
		stmt.setString(3, mstrStatus);
		stmt.setString(4, mstrMenuType);
		stmt.setString(5, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		log.logAfterUpdate(vtChangeID);

		// Remove all module right
		log.logBeforeDelete(mstrLogID, "SEC_MODULE_RIGHT", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		// All rights are deleted and then reinserted from mvtRight. An empty mvtRight therefore
		// leaves the module with no rights.
		strSQL = "DELETE SEC_MODULE_RIGHT WHERE MODULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		
		// save module right information
		strSQL = "INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(?,?,?)";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);

		// Unlike onInsert, rights are written here whatever the module type.
		for (int iIndex = 0; iIndex < mvtRight.size(); iIndex++) {
			Vector vtRow = (Vector) mvtRight.elementAt(iIndex);
			stmt.setString(2, StringUtil.nvl(vtRow.elementAt(0), ""));
			stmt.setString(3, StringUtil.nvl(vtRow.elementAt(1), ""));
			stmt.executeUpdate();
		}
		
		stmt.close();
		log.logAfterInsert(mstrLogID, "SEC_MODULE_RIGHT", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

		// Remove group rights no longer defined for this module
		strSQL = "DELETE SEC_GROUP_MODULE SGM WHERE NOT EXISTS (SELECT * FROM SEC_MODULE_RIGHT SMR WHERE SGM.MODULE_ID = SMR.MODULE_ID AND SGM.RIGHT_CODE = SMR.RIGHT_CODE) AND SGM.MODULE_ID=?";
		// This must run after the rights are reinserted, or every group grant for the module would
		// match NOT EXISTS. For example, if right "D" was dropped, group rows granting "D" on this
		// module are deleted.
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();

		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}

	/**
	 * Refuses status "2" modules. It then removes the group, user and right rows that reference
	 * the module before deleting the module row itself.
	 */
	public void onDelete() throws Exception {
		String strSQL = "SELECT STATUS FROM SEC_MODULE WHERE MODULE_ID=?";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		ResultSet rs = null;
		try {
			stmt.setString(1, mstrPrimaryKey);

			rs = stmt.executeQuery();
			if (rs.next()) {
				String strStatus = rs.getString(1);
				if (strStatus != null && strStatus.equals("2"))
					throw new AppException("FSS-00005", "ModuleBean.delete");
			}
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
		
		// log information
		log.logBeforeDelete(mstrLogID, "SEC_GROUP_MODULE", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

		// Remove module from group
		strSQL = "DELETE SEC_GROUP_MODULE WHERE MODULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();

		// log information
		log.logBeforeDelete(mstrLogID, "SEC_USER_MODULE", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

		// Remove module from user
		strSQL = "DELETE SEC_USER_MODULE WHERE MODULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		
		// log information
		log.logBeforeDelete(mstrLogID, "SEC_MODULE_RIGHT", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		
		// Remove module right
		strSQL = "DELETE SEC_MODULE_RIGHT WHERE MODULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();

		// Children are not deleted: they become top-level modules and keep their existing ORD
		// values.
		Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_MODULE", "PARENT_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		strSQL = "UPDATE SEC_MODULE SET PARENT_ID=NULL WHERE PARENT_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		log.logAfterUpdate(vtChangeID);
		
		// Remove module
		log.logBeforeDelete(mstrLogID, "SEC_MODULE", "MODULE_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		strSQL = "DELETE SEC_MODULE WHERE MODULE_ID=?";
		stmt = mcnMain.prepareStatement(strSQL);
		stmt.setString(1, mstrPrimaryKey);
		stmt.executeUpdate();
		stmt.close();
		
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}

	/**
	 * The menu-and-right tree comes from CommonBean, with the two literal string arguments passed
	 * as they stand.
	 */
	public Vector onQuery() throws Exception {
		return CommonBean.queryModuleRightSelectionStructure(mcnMain, "UNCHECK", "NULL");
	}

	/**
	 * Opens and closes its own connection, so it can be called outside the entity hooks. The
	 * result is cached under the key "ModuleBean.queryRight" and lists every right with access
	 * type 0 and a NULL fourth column.
	 */
	public Vector queryRight() throws Exception {
		try {
			open();

			return CommonBean.queryCachedData(mcnMain, "ModuleBean.queryRight",
				"SELECT RIGHT_CODE,RIGHT_NAME,0 ACCESS_TYPE,NULL FROM SEC_RIGHT");
		}
		finally {
			close();
		}
	}

	/**
	 * Gives every id in vtChildID the parent mstrParentID and an ORD equal to its 0-based
	 * position. For example, [A, B, C] becomes ORD 0, 1 and 2. One log header of type "U" is
	 * written, with no per-row log.
	 */
	public void updateStructure() throws Exception {
		PreparedStatement stmt = null;
		try {
			open();
			mstrLogID = log.logHeader(getModuleName(), server.sessionUserName, "U");
			
			Vector vtChildID = request.getVector("vtChildID");
			String strSQL = "UPDATE SEC_MODULE SET PARENT_ID=?,ORD=? WHERE MODULE_ID=?";
			stmt = mcnMain.prepareStatement(strSQL);
			// The parent is bound once, outside the loop. An empty mstrParentID is stored as NULL,
			// which makes the children top-level modules.
			stmt.setString(1, mstrParentID);

			for (int iIndex = 0; iIndex < vtChildID.size(); iIndex++) {
				stmt.setInt(2, iIndex);
				stmt.setString(3, StringUtil.nvl(vtChildID.elementAt(iIndex), ""));
				stmt.executeUpdate();
			}
			
			AppAuthenticator.notifyAuthenticationChanged(mcnMain);
		}
		finally {
			Database.closeObject(stmt);
			close();
		}
	}

	/**
	 * Missing request values become empty strings, and a missing mvtRight becomes an empty Vector.
	 * This lets the rights loops run zero times instead of failing.
	 */
	@Override
	public void loadParameter() {
		super.loadParameter();
		mstrModuleType = StringUtil.nvl(request.getString("ModuleType"), "");
		mstrModuleName = StringUtil.nvl(request.getString("ModuleName"), "");
		mstrDescription = StringUtil.nvl(request.getString("Description"), "");
		mstrStatus = StringUtil.nvl(request.getString("Status"), "");
		mstrMenuType = StringUtil.nvl(request.getString("MenuType"), "");
		mstrParentID =	StringUtil.nvl(request.getString("ParentID"), "");
		mvtRight = request.getVector("mvtRight");
		
		if (mvtRight == null)
			mvtRight = new Vector();
	}

	/**
	 * Uses the same keys that loadParameter reads, so the client gets the fields back in the form
	 * it sent them, including the generated separator name after an insert.
	 */
	@Override
	public void storeParameter() {
		super.storeParameter();
		response.setString("ModuleType", mstrModuleType);
		response.setString("ModuleName", mstrModuleName);
		response.setString("Description", mstrDescription);
		response.setString("Status", mstrStatus);
		response.setString("MenuType", mstrMenuType);
		response.setString("ParentID", mstrParentID);
		response.setVector("mvtRight", mvtRight);
	}

	/**
	 * Passed to log.logHeader as the module name in updateStructure.
	 */
	public String getModuleName() {
		return "com.sytenia.framework.client.form.FormModule";
	}
}
