// Helpers shared by the bean tests: an ADMIN session, error checks, single values and tree search.
package com.sytenia.framework.server.bean;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.server.ServerTestSupport;

import java.util.Vector;

abstract class BeanTestBase extends ServerTestSupport {
	static {
		// Runs once, when the first bean test class loads; a failure here throws
		// ExceptionInInitializerError and stops every subclass from loading.
		try {
			update("INSERT INTO SEC_RIGHT(RIGHT_CODE,RIGHT_NAME) VALUES('BEAN_VIEW','View')");
			update("INSERT INTO SEC_RIGHT(RIGHT_CODE,RIGHT_NAME) VALUES('BEAN_EDIT','Edit')");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static DDTP ok(DDTP r) {
		// The message supplier runs only on failure and shows the error code together with its
		// info.
		assertNull(r.getString("strError"), () -> r.getString("strError") + " " + r.getString("strErrorInfo"));
		return r;
	}

	static String error(DDTP r) {
		return r.getString("strError");
	}

	/** First column of the first row, or null */
	static String value(String strSQL) throws Exception {
		Vector vt = query(strSQL);
		// An empty result gives null instead of an index error.
		return vt.size() == 0 ? null : (String) ((Vector) vt.elementAt(0)).elementAt(0);
	}

	static void admin() throws Exception {
		newSession();
		ok(login("ADMIN", "admin"));
	}

	/** onInsert of a bean; the new key */
	static String insert(String strBean, DDTP request) throws Exception {
		return ok(call(strBean, "onInsert", request)).getString("mstrPrimaryKey");
	}

	static DDTP key(DDTP request, String strKey) {
		request.setString("mstrPrimaryKey", strKey);
		return request;
	}

	static String user(String strName) throws Exception {
		// RealPassword repeats the password, since the bean checks password policies against that
		// field.
		return insert("UserBean", ddtp("mstrUserName", strName, "mstrFullName", strName, "mstrPassword", "pw", "RealPassword", "pw",
				"mstrStatus", "1", "mstrPwdExpire", "1"));
	}

	static String group(String strName, String strParent) throws Exception {
		return insert("GroupBean", ddtp("mstrGroupName", strName, "mstrParentGroup", strParent, "mstrStatus", "1"));
	}

	static Vector column(Vector vtTable, int iColumn) {
		Vector vtReturn = new Vector();
		for (Object objRow : vtTable)
			vtReturn.addElement(((Vector) objRow).elementAt(iColumn));
		return vtReturn;
	}

	/**
	 * The row with column 0 = strID (and column iTypeIndex = strType when given), searched down
	 * through the trailing Vectors of the rows.
	 */
	static Vector find(Vector vtTree, String strID, int iTypeIndex, String strType) {
		for (Object objRow : vtTree) {
			Vector vtRow = (Vector) objRow;
			// A null strType matches any type; a row is checked before its children, so a parent
			// wins over a descendant with the same ID.
			if (strID.equals(vtRow.elementAt(0)) && (strType == null || strType.equals(vtRow.elementAt(iTypeIndex))))
				return vtRow;
			// Only a Vector in the last column is searched as a child list; rows ending in a plain
			// value are leaves.
			if (vtRow.size() > 0 && vtRow.lastElement() instanceof Vector) {
				Vector vtFound = find((Vector) vtRow.lastElement(), strID, iTypeIndex, strType);
				if (vtFound != null)
					return vtFound;
			}
		}
		return null;
	}

	static Vector find(Vector vtTree, String strID) {
		// Index 0 is never compared, because strType is null.
		return find(vtTree, strID, 0, null);
	}
}
