// Over HTTP: AccessLogViewerBean counts module visits; ActionLogViewerBean reads back what other beans' writes logged.
package com.sytenia.framework.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenia.framework.ddtp.DDTP;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Checks the two log viewers against rows made by real bean calls: module visits recorded by
 * logModuleAccess, and the action-log entry written when GroupBean renames a group. Answers from
 * onQuery, queryDetail, queryTableChange and queryColumnChange are compared, and counts on
 * SEC_ACCESS_LOG and SEC_MODULE_LOG confirm the deletes. Date filters come from day(), relative to
 * the current date.
 */
class LogBeansTest extends BeanTestBase {
	/**
	 * Today plus iOffset days as dd/MM/yyyy, so day(-1) is yesterday; a range from day(-1) to
	 * day(1) holds today's rows at any time of day.
	 */
	static String day(int iOffset) {
		return LocalDate.now().plusDays(iOffset).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/**
	 * strRight is empty in every filter this builds; callers pass empty strings for the other
	 * fields they leave open.
	 */
	static DDTP filter(String strFrom, String strTo, String strUser, String strModule, String strAccessTime) {
		return ddtp("strFromDate", strFrom, "strToDate", strTo, "strUser", strUser, "strModule", strModule, "strAccessTime", strAccessTime,
				"strRight", "");
	}

	@Test
	void accessLogCountsVisitsPerUserAndModule() throws Exception {
		// The module row is inserted directly because logModuleAccess names the module by its
		// MODULE_NAME.
		update("INSERT INTO SEC_MODULE(MODULE_ID,MODULE_TYPE,MODULE_NAME,STATUS) VALUES(811,'M','beans.Visited',1)");
		admin();
		ok(call("AccessLogViewerBean", "logModuleAccess", ddtp("strModule", "beans.Visited")));
		ok(call("AccessLogViewerBean", "logModuleAccess", ddtp("strModule", "beans.Visited")));
		// With no date, user or module and only a count condition, onQuery answers FSS-00001
		// instead of rows.
		assertEquals("FSS-00001", error(call("AccessLogViewerBean", "onQuery", filter("", "", "", "", ">=1"))));
		// Two visits by user 1 to module 811 make one row with count 2, which matches >=2; the
		// next line shows that >2 matches nothing.
		assertEquals(vector(vector("1", "Administrator", "811", "2")), ok(call("AccessLogViewerBean", "onQuery",
				filter(day(-1), day(1), "1", "811", ">=2"))).getVector("vtReturn"));
		assertEquals(vector(), ok(call("AccessLogViewerBean", "onQuery", filter("", "", "", "811", ">2"))).getVector("vtReturn"));
		// One row per visit, with the client address in column 1; both visits came from the local
		// test client.
		Vector vtDetail = ok(call("AccessLogViewerBean", "queryDetail", filter("", day(0), "1", "811", ""))).getVector("vtReturn");
		assertEquals(vector("127.0.0.1", "127.0.0.1"), column(vtDetail, 1));

		// Each vtSelected row pairs a user ID with a module ID; deleting from yesterday onward
		// removes both visits.
		ok(call("AccessLogViewerBean", "onDelete", ddtp("strFromDate", day(-1), "strToDate", "", "vtSelected", vector(vector("1", "811")))));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_ACCESS_LOG WHERE MODULE_ID=811"));
	}

	/** No filter, no WHERE */
	@Test
	void accessDetailWithNoFilterAnswersEveryRow() throws Exception {
		// This row has no MODULE_ID, so only a query with no module filter can return it.
		update("INSERT INTO SEC_ACCESS_LOG(USER_ID,ACCESS_DATE,IP_ADDRESS) VALUES(1,SYSDATE,'10.0.0.9')");
		admin();
		Vector vtDetail = ok(call("AccessLogViewerBean", "queryDetail", filter("", "", "", "", ""))).getVector("vtReturn");
		// The detail size must equal the whole table, rows left by other tests included.
		assertEquals(value("SELECT COUNT(*) FROM SEC_ACCESS_LOG"), String.valueOf(vtDetail.size()));
		assertTrue(column(vtDetail, 1).contains("10.0.0.9"));
	}

	@Test
	void actionLogShowsAndDeletesWhatABeanChanged() throws Exception {
		admin();
		String strGroup = group("AL_GROUP", "");
		ok(call("GroupBean", "onUpdate", ddtp("mstrPrimaryKey", strGroup, "mstrGroupName", "AL_GROUP2", "mstrStatus", "1")));
		// The GroupBean update is the newest action, so MAX(LOG_ID) names its entry.
		String strLogID = value("SELECT MAX(LOG_ID) FROM SEC_MODULE_LOG");
		assertEquals("FSS-00001", error(call("ActionLogViewerBean", "onQuery", filter("", "", "", "", ""))));
		Vector vtRow = null;
		// The day's query can return other actions by admin; the loop keeps the row whose column 6
		// is this log ID.
		for (Object objRow : ok(call("ActionLogViewerBean", "onQuery", filter(day(-1), day(0), "1", "", ""))).getVector("vtReturn"))
			if (strLogID.equals(((Vector) objRow).elementAt(6)))
				vtRow = (Vector) objRow;
		// Columns 1 to 6 are user ID, user name, address, an empty field, action U and the log ID.
		assertEquals(vector("1", "Administrator", "127.0.0.1", null, "U", strLogID), new Vector(vtRow.subList(1, 7)));

		Vector vtTable = ok(call("ActionLogViewerBean", "queryTableChange", ddtp("mstrLogID", strLogID))).getVector("vtReturn");
		// A table-change row has the table at 0, the action at 2 and a change ID at 3; that ID
		// asks for the column changes.
		assertEquals(vector("SEC_GROUP", "U"), vector(((Vector) vtTable.elementAt(0)).elementAt(0), ((Vector) vtTable.elementAt(0)).elementAt(2)));
		// Only GROUP_NAME changed, listed with its old and new values.
		assertEquals(vector(vector("GROUP_NAME", "AL_GROUP", "AL_GROUP2")), ok(call("ActionLogViewerBean", "queryColumnChange",
				ddtp("strChangeID", ((Vector) vtTable.elementAt(0)).elementAt(3)))).getVector("vtReturn"));

		ok(call("ActionLogViewerBean", "onDelete", ddtp("vtSelected", vector(strLogID))));
		// Deleting the log entry also removes its table changes.
		assertEquals(vector(), ok(call("ActionLogViewerBean", "queryTableChange", ddtp("mstrLogID", strLogID))).getVector("vtReturn"));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_MODULE_LOG WHERE LOG_ID=" + strLogID));
	}
}
