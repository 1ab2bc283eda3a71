/*
 * Scheduler manager that reads its settings from conf/scheduler.dic, redirects standard error, and
 * sets up the action, alert and scheduler-list files. It then opens a listening socket and starts
 * a SchedulerServer and a SchedulerController. It registers itself as its own ProcessorListener.
 * Configuration values can be read, changed in memory, and listed as flattened name and value
 * rows.
 */
package com.sytenia.framework.scheduler;

import com.sytenia.framework.dictionary.Dictionary;
import com.sytenia.framework.dictionary.DictionaryNode;
import com.sytenia.framework.util.Global;
import com.sytenia.framework.util.LogOutputStream;
import com.sytenia.framework.util.StringUtil;

import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.Vector;

public class DefaultSchedulerManager extends SchedulerManager implements ProcessorListener {

	/**
	 * Replaced in the constructor by the dictionary loaded from conf/scheduler.dic.
	 */
	private Dictionary config = new Dictionary();
	private String mstrAppName;

	public DefaultSchedulerManager() throws Exception {
		config = new Dictionary("conf/scheduler.dic");
		// init runs before the socket is opened, so System.err already points to the error log by
		// then.
		init();
		int iPort = 8338;
		try {
			// A missing or non-numeric PortID keeps the default 8338.
			iPort = Integer.parseInt(config.getString("PortID"));
		} catch (Exception e) {
		}

		// Binding throws if the port is in use, which ends construction.
		setServerSocket(new ServerSocket(iPort));
		setSchedulerServer(new SchedulerServer(getServerSocket(), this));
		getSchedulerServer().start();

		setSchedulerController(new SchedulerController(this));
		getSchedulerController().start();
	}


	public void init() throws Exception {
		String strLogFile = config.getString("ErrorLog");
		if ((strLogFile == null) || (strLogFile.length() == 0)) {
			strLogFile = "error.log";
		}

		File fl = new File(strLogFile);
		// A bare file name has no parent, so mkdirs runs only for paths that have a directory
		// part.
		if (fl.getParentFile() != null) {
			fl.getParentFile().mkdirs();
		}
		// From here on, everything written to System.err goes to this file; a missing ErrorLog
		// setting means error.log in the working directory.
		System.setErr(new PrintStream(new LogOutputStream(strLogFile)));

		String strActionFile = config.getString("ActionLog");
		if ((strActionFile == null) || (strActionFile.length() == 0)) {
			strActionFile = "action.log";
		}

		fl = new File(strActionFile);
		if (fl.getParentFile() != null) {
			fl.getParentFile().mkdirs();
		}
		setActionLogFile(fl);

		String strAlertFile = config.getString("AlertLog");
		if ((strAlertFile == null) || (strAlertFile.length() == 0)) {
			strAlertFile = "alert.log";
		}

		fl = new File(strAlertFile);
		if (fl.getParentFile() != null) {
			fl.getParentFile().mkdirs();
		}
		setAlertLogFile(new File(strAlertFile));

		// A missing ResourceDir becomes an empty string in the shared global.
		Global.RESOURCE_DIR = StringUtil.nvl(config.getString("ResourceDir"), "");

		String strThreadDefinitionFile = config.getString("ThreadDefinition");
		if ((strThreadDefinitionFile == null) || (strThreadDefinitionFile.length() == 0)) {
			strThreadDefinitionFile = "scheduler_list.dic";
		}

		fl = new File(strThreadDefinitionFile);
		if (fl.getParentFile() != null) {
			fl.getParentFile().mkdirs();
		}
		// scheduler_list.dic is used when ThreadDefinition is missing.
		setschedulerDefinitionFile(fl);
		
		setProcessorListener(this);
	}

	public String getParameter(String strKey) {
		return config.getString(strKey);
	}
	
	
	public void setParameter(String strKey, String strValue) throws Exception {
		// For DefaultDatabase, the value must name a child of the Connection node; otherwise the
		// error lists the declared names. Example: children Main and Backup give "Available
		// database is: Main,Backup", with the trailing comma cut off.
		if (strKey.equals("DefaultDatabase")) {
			DictionaryNode nd = config.getChild("Connection." + strValue);
			if (nd == null) {
				nd = config.getChild("Connection");
				Vector vtConnection = (nd == null || nd.getChildList() == null) ? new Vector() : nd.getChildList();
				String strChildList = "";
				for (int iIndex = 0; iIndex < vtConnection.size(); iIndex++) {
					strChildList += ((DictionaryNode) vtConnection.elementAt(iIndex)).mstrName + ",";
				}
				if (strChildList.equals("") == false) {
					strChildList = strChildList.substring(0, strChildList.length() - 1);
				}

				throw new Exception("Database '" + strValue + "' was not declared. Available database is: " + strChildList);
			}
		}

		// Only keys that already exist can be set, and only in memory; a null value is stored as
		// an empty string.
		DictionaryNode nd = config.getChild(strKey);
		if (nd == null) {
			throw new Exception("Parameter '" + strKey + "' not found");
		}
		nd.mstrValue = StringUtil.nvl(strValue, "");
	}

	/**
	 * Flattens the tree depth-first into rows of dotted name and value, with each parent row
	 * before its children's rows. Example: a root child Connection holding Main gives rows
	 * "Connection" and then "Connection.Main"; null names and values become empty strings.
	 */
	public static Vector getParameterList(DictionaryNode nd, String strPrefix) {
		Vector vtReturn = new Vector();
		if ((nd == null) || (nd.getChildList() == null)) {
			return vtReturn;
		}

		Vector vt = nd.getChildList();
		for (int iIndex = 0; iIndex < vt.size(); iIndex++) {
			DictionaryNode ndChild = (DictionaryNode) vt.elementAt(iIndex);
			String strChildName = StringUtil.nvl(ndChild.mstrName, "");
			Vector vtRow = new Vector();

			if (strPrefix.equals("")) {
				vtRow.addElement(strChildName);
				vtRow.addElement(StringUtil.nvl(ndChild.mstrValue, ""));
				vtReturn.addElement(vtRow);
				vtReturn.addAll(getParameterList(ndChild, strChildName));
			} else {
				vtRow.addElement(strPrefix + "." + strChildName);
				vtRow.addElement(StringUtil.nvl(ndChild.mstrValue, ""));
				vtReturn.addElement(vtRow);
				vtReturn.addAll(getParameterList(ndChild, strPrefix + "." + strChildName));
			}
		}
		return vtReturn;
	}

	public Vector getParameterList() {
		return getParameterList(config.mndRoot, "");
	}

	public String getAppName() {
		return mstrAppName;
	}

	public void setAppName(String strAppName) {
		mstrAppName = strAppName;
	}

	public static void main(String[] args) throws Exception {
		// start is inherited; by this point the constructor has already started the server and the
		// controller.
		new DefaultSchedulerManager().start();
	}

	@Override
	public Connection getConnection() throws Exception {
		
		return null;
	}

	@Override
	public void onCreate(SchedulerProcessor processor) throws Exception {
		
	}

	@Override
	public void onOpen(SchedulerProcessor processor) throws Exception {
		
	}

}
