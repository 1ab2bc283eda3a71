// Over HTTP: ModuleBean, ScheduleBean and IPBean write, query, reorder and delete their rows.
package com.sytenia.framework.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenia.framework.ddtp.DDTP;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Tests three admin beans through bean calls: ModuleBean's module tree, rights and child order,
 * ScheduleBean's access times and members, and IPBean's address rules and their order. The module
 * and schedule tests check that a name differing only in case is refused. Each test reads its rows
 * back through the bean and through SQL, and ends with deletes. The schedule and IP tests also
 * show a delete refused while the row names user 1, the session's user.
 */
class ModuleScheduleIPTest extends BeanTestBase {
	/**
	 * Each rights row pairs a right code with an access type; an empty strParent makes a top-level
	 * module.
	 */
	static DDTP module(String strType, String strName, String strParent, Vector vtRight) {
		return ddtp("ModuleType", strType, "ModuleName", strName, "Description", strName, "Status", "1", "MenuType", "1",
				"ParentID", strParent, "mvtRight", vtRight);
	}

	@Test
	void moduleBeanBuildsAndReordersTheModuleTree() throws Exception {
		admin();
		// Type G is the parent of the three children below; S is a separator, passed an empty
		// name.
		String strGroup = insert("ModuleBean", module("G", "MO_GROUP", "", vector()));
		String strFirst = insert("ModuleBean", module("M", "MO_FIRST", strGroup, vector(vector("BEAN_VIEW", "1"))));
		String strSecond = insert("ModuleBean", module("M", "MO_SECOND", strGroup,
				vector(vector("BEAN_VIEW", "0"), vector("BEAN_EDIT", "1"))));
		String strSeparator = insert("ModuleBean", module("S", "", strGroup, vector()));
		// The empty separator name is stored as Separator followed by the module's own ID.
		assertEquals("Separator" + strSeparator, value("SELECT MODULE_NAME FROM SEC_MODULE WHERE MODULE_ID=" + strSeparator));
		assertEquals("FSS-00011", error(call("ModuleBean", "onInsert", module("M", "mo_first", "", vector()))));
		// Children get ORD 0, 1 and 2 in the order they were inserted.
		assertEquals(vector("0", "1", "2"), column(query("SELECT ORD FROM SEC_MODULE WHERE PARENT_ID=" + strGroup + " ORDER BY MODULE_ID"), 0));

		// vtChildID gives the new child order; the query returns the children at index 6 in that
		// order.
		ok(call("ModuleBean", "updateStructure", ddtp("ParentID", strGroup, "vtChildID", vector(strSecond, strSeparator, strFirst))));
		Vector vtGroup = find(ok(call("ModuleBean", "onQuery", ddtp())).getVector("vtReturn"), strGroup);
		Vector vtChild = (Vector) vtGroup.elementAt(6);
		assertEquals(vector(strSecond, strSeparator, strFirst), column(vtChild, 0));
		// The first child is now MO_SECOND; each of its right rows is code, label, access type and
		// a null field.
		Vector vtRight = (Vector) ((Vector) vtChild.elementAt(0)).elementAt(6);
		assertEquals(2, vtRight.size());
		assertTrue(vtRight.containsAll(vector(vector("BEAN_VIEW", "View", "0", null), vector("BEAN_EDIT", "Edit", "1", null))));
		// queryRight, with no module key, answers a list that includes BEAN_EDIT with access 0.
		assertTrue(ok(call("ModuleBean", "queryRight", ddtp())).getVector("vtReturn").contains(vector("BEAN_EDIT", "Edit", "0", null)));

		// rights replaced; a group's right the module no longer has goes with it
		String strHolder = group("MO_HOLDER", "");
		// The group holds BEAN_EDIT on MO_SECOND; the update keeps only BEAN_VIEW, and the group's
		// row is removed with it.
		update("INSERT INTO SEC_GROUP_MODULE(GROUP_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE) VALUES(" + strHolder + "," + strSecond + ",'BEAN_EDIT',1)");
		ok(call("ModuleBean", "onUpdate", key(module("M", "MO_SECOND2", "", vector(vector("BEAN_VIEW", "1"))), strSecond)));
		assertEquals(vector(vector("BEAN_VIEW", "1")), query("SELECT RIGHT_CODE,ACCESS_TYPE FROM SEC_MODULE_RIGHT WHERE MODULE_ID=" + strSecond));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_GROUP_MODULE WHERE MODULE_ID=" + strSecond));

		// children of a deleted module move to the top
		ok(call("ModuleBean", "onDelete", ddtp("mstrPrimaryKey", strGroup)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_MODULE WHERE MODULE_ID=" + strGroup));
		// MO_FIRST's PARENT_ID is null once its group is deleted.
		assertNull(value("SELECT PARENT_ID FROM SEC_MODULE WHERE MODULE_ID=" + strFirst));
	}

	/**
	 * Access-time rows are day, start and end; member rows are an ID plus U for a user or G for a
	 * group.
	 */
	static DDTP schedule(String strName, Vector vtTime, Vector vtMember) {
		return ddtp("mstrScheduleName", strName, "mstrStatus", "1", "mvtAccessTime", vtTime, "mvtMember", vtMember);
	}

	@Test
	void scheduleBeanKeepsTimesAndMembers() throws Exception {
		admin();
		String strUser = user("SC_USER");
		String strGroup = group("SC_GROUP", "");
		String strDay = insert("ScheduleBean", schedule("SC_DAY", vector(vector("2", "08:00", "17:00")),
				vector(vector(strUser, "U"), vector(strGroup, "G"))));
		insert("ScheduleBean", schedule("SC_NIGHT", vector(vector("2", "20:00", "23:00")), vector()));
		assertEquals("FSS-00011", error(call("ScheduleBean", "onInsert", schedule("sc_day", vector(), vector()))));

		// a time inside the day schedule finds it alone, with its times, users and groups
		Vector vtFound = ok(call("ScheduleBean", "onQuery", schedule("SC_", vector(vector("2", "09:00", "12:00")), vector())))
				.getVector("vtReturn");
		// A result row is ID, name, status, time rows, user IDs and group IDs; SC_NIGHT does not
		// match, since 20:00 to 23:00 lies outside 09:00 to 12:00.
		assertEquals(vector(vector(strDay, "SC_DAY", "1", vector(vector("2", "08:00", "17:00")), vector(strUser), vector(strGroup))), vtFound);
		// the member tree marks the schedule's user and group
		Vector vtTree = ok(call("ScheduleBean", "onFetch", key(ddtp(), strDay))).getVector("mvtMember");
		// Column 3 set to U or G separates a user node from a group node that has the same ID;
		// index 5 holds the mark, and user 1 is unmarked.
		assertEquals("TRUE", find(vtTree, strUser, 3, "U").elementAt(5));
		assertEquals("TRUE", find(vtTree, strGroup, 3, "G").elementAt(5));
		assertEquals("FALSE", find(vtTree, "1", 3, "U").elementAt(5));

		// a schedule over the session's user is not deleted
		ok(call("ScheduleBean", "onUpdate", key(schedule("SC_DAY2", vector(), vector(vector("1", "U"))), strDay)));
		// The update above made user 1 the only member, so the delete answers ErrorDeleteSchedule.
		assertEquals("ErrorDeleteSchedule", error(call("ScheduleBean", "onDelete", key(ddtp(), strDay))));
		// Empty lists remove every detail row, and the delete then succeeds.
		ok(call("ScheduleBean", "onUpdate", key(schedule("SC_DAY2", vector(), vector()), strDay)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_SCHEDULE_DETAIL WHERE SCHEDULE_ID=" + strDay));
		ok(call("ScheduleBean", "onDelete", key(ddtp(), strDay)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_SCHEDULE WHERE SCHEDULE_ID=" + strDay));
	}

	/**
	 * Grant type and status are fixed at 1; mstrOrder gives the rule's place, and member rows are
	 * ID, U or G, and a flag.
	 */
	static DDTP ip(String strName, String strOrder, Vector vtIP, Vector vtMember) {
		return ddtp("mstrName", strName, "mstrDescription", strName, "mstrGrantType", "1", "mstrStatus", "1", "mstrOrder", strOrder,
				"mvtIP", vtIP, "mvtMember", vtMember);
	}

	@Test
	void ipBeanKeepsRulesInOrder() throws Exception {
		admin();
		String strGroup = group("IP_GROUP", "");
		String strFirst = insert("IPBean", ip("IP_FIRST", "1", vector(vector("10.1.1.1"), vector("10.1.1.2")), vector(vector("1", "U", "1"))));
		String strSecond = insert("IPBean", ip("IP_SECOND", "2", vector(vector("10.2.*.*")), vector(vector(strGroup, "G", "0"))));
		// An address list that repeats an address is refused with UniqueIPList followed by that
		// address.
		assertEquals("UniqueIPList;10.1.1.1", error(call("IPBean", "onUpdate",
				key(ip("IP_FIRST", "1", vector(vector("10.1.1.1"), vector("10.1.1.1")), vector()), strFirst))));

		// Each mvtChange row pairs a rule ID with a new order, swapping the two rules; the newest
		// action-log row records the swap as U.
		ok(call("IPBean", "updateOrder", ddtp("mvtChange", vector(vector(strFirst, "2"), vector(strSecond, "1")))));
		assertEquals("U", value("SELECT ACTION_TYPE FROM SEC_MODULE_LOG WHERE LOG_ID=(SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG)"));
		// Rules come back by order, so strSecond comes first. A row is ID, order, name,
		// description, grant type, status, addresses, user members as ID and flag, and group
		// members as ID and flag.
		Vector vtRule = ok(call("IPBean", "onQuery", ddtp("mstrName", "IP_", "mstrDescription", "", "mstrGrantType", "1",
				"mstrStatus", "1"))).getVector("vtReturn");
		assertEquals(vector(vector(strSecond, "1", "IP_SECOND", "IP_SECOND", "1", "1", vector(vector("10.2.*.*")), vector(),
				vector(vector(strGroup, "0"))), vector(strFirst, "2", "IP_FIRST", "IP_FIRST", "1", "1",
				vector(vector("10.1.1.1"), vector("10.1.1.2")), vector(vector("1", "1")), vector())), vtRule);
		assertTrue(column(ok(call("IPBean", "queryMemberStructure", ddtp())).getVector("vtReturn"), 0).contains(strGroup));

		// a rule that names the session's user is not deleted
		assertEquals("ErrorDeleteIP", error(call("IPBean", "onDelete", key(ddtp(), strFirst))));
		// Updating with no members and a new address list replaces the addresses, and the delete
		// below then succeeds.
		ok(call("IPBean", "onUpdate", key(ip("IP_FIRST", "2", vector(vector("10.1.1.3")), vector()), strFirst)));
		assertEquals(vector(vector("10.1.1.3")), query("SELECT IP_ADDRESS FROM SEC_IP_DETAIL WHERE IP_ID=" + strFirst));
		ok(call("IPBean", "onDelete", key(ddtp(), strFirst)));
		ok(call("IPBean", "onDelete", key(ddtp(), strSecond)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_IP WHERE NAME LIKE 'IP_%'"));
	}
}
