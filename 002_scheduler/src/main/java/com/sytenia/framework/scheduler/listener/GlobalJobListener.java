/*
 * Quartz job listener, registered under its own class name, that only reacts when an execution is
 * vetoed, writing the execution context to the debug log. The before- and after-execution
 * callbacks do nothing, and the manager passed in is stored but not read here.
 */
package com.sytenia.framework.scheduler.listener;

import com.sytenia.framework.scheduler.SchedulerManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class GlobalJobListener implements JobListener {
	private SchedulerManager schedulerManager;
	Log log = LogFactory.getLog(GlobalJobListener.class);
	public GlobalJobListener(SchedulerManager schedulerManager){
		this.schedulerManager = schedulerManager;
	}
	public String getName() {
		return GlobalJobListener.class.getName();
	}
	public void jobExecutionVetoed(JobExecutionContext context) {
		log.debug(context);
	}
	public void jobToBeExecuted(JobExecutionContext context) {
	}
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
	}	
}
