// Over HTTP: login, failure count and block, password policies, action log, ROWID parameters, common queries, frame rollback, IP rules, authenticate host.
package com.sytenia.framework.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.server.bean.SessionListener;
import com.sytenia.framework.server.util.AppServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FrameTest extends ServerTestSupport {
	/**
	 * Column list shared by every user row inserted here and in the host database; each caller
	 * appends its VALUES tuple.
	 */
	private static final String USER_COLUMNS = "INSERT INTO SEC_USER(USER_ID,USER_NAME,FULL_NAME,PASSWORD,STATUS,PASSWORD_EXPIRE_STATUS,LAST_CHANGE_PASSWORD,LOGIN_FAILURE_COUNT) VALUES";

	@BeforeAll
	static void users() throws Exception {
		// FRAME_PW has its own account because its failure count and status get changed; FRAME_CHG
		// differs in PASSWORD_EXPIRE_STATUS 0, which the expired-password test relies on.
		update(USER_COLUMNS + "(901,'FRAME_PW','Frame','pw1',1,1,SYSDATE,0)");
		update(USER_COLUMNS + "(902,'FRAME_CHG','Frame','old1',1,0,SYSDATE,0)");
		update(USER_COLUMNS + "(903,'FRAME_IP1','Frame','ip1',1,1,SYSDATE,0)");
		update(USER_COLUMNS + "(904,'FRAME_IP2','Frame','ip2',1,1,SYSDATE,0)");
		update("INSERT INTO SEC_GROUP(GROUP_ID,GROUP_NAME,STATUS) VALUES(901,'FRAME_G',1)");
		// Puts FRAME_IP1 in group FRAME_G, which the IP rule below grants, while FRAME_IP2 stays
		// outside it.
		update("INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(901,903)");
	}

	static DDTP ok(DDTP response) {
		// A response without strError counts as success.
		assertNull(response.getString("strError"), "error");
		return response;
	}

	static String value(String strSQL) throws Exception {
		// First column of the first row; query answers String values, so counts and numeric
		// columns come back as text such as "1".
		return (String) ((Vector) query(strSQL).elementAt(0)).elementAt(0);
	}

	static DDTP loginAdmin() throws Exception {
		// Drops the cookie first, so the login opens a fresh session.
		newSession();
		return ok(login("ADMIN", "admin"));
	}

	@Test
	void loginAsAdminAnswersPermissionAndKeepsSession() throws Exception {
		update("INSERT INTO SEC_MODULE(MODULE_ID,MODULE_TYPE,MODULE_NAME,STATUS) VALUES(901,'M','frame.Module',1)");
		update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(901,'FRAME_VIEW',1)");
		// The module and right inserted above must appear in the permission list as a pair of
		// module name and right code.
		Vector vtPermission = loginAdmin().getVector("vtPermission");
		assertTrue(vtPermission.contains(vector("frame.Module", "FRAME_VIEW")));
		// the next call finds the user in the session
		assertEquals(vtPermission, ok(call("PermissionBean", "queryPermissionData", ddtp())).getVector("vtReturn"));
	}

	@Test
	void wrongPasswordCountsAndBlocksAtMaxFailure() throws Exception {
		// With MAX_LOGIN_FAILURE at 2, the second failure in a row blocks the account; finally
		// writes 0 back.
		update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='2' WHERE POLICY_TYPE='MAX_LOGIN_FAILURE'");
		try {
			newSession();
			// Trace: a bad password gives FSS-00006 and count 1, a good login resets it to 0, two
			// more bad ones set STATUS to 0, and then even the right password gets FSS-00007.
			assertEquals("FSS-00006", login("FRAME_PW", "bad").getString("strError"));
			assertEquals("1", value("SELECT LOGIN_FAILURE_COUNT FROM SEC_USER WHERE USER_ID=901"));
			ok(login("FRAME_PW", "pw1"));
			assertEquals("0", value("SELECT LOGIN_FAILURE_COUNT FROM SEC_USER WHERE USER_ID=901"));
			login("FRAME_PW", "bad");
			assertEquals("FSS-00006", login("FRAME_PW", "bad").getString("strError"));
			assertEquals("0", value("SELECT STATUS FROM SEC_USER WHERE USER_ID=901"));
			assertEquals("FSS-00007", login("FRAME_PW", "pw1").getString("strError"));
		} finally {
			update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0' WHERE POLICY_TYPE='MAX_LOGIN_FAILURE'");
		}
	}

	@Test
	void expiredPasswordMustChangeUnderPolicies() throws Exception {
		update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0' WHERE POLICY_TYPE='MINIMUM_PASSWORD_LENGTH'");
		try {
			loginAdmin();
			// Policies changed through the bean apply to the password changes that follow in this
			// test.
			ok(call("SystemPolicyBean", "onUpdate", ddtp("mvtName", vector("REQUIRE_STRONG_PASSWORD", "MINIMUM_PASSWORD_LENGTH"),
					"mvtValue", vector("1", "6"))));
			newSession();
			assertNotNull(ok(login("FRAME_CHG", "old1")).getString("PasswordExpired"));
			// While the password is expired, other beans refuse the session with FSS-10003.
			assertEquals("FSS-10003", call("CommonBean", "queryUser", ddtp()).getString("strError"));

			// Policies are checked against RealPassword: "abc" is shorter than 6, so the answer is
			// FSS-10013 with the minimum length 6 as its info.
			DDTP r = call("PermissionBean", "changePassword", ddtp("OldPassword", "old1", "NewPassword", "new1", "RealPassword", "abc"));
			assertEquals("FSS-10013", r.getString("strError"));
			assertEquals("6", r.getString("strErrorInfo"));
			// A new password equal to the old one gets FSS-10014 even though RealPassword passes
			// the length check.
			assertEquals("FSS-10014", call("PermissionBean", "changePassword",
					ddtp("OldPassword", "old1", "NewPassword", "old1", "RealPassword", "longer1")).getString("strError"));
			ok(call("PermissionBean", "changePassword", ddtp("OldPassword", "old1", "NewPassword", "new1", "RealPassword", "longer1")));
			ok(call("CommonBean", "queryUser", ddtp()));

			newSession();
			// After the change the user is no longer marked expired.
			assertNull(ok(login("FRAME_CHG", "new1")).getString("PasswordExpired"));
		} finally {
			update("UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE='0' WHERE POLICY_TYPE IN ('REQUIRE_STRONG_PASSWORD','MINIMUM_PASSWORD_LENGTH')");
		}
	}

	@Test
	void systemPolicyUpdateShowsInQueryAndActionLog() throws Exception {
		// Inserted directly with value a, so the bean's update records a change from a to b.
		update("INSERT INTO SEC_SYSTEM_POLICY(POLICY_TYPE,POLICY_VALUE) VALUES('FRAME_POLICY','a')");
		loginAdmin();
		ok(call("SystemPolicyBean", "onUpdate", ddtp("mvtName", vector("FRAME_POLICY"), "mvtValue", vector("b"))));
		assertTrue(ok(call("SystemPolicyBean", "onQuery", ddtp())).getVector("vtReturn").contains(vector("FRAME_POLICY", "b")));

		// strUser 1 is ADMIN's user ID (queryUser lists 1 as ADMIN) and strRight U picks updates;
		// the dates and the module are left open.
		Vector vtLog = ok(call("ActionLogViewerBean", "onQuery", ddtp("strFromDate", "", "strToDate", "", "strUser", "1",
				"strRight", "U", "strModule", ""))).getVector("vtReturn");
		String strLogID = "0";
		// Column 6 holds the log ID; the IDs are compared as numbers because they come back as
		// strings, and the highest one is taken as the entry this update wrote.
		for (Object objRow : vtLog)
			strLogID = String.valueOf(Math.max(Long.parseLong(strLogID), Long.parseLong((String) ((Vector) objRow).elementAt(6))));
		// That entry must touch one table: the row gives the table name, change type U, and at
		// column 3 the change ID, whose column changes list POLICY_VALUE going from a to b.
		Vector vtTable = ok(call("ActionLogViewerBean", "queryTableChange", ddtp("mstrLogID", strLogID))).getVector("vtReturn");
		assertEquals(1, vtTable.size());
		Vector vtRow = (Vector) vtTable.elementAt(0);
		assertEquals("SEC_SYSTEM_POLICY", vtRow.elementAt(0));
		assertEquals("U", vtRow.elementAt(2));
		assertEquals(vector(vector("POLICY_VALUE", "a", "b")),
				ok(call("ActionLogViewerBean", "queryColumnChange", ddtp("strChangeID", vtRow.elementAt(3)))).getVector("vtReturn"));
	}

	static Vector findParameter(String strRowID) throws Exception {
		// Rows carry name, type, value, description and the ROWID key at column 4; the matching
		// row is returned, or null.
		for (Object objRow : ok(call("ParameterBean", "onQuery", ddtp())).getVector("vtReturn"))
			if (strRowID.equals(((Vector) objRow).elementAt(4)))
				return (Vector) objRow;
		return null;
	}

	@Test
	void parameterInsertUpdateDeleteThroughRowid() throws Exception {
		loginAdmin();
		// The insert answers the new row's ROWID as mstrPrimaryKey, which the update and delete
		// calls then use to address the row.
		String strKey = ok(call("ParameterBean", "onInsert", ddtp("mstrName", "FRAME_P", "mstrType", "FRAME_T", "mstrValue", "v1",
				"mstrDescription", "d"))).getString("mstrPrimaryKey");
		assertEquals(vector("FRAME_P", "FRAME_T", "v1", "d", strKey), findParameter(strKey));
		ok(call("ParameterBean", "onUpdate", ddtp("mstrPrimaryKey", strKey, "mstrName", "FRAME_P", "mstrType", "FRAME_T",
				"mstrValue", "v2", "mstrDescription", "d")));
		assertEquals("v2", findParameter(strKey).elementAt(2));
		ok(call("ParameterBean", "onDelete", ddtp("mstrPrimaryKey", strKey)));
		assertNull(findParameter(strKey));
	}

	@Test
	void commonQueriesAnswer() throws Exception {
		loginAdmin();
		for (String strFunction : new String[] { "queryGroup", "queryModule", "queryRight", "getPolicy" })
			assertNotNull(ok(call("CommonBean", strFunction, ddtp())).getVector("vtReturn"), strFunction);
		assertTrue(ok(call("CommonBean", "queryUser", ddtp())).getVector("vtReturn").contains(vector("1", "ADMIN", "Administrator")));
	}

	@Test
	void failedEntityWriteRollsBackWithItsLog() throws Exception {
		loginAdmin();
		// Counted before the call, so the test can show that the failed write left no log rows
		// either.
		String strLogCount = value("SELECT COUNT(*) FROM SEC_MODULE_LOG");
		DDTP r = call("IPBean", "onInsert", ddtp("mstrName", "FRAME_DUP", "mstrGrantType", "1", "mstrStatus", "1", "mstrOrder", "9",
				"mvtIP", vector(vector("10.9.9.9"), vector("10.9.9.9"))));
		assertEquals("UniqueIPList;10.9.9.9", r.getString("strError"));
		// Neither the SEC_IP row nor any module log row remains, so the rule and its log were
		// rolled back together.
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_IP WHERE NAME='FRAME_DUP'"));
		assertEquals(strLogCount, value("SELECT COUNT(*) FROM SEC_MODULE_LOG"));
	}

	@Test
	void ipRuleRefusesWhomItDoesNotGrant() throws Exception {
		loginAdmin();
		// refuses 127.0.0.* to all but group FRAME_G and ADMIN
		ok(call("IPBean", "onInsert", ddtp("mstrName", "FRAME_RULE", "mstrGrantType", "0", "mstrStatus", "1", "mstrOrder", "0",
				"mvtIP", vector(vector("127.0.0.*")), "mvtMember", vector(vector("901", "G", "1"), vector("1", "U", "1")))));
		try {
			newSession();
			ok(login("FRAME_IP1", "ip1"));
			newSession();
			// FRAME_IP2 matches the pattern with no grant and is refused with FSS-00008.
			assertEquals("FSS-00008", login("FRAME_IP2", "ip2").getString("strError"));
			// the refused user is kept in no session
			for (Object objSession : SessionListener.mvtActiveSession)
				assertNotEquals("FRAME_IP2", ((HttpSession) objSession).getAttribute("sessionUserName"));
		} finally {
			String strID = value("SELECT IP_ID FROM SEC_IP WHERE NAME='FRAME_RULE'");
			update("DELETE FROM SEC_IP_DETAIL WHERE IP_ID=" + strID);
			update("DELETE FROM SEC_IP_USER WHERE IP_ID=" + strID);
			update("DELETE FROM SEC_IP_GROUP WHERE IP_ID=" + strID);
			update("DELETE FROM SEC_IP WHERE IP_ID=" + strID);
		}
	}

	@Test
	void authenticateHostChecksUsersOtherThanAdmin() throws Exception {
		// A second database, built by admin_schema.sql, acts as the authentication host once
		// Authen.Url names it.
		String strUrl = "jdbc:oraclestub:mem:framehost;DB_CLOSE_DELAY=-1;INIT_SCRIPT=admin_schema.sql";
		AppServer.getConfig().setString("Authen.Url", strUrl);
		Connection cn = DriverManager.getConnection(strUrl);
		Statement stmt = cn.createStatement();
		try {
			// the host knows FRAME_HOST, and another ADMIN password
			stmt.executeUpdate(USER_COLUMNS + "(905,'FRAME_HOST','Frame','hostpw',1,1,SYSDATE,0)");
			stmt.executeUpdate("UPDATE SEC_USER SET PASSWORD='other' WHERE USER_NAME='ADMIN'");
			newSession();
			// FRAME_HOST exists only in the host database, so this login shows that other users
			// are checked there.
			ok(login("FRAME_HOST", "hostpw"));
			// ADMIN still logs in with admin although the host holds another password, so ADMIN is
			// not checked against the host.
			loginAdmin();
		} finally {
			// Authen.Url goes back to empty for the tests that follow.
			AppServer.getConfig().setString("Authen.Url", "");
			stmt.close();
			cn.close();
		}
	}
}
