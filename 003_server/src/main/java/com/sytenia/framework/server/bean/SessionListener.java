/*
 * Keeps a shared static list of live HTTP sessions, adding each session when it is created and
 * removing it when it is destroyed.
 */
package com.sytenia.framework.server.bean;

import java.util.Vector;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener
{
	public static Vector mvtActiveSession = new Vector();

	public void sessionCreated(HttpSessionEvent se)
	{
		mvtActiveSession.addElement(se.getSession());
	}

	public void sessionDestroyed(HttpSessionEvent se)
	{
		mvtActiveSession.removeElement(se.getSession());
	}
}
