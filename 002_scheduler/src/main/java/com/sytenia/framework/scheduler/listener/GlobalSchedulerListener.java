/*
 * Turns Quartz scheduler events into red, bold HTML fragments passed to
 * schedulerManager.logAction. Job-level handlers get a display name by fetching the job detail
 * through schedulerManager.getSchedulerController() and casting it to AbstractScheduler. The
 * scheduling, unscheduling, pausing and resuming handlers first record a status through
 * updateStatus, keyed by the trigger or job name. Most handlers catch any failure from the lookup,
 * cast or logging and print it, so it does not reach the scheduler thread that delivered the
 * event. The three lifecycle handlers at the end have no such guard.
 */
package com.sytenia.framework.scheduler.listener;

import com.sytenia.framework.scheduler.AbstractScheduler;
import com.sytenia.framework.scheduler.SchedulerConstant;
import com.sytenia.framework.scheduler.SchedulerManager;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;

/**
 * Turns scheduler events into HTML-formatted entries for schedulerManager.logAction. updateStatus
 * receives 0 when a job is scheduled or resumed and 1 when it is unscheduled or paused.
 */
public class GlobalSchedulerListener implements SchedulerListener {
	private SchedulerManager schedulerManager;
	public GlobalSchedulerListener(SchedulerManager schedulerManager){
		this.schedulerManager = schedulerManager;
	}
	Log log = LogFactory.getLog(getClass());
	public void jobAdded(JobDetail jobDetail) {
	}
	public void jobDeleted(String jobName, String groupName) {
		try {
			// Deletion only writes a log entry and changes no status; if the lookup or cast fails,
			// the empty catch drops the entry without any output.
			schedulerManager.logAction("<FONT color=\"#CC0033\"><B>"
					+ ((AbstractScheduler)schedulerManager.getSchedulerController().getJobDetail(jobName)).getSchedulerName()
					+ " deleted</B></FONT>");
		} catch (Exception e) {

		}
	}

	public void jobScheduled(Trigger trigger) {
		try {
			// The status is recorded before the name lookup, so a failed lookup or cast still
			// leaves the status updated and only loses the log entry.
			schedulerManager.updateStatus(trigger.getName(),SchedulerConstant.THREAD_STARTED);
			// The display name is resolved from the trigger's job name, while the status above is
			// keyed by the trigger's own name.
			schedulerManager.logAction("<FONT color=\"#CC0033\"><B>"
					+ ((AbstractScheduler)schedulerManager.getSchedulerController().getJobDetail(trigger.getJobName()))
									.getSchedulerName()
					+ " started</B></FONT>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jobUnscheduled(String triggerName, String triggerGroup) {
		try {
				schedulerManager.updateStatus(triggerName,SchedulerConstant.THREAD_STOPPED);
				schedulerManager.logAction("<FONT color=\"#CC0033\"><B>"
						+ ((AbstractScheduler)schedulerManager.getSchedulerController().getJobDetail(triggerName))
										.getSchedulerName()
						+ " deleted</B></FONT>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jobsPaused(String jobName, String jobGroup) {
		try {
					schedulerManager.updateStatus(jobName,SchedulerConstant.THREAD_STOPPED);
					schedulerManager.logAction("<FONT color=\"#CC0033\"><B>"
							+ ((AbstractScheduler)schedulerManager.getSchedulerController().getJobDetail(jobName))
											.getSchedulerName() + " stopped</B></FONT>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jobsResumed(String jobName, String jobGroup) {
		try {
					// Mirrors jobsPaused: the same key is set back to the started constant, so a
					// pause followed by a resume leaves the job's status as it was after
					// scheduling.
					schedulerManager.updateStatus(jobName,SchedulerConstant.THREAD_STARTED);
					schedulerManager.logAction("<FONT color=\"#CC0033\"><B>"
							+ ((AbstractScheduler)schedulerManager.getSchedulerController().getJobDetail(jobName))
											.getSchedulerName() + " resumed</B></FONT>");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void schedulerError(String msg, SchedulerException cause) {
		try {
			// A null cause throws inside the try, so the error text is printed to the console
			// instead of being logged.
			schedulerManager.logAction("<FONT color=\"#CC0033\"><B>"
					+ msg
					+ "\n"
					+ cause.getMessage() + " </B></FONT>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void schedulerShutdown() {
		try {
			schedulerManager.logAction("<FONT color=\"#CC0033\"><B> "
					+ "schedulerShutdown " + " </B></FONT>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void triggerFinalized(Trigger trigger) {
	}

	public void triggersPaused(String triggerName, String triggerGroup) {
	}

	public void triggersResumed(String triggerName, String triggerGroup) {
		// Resumed triggers are reported only on standard output, not through logAction.
		System.out.println(triggerName);
	}

	public void schedulerInStandbyMode() {
		// These lifecycle entries carry the current time via Date.toString. They are not wrapped
		// in try, so an exception from logAction propagates to the caller.
		schedulerManager.logAction("<FONT color=\"#CC0033\"><B>" + "Scheduler In StandbyMode at " + new Date() + "</B></FONT>");
	}
	public void schedulerStarted() {
		schedulerManager.logAction("<FONT color=\"#CC0033\"><B> " + "Scheduler Started at " + new Date() + "</B></FONT>");
	}
	public void schedulerShuttingdown() {
		schedulerManager.logAction("<FONT color=\"#CC0033\"><B> " + "Scheduler shuttingdown at " + new Date() + "</B></FONT>");
	}


}
