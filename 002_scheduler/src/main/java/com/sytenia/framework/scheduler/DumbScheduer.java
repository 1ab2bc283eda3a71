/*
 * Minimal job: each session only logs a timestamped line with the scheduler name.
 */
package com.sytenia.framework.scheduler;

import org.quartz.JobExecutionContext;

public class DumbScheduer extends AbstractScheduler {

	@Override
	public void processSession(JobExecutionContext context) throws Exception {
		
		logMonitor(" execute "+getSchedulerName());

	}

}
