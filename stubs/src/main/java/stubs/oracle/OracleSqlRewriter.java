// Stands in for an Oracle database server: rewrites the Oracle SQL that H2 (Oracle mode) lacks.
package stubs.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites hierarchical queries (START WITH / CONNECT BY PRIOR / LEVEL / ORDER SIBLINGS BY) into a
 * WITH RECURSIVE derived table, "a.x(+) = b.y" comma joins into LEFT JOIN, ROWID into _ROWID_,
 * SYSDATE-column into a day difference and "BEGIN ?:=f(..); END;" into a JDBC call. The
 * connection is used to read the column names of a hierarchy's source. lobUpdate gives the UPDATE
 * that writes a selected LOB back.
 */
public class OracleSqlRewriter {
	private static final Pattern PAT_TRIGGER = Pattern.compile("(?i)CONNECT\\s+BY|\\(\\s*\\+\\s*\\)|\\bROWID\\b|\\bSYSDATE\\s*-|^\\s*BEGIN\\b");
	private static final Pattern PAT_BLOCK = Pattern.compile("(?is)^\\s*BEGIN\\s+(\\?\\s*:=\\s*)?(.*?);\\s*END\\s*;?\\s*$");
	private static final Pattern PAT_SYSDATE = Pattern.compile("(?i)\\bSYSDATE\\s*-\\s*([A-Za-z_][\\w$#]*(?:\\.[A-Za-z_][\\w$#]*)?)\\b(?!\\s*[(.])");
	private static final Pattern PAT_OUTER = Pattern.compile("([\\w$#]+)\\.([\\w$#]+)\\s*__OJ__\\s*=\\s*([\\w$#]+\\.[\\w$#]+)|([\\w$#]+\\.[\\w$#]+)\\s*=\\s*([\\w$#]+)\\.([\\w$#]+)\\s*__OJ__");
	private static final Pattern PAT_IDENT = Pattern.compile("(?i)(PRIOR\\s+)?\\b([A-Za-z_][\\w$#]*(\\.[A-Za-z_][\\w$#]*)?)\\b(\\s*\\()?");
	private static final Pattern PAT_LEVEL = Pattern.compile("(?i)\\bLEVEL\\b");
	private static final Pattern PAT_PARAM_DUAL = Pattern.compile("(?i)\\bSELECT\\s+\\?\\s+([A-Za-z_][\\w$#]*)\\s+FROM\\s+DUAL\\b");
	private static final Pattern PAT_LOB_SELECT = Pattern.compile("(?is)^\\s*SELECT\\s.+?\\sFROM\\s+([\\w$#.]+)\\s+WHERE\\s(.+?)(\\sFOR\\s+UPDATE)?\\s*$");
	private static final String KEYWORDS = " AND OR NOT NULL IS IN LIKE BETWEEN ASC DESC NULLS FIRST LAST CASE WHEN THEN ELSE END SYSDATE ";

	private static int miCount = 0;

	/**
	 * Returns the statement in a form H2 runs, or the statement itself when nothing needs a change.
	 */
	public static String rewrite(String strSQL, Connection cn) throws SQLException {
		// H2 cannot type a bare parameter in a select list: "SELECT ? X FROM DUAL" (GroupBean)
		if (strSQL != null)
			strSQL = PAT_PARAM_DUAL.matcher(strSQL).replaceAll("SELECT CAST(? AS VARCHAR2(4000)) $1 FROM DUAL");
		if (strSQL == null || !PAT_TRIGGER.matcher(strSQL).find())
			return strSQL;
		Matcher mBlock = PAT_BLOCK.matcher(strSQL);
		if (mBlock.matches())
			return mBlock.group(1) != null ? "{? = CALL " + mBlock.group(2).trim() + "}" : "CALL " + mBlock.group(2).trim();
		String strText = replaceOutside(strSQL, Pattern.compile("(?i)\\bROWID\\b"), "_ROWID_");
		strText = replaceOutside(strText, PAT_SYSDATE, "(DATEDIFF('SECOND', $1, SYSDATE)/86400.0)");
		strText = replaceOutside(strText, Pattern.compile("\\(\\s*\\+\\s*\\)"), " __OJ__ ");
		return rewriteLevel(strText, cn, true);
	}

	/**
	 * "UPDATE t SET column=? WHERE w" for a single-table "SELECT .. FROM t WHERE w [FOR UPDATE]",
	 * else null.
	 */
	public static String lobUpdate(String strSelect, String strColumn) {
		Matcher m = PAT_LOB_SELECT.matcher(strSelect);
		return m.matches() ? "UPDATE " + m.group(1) + " SET " + strColumn + "=? WHERE " + m.group(2) : null;
	}

	/**
	 * Replaces a pattern everywhere outside string literals.
	 */
	private static String replaceOutside(String strText, Pattern pat, String strReplace) {
		String strMask = mask(strText, false);
		Matcher m = pat.matcher(strMask);
		StringBuilder sb = new StringBuilder();
		int iLast = 0;
		while (m.find()) {
			sb.append(strText, iLast, m.start());
			Matcher mReal = pat.matcher(strText.substring(m.start(), m.end()));
			sb.append(mReal.replaceFirst(strReplace));
			iLast = m.end();
		}
		return sb.append(strText.substring(iLast)).toString();
	}

	/**
	 * Blanks out string literals and, when bParen, everything inside parentheses, keeping offsets.
	 */
	private static String mask(String strText, boolean bParen) {
		char[] c = strText.toCharArray();
		int iDepth = 0;
		boolean bQuote = false;
		for (int i = 0; i < c.length; i++) {
			char ch = c[i];
			if (bQuote) {
				if (ch == '\'')
					bQuote = false;
				c[i] = ' ';
			} else if (ch == '\'') {
				bQuote = true;
				c[i] = ' ';
			} else if (ch == '(') {
				iDepth++;
				if (bParen && iDepth > 1)
					c[i] = ' ';
			} else if (ch == ')') {
				iDepth--;
				if (bParen && iDepth > 0)
					c[i] = ' ';
			} else if (bParen && iDepth > 0)
				c[i] = ' ';
		}
		return new String(c);
	}

	/**
	 * Rewrites the groups in parentheses first (innermost first), then the blocks at this level.
	 */
	private static String rewriteLevel(String strText, Connection cn, boolean bOrder) throws SQLException {
		String strMask = mask(strText, false);
		StringBuilder sb = new StringBuilder();
		int iDepth = 0, iOpen = -1, iLast = 0;
		for (int i = 0; i < strMask.length(); i++) {
			char ch = strMask.charAt(i);
			if (ch == '(' && iDepth++ == 0)
				iOpen = i;
			else if (ch == ')' && --iDepth == 0) {
				// rows of an IN (...) or EXISTS (...) need no order
				boolean bInner = !Pattern.compile("(?i)\\b(IN|EXISTS)\\s*$").matcher(strMask.substring(0, iOpen)).find();
				sb.append(strText, iLast, iOpen + 1).append(rewriteLevel(strText.substring(iOpen + 1, i), cn, bInner));
				iLast = i;
			}
		}
		strText = sb.append(strText.substring(iLast)).toString();
		strText = rewriteOuterJoins(strText);
		Matcher m;
		while ((m = find(strText, "\\bCONNECT\\s+BY\\b", 0)) != null)
			strText = rewriteHierarchy(strText, m.start(), cn, bOrder);
		return strText;
	}

	/**
	 * Finds a keyword at this level (outside parentheses and literals), from iFrom on.
	 */
	private static Matcher find(String strText, String strRegex, int iFrom) {
		Matcher m = Pattern.compile("(?i)" + strRegex).matcher(mask(strText, true));
		return m.find(iFrom) ? m : null;
	}

	private static int lastSelect(String strText, int iBefore) {
		Matcher m = Pattern.compile("(?i)\\bSELECT\\b").matcher(mask(strText, true).substring(0, iBefore));
		int iStart = 0;
		while (m.find())
			iStart = m.start();
		return iStart;
	}

	private static int blockEnd(String strText, int iFrom) {
		Matcher m = find(strText, "\\b(UNION|MINUS|INTERSECT|EXCEPT)\\b", iFrom);
		return m == null ? strText.length() : m.start();
	}

	/**
	 * "FROM b y, a x WHERE x.c(+) = y.c AND w" becomes "FROM b y LEFT JOIN a x ON x.c = y.c WHERE 1=1 AND w".
	 */
	private static String rewriteOuterJoins(String strText) throws SQLException {
		Matcher mOJ;
		while ((mOJ = find(strText, "__OJ__", 0)) != null) {
			int iStart = lastSelect(strText, mOJ.start());
			int iEnd = blockEnd(strText, mOJ.start());
			Matcher mFrom = find(strText, "\\bFROM\\b", iStart);
			Matcher mWhere = find(strText, "\\bWHERE\\b", mFrom.end());
			String strWhere = strText.substring(mWhere.end(), iEnd);
			Matcher m = PAT_OUTER.matcher(strWhere);
			if (!m.find())
				throw new SQLFeatureNotSupportedException("Unsupported (+) join: " + strWhere);
			String strOptional = m.group(1) != null ? m.group(1) : m.group(5);
			String strOn = m.group(1) != null ? m.group(1) + "." + m.group(2) + " = " + m.group(3)
					: m.group(5) + "." + m.group(6) + " = " + m.group(4);
			String strOther = (m.group(1) != null ? m.group(3) : m.group(4)).split("\\.")[0];
			strWhere = strWhere.substring(0, m.start()) + "1=1" + strWhere.substring(m.end());
			List<String> vtItem = new ArrayList<String>();
			String strFrom = strText.substring(mFrom.end(), mWhere.start());
			String strFromMask = mask(strFrom, true);
			int iLast = 0;
			for (int i = 0; i <= strFrom.length(); i++)
				if (i == strFrom.length() || strFromMask.charAt(i) == ',') {
					vtItem.add(strFrom.substring(iLast, i).trim());
					iLast = i + 1;
				}
			String strOptionalItem = null;
			for (String strItem : vtItem)
				if (alias(strItem).equalsIgnoreCase(strOptional))
					strOptionalItem = strItem;
			StringBuilder sbFrom = new StringBuilder();
			for (String strItem : vtItem) {
				if (strItem == strOptionalItem)
					continue;
				sbFrom.append(sbFrom.length() > 0 ? ", " : " ").append(strItem);
				if (alias(strItem).equalsIgnoreCase(strOther))
					sbFrom.append(" LEFT JOIN ").append(strOptionalItem).append(" ON ").append(strOn);
			}
			strText = strText.substring(0, mFrom.end()) + sbFrom + " WHERE" + strWhere + strText.substring(iEnd);
		}
		return strText;
	}

	/**
	 * The name a FROM item is referred to by: its alias, else the table name.
	 */
	private static String alias(String strItem) {
		String[] strWord = mask(strItem, true).trim().split("\\s+");
		return strWord[strWord.length - 1];
	}

	/**
	 * Rewrites the hierarchical SELECT that owns the CONNECT BY at iConnect.
	 */
	private static String rewriteHierarchy(String strText, int iConnect, Connection cn, boolean bOrder) throws SQLException {
		int iStart = lastSelect(strText, iConnect);
		int iEnd = blockEnd(strText, iConnect);
		Matcher mFrom = find(strText, "\\bFROM\\b", iStart);
		Matcher mStart = find(strText, "\\bSTART\\s+WITH\\b", mFrom.end());
		if (mStart != null && mStart.start() > iConnect)
			mStart = null;
		int iCondEnd = mStart != null ? mStart.start() : iConnect;
		Matcher mWhere = find(strText, "\\bWHERE\\b", mFrom.end());
		if (mWhere != null && mWhere.start() > iCondEnd)
			mWhere = null;
		Matcher mConnect = find(strText, "\\bCONNECT\\s+BY(\\s+NOCYCLE)?\\b", iConnect);
		Matcher mSiblings = find(strText, "\\bORDER\\s+SIBLINGS\\s+BY\\b", iConnect);
		if (mSiblings != null && mSiblings.start() > iEnd)
			mSiblings = null;
		Matcher mOrder = find(strText, "\\bORDER\\s+BY\\b", iConnect);
		if (mOrder != null && mOrder.start() > iEnd)
			mOrder = null;
		int iConnectEnd = mSiblings != null ? mSiblings.start() : mOrder != null ? mOrder.start() : iEnd;

		String strSelect = strText.substring(iStart + 6, mFrom.start());
		String strSource = strText.substring(mFrom.end(), mWhere != null ? mWhere.start() : iCondEnd).trim();
		String strWhere = mWhere != null ? strText.substring(mWhere.end(), iCondEnd) : null;
		String strStartWith = mStart != null ? strText.substring(mStart.end(), iConnect) : "1=1";
		String strConnect = strText.substring(mConnect.end(), iConnectEnd);
		String strSiblings = mSiblings != null ? strText.substring(mSiblings.end(), mOrder != null ? mOrder.start() : iEnd) : null;
		String strTail = strText.substring(mSiblings != null ? (mOrder != null ? mOrder.start() : iEnd) : iConnectEnd, iEnd);

		String strAlias = alias(strSource);
		if (strSource.startsWith("(") && strSource.endsWith(")")) {
			strAlias = "__S" + nextId();
			strSource = strSource + " " + strAlias;
		} else if (!strSource.trim().contains(" ") && !strSource.startsWith("(")) {
			strSource = strSource + " " + strAlias;
		}
		// the tree is built before WHERE filters it, so bound values must not change places
		if (countMarks(strSource + strConnect) > 0 || countMarks(strWhere) > 0 && countMarks(strStartWith) > 0)
			throw new SQLFeatureNotSupportedException("? in the source or CONNECT BY, or in both WHERE and START WITH");
		String strTable = "__T" + nextId();
		List<String> vtColumn = new ArrayList<String>();
		PreparedStatement stmt = cn.prepareStatement("SELECT " + strAlias + ".* FROM " + strSource + " WHERE 1=0");
		try {
			ResultSetMetaData md = stmt.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
				vtColumn.add(md.getColumnLabel(i).toUpperCase());
		} finally {
			stmt.close();
		}
		// __T(__C.. the row, __R.. its root, level, path) walks down from every row; the root's
		// START WITH is tested outside it, as H2 runs no recursive query inside another one
		StringBuilder sbCurrent = new StringBuilder(), sbRoot = new StringBuilder(), sbPrior = new StringBuilder();
		StringBuilder sbAsRoot = new StringBuilder(), sbAsCurrent = new StringBuilder();
		for (int i = 1; i <= vtColumn.size(); i++) {
			String strName = '"' + vtColumn.get(i - 1) + '"';
			sbCurrent.append("__C").append(i).append(',');
			sbRoot.append("__R").append(i).append(',');
			sbPrior.append("__P.__R").append(i).append(',');
			sbAsRoot.append("__R").append(i).append(' ').append(strName).append(',');
			sbAsCurrent.append("__C").append(i).append(' ').append(strName).append(',');
		}
		String strOrder = strSiblings != null ? qualify(strSiblings, strAlias, vtColumn) : null;
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT").append(replaceOutside(strSelect, PAT_LEVEL, "__LVL"))
				.append(" FROM (SELECT ").append(sbAsCurrent).append("__LVL,__PATH FROM (SELECT * FROM (SELECT ").append(sbAsRoot).append(sbCurrent)
				.append("__LVL,__PATH FROM (WITH RECURSIVE ").append(strTable).append('(').append(sbCurrent).append(sbRoot).append("__LVL,__PATH) AS (")
				.append("SELECT ").append(strAlias).append(".*, ").append(strAlias).append(".*, 1, ARRAY[ROW_NUMBER() OVER (")
				.append(strOrder == null ? "" : "ORDER BY " + strOrder).append(")] FROM ").append(strSource)
				.append(" UNION ALL SELECT ").append(strAlias).append(".*, ").append(sbPrior)
				.append("__P.__LVL+1, __P.__PATH || ARRAY[ROW_NUMBER() OVER (ORDER BY __P.__PATH").append(strOrder == null ? "" : ", " + strOrder)
				.append(")] FROM ").append(strSource).append(", ").append(strTable).append(" __P WHERE ").append(qualify(strConnect, strAlias, vtColumn))
				.append(") SELECT * FROM ").append(strTable).append(") __W) ").append(strAlias).append(" WHERE ").append(strStartWith)
				.append(") __V) ").append(strAlias);
		if (strWhere != null)
			sb.append(" WHERE").append(replaceOutside(strWhere, PAT_LEVEL, "__LVL"));
		if (bOrder && !strSelect.trim().toUpperCase().startsWith("DISTINCT") && strTail.trim().length() == 0
				&& strText.substring(0, iStart).trim().length() == 0 && iEnd == strText.length())
			sb.append(" ORDER BY ").append(strAlias).append(".__PATH ");
		sb.append(strTail);
		return strText.substring(0, iStart) + sb + strText.substring(iEnd);
	}

	/**
	 * "PRIOR x.c" becomes the parent's "__P.__Cn"; a bare column c becomes "alias.c" (the row joined).
	 */
	private static String qualify(String strCondition, String strAlias, List<String> vtColumn) {
		Matcher m = PAT_IDENT.matcher(mask(strCondition, false));
		StringBuilder sb = new StringBuilder();
		int iLast = 0;
		while (m.find()) {
			String strName = m.group(2);
			String strOut = strCondition.substring(m.start(), m.end());
			if (m.group(1) != null)
				strOut = "__P.__C" + (vtColumn.indexOf(strName.substring(strName.indexOf('.') + 1).toUpperCase()) + 1);
			else if (m.group(3) == null && m.group(4) == null && !KEYWORDS.contains(" " + strName.toUpperCase() + " "))
				strOut = strAlias + "." + strName;
			sb.append(strCondition, iLast, m.start()).append(strOut);
			iLast = m.end();
		}
		return sb.append(strCondition.substring(iLast)).toString();
	}

	private static int countMarks(String strText) {
		return strText == null ? 0 : mask(strText, false).replaceAll("[^?]", "").length();
	}

	private static synchronized int nextId() {
		return ++miCount;
	}
}
