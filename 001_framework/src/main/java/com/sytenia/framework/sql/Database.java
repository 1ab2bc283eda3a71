package com.sytenia.framework.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Plain JDBC helpers: tables as a Vector of row Vectors.
 */
public class Database {
	/**
	 * Runs a query; every value comes back as a String (null stays null).
	 */
	public static Vector executeQuery(Connection cn, String strSQL) throws Exception {
		Statement stmt = null;
		try {
			stmt = cn.createStatement();
			return convertToVector(stmt.executeQuery(strSQL));
		} finally {
			closeObject(stmt);
		}
	}

	/**
	 * Reads the rest of the ResultSet as String rows and closes it.
	 */
	public static Vector convertToVector(ResultSet rs) throws Exception {
		try {
			int iColumnCount = rs.getMetaData().getColumnCount();
			Vector vtReturn = new Vector();
			while (rs.next()) {
				Vector vtRow = new Vector();
				for (int iIndex = 1; iIndex <= iColumnCount; iIndex++)
					vtRow.addElement(rs.getString(iIndex));
				vtReturn.addElement(vtRow);
			}
			return vtReturn;
		} finally {
			closeObject(rs);
		}
	}

	public static List<List<Object>> convertToList(ResultSet rs) throws java.sql.SQLException {
		return convertToList(rs, null);
	}

	/**
	 * Reads the rest of the ResultSet and closes it; column i is read as iTypes[i] (a
	 * java.sql.Types value) where given, else as its own object.
	 */
	public static List<List<Object>> convertToList(ResultSet rs, int[] iTypes) throws java.sql.SQLException {
		try {
			int iColumnCount = rs.getMetaData().getColumnCount();
			List<List<Object>> lReturn = new ArrayList<List<Object>>();
			while (rs.next()) {
				List<Object> lRow = new ArrayList<Object>();
				for (int iIndex = 1; iIndex <= iColumnCount; iIndex++) {
					int iType = (iTypes != null && iIndex <= iTypes.length) ? iTypes[iIndex - 1] : Types.OTHER;
					lRow.add(getValue(rs, iIndex, iType));
				}
				lReturn.add(lRow);
			}
			return lReturn;
		} finally {
			closeObject(rs);
		}
	}

	private static Object getValue(ResultSet rs, int iIndex, int iType) throws java.sql.SQLException {
		switch (iType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
			return rs.getString(iIndex);
		case Types.INTEGER:
		case Types.SMALLINT:
			return rs.getObject(iIndex) == null ? null : rs.getInt(iIndex);
		case Types.BIGINT:
			return rs.getObject(iIndex) == null ? null : rs.getLong(iIndex);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return rs.getBigDecimal(iIndex);
		case Types.DOUBLE:
		case Types.FLOAT:
			return rs.getObject(iIndex) == null ? null : rs.getDouble(iIndex);
		case Types.DATE:
			return rs.getDate(iIndex);
		case Types.TIMESTAMP:
			return rs.getTimestamp(iIndex);
		default:
			return rs.getObject(iIndex);
		}
	}

	/**
	 * Next value of an Oracle sequence, as a String.
	 */
	public static String getSequenceValue(Connection cn, String strSequenceName) throws Exception {
		Vector vt = executeQuery(cn, "SELECT " + strSequenceName + ".NEXTVAL FROM DUAL");
		return (String) ((Vector) vt.elementAt(0)).elementAt(0);
	}

	/**
	 * Closes a Statement, ResultSet or Connection, ignoring null and any error.
	 */
	public static void closeObject(AutoCloseable obj) {
		try {
			if (obj != null)
				obj.close();
		} catch (Exception e) {
		}
	}
}
