package com.sytenia.framework.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Helpers for tables held as a Vector of row Vectors. A key row holds the values of the key
 * columns iColumns in order.
 */
public class CollectionUtil {
	private static int compareValue(Object obj1, Object obj2) {
		if (obj1 == null || obj2 == null)
			return obj1 == null ? (obj2 == null ? 0 : -1) : 1;
		return obj1.toString().compareTo(obj2.toString());
	}

	private static int compareKey(Vector vtRow, Vector vtKey, int[] iColumns) {
		for (int iIndex = 0; iIndex < iColumns.length; iIndex++) {
			int iResult = compareValue(vtRow.elementAt(iColumns[iIndex]), vtKey.elementAt(iIndex));
			if (iResult != 0)
				return iResult;
		}
		return 0;
	}

	private static Vector getKey(Vector vtRow, int[] iColumns) {
		Vector vtKey = new Vector();
		for (int iColumn : iColumns)
			vtKey.addElement(vtRow.elementAt(iColumn));
		return vtKey;
	}

	/**
	 * Sorts the rows in place by the key columns.
	 */
	public static void sort2DVector(Vector vt, final int[] iColumns) {
		Collections.sort(vt, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				return compareKey((Vector) obj1, getKey((Vector) obj2, iColumns), iColumns);
			}
		});
	}

	/**
	 * Index of a row whose key columns equal vtKey in a table sorted by them, or a negative number.
	 */
	public static int binarySearch2DVector(Vector vt, Vector vtKey, int[] iColumns) {
		int iLow = 0;
		int iHigh = vt.size() - 1;
		while (iLow <= iHigh) {
			int iMiddle = (iLow + iHigh) >>> 1;
			int iResult = compareKey((Vector) vt.elementAt(iMiddle), vtKey, iColumns);
			if (iResult < 0)
				iLow = iMiddle + 1;
			else if (iResult > 0)
				iHigh = iMiddle - 1;
			else
				return iMiddle;
		}
		return -(iLow + 1);
	}

	/**
	 * Sorts by the key columns and groups equal keys: each result row holds the key values
	 * followed by the table of the rows that share them.
	 */
	public static Vector mergeSorted2DVector(Vector vt, int[] iColumns) {
		Vector vtSorted = new Vector(vt);
		sort2DVector(vtSorted, iColumns);
		Vector vtReturn = new Vector();
		Vector vtGroup = null;
		Vector vtLastKey = null;
		for (int iIndex = 0; iIndex < vtSorted.size(); iIndex++) {
			Vector vtRow = (Vector) vtSorted.elementAt(iIndex);
			if (vtLastKey == null || compareKey(vtRow, vtLastKey, iColumns) != 0) {
				vtLastKey = getKey(vtRow, iColumns);
				vtGroup = new Vector();
				Vector vtReturnRow = new Vector(vtLastKey);
				vtReturnRow.addElement(vtGroup);
				vtReturn.addElement(vtReturnRow);
			}
			vtGroup.addElement(vtRow);
		}
		return vtReturn;
	}

	/**
	 * Deep copy: nested Vectors are copied too, other values are shared.
	 */
	public static Vector cloneVector(Vector vt) {
		if (vt == null)
			return null;
		Vector vtReturn = new Vector(vt.size());
		for (Object obj : vt)
			vtReturn.addElement(obj instanceof Vector ? cloneVector((Vector) obj) : obj);
		return vtReturn;
	}
}
