// Authenticator over the SEC_USER, SEC_IP and module-right tables; per-user data kept in PermissionCache.
package com.sytenia.framework.util;

import com.sytenia.framework.sql.Database;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Vector;

public abstract class DBTableAuthenticator {
	protected Connection mcn;
	/** JDBC URL of the database whose SEC_USER checks the users; empty = mcn */
	protected String mstrAuthenticateHost = "";

	public void setConnection(Connection cn) {
		mcn = cn;
	}

	public void setAuthenticateHost(String strUrl) {
		mstrAuthenticateHost = StringUtil.nvl(strUrl, "");
	}

	/**
	 * The user's effective module rights as rows [MODULE_NAME, RIGHT_CODE].
	 */
	protected abstract Vector queryModulePermission(String strUserID) throws Exception;

	private Connection openAuthenticateConnection() throws Exception {
		if (mstrAuthenticateHost.length() == 0)
			return mcn;
		return DriverManager.getConnection(mstrAuthenticateHost);
	}

	private void closeAuthenticateConnection(Connection cn) {
		if (cn != mcn)
			Database.closeObject(cn);
	}

	/**
	 * Compares the password as the client sends it with SEC_USER.PASSWORD. A blocked user (STATUS
	 * 0) is refused with FSS-00007; a wrong password counts LOGIN_FAILURE_COUNT up and fails with
	 * FSS-00006; success resets the count and returns USER_ID.
	 */
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		Connection cn = openAuthenticateConnection();
		PreparedStatement stmt = null;
		try {
			stmt = cn.prepareStatement("SELECT USER_ID,PASSWORD,NVL(STATUS,0) FROM SEC_USER WHERE UPPER(USER_NAME)=UPPER(?)");
			stmt.setString(1, strUserName);
			Vector vtUser = Database.convertToVector(stmt.executeQuery());
			stmt.close();
			if (vtUser.size() == 0)
				throw new AppException("FSS-00006", "verifyPassword");

			Vector vtRow = (Vector) vtUser.elementAt(0);
			String strUserID = (String) vtRow.elementAt(0);
			if ("0".equals(vtRow.elementAt(2)))
				throw new AppException("FSS-00007", "verifyPassword", strUserName);

			boolean bMatch = strPassword != null && strPassword.equals(vtRow.elementAt(1));
			stmt = cn.prepareStatement(bMatch ? "UPDATE SEC_USER SET LOGIN_FAILURE_COUNT=0 WHERE USER_ID=?"
					: "UPDATE SEC_USER SET LOGIN_FAILURE_COUNT=NVL(LOGIN_FAILURE_COUNT,0)+1 WHERE USER_ID=?");
			stmt.setString(1, strUserID);
			stmt.executeUpdate();
			if (!bMatch)
				throw new AppException("FSS-00006", "verifyPassword");
			return strUserID;
		} finally {
			Database.closeObject(stmt);
			closeAuthenticateConnection(cn);
		}
	}

	/**
	 * The old password must match; the new one is stored, dated, and no longer marked "must change".
	 */
	public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception {
		Connection cn = openAuthenticateConnection();
		PreparedStatement stmt = null;
		try {
			stmt = cn.prepareStatement("UPDATE SEC_USER SET PASSWORD=?,LAST_CHANGE_PASSWORD=SYSDATE,"
					+ "PASSWORD_EXPIRE_STATUS=DECODE(NVL(PASSWORD_EXPIRE_STATUS,0),0,1,PASSWORD_EXPIRE_STATUS)"
					+ " WHERE UPPER(USER_NAME)=UPPER(?) AND PASSWORD=?");
			stmt.setString(1, strNewPassword);
			stmt.setString(2, strUserName);
			stmt.setString(3, strOldPassword);
			if (stmt.executeUpdate() <= 0)
				throw new AppException("FSS-00006", "changePassword");
		} finally {
			Database.closeObject(stmt);
			closeAuthenticateConnection(cn);
		}
	}

	/**
	 * Password rules; none here.
	 */
	public void validatePassword(String strRealPassword) throws Exception {
	}

	public boolean isPasswordExpired(String strUserID) throws Exception {
		return false;
	}

	/**
	 * Active SEC_IP rules are read in ORD order; the first whose address list holds the address
	 * decides. Its grant for the user, else for the nearest of the user's groups (a denial wins a
	 * tie), else the rule's own GRANT_TYPE: "0" refuses with FSS-00008. No matching rule allows.
	 */
	public void checkIP(InetAddress address, String strUserID) throws Exception {
		String strAddress = address.getHostAddress();
		Vector vtRule = getPermissionCache(strUserID).mvtIPData;
		for (int iIndex = 0; iIndex < vtRule.size(); iIndex++) {
			Vector vtRow = (Vector) vtRule.elementAt(iIndex);
			if (matchAddress((Vector) vtRow.elementAt(0), strAddress)) {
				if ("0".equals(vtRow.elementAt(1)))
					throw new AppException("FSS-00008", "checkIP", strAddress);
				return;
			}
		}
	}

	public Vector queryPermissionData(String strUserID) throws Exception {
		PermissionCache cache = getPermissionCache(strUserID);
		if (cache.mvtModuleData == null)
			cache.mvtModuleData = queryModulePermission(strUserID);
		return cache.mvtModuleData;
	}

	/**
	 * An address pattern is a dotted address where "*" stands for any part, e.g. 10.0.*.*
	 */
	static boolean matchAddress(Vector vtPattern, String strAddress) {
		for (int iIndex = 0; iIndex < vtPattern.size(); iIndex++) {
			String strPattern = StringUtil.nvl(vtPattern.elementAt(iIndex), "").trim();
			String strRegex = ("\\Q" + strPattern + "\\E").replace("*", "\\E.*\\Q");
			if (strAddress.matches(strRegex))
				return true;
		}
		return false;
	}

	private PermissionCache getPermissionCache(String strUserID) throws Exception {
		PermissionCacheKey key = new PermissionCacheKey(strUserID);
		PermissionCache cache = (PermissionCache) Cache.getCache(key);
		if (cache == null) {
			cache = new PermissionCache();
			cache.mstrUserID = strUserID;
			cache.mvtIPData = queryIPData(strUserID);
			cache.mlExpireTime = System.currentTimeMillis() + Cache.CACHE_DURATION;
			Cache.putCache(key, cache);
		}
		return cache;
	}

	/**
	 * Rows [addresses, effective grant] of the active rules in ORD order.
	 */
	private Vector queryIPData(String strUserID) throws Exception {
		Vector vtRule = Database.executeQuery(mcn, "SELECT IP_ID,GRANT_TYPE FROM SEC_IP WHERE NVL(STATUS,0)>0 ORDER BY ORD");
		Vector vtAddress = Database.executeQuery(mcn, "SELECT IP_ID,IP_ADDRESS FROM SEC_IP_DETAIL");
		// member grants with their distance: the group levels upwards, and 0 for the user
		String strSQL = "SELECT ig.IP_ID,ig.GRANT_TYPE,g.child_level FROM SEC_IP_GROUP ig,"
				+ "(SELECT sg.GROUP_ID,LEVEL child_level FROM SEC_GROUP sg WHERE NVL(sg.STATUS,0)>0"
				+ " START WITH sg.GROUP_ID IN (SELECT GROUP_ID FROM SEC_GROUP_USER WHERE USER_ID=?)"
				+ " CONNECT BY PRIOR sg.PARENT_GROUP=sg.GROUP_ID) g WHERE ig.GROUP_ID=g.GROUP_ID"
				+ " UNION ALL SELECT IP_ID,GRANT_TYPE,0 FROM SEC_IP_USER WHERE USER_ID=?";
		PreparedStatement stmt = mcn.prepareStatement(strSQL);
		Vector vtMember;
		try {
			stmt.setString(1, strUserID);
			stmt.setString(2, strUserID);
			vtMember = Database.convertToVector(stmt.executeQuery());
		} finally {
			Database.closeObject(stmt);
		}

		Vector vtReturn = new Vector();
		for (int iIndex = 0; iIndex < vtRule.size(); iIndex++) {
			Vector vtRow = (Vector) vtRule.elementAt(iIndex);
			Vector vtList = new Vector();
			for (int i = 0; i < vtAddress.size(); i++) {
				Vector vtAddressRow = (Vector) vtAddress.elementAt(i);
				if (vtRow.elementAt(0).equals(vtAddressRow.elementAt(0)))
					vtList.addElement(vtAddressRow.elementAt(1));
			}
			String strGrant = StringUtil.nvl(vtRow.elementAt(1), "");
			int iLevel = Integer.MAX_VALUE;
			for (int i = 0; i < vtMember.size(); i++) {
				Vector vtMemberRow = (Vector) vtMember.elementAt(i);
				int iMemberLevel = Integer.parseInt((String) vtMemberRow.elementAt(2));
				if (vtRow.elementAt(0).equals(vtMemberRow.elementAt(0))
						&& (iMemberLevel < iLevel || (iMemberLevel == iLevel && "0".equals(vtMemberRow.elementAt(1))))) {
					iLevel = iMemberLevel;
					strGrant = StringUtil.nvl(vtMemberRow.elementAt(1), "");
				}
			}
			Vector vtData = new Vector();
			vtData.addElement(vtList);
			vtData.addElement(strGrant);
			vtReturn.addElement(vtData);
		}
		return vtReturn;
	}
}
