// Shared test harness: the admin server in embedded Jetty on a free loopback port, over the in-memory stand-in database.
package com.sytenia.framework.server;

/*
 * How to use: extend ServerTestSupport (or call its static methods). The server starts once per JVM.
 *   DDTP r = login("ADMIN", "admin");                       // keeps the session cookie
 *   r = call("SystemPolicyBean", "onQuery", ddtp("mstrName", "x", "mvtIP", vector(...)));
 *   r.getVector("vtReturn") / r.getString("strReturn") / r.getString("strError") (AppException reason)
 *   newSession() drops the cookie; query()/update() reach the database directly to set up or check rows
 *   (update() also clears the server's cache, as the beans' own writes do).
 */
import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.ddtp.DDTPServlet;
import com.sytenia.framework.server.bean.SessionListener;
import com.sytenia.framework.server.util.AppServer;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.Cache;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

public abstract class ServerTestSupport {
	private static String mstrUrl;
	private static String mstrCookie;

	static {
		try {
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.addServlet(DDTPServlet.class, "/ddtp");
			context.addEventListener(new SessionListener());
			server.setHandler(context);
			server.start();
			mstrUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ddtp";
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * POSTs a DDTP as the client does; a class name without a package is a bean's.
	 */
	public static DDTP call(String strClassName, String strFunctionName, DDTP request) throws Exception {
		request.setClassName(strClassName.contains(".") ? strClassName : "com.sytenia.framework.server.bean." + strClassName);
		request.setFunctionName(strFunctionName);
		HttpURLConnection cn = (HttpURLConnection) new URL(mstrUrl).openConnection();
		cn.setDoOutput(true);
		cn.setRequestMethod("POST");
		if (mstrCookie != null)
			cn.setRequestProperty("Cookie", mstrCookie);
		ObjectOutputStream out = new ObjectOutputStream(cn.getOutputStream());
		out.writeObject(request);
		out.close();
		String strCookie = cn.getHeaderField("Set-Cookie");
		if (strCookie != null)
			mstrCookie = strCookie.split(";")[0];
		ObjectInputStream in = new ObjectInputStream(cn.getInputStream());
		try {
			return (DDTP) in.readObject();
		} finally {
			in.close();
		}
	}

	public static DDTP login(String strUserName, String strPassword) throws Exception {
		return call("PermissionBean", "login", ddtp("strUserName", strUserName, "strPassword", strPassword));
	}

	public static void newSession() {
		mstrCookie = null;
	}

	/**
	 * A DDTP from name/value pairs (String or Vector values).
	 */
	public static DDTP ddtp(Object... objPair) {
		DDTP request = new DDTP();
		for (int iIndex = 0; iIndex < objPair.length; iIndex += 2) {
			if (objPair[iIndex + 1] instanceof Vector)
				request.setVector((String) objPair[iIndex], (Vector) objPair[iIndex + 1]);
			else
				request.setString((String) objPair[iIndex], (String) objPair[iIndex + 1]);
		}
		return request;
	}

	public static Vector vector(Object... objValue) {
		return new Vector(Arrays.asList(objValue));
	}

	/**
	 * Rows of String values, straight from the database.
	 */
	public static Vector query(String strSQL) throws Exception {
		Connection cn = AppServer.getConnection();
		try {
			return Database.executeQuery(cn, strSQL);
		} finally {
			Database.closeObject(cn);
		}
	}

	public static int update(String strSQL) throws Exception {
		Connection cn = AppServer.getConnection();
		Statement stmt = cn.createStatement();
		try {
			return stmt.executeUpdate(strSQL);
		} finally {
			Cache.clearCache();
			Database.closeObject(stmt);
			Database.closeObject(cn);
		}
	}
}
