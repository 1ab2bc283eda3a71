/*
 * Handles session security requests: login, password change, permission and menu lookups, and a
 * limit on how many HTTP sessions one user may hold. Each public request method brackets its work
 * with open() and close() from AppProcessor and reads or writes the identity kept on
 * server.session. login puts the user name into session attributes, and checkSessionUser counts
 * those attributes across SessionListener.mvtActiveSession.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.Cache;
import com.sytenia.framework.util.CachedObject;
import com.sytenia.framework.util.NumberUtil;
import com.sytenia.framework.util.StringUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class PermissionBean extends AppProcessor {
	/**
	 * Checks RealPassword through validatePassword before changing the password of the session
	 * user. On success it removes the PasswordExpired mark that login sets.
	 */
	public void changePassword() throws Exception {
		try {
			open(true);
			String strOldPassword = request.getString("OldPassword");
			String strNewPassword = request.getString("NewPassword");
			String strRealPassword = request.getString("RealPassword");
			authenticator.validatePassword(strRealPassword);
			authenticator.changePassword(server.sessionUserName, strOldPassword, strNewPassword);
			server.session.removeAttribute("PasswordExpired");
		}
		finally {
			close();
		}
	}

	public void login() throws Exception {
		try {
			open();
			// The previous identity is cleared first, so a failed verification leaves the session
			// without a user.
			server.session.removeAttribute("sessionUserID");
			server.session.removeAttribute("sessionUserName");
			String strUserName = request.getString("strUserName");
			String strPassword = request.getString("strPassword");
			if (strUserName == null)
				strUserName = "";

			server.sessionUserID = authenticator.verifyPassword(strUserName, strPassword);
			// Checked before the session takes the user, so a refused address leaves no login.
			authenticator.checkIP(InetAddress.getByName(server.httpRequest.getRemoteAddr()), server.sessionUserID);
			server.sessionUserName = strUserName;
			server.session.setAttribute("sessionUserID", server.sessionUserID);
			server.session.setAttribute("sessionUserName", server.sessionUserName);

			// Eviction is enabled only when DestroyIfExceed equals "TRUE" in any letter case.
			boolean bDestroy = StringUtil.nvl(request.getString("DestroyIfExceed"), "").equalsIgnoreCase("TRUE");
			// When the limit is exceeded without eviction, the session already holds the user
			// attributes, and the response only carries the MaxSessionExceeded flag.
			if (!checkSessionUser(mcnMain, bDestroy, server.session)) {
				response.setString("MaxSessionExceeded", "");
				return;
			}

			// The session mark makes open() refuse everything but changePassword.
			if (authenticator.isPasswordExpired(server.sessionUserID)) {
				response.setString("PasswordExpired", "");
				server.session.setAttribute("PasswordExpired", "");
			}

			// The "system" user gets an empty permission vector instead of a lookup.
			if (server.sessionUserName.equals("system")) {
				response.setVector("vtPermission", new Vector());
			}
			else {
				response.setVector("vtPermission", authenticator.queryPermissionData(server.sessionUserID));
			}
		}
		finally {
			close();
		}
	}

	public Vector queryPermissionData() throws Exception {
		try {
			open();

			return authenticator.queryPermissionData(server.sessionUserID);
		}
		finally {
			close();
		}
	}

	/**
	 * A missing, non-numeric or zero MAX_OPEN_SESSION_USER policy means no limit. The user's
	 * sessions are counted by name ignoring case, including the current one. When the count
	 * exceeds the limit, the method either returns false or invalidates the user's other sessions
	 * in list order. For example, with limit 2 and sessions S1, S2 and the current one, S1 is
	 * invalidated and true is returned.
	 */
	public boolean checkSessionUser(Connection cn, boolean bDestroyIfExceed, HttpSession currentSession)
		throws Exception {

		AppAuthenticator appAuth = new AppAuthenticator();

		appAuth.setConnection(cn);

		String strLimitUser = AppAuthenticator.getPolicy(cn, "MAX_OPEN_SESSION_USER");

		if (strLimitUser == null || !NumberUtil.isNumber(strLimitUser))
			return true;

		int iLimitUser = Integer.parseInt(AppAuthenticator.getPolicy(cn, "MAX_OPEN_SESSION_USER"));
		// if iLimitUser equal 0 mean unlimited session user is allowed.
		if (iLimitUser == 0)
			return true;

		Vector vtSession = SessionListener.mvtActiveSession;
		Vector vtUserSession = new Vector();
		HttpSession httpSess;

		int count = 0;

		for (int i = 0; i < vtSession.size(); i++) {
			httpSess = (HttpSession) vtSession.elementAt(i);
			
			if (httpSess.getAttribute("sessionUserName") != null
					&& ((String) httpSess.getAttribute("sessionUserName")).equalsIgnoreCase(server.sessionUserName)) {
				vtUserSession.addElement(httpSess);
				count++;
			}
		}

		if (count > iLimitUser) {
			if (!bDestroyIfExceed)
				return false;
			
			int j = 0;
			
			// The index advances only past the current session, so the current session is never
			// invalidated.
			while (count > iLimitUser) {
				if ((HttpSession) vtUserSession.elementAt(j) != currentSession) {
					((HttpSession) vtUserSession.elementAt(j)).invalidate();
					vtUserSession.removeElementAt(j);
					count--;
				}
				else {
					j++;
				}
			}
		}

		return true;
	}

	/**
	 * Builds the menu tree once and caches it under a fixed key shared by every user, so it holds
	 * no per-user permissions. When the cache check is due, a configuration change check runs
	 * first, on its own open and close.
	 */
	public Vector queryMenuData() throws Exception {
		AdminCacheKey key = new AdminCacheKey("PermissionBean.queryMenuData");

		// mcnMain is not open yet here, so the check opens and closes it
		if (Cache.shouldCheckCacheNow()) {
			open();
			try { AppAuthenticator.checkConfigurationChange(mcnMain); } finally { close(); }
		}

		CachedObject cache = Cache.getCache(key);

		if (cache == null) {
			try {
				open();

				// Keeps modules with status above 0 and include_menu 1 or 3. It removes every
				// descendant of a "G" module whose status is 0 or null, walks down from the root
				// modules, and orders siblings by ORD.
				String strSQL = "SELECT module_id, module_name, module_type, LEVEL"
					  + " FROM sec_module "
					  + " WHERE NVL (status, 0) > 0"
					  + " AND include_menu IN (1, 3) "
					  + " AND module_id NOT IN (SELECT module_id"
					  + " FROM sec_module START WITH parent_id IN (SELECT module_id FROM sec_module WHERE NVL (status, 0) = 0 AND module_type = 'G')"
					  + " CONNECT BY PRIOR module_id = parent_id)"
					  + " START WITH parent_id IS NULL CONNECT BY PRIOR module_id = parent_id "
					  + " ORDER SIBLINGS BY ord";
				
				// The entry expires Cache.CACHE_DURATION milliseconds after it is built.
				cache = new CachedObject(CommonBean.organizeTree(Database.executeQuery(mcnMain, strSQL), 1, 3, "G", 2),
						System.currentTimeMillis() + Cache.CACHE_DURATION);
				
				Cache.putCache(key, cache);
			}
			finally {
				close();
			}
		}

		return (Vector) cache.mobjData;
	}
}
