// PermissionBean's menu, rights and session limit over HTTP; the effective-rights rule, organizeTree and App's helpers.
package com.sytenia.framework.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.dictionary.DictionaryNode;
import com.sytenia.framework.server.util.App;
import com.sytenia.framework.server.util.AppServer;
import com.sytenia.framework.sql.Database;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * Checks how a user's effective rights are resolved by seeding SEC_* rows directly, then reading
 * the result from login, PermissionBean or CommonBean.queryUserModulePermission. Other tests cover
 * the menu from queryMenuData, the MAX_OPEN_SESSION_USER policy counted over
 * SessionListener.mvtActiveSession, user names typed in another case, and the helpers
 * organizeTree, App.getComboData and App.MergeString. Tests that raise the session policy reset it
 * to 0 in finally, whatever their assertions do. Each login is made after newSession().
 */
class PermissionRulesTest extends BeanTestBase {
	/**
	 * strParent is pasted into the SQL as written, so callers pass NULL for a top-level module;
	 * ORD takes the ID value.
	 */
	static void module(int iID, String strType, String strName, int iStatus, int iMenu, String strParent) throws Exception {
		update("INSERT INTO SEC_MODULE(MODULE_ID,MODULE_TYPE,MODULE_NAME,STATUS,INCLUDE_MENU,PARENT_ID,ORD) VALUES(" + iID + ",'"
				+ strType + "','" + strName + "'," + iStatus + "," + iMenu + "," + strParent + "," + iID + ")");
	}

	/**
	 * The new user has password pw, status 1, expiry status 1 and a change date of now; the tests
	 * below log in with pw without any further setup.
	 */
	static String newUser(int iID, String strName) throws Exception {
		update("INSERT INTO SEC_USER(USER_ID,USER_NAME,PASSWORD,STATUS,PASSWORD_EXPIRE_STATUS,LAST_CHANGE_PASSWORD) VALUES(" + iID
				+ ",'" + strName + "','pw',1,1,SYSDATE)");
		return String.valueOf(iID);
	}

	@Test
	void menuDataHidesWhatSitsUnderADisabledGroup() throws Exception {
		// On is an enabled group with one child in the menu and one left out by INCLUDE_MENU 0;
		// Off is a disabled group with an enabled child.
		module(821, "G", "pm.On", 1, 1, "NULL");
		module(822, "M", "pm.Shown", 1, 1, "821");
		module(823, "M", "pm.NotInMenu", 1, 0, "821");
		module(824, "G", "pm.Off", 0, 1, "NULL");
		module(825, "M", "pm.Hidden", 1, 3, "824");
		admin();
		Vector vtMenu = ok(call("PermissionBean", "queryMenuData", ddtp())).getVector("vtReturn");
		// A menu row is ID, name, type and children, and only pm.Shown appears under pm.On.
		assertEquals(vector("821", "pm.On", "G", vector(vector("822", "pm.Shown", "M"))), find(vtMenu, "821"));
		// Neither the disabled group nor its enabled child appears.
		assertNull(find(vtMenu, "824"));
		assertNull(find(vtMenu, "825"));
	}

	@Test
	void rightsGrantedToAGroupReachItsMember() throws Exception {
		module(831, "M", "pm.Granted", 1, 1, "NULL");
		update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(831,'BEAN_VIEW',0)");
		String strUser = newUser(831, "PM_MEMBER");
		admin();
		insert("GroupBean", ddtp("mstrGroupName", "PM_GROUP", "mstrStatus", "1", "mvtUser", vector(strUser),
				"mvtModule", vector(vector("831", "BEAN_VIEW", "1"))));
		// The member logs in in a fresh session, and the queryPermissionData call that follows
		// answers for PM_MEMBER.
		newSession();
		// Permission rows are a module name and a right code.
		assertTrue(ok(login("PM_MEMBER", "pw")).getVector("vtPermission").contains(vector("pm.Granted", "BEAN_VIEW")));
		assertTrue(ok(call("PermissionBean", "queryPermissionData", ddtp())).getVector("vtReturn").contains(vector("pm.Granted", "BEAN_VIEW")));
	}

	/** Her group grants VIEW, her own row denies it; her own row grants EDIT */
	@Test
	void ownRowsAreTheNearestLevel() throws Exception {
		module(861, "M", "pm.Own", 1, 1, "NULL");
		update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(861,'BEAN_VIEW',0)");
		update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(861,'BEAN_EDIT',0)");
		newUser(861, "PM_OWN");
		update("INSERT INTO SEC_GROUP(GROUP_ID,GROUP_NAME,STATUS) VALUES(861,'PM_OWN',1)");
		update("INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(861,861)");
		update("INSERT INTO SEC_GROUP_MODULE(GROUP_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(861,861,'BEAN_VIEW',1)");
		update("INSERT INTO SEC_USER_MODULE(USER_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(861,861,'BEAN_VIEW',0)");
		update("INSERT INTO SEC_USER_MODULE(USER_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(861,861,'BEAN_EDIT',1)");
		newSession();
		Vector vtPermission = ok(login("PM_OWN", "pw")).getVector("vtPermission");
		assertTrue(vtPermission.contains(vector("pm.Own", "BEAN_EDIT")));
		assertFalse(vtPermission.contains(vector("pm.Own", "BEAN_VIEW")));
	}

	/**
	 * Iterates over a copy of mvtActiveSession and counts the sessions whose sessionUserName
	 * equals the name exactly.
	 */
	static int sessions(String strUserName) {
		int iCount = 0;
		for (Object objSession : new Vector(SessionListener.mvtActiveSession))
			if (strUserName.equals(((HttpSession) objSession).getAttribute("sessionUserName")))
				iCount++;
		return iCount;
	}

	@Test
	void openSessionLimitRefusesOrDestroysTheOthers() throws Exception {
		newUser(841, "PM_LIMIT");
		// One open session per user.
		update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='1' WHERE POLICY_TYPE='MAX_OPEN_SESSION_USER'");
		try {
			newSession();
			// The first login is within the limit, so MaxSessionExceeded is absent.
			assertNull(ok(login("PM_LIMIT", "pw")).getString("MaxSessionExceeded"));
			newSession();
			// The second session exceeds the limit: the flag is set and no vtPermission is
			// returned.
			DDTP r = ok(login("PM_LIMIT", "pw"));
			assertNotNull(r.getString("MaxSessionExceeded"));
			assertNull(r.getVector("vtPermission"));
			newSession();
			// With DestroyIfExceed TRUE, the login succeeds and the other sessions end, leaving
			// only this one.
			r = ok(call("PermissionBean", "login", ddtp("strUserName", "PM_LIMIT", "strPassword", "pw", "DestroyIfExceed", "TRUE")));
			assertNotNull(r.getVector("vtPermission"));
			assertEquals(1, sessions("PM_LIMIT"));
		} finally {
			// The policy is reset even if an assertion fails.
			update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0' WHERE POLICY_TYPE='MAX_OPEN_SESSION_USER'");
		}
	}

	/** A name typed in another case counts as the user's session and names him in the action log */
	@Test
	void nameInAnotherCaseIsTheSameUser() throws Exception {
		newUser(862, "PM_CASE");
		update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='1' WHERE POLICY_TYPE='MAX_OPEN_SESSION_USER'");
		try {
			newSession();
			ok(login("PM_CASE", "pw"));
			newSession();
			// Pm_Case counts against PM_CASE's single open session.
			assertNotNull(ok(login("Pm_Case", "pw")).getString("MaxSessionExceeded"));
		} finally {
			update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0' WHERE POLICY_TYPE='MAX_OPEN_SESSION_USER'");
		}
		newSession();
		ok(login("admin", "admin"));
		// The login was typed as lowercase admin, yet the action-log row written by group()
		// carries user ID 1.
		group("PM_CASE", "");
		assertEquals("1", value("SELECT USER_ID FROM SEC_MODULE_LOG WHERE LOG_ID=(SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG)"));
	}

	/**
	 * Parent group P grants NEAR and FAR; its child C, the user's group, denies NEAR; at the same
	 * level C grants TIE and T denies it; DEF is granted only by the module's own default.
	 */
	@Test
	void nearestLevelWinsAndDenialWinsATie() throws Exception {
		module(851, "M", "pm.Rule", 1, 1, "NULL");
		// DEF has a module default of access 1; the other rights default to 0.
		for (String strRight : new String[] { "NEAR", "FAR", "TIE", "DEF" })
			update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(851,'" + strRight + "',"
					+ (strRight.equals("DEF") ? 1 : 0) + ")");
		update("INSERT INTO SEC_GROUP(GROUP_ID,GROUP_NAME,STATUS) VALUES(851,'PM_P',1)");
		update("INSERT INTO SEC_GROUP(GROUP_ID,GROUP_NAME,STATUS,PARENT_GROUP) VALUES(852,'PM_C',1,851)");
		update("INSERT INTO SEC_GROUP(GROUP_ID,GROUP_NAME,STATUS) VALUES(853,'PM_T',1)");
		String strUser = newUser(851, "PM_RULE");
		update("INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(852,851)");
		update("INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(853,851)");
		// Each row is group ID, right code and access type.
		String[][] strGrant = { { "851", "NEAR", "1" }, { "851", "FAR", "1" }, { "852", "NEAR", "0" }, { "852", "TIE", "1" }, { "853", "TIE", "0" } };
		for (String[] strRow : strGrant)
			update("INSERT INTO SEC_GROUP_MODULE(GROUP_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(" + strRow[0] + ",851,'" + strRow[1] + "'," + strRow[2] + ")");

		Connection cn = AppServer.getConnection();
		try {
			Vector vtRight = new Vector();
			// Trace: NEAR is denied by C, the nearer level, so it is out; FAR is granted only by
			// P, so it is in; TIE is granted by C and denied by T at the same level, so it is out;
			// DEF has no group rows and falls back to its default of 1, so it is in.
			for (Object objRow : CommonBean.queryUserModulePermission(cn, strUser))
				if ("pm.Rule".equals(((Vector) objRow).elementAt(0)))
					vtRight.addElement(((Vector) objRow).elementAt(1));
			assertEquals(new HashSet(vector("FAR", "DEF")), new HashSet(vtRight));
		} finally {
			Database.closeObject(cn);
		}
	}

	/** ADMIN has no data class of the type: a detail value is neither granted nor revoked */
	@Test
	void detailValueOfATypeWithoutClassChangesNothing() throws Exception {
		Connection cn = AppServer.getConnection();
		try {
			// User 1 has no class of this type, so there is nothing to add the value to or take it
			// from, and the count stays 0.
			CommonBean.addClassDataDetailPermission(cn, "1", "PM_NO_TYPE", "PM_VALUE");
			CommonBean.removeClassDataDetailPermission(cn, "1", "PM_NO_TYPE", "PM_VALUE");
			assertEquals("0", value("SELECT COUNT(*) FROM SEC_DATA_CLASS_DETAIL WHERE VALUE='PM_VALUE'"));
		} finally {
			Database.closeObject(cn);
		}
	}

	@Test
	void organizeTreeNestsPreOrderRows() throws Exception {
		// levels 1G 2U 2G 3U 1U, then a level-2 row under a user, which is dropped
		Vector vtRows = vector(vector("1", "G", "1"), vector("2", "U", "2"), vector("3", "G", "2"), vector("4", "U", "3"),
				vector("5", "U", "1"), vector("6", "U", "2"));
		// Rows are ID, type and level. Group 1 takes 2 and 3; 4 at level 3 nests in group 3; 5 at
		// level 1 closes both. Row 6 follows user 5, which holds no children, so it is dropped.
		// Levels are not kept, and only G nodes carry a child vector.
		assertEquals(vector(vector("1", "G", vector(vector("2", "U"), vector("3", "G", vector(vector("4", "U"))))), vector("5", "U")),
				CommonBean.organizeTree(vtRows, 1, 2, "G", 1));
	}

	@Test
	void appMakesComboRowsAndMergesText() {
		// Each child becomes a row of name and value, in the order added; null gives an empty
		// vector.
		DictionaryNode nd = new DictionaryNode();
		nd.setChildValue("North", "1");
		nd.setChildValue("South", "2");
		assertEquals(vector(vector("North", "1"), vector("South", "2")), App.getComboData(nd));
		assertEquals(vector(), App.getComboData(null));
		// The % in the template is replaced by the argument.
		assertEquals("Code of user must be set", App.MergeString("Code of % must be set", "user"));
	}
}
