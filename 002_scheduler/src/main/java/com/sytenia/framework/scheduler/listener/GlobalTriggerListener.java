/*
 * Quartz trigger listener that never vetoes a job, logs each completion at debug level together
 * with its instruction code, and ignores fired and misfired events. getTriggerState converts
 * Quartz trigger state constants into readable names. None of this class's callbacks call it.
 */
package com.sytenia.framework.scheduler.listener;

import com.sytenia.framework.scheduler.SchedulerManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class GlobalTriggerListener implements TriggerListener {
	private SchedulerManager schedulerManager;
	private Log log = LogFactory.getLog(GlobalTriggerListener.class);
	/**
	 * Any value that matches none of the six listed constants falls through the switch and returns
	 * "UNKNOWN".
	 */
	public String getTriggerState(int state) {
		String strState = "UNKNOWN";
		switch (state) {
			case Trigger.STATE_BLOCKED :
				strState = "STATE_BLOCKED";
				break;
	
			case Trigger.STATE_COMPLETE :
				strState = "STATE_COMPLETE";
				break;
	
			case Trigger.STATE_ERROR :
				strState = "STATE_ERROR";
				break;
	
			case Trigger.STATE_NONE :
				strState = "STATE_NONE";
				break;
	
			case Trigger.STATE_NORMAL :
				strState = "STATE_NORMAL";
				break;
	
			case Trigger.STATE_PAUSED :
				strState = "STATE_PAUSED";
				break;
		}
		return strState;
	}
	

	
	public GlobalTriggerListener(SchedulerManager schedulerManager){
		this.schedulerManager = schedulerManager;
	}
	public String getName() {
		return GlobalTriggerListener.class.getName();
	}
	public void triggerComplete(Trigger trigger, JobExecutionContext context, 
			int triggerInstructionCode) {
		// The context's string form and the instruction code are written as one debug line.
		log.debug(context + ", instruction "
				+ triggerInstructionCode);
	}

	public void triggerFired(Trigger trigger, JobExecutionContext context) {
	}

	public void triggerMisfired(Trigger trigger) {
	}

	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
		// Returning false lets the job run for every trigger that fires.
		return false;
	}
	
	
}
