// Over HTTP: UserBean, GroupBean and UserGroupBean on users, groups, members and module rights.
package com.sytenia.framework.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenia.framework.ddtp.DDTP;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exercises the member administration beans on module 801, whose rights BEAN_VIEW and BEAN_EDIT
 * are inserted once for the class. The group and user tests each give one right directly and the
 * other through a parent group or a membership, then read the merged module-right tree back from
 * onFetch. The member-tree test moves users between groups with UserGroupBean and checks each step
 * both through onQuery and through SEC_GROUP_USER, SEC_USER and SEC_GROUP. Refusals are tested
 * against user 1, the session's user.
 */
class MemberBeansTest extends BeanTestBase {
	/**
	 * Module ID as a string, the same ID as the rows inserted in module(); rights() matches tree
	 * nodes on this value.
	 */
	static final String MODULE = "801";

	@BeforeAll
	static void module() throws Exception {
		// @BeforeAll needs a static method, and the rows it writes are shared by every test in the
		// class.
		update("INSERT INTO SEC_MODULE(MODULE_ID,MODULE_TYPE,MODULE_NAME,STATUS,ORD) VALUES(801,'M','beans.Member',1,0)");
		update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(801,'BEAN_VIEW',0)");
		update("INSERT INTO SEC_MODULE_RIGHT(MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(801,'BEAN_EDIT',0)");
	}

	/** Rights rows of the module in a fetched module-right tree */
	static Vector rights(Vector vtTree) {
		// The extra column and value make find match only a node whose column 1 is M; the last
		// element of that node is its vector of right rows.
		return (Vector) find(vtTree, MODULE, 1, "M").lastElement();
	}

	@Test
	void groupBeanWritesFetchesAndDeletes() throws Exception {
		admin();
		String strUser = user("MB_USER");
		// MB_TOP grants BEAN_EDIT; MB_SUB under it grants BEAN_VIEW and has the user as a member,
		// so SUB's fetch shows one own right and one inherited right.
		String strTop = insert("GroupBean", ddtp("mstrGroupName", "MB_TOP", "mstrStatus", "1",
				"mvtModule", vector(vector(MODULE, "BEAN_EDIT", "1"))));
		String strSub = insert("GroupBean", ddtp("mstrGroupName", "MB_SUB", "mstrParentGroup", strTop, "mstrStatus", "1",
				"mvtModule", vector(vector(MODULE, "BEAN_VIEW", "1")), "mvtUser", vector(strUser)));
		String strOther = group("MB_OTHER", "");
		// A name that differs from MB_TOP only in case is refused with FSS-00011.
		assertEquals("FSS-00011", error(call("GroupBean", "onInsert", ddtp("mstrGroupName", "mb_top"))));

		// parent choices leave out the group's own subtree
		Vector vtParent = column(ok(call("GroupBean", "onFetch", ddtp("mstrPrimaryKey", strTop))).getVector("mvtParentGroup"), 0);
		// Column 0 of mvtParentGroup holds the candidate group IDs.
		assertTrue(vtParent.contains(strOther));
		assertFalse(vtParent.contains(strTop) || vtParent.contains(strSub));

		// members marked; own rights in column 3, rights inherited from the parent marked "1"
		DDTP r = ok(call("GroupBean", "onFetch", ddtp("mstrPrimaryKey", strSub)));
		assertEquals(strTop, r.getString("mstrParentGroup"));
		assertEquals("TRUE", find(r.getVector("mvtUser"), strUser).elementAt(1));
		Vector vtRight = rights(r.getVector("mvtModuleRight"));
		// An own right has four elements, with 1 at index 3; an inherited right has null at index
		// 3 and 1 at index 4.
		assertEquals(vector("BEAN_VIEW", "R", "View", "1"), find(vtRight, "BEAN_VIEW"));
		assertEquals(vector("BEAN_EDIT", "R", "Edit", null, "1"), find(vtRight, "BEAN_EDIT"));

		// An empty mstrParentGroup sets PARENT_GROUP to null, and an empty mvtUser removes every
		// member.
		ok(call("GroupBean", "onUpdate", ddtp("mstrPrimaryKey", strSub, "mstrGroupName", "MB_SUB2", "mstrParentGroup", "",
				"mstrStatus", "1", "mvtUser", vector())));
		assertEquals(vector(vector("MB_SUB2", null)), query("SELECT GROUP_NAME,PARENT_GROUP FROM SEC_GROUP WHERE GROUP_ID=" + strSub));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_GROUP_USER WHERE GROUP_ID=" + strSub));

		// a group of the session's user is not deleted
		update("INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(" + strOther + ",1)");
		assertEquals("FSS-10002", error(call("GroupBean", "onDelete", ddtp("mstrPrimaryKey", strOther))));
		update("DELETE FROM SEC_GROUP_USER WHERE GROUP_ID=" + strOther);
		// Deleting MB_TOP removes its SEC_GROUP_MODULE rows as well as the group.
		ok(call("GroupBean", "onDelete", ddtp("mstrPrimaryKey", strTop)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_GROUP_MODULE WHERE GROUP_ID=" + strTop));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_GROUP WHERE GROUP_ID=" + strTop));
	}

	@Test
	void userBeanWritesFetchesAndDeletes() throws Exception {
		admin();
		String strGroup = insert("GroupBean", ddtp("mstrGroupName", "MU_GROUP", "mstrStatus", "1",
				"mvtModule", vector(vector(MODULE, "BEAN_EDIT", "1"))));
		String strSchedule = insert("ScheduleBean", ddtp("mstrScheduleName", "MU_SCHEDULE", "mstrStatus", "1"));
		// The user joins MU_GROUP, which grants BEAN_EDIT, and holds BEAN_VIEW directly, matching
		// the right rows checked after the fetch.
		String strUser = insert("UserBean", ddtp("mstrUserName", "MU_ONE", "mstrFullName", "One", "mstrPassword", "p1",
				"RealPassword", "p1", "mstrStatus", "1", "mstrPwdExpire", "1", "mvtGroup", vector(vector(strGroup)),
				"mvtSchedule", vector(strSchedule), "mvtModule", vector(vector(MODULE, "BEAN_VIEW", "1"))));
		// A name that differs from MU_ONE only in case is refused with FSS-00011.
		assertEquals("FSS-00011", error(call("UserBean", "onInsert", ddtp("mstrUserName", "mu_one", "RealPassword", "x"))));
		// the password never stays in the action log
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'"));

		DDTP r = ok(call("UserBean", "onFetch", ddtp("mstrPrimaryKey", strUser)));
		assertEquals("One", r.getString("mstrFullName"));
		// The fetch returns a fixed mask instead of the password; the update below sends the mask
		// back, and the stored value stays p1.
		assertEquals("***************", r.getString("mstrPassword"));
		// Group rows mark membership with TRUE at index 5; schedule rows mark it at index 2.
		assertEquals("TRUE", find(r.getVector("mvtMember"), strGroup).elementAt(5));
		assertEquals("TRUE", find(r.getVector("mvtSchedule"), strSchedule).elementAt(2));
		// own right in column 3, the right its group grants marked "1"
		Vector vtRight = rights(r.getVector("mvtModuleRight"));
		assertEquals(vector("BEAN_VIEW", "R", "View", "1"), find(vtRight, "BEAN_VIEW"));
		assertEquals(vector("BEAN_EDIT", "R", "Edit", null, "1"), find(vtRight, "BEAN_EDIT"));
		// a new user's tree is not marked by the fetch before
		assertEquals("FALSE", find(ok(call("UserBean", "onFetch", ddtp())).getVector("mvtMember"), strGroup).elementAt(5));
		// a group made since is in the next tree at once
		String strLate = group("MU_LATE", "");
		assertNotNull(find(ok(call("UserBean", "onFetch", ddtp())).getVector("mvtMember"), strLate));

		// a user with no status yet takes the one asked for
		update("UPDATE SEC_USER SET STATUS=NULL WHERE USER_ID=" + strUser);
		// Status 0 is stored over the null status, LAST_BLOCK_DATE is set, and because mvtGroup is
		// absent the user is left in no group.
		ok(call("UserBean", "onUpdate", ddtp("mstrPrimaryKey", strUser, "mstrUserName", "MU_ONE", "mstrFullName", "Uno",
				"mstrPassword", "***************", "mstrStatus", "0", "mstrPwdExpire", "1")));
		assertEquals(vector(vector("Uno", "p1", "0")), query("SELECT FULL_NAME,PASSWORD,STATUS FROM SEC_USER WHERE USER_ID=" + strUser));
		assertNotNull(value("SELECT LAST_BLOCK_DATE FROM SEC_USER WHERE USER_ID=" + strUser));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_GROUP_USER WHERE USER_ID=" + strUser));

		// User 1 is the session's user, and deleting it is refused with FSS-10002.
		assertEquals("FSS-10002", error(call("UserBean", "onDelete", ddtp("mstrPrimaryKey", "1"))));
		ok(call("UserBean", "onDelete", ddtp("mstrPrimaryKey", strUser)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_USER WHERE USER_ID=" + strUser));
	}

	@Test
	void userGroupBeanManagesTheMemberTree() throws Exception {
		admin();
		String strA = group("MG_A", "");
		String strB = group("MG_B", "");
		String strU1 = user("MG_U1");
		String strU2 = user("MG_U2");
		// At index 5 the first root row lists users that include both new users, which belong to
		// no group yet.
		Vector vtRoot = ok(call("UserGroupBean", "getRoot", ddtp())).getVector("vtReturn");
		assertTrue(column((Vector) ((Vector) vtRoot.elementAt(0)).elementAt(5), 0).containsAll(vector(strU1, strU2)));

		// both copied into A, U2 moved on to B, B placed under A
		ok(call("UserGroupBean", "updateUser", ddtp("strAction", "COPY", "mstrParentID", strA, "mstrParentIDOld", "",
				"mvtUser", vector(vector(strU1), vector(strU2)))));
		// The COPY above, with an empty old parent, put both users in A; this MOVE takes U2 out of
		// A and puts it in B.
		ok(call("UserGroupBean", "updateUser", ddtp("strAction", "MOVE", "mstrParentID", strB, "mstrParentIDOld", strA,
				"mvtUser", vector(vector(strU2)))));
		ok(call("UserGroupBean", "updateStructure", ddtp("mstrParentID", strA, "vtChildID", vector(strB))));
		// An empty parent lists top-level groups, each with its users at index 5.
		Vector vtTop = ok(call("UserGroupBean", "onQuery", ddtp("mstrParentID", ""))).getVector("vtReturn");
		assertFalse(column(vtTop, 0).contains(strB));
		assertEquals(vector(strU1), column((Vector) find(vtTop, strA).elementAt(5), 0));
		Vector vtUnderA = ok(call("UserGroupBean", "onQuery", ddtp("mstrParentID", strA))).getVector("vtReturn");
		assertEquals(vector(strB), column(vtUnderA, 0));
		assertEquals(vector(strU2), column((Vector) ((Vector) vtUnderA.elementAt(0)).elementAt(5), 0));

		// a user and a group with no status yet take the one asked for
		update("UPDATE SEC_USER SET STATUS=NULL WHERE USER_ID=" + strU1);
		update("UPDATE SEC_GROUP SET STATUS=NULL WHERE GROUP_ID=" + strB);
		// Both status updates write 0 over a null status.
		ok(call("UserGroupBean", "updateUserStatus", ddtp("strUserStatus", "0", "mvtUser", vector(strU1))));
		ok(call("UserGroupBean", "updateGroupStatus", ddtp("strGroupStatus", "0", "mvtGroup", vector(strB))));
		// Only U2's PASSWORD_EXPIRE_STATUS drops to 0; U1 keeps the 1 it was created with.
		ok(call("UserGroupBean", "forceChangePassword", ddtp("mvtUser", vector(strU2))));
		assertEquals(vector(vector(strU1, "0", "1"), vector(strU2, "1", "0")),
				query("SELECT USER_ID,STATUS,PASSWORD_EXPIRE_STATUS FROM SEC_USER WHERE USER_ID IN (" + strU1 + "," + strU2 + ") ORDER BY USER_ID"));
		assertEquals("0", value("SELECT STATUS FROM SEC_GROUP WHERE GROUP_ID=" + strB));
		// a protected user keeps its status, the others change; it stops a whole delete
		update("UPDATE SEC_USER SET STATUS=2 WHERE USER_ID=" + strU2);
		// U1 changes to 1 while U2 keeps status 2, yet the call still answers FSS-00005;
		// deleteUser on both gives the same code and keeps U1.
		assertEquals("FSS-00005", error(call("UserGroupBean", "updateUserStatus", ddtp("strUserStatus", "1", "mvtUser", vector(strU1, strU2)))));
		assertEquals(vector(vector("1"), vector("2")), query("SELECT STATUS FROM SEC_USER WHERE USER_ID IN (" + strU1 + "," + strU2 + ") ORDER BY USER_ID"));
		assertEquals("FSS-00005", error(call("UserGroupBean", "deleteUser", ddtp("mvtUser", vector(vector(strU1), vector(strU2))))));
		assertEquals("1", value("SELECT COUNT(*) FROM SEC_USER WHERE USER_ID=" + strU1));

		// U1's only membership is in A, so removing it leaves no SEC_GROUP_USER rows, and
		// deleteUser on U1 alone then succeeds.
		ok(call("UserGroupBean", "removeUser", ddtp("mstrParentID", strA, "mvtUser", vector(vector(strU1)))));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_GROUP_USER WHERE USER_ID=" + strU1));
		ok(call("UserGroupBean", "deleteUser", ddtp("mvtUser", vector(vector(strU1)))));
		// Deleting A does not delete its child B; the query below finds B at the top with U2.
		ok(call("UserGroupBean", "deleteGroup", ddtp("mvtGroup", vector(strA))));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_USER WHERE USER_ID=" + strU1));
		// B and its member stay, now at the top
		Vector vtB = find(ok(call("UserGroupBean", "onQuery", ddtp("mstrParentID", ""))).getVector("vtReturn"), strB);
		assertEquals(vector(strU2), column((Vector) vtB.elementAt(5), 0));
	}
}
