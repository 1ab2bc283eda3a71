package com.sytenia.framework.dictionary;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A settings tree, read from and written to a .dic file. One node a line: as many tabs as its
 * depth, its name, then "=" and its value when it has one. In values, "\" and line breaks are
 * written as "\\", "\n" and "\r". Blank lines and lines starting with "#" are skipped.
 */
public class Dictionary extends DictionaryNode {
	public DictionaryNode mndRoot;

	public Dictionary() {
		mvtChild = new Vector();
		mndRoot = this;
	}

	public Dictionary(String strFileName) throws Exception {
		this();
		InputStream is = new FileInputStream(strFileName);
		try {
			load(is);
		} finally {
			is.close();
		}
	}

	public Dictionary(InputStream is) throws Exception {
		this();
		load(is);
	}

	/**
	 * A view of the node: both share the same children.
	 */
	public Dictionary(DictionaryNode nd) {
		if (nd.mvtChild == null)
			nd.mvtChild = new Vector();
		mstrName = nd.mstrName;
		mstrValue = nd.mstrValue;
		mvtChild = nd.mvtChild;
		mndRoot = nd;
	}

	/**
	 * One child per entry, valued by the entry's text.
	 */
	public Dictionary(Map map) {
		this();
		for (Object objKey : map.keySet()) {
			Object objValue = map.get(objKey);
			setChildValue(String.valueOf(objKey), objValue == null ? null : objValue.toString());
		}
	}

	/**
	 * The direct children as name to value.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Object obj : mvtChild) {
			DictionaryNode nd = (DictionaryNode) obj;
			map.put(nd.mstrName, nd.mstrValue);
		}
		return map;
	}

	private void load(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		Vector<DictionaryNode> vtParent = new Vector<DictionaryNode>();
		vtParent.addElement(this);
		String strLine;
		while ((strLine = reader.readLine()) != null) {
			int iDepth = 0;
			while (iDepth < strLine.length() && strLine.charAt(iDepth) == '\t')
				iDepth++;
			String strText = strLine.substring(iDepth);
			if (strText.trim().length() == 0 || strText.startsWith("#"))
				continue;
			if (iDepth >= vtParent.size())
				throw new Exception("Bad indentation in dictionary line: " + strLine);
			vtParent.setSize(iDepth + 1);
			DictionaryNode ndParent = vtParent.lastElement();
			int iEqual = strText.indexOf('=');
			DictionaryNode nd = new DictionaryNode(iEqual < 0 ? strText : strText.substring(0, iEqual),
					iEqual < 0 ? null : unescape(strText.substring(iEqual + 1)));
			if (ndParent.mvtChild == null)
				ndParent.mvtChild = new Vector();
			ndParent.mvtChild.addElement(nd);
			vtParent.addElement(nd);
		}
	}

	public void store(OutputStream os) throws Exception {
		Writer writer = new OutputStreamWriter(os, "UTF-8");
		store(writer, mvtChild, "");
		writer.flush();
	}

	private static void store(Writer writer, Vector vtChild, String strIndent) throws Exception {
		if (vtChild == null)
			return;
		for (Object obj : vtChild) {
			DictionaryNode nd = (DictionaryNode) obj;
			writer.write(strIndent + nd.mstrName + (nd.mstrValue == null ? "" : "=" + escape(nd.mstrValue)) + "\n");
			store(writer, nd.mvtChild, strIndent + "\t");
		}
	}

	private static String escape(String str) {
		return str.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String str) {
		StringBuilder sb = new StringBuilder();
		for (int iIndex = 0; iIndex < str.length(); iIndex++) {
			char c = str.charAt(iIndex);
			if (c == '\\' && iIndex + 1 < str.length()) {
				c = str.charAt(++iIndex);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
