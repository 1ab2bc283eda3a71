/*
 * Servlet processor wired the same way. The constructor installs an AppAuthenticator, a table log
 * and a DDTP response. open blocks sessions marked PasswordExpired from anything except
 * changePassword, then shares one default-pool connection with the authenticator and log and gives
 * the log the client address.
 */
package com.sytenia.framework.server.util;

import com.sytenia.framework.ddtp.DBServletProcessor;
import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.DBTableLogUtil;

/**
 * Processor cho cac servlet URL
 */
public class AppProcessor extends DBServletProcessor {
	
	public AppProcessor()
	{
		authenticator = new AppAuthenticator();
		log = new DBTableLogUtil();
		response = new DDTP();
	}

	public void open() throws Exception {
		if (server.session.getAttribute("PasswordExpired") != null && !request.getFunctionName().equals("changePassword"))
		{
			throw new AppException("FSS-10003");
		}
		
		mcnMain = AppServer.getConnection();
		((AppAuthenticator)authenticator).setConnection(mcnMain);
		((DBTableLogUtil)log).setConnection(mcnMain);
		((DBTableLogUtil)log).setIPAddress(server.httpRequest.getRemoteAddr());
	}	
}
