/*
 * Callbacks for SchedulerProcessor creation and opening, plus a source of JDBC connections.
 */
package com.sytenia.framework.scheduler;

import java.sql.Connection;

public interface ProcessorListener {
	void onOpen(SchedulerProcessor p) throws Exception;
	
	void onCreate(SchedulerProcessor p) throws Exception;
	
	Connection getConnection() throws Exception;
}
