// Over HTTP: DataTypeBean and DataClassBean, their value lists and the session user's data permission.
package com.sytenia.framework.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sytenia.framework.ddtp.DDTP;

import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Drives DataTypeBean and DataClassBean through bean calls and checks each answer against the
 * SEC_DATA_* tables, read back with direct SQL. The first test takes one data type through insert,
 * query, update and delete. The second builds a four-level class tree on one type, then checks the
 * value lists, the values granted to the session user, and edits to the tree. Each test calls
 * admin() before its first bean call.
 */
class DataBeansTest extends BeanTestBase {
	/**
	 * Three rows over DUAL of code, name and a third column; the value lists below show only the
	 * first two columns, followed by a TRUE/FALSE mark, in this row order.
	 */
	static final String CITY_SQL = "SELECT 'HN','Ha Noi','north' FROM DUAL UNION ALL SELECT 'HP','Hai Phong','north' FROM DUAL"
			+ " UNION ALL SELECT 'HUE','Hue','centre' FROM DUAL";

	/**
	 * The code doubles as the name, the description is empty and the status is 1; onQuery later
	 * returns that empty description as null.
	 */
	static DDTP type(String strCode, String strSQL) {
		return ddtp("Code", strCode, "Name", strCode, "Description", "", "SQLCommand", strSQL, "Status", "1");
	}

	@Test
	void dataTypeBeanChecksItsSqlCommand() throws Exception {
		admin();
		// An SQL command that cannot run still gets an ok answer, but with CheckSQL set to Error,
		// and no row is stored, as the count below shows.
		assertEquals("Error", ok(call("DataTypeBean", "onInsert", type("DT_BAD", "SELECT nothing FROM nowhere"))).getString("CheckSQL"));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_DATA_TYPE WHERE CODE='DT_BAD'"));
		String strKey = insert("DataTypeBean", type("DT_CITY", CITY_SQL));
		// A queried row lists key, code, name, description, SQL and status, in that order.
		assertEquals(find(ok(call("DataTypeBean", "onQuery", ddtp())).getVector("vtReturn"), strKey),
				vector(strKey, "DT_CITY", "DT_CITY", null, CITY_SQL, "1"));
		// Update and delete address the row through key(), which joins strKey to the payload.
		ok(call("DataTypeBean", "onUpdate", key(type("DT_TOWN", CITY_SQL), strKey)));
		assertEquals("DT_TOWN", value("SELECT CODE FROM SEC_DATA_TYPE WHERE DATA_TYPE_ID=" + strKey));
		ok(call("DataTypeBean", "onDelete", key(ddtp(), strKey)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_DATA_TYPE WHERE DATA_TYPE_ID=" + strKey));
	}

	/**
	 * strCode fills two slots of the parameter vector and strAccess the last; the class gets
	 * exactly one detail value, plus the given user rows.
	 */
	static DDTP dataClass(String strParent, String strType, String strCode, String strAccess, String strValue, Vector vtUser) {
		return ddtp("mvtParameter", vector(strParent, strType, strCode, strCode, "", "1", "", strAccess),
				"mvtClassDetail", vector(vector(strValue)), "mvtUser", vtUser);
	}

	@Test
	void dataClassBeanGrantsTheValuesOfItsClasses() throws Exception {
		admin();
		String strType = insert("DataTypeBean", type("DC_CITY", CITY_SQL));
		// NORTH is granted to ADMIN; below it SUB, below that LEAF; TOP above it is not granted
		String strTop = insert("DataClassBean", dataClass("", strType, "DC_TOP", "0", "X_TOP", vector()));
		// DC_NORTH is the only class given a user row.
		String strNorth = insert("DataClassBean", dataClass(strTop, strType, "DC_NORTH", "0", "HN", vector(vector("1", "1"))));
		String strSub = insert("DataClassBean", dataClass(strNorth, strType, "DC_SUB", "0", "HP", vector()));
		String strLeaf = insert("DataClassBean", dataClass(strSub, strType, "DC_LEAF", "0", "X_LEAF", vector()));
		// This code differs from DC_TOP only in letter case and is refused with FSS-00011, so the
		// code check ignores case.
		assertEquals("FSS-00011", error(call("DataClassBean", "onInsert", dataClass("", strType, "dc_top", "0", "HN", vector()))));

		// For DC_NORTH, every row of the type's SQL is listed, and only HN, its own detail value,
		// is marked TRUE; getClassDetailStructure gives the same rows all marked FALSE.
		assertEquals(vector(vector("HN", "Ha Noi", "TRUE"), vector("HP", "Hai Phong", "FALSE"), vector("HUE", "Hue", "FALSE")),
				ok(call("DataClassBean", "onQuery", key(ddtp("ClassType", strType), strNorth))).getVector("vtReturn"));
		assertEquals(vector(vector("HN", "Ha Noi", "FALSE"), vector("HP", "Hai Phong", "FALSE"), vector("HUE", "Hue", "FALSE")),
				ok(call("DataClassBean", "getClassDetailStructure", ddtp("ClassType", strType))).getVector("vtReturn"));
		// In onFetch, the type's row holds its class tree at index 1, and each node keeps its
		// children at index 8, so two finds walk NORTH to SUB to reach LEAF.
		Vector vtClass = (Vector) find(ok(call("DataClassBean", "onFetch", ddtp())).getVector("mvtClass"), strType).elementAt(1);
		assertEquals(vector(strLeaf), column((Vector) find((Vector) find(vtClass, strNorth).elementAt(8), strSub).elementAt(8), 0));

		// the granted class and all below it, not the class above
		Vector vtValue = (Vector) find(ok(call("DataClassBean", "getDataPermission", ddtp())).getVector("vtReturn"), strType).elementAt(1);
		// The TreeSet sorts the values so that order does not matter: HN comes from NORTH, HP from
		// SUB and X_LEAF from LEAF, while X_TOP is left out. X_LEAF is not a row of CITY_SQL and
		// is granted anyway.
		assertEquals(vector("HN", "HP", "X_LEAF"), new Vector(new TreeSet(vtValue)));

		// An empty ParentID moves SUB to the top, leaving its PARENT_ID null.
		ok(call("DataClassBean", "updateStructure", ddtp("ParentID", "", "vtChildID", vector(strSub))));
		assertNull(value("SELECT PARENT_ID FROM SEC_DATA_CLASS WHERE DATA_CLASS_ID=" + strSub));
		// The update carries no mvtUser; afterwards NORTH has no user rows, and its detail is HUE
		// alone.
		ok(call("DataClassBean", "onUpdate", key(ddtp("Code", "DC_NORTH2", "Name", "North", "Status", "1", "AccessType", "0",
				"mvtClassDetail", vector(vector("HUE"))), strNorth)));
		assertEquals(vector(vector("DC_NORTH2", "HUE")), query("SELECT CODE,VALUE FROM SEC_DATA_CLASS C,SEC_DATA_CLASS_DETAIL D"
				+ " WHERE C.DATA_CLASS_ID=D.DATA_CLASS_ID AND C.DATA_CLASS_ID=" + strNorth));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_USER_DATA_CLASS WHERE DATA_CLASS_ID=" + strNorth));
		ok(call("DataClassBean", "onDelete", key(ddtp(), strNorth)));
		assertEquals("0", value("SELECT COUNT(*) FROM SEC_DATA_CLASS WHERE DATA_CLASS_ID=" + strNorth));
	}
}
