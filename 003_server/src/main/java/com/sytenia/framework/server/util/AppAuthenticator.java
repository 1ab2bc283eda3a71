/*
 * Extends the table-based authenticator with rules read from SEC_SYSTEM_POLICY: blocking after
 * repeated failed logins, password strength and password expiry. Policy values are kept in the
 * shared Cache. An AP_PARAM stamp records the last configuration change:
 * notifyConfigurationChanged writes it, and checkConfigurationChange clears the cache when the
 * stamp differs from the one this JVM saw last. getPolicy runs that check whenever Cache says one
 * is due.
 */
package com.sytenia.framework.server.util;

import com.sytenia.framework.server.bean.CommonBean;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Cache;
import com.sytenia.framework.util.CachedObject;
import com.sytenia.framework.util.DBTableAuthenticator;
import com.sytenia.framework.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * Cung ng nhng chc nng x l cho xc thc
 */
public class AppAuthenticator extends DBTableAuthenticator {
	/**
	 * Stamp seen last by this JVM. It starts empty, so the first check after startup clears the
	 * cache whenever a stamp row exists.
	 */
	private static String mstrLastConfigurationChange = "";

	static {
		try {
			// The configured values are in seconds and are stored as milliseconds. A missing or
			// non-numeric value leaves Cache's default in place.
			Cache.CACHE_DURATION = Long.parseLong(AppServer.getParam("CacheDuration")) * 1000;
		} catch (Exception e) {}

		try {
			Cache.CHECK_INTERVAL = Long.parseLong(AppServer.getParam("CheckInterval")) * 1000;
		} catch (Exception e) {}
	}

	/**
	 * Get configuration vaidity
	 */
	public static String getLastAuthenticationChange(Connection cn) throws Exception {
		return getLastConfigurationChange(cn);
	}

	/**
	 * Indicate that configuration has been changed
	 */
	public static void notifyAuthenticationChanged(Connection cn) throws Exception {
		notifyConfigurationChanged(cn);
	}

	public static void notifyConfigurationChanged(Connection cn) throws Exception {
		Statement stmt = null;
		try {
			stmt = cn.createStatement();
			// Stores the database clock as a yyyyMMddHHmmss string, and inserts the row when the
			// update touched none, so the next stamp comparison sees a change.
			if (stmt.executeUpdate("UPDATE AP_PARAM SET PAR_VALUE=TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') WHERE PAR_NAME='CONFIGURATION_LAST_CHANGED' AND PAR_TYPE='SYSTEM'") <= 0) {
				stmt.executeUpdate("INSERT INTO AP_PARAM(PAR_VALUE,PAR_NAME,PAR_TYPE) VALUES (TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'),'CONFIGURATION_LAST_CHANGED','SYSTEM')");
			}
		} finally {
			Database.closeObject(stmt);
		}

		// Clears this JVM's cache at once rather than waiting for the next timed check, also when
		// the stamp (in seconds) has not changed since the last change.
		if (!checkConfigurationChange(cn))
			Cache.clearCache();
	}

	/**
	 * Xc thc
	 * C s ly t tham s
	 */
	@Override
	public String verifyPassword(String strUserName, String strPassword) throws Exception {
		// Users other than ADMIN (in any letter case) are checked against the host named by the
		// Authen.Url parameter.
		if (!strUserName.toUpperCase().equals("ADMIN"))
			setAuthenticateHost(AppServer.getParam("Authen.Url"));
		try {
			return super.verifyPassword(strUserName, strPassword);
		} catch (AppException e) {
			// On reason FSS-00006 the account is blocked once its failure count reaches the
			// MAX_LOGIN_FAILURE policy. The original exception is rethrown either way.
			if (e.getReason().equals("FSS-00006")) {
				Statement stmt = null;
				try {
					stmt = mcn.createStatement();
					// The limit is read straight from the table, not through the cache, and any
					// error while reading it leaves 0, which turns blocking off. For example, with
					// a limit of 5, a STATUS 1 user whose LOGIN_FAILURE_COUNT is 5 gets STATUS 0
					// and a LAST_BLOCK_DATE.
					int iMaxFailureCount = 0;
					try {
						ResultSet rs = stmt.executeQuery("SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE POLICY_TYPE='MAX_LOGIN_FAILURE'");

						if (rs.next())
							iMaxFailureCount = rs.getInt(1);
						rs.close();
					} catch (Exception e1) {}

					if (iMaxFailureCount > 0)
						stmt.executeUpdate("UPDATE SEC_USER SET STATUS=0,LAST_BLOCK_DATE=SYSDATE WHERE STATUS=1 AND LOGIN_FAILURE_COUNT>=" + iMaxFailureCount + " AND UPPER(USER_NAME)=UPPER('" + strUserName.replace("'", "''") + "')");
				} finally {
					Database.closeObject(stmt);
				}
			}
			throw e;
		}
	}


	/**
	 * Effective module rights, as CommonBean computes them for the user's own rows and groups
	 */
	@Override
	protected Vector queryModulePermission(String strUserID) throws Exception {
		return CommonBean.queryUserModulePermission(mcn, strUserID, true);
	}

	/**
	 * Get a policy value
	 */
	public String getPolicy(String strPolicy) throws Exception {
		return getPolicy(mcn, strPolicy);
	}

	public static String getPolicy(Connection cn, String strPolicy) throws Exception {
		// The key is the name exactly as passed, while the query ignores case, so "abc" and "ABC"
		// become separate entries holding the same value.
		PolicyCacheKey key = new PolicyCacheKey(strPolicy);
		if (Cache.shouldCheckCacheNow())
			checkConfigurationChange(cn);

		CachedObject cache = Cache.getCache(key);
		if (cache == null) {
			Vector vt = Database.executeQuery(cn, "SELECT POLICY_VALUE FROM SEC_SYSTEM_POLICY WHERE UPPER(POLICY_TYPE)=UPPER('" + String.valueOf(strPolicy).replace("'", "''") + "')");
			// A policy with no row is cached as "", so repeated lookups of it also skip the
			// database until the entry expires CACHE_DURATION ms later.
			String strReturn = "";
			if (vt.size() > 0)
				strReturn = (String) ((Vector) vt.elementAt(0)).elementAt(0);
			cache = new CachedObject(strReturn, System.currentTimeMillis() + Cache.CACHE_DURATION);
			Cache.putCache(key, cache);
		}

		return (String) cache.mobjData;
	}

	/**
	 * Get configuration vaidity
	 */
	public static String getLastConfigurationChange(Connection cn) throws Exception {
		String strSQL = "SELECT PAR_VALUE FROM AP_PARAM WHERE PAR_TYPE='SYSTEM' AND PAR_NAME='CONFIGURATION_LAST_CHANGED'";
		Vector vt = Database.executeQuery(cn, strSQL);
		if (vt.size() > 0)
			return StringUtil.nvl(((Vector) vt.elementAt(0)).elementAt(0), "");
		return "";
	}

	/**
	 * Check for configuration last changed
	 */
	public static synchronized boolean checkConfigurationChange(Connection cn) throws Exception {
		String strLastConfigurationChange = getLastConfigurationChange(cn);
		// Any difference counts, not only a later stamp: the cache is cleared and true is
		// returned. Equal stamps, including two empty ones, return false. Being synchronized keeps
		// the compare and the update of the static stamp together.
		if (strLastConfigurationChange.compareTo(mstrLastConfigurationChange) != 0) {
			mstrLastConfigurationChange = strLastConfigurationChange;
			Cache.clearCache();
			System.out.println("Cache was cleared for update configuration change at "+ new Date());
			return true;
		}

		else
			return false;
	}

	@Override
	public void changePassword(String strUserName, String strOldPassword, String strNewPassword) throws Exception {
		if (getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) {
			if (strOldPassword.equals(strNewPassword)) {
				throw new AppException("FSS-10014", "validatePassword");
			}
		}

		super.changePassword(strUserName, strOldPassword, strNewPassword);
	}

	@Override
	public void validatePassword(String strRealPassword) throws Exception {
		if (getPolicy("REQUIRE_STRONG_PASSWORD").equals("1")) {
			if (strRealPassword.equals(""))
				throw new AppException("FSS-10012", "validatePassword");
		}

		int iMinPasswordLength = 0;

		// A missing or non-numeric minimum gives 0, meaning no length limit. For example, a
		// minimum of "8" with password "abc" raises FSS-10013 with "8".
		try {
			iMinPasswordLength = Integer.parseInt(getPolicy("MINIMUM_PASSWORD_LENGTH"));
		} catch (Exception e) {}

		if (strRealPassword.length() < iMinPasswordLength) {
			throw new AppException("FSS-10013", "validatePassword", String.valueOf(iMinPasswordLength));
		}
	}

	@Override
	public boolean isPasswordExpired(String strUserID) throws Exception {
		int iExpireDuration = 0;
		try {
			iExpireDuration = Integer.parseInt(getPolicy("PASSWORD_EXPIRE_DURATION"));
		} catch (Exception e) {}

		PreparedStatement stmt = null;
		try {
			// A row comes back only when the user is flagged 0, has never changed the password,
			// or, with a positive duration, changed it at least that many days ago. Otherwise the
			// status stays "" and the method returns false.
			String strSQL = "SELECT NVL(PASSWORD_EXPIRE_STATUS,0) FROM SEC_USER WHERE USER_ID=? AND (NVL(PASSWORD_EXPIRE_STATUS,0)=0 OR LAST_CHANGE_PASSWORD IS NULL";
			if (iExpireDuration > 0)
				strSQL += " OR SYSDATE-LAST_CHANGE_PASSWORD>=" + iExpireDuration + ")";
			else
				strSQL += ")";

			stmt = mcn.prepareStatement(strSQL);
			stmt.setString(1, strUserID);
			ResultSet rs = stmt.executeQuery();
			String strStatus = "";
			if (rs.next())
				strStatus = rs.getString(1);
			rs.close();

			boolean bReturn = false;

			// Status 1 on a returned row means the age limit was reached, as with a 90-day
			// duration and a change 100 days ago. The flag is then set to 0 and true is returned,
			// so the next call also answers true through the 0 branch.
			if (strStatus.equals("1")) {
				Database.closeObject(stmt);
				stmt = mcn.prepareStatement("UPDATE SEC_USER SET PASSWORD_EXPIRE_STATUS=0 WHERE USER_ID=?");
				stmt.setString(1, strUserID);
				stmt.executeUpdate();
				bReturn = true;
			} else if (strStatus.equals("0")) {
				bReturn = true;
			}

			return bReturn;
		} finally {
			Database.closeObject(stmt);
		}

	}
};
