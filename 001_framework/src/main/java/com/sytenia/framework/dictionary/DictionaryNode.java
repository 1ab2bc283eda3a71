package com.sytenia.framework.dictionary;

import java.util.Vector;

/**
 * A named value with child nodes. Paths are dotted names: "Connection.admin.Url".
 */
public class DictionaryNode {
	public String mstrName;
	public String mstrValue;
	/** Child nodes in order; null while there are none */
	public Vector mvtChild;

	public DictionaryNode() {
	}

	public DictionaryNode(String strName, String strValue) {
		mstrName = strName;
		mstrValue = strValue;
	}

	/**
	 * The node at a dotted path below this one, or null.
	 */
	public DictionaryNode getChild(String strPath) {
		DictionaryNode nd = this;
		for (String strName : strPath.split("\\.")) {
			nd = nd.getChild(strName, false);
			if (nd == null)
				return null;
		}
		return nd;
	}

	/**
	 * The direct child of that name; with bCreate a missing one is added.
	 */
	public DictionaryNode getChild(String strName, boolean bCreate) {
		if (mvtChild != null) {
			for (int iIndex = 0; iIndex < mvtChild.size(); iIndex++) {
				DictionaryNode nd = (DictionaryNode) mvtChild.elementAt(iIndex);
				if (strName.equals(nd.mstrName))
					return nd;
			}
		}
		if (!bCreate)
			return null;
		if (mvtChild == null)
			mvtChild = new Vector();
		DictionaryNode nd = new DictionaryNode(strName, null);
		mvtChild.addElement(nd);
		return nd;
	}

	public Vector getChildList() {
		return mvtChild;
	}

	public void setChildList(Vector vtChild) {
		mvtChild = vtChild;
	}

	/**
	 * The value at a dotted path, or null.
	 */
	public String getString(String strPath) {
		DictionaryNode nd = getChild(strPath);
		return nd == null ? null : nd.mstrValue;
	}

	/**
	 * Sets the value at a dotted path, creating the nodes on the way.
	 */
	public void setString(String strPath, String strValue) {
		DictionaryNode nd = this;
		for (String strName : strPath.split("\\."))
			nd = nd.getChild(strName, true);
		nd.mstrValue = strValue;
	}

	/**
	 * Sets the value of a direct child, creating it when missing, and returns the child.
	 */
	public DictionaryNode setChildValue(String strName, String strValue) {
		DictionaryNode nd = getChild(strName, true);
		nd.mstrValue = strValue;
		return nd;
	}
}
