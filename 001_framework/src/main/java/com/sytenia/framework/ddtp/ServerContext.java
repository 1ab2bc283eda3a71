// Per-request holder a processor sees as "server": the HTTP session, the request and the session's user.
package com.sytenia.framework.ddtp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServerContext {
	public HttpSession session;
	public HttpServletRequest httpRequest;
	public String sessionUserID;
	public String sessionUserName;

	public ServerContext(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
		session = httpRequest.getSession(true);
		// PermissionBean.login keeps the user under these names
		sessionUserID = (String) session.getAttribute("sessionUserID");
		sessionUserName = (String) session.getAttribute("sessionUserName");
	}
}
