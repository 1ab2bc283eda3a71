/*
 * Wraps one Quartz scheduler taken from a StdSchedulerFactory and runs AbstractScheduler jobs
 * through it, with global job, trigger and scheduler listeners that each get the SchedulerManager.
 * Name-based calls pass a null group, so they act on Quartz's default group. Before a job is
 * scheduled, resumed or rescheduled, it is reconfigured from the child of the manager's
 * configuration named by its id. A THREAD_START job gets a trigger repeating every interval
 * seconds, while a THREAD_STOP job is stored without a trigger.
 */
package com.sytenia.framework.scheduler;

import com.sytenia.framework.scheduler.listener.GlobalJobListener;
import com.sytenia.framework.scheduler.listener.GlobalSchedulerListener;
import com.sytenia.framework.scheduler.listener.GlobalTriggerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerController {

	public static final String SCHEDUDER_NAME_KEY = "ThreadID";

	SchedulerFactory schedulerFactory;

	Scheduler scheduler;

	/**
	 * Source of each job's configuration; the same instance is passed to all three listeners.
	 */
	private SchedulerManager schedulerManager;

	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Walks every group and every job name in it, so it also finds jobs outside the default group
	 * that the name-based methods below cannot reach.
	 */
	public List<JobDetail> getJobDetails() throws SchedulerException {
		List<JobDetail> list = new ArrayList<JobDetail>();
		for (String groupName : scheduler.getJobGroupNames()) {
			// enumerate each job in group
			for (String jobName : scheduler.getJobNames(groupName)) {
				list.add(scheduler.getJobDetail(jobName, groupName));
			}
		}
		return list;
	}

	/**
	 * Every stored job is cast to AbstractScheduler, so a job of any other type throws
	 * ClassCastException. Each status is overwritten with the state of the trigger named after the
	 * job. Quartz's codes for normal (0), paused (1) and no trigger (-1) coincide with
	 * THREAD_STARTED, THREAD_STOPPED and THREAD_NONE.
	 */
	public List<AbstractScheduler> getSchedulers() throws SchedulerException {
		List<AbstractScheduler> list = new ArrayList<AbstractScheduler>();
		for (String groupName : scheduler.getJobGroupNames()) {
			// enumerate each job in group
			for (String jobName : scheduler.getJobNames(groupName)) {
				AbstractScheduler abstractScheduler = (AbstractScheduler) this.scheduler.getJobDetail(jobName, groupName);
				abstractScheduler.setSchedulerStatus(getTriggerState(jobName));
				list.add(abstractScheduler);
			}
		}
		return list;
	}

	/**
	 * The trigger repeats indefinitely and first fires at the next whole second; for example, 5.3
	 * s past the minute gives a first fire at 6 s.
	 */
	private Trigger createTrigger(String triggerName, int secondInterval) {
		Trigger trigger = TriggerUtils.makeSecondlyTrigger(secondInterval);
		trigger.setStartTime(TriggerUtils.getEvenSecondDate(new Date()));
		trigger.setName(triggerName);
		return trigger;
	}

	public SchedulerController(SchedulerManager schedulerManager) throws SchedulerException {
		this.schedulerManager = schedulerManager;
		schedulerFactory = new StdSchedulerFactory();
		scheduler = schedulerFactory.getScheduler();
		scheduler.addGlobalJobListener(new GlobalJobListener(schedulerManager));
		scheduler.addGlobalTriggerListener(new GlobalTriggerListener(schedulerManager));
		scheduler.addSchedulerListener(new GlobalSchedulerListener(schedulerManager));

	}

	public void start() throws SchedulerException {
		scheduler.start();
	}

	public void shutdown() throws SchedulerException {
		scheduler.shutdown();
	}

	public void standby() throws SchedulerException {
		scheduler.standby();
	}

	public void scheduleJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
		scheduler.scheduleJob(jobDetail, trigger);
	}

	public boolean unscheduleJob(String jobDetailName) throws SchedulerException {
		return scheduler.unscheduleJob(jobDetailName, null);
	}

	/**
	 * Returns null instead of querying once the scheduler has been shut down.
	 */
	public JobDetail getJobDetail(String jobDetailName) throws SchedulerException {
		if (!scheduler.isShutdown()) {
			return scheduler.getJobDetail(jobDetailName, null);
		} else {
			return null;
		}
	}

	public void pauseJob(String jobDetailName) throws SchedulerException {
		scheduler.pauseJob(jobDetailName, null);
	}

	public void deleteJob(String jobDetailName) throws SchedulerException {
		scheduler.deleteJob(jobDetailName, null);
	}

	/**
	 * Does nothing when no job of that name is stored or the scheduler is shut down. If the job
	 * has no trigger, for example because a THREAD_STOP job was only added, a new trigger named by
	 * its scheduler id is created. Otherwise the existing triggers are resumed.
	 */
	public void resumeJob(String jobDetailName) throws SchedulerException {
		AbstractScheduler abstractScheduler = (AbstractScheduler) getJobDetail(jobDetailName);
		if(abstractScheduler != null){
			try {
				abstractScheduler.config(schedulerManager.getSchedulerConfig().getChild(jobDetailName));
			} catch (Exception e) {
				// Config failures are wrapped so callers handle a single SchedulerException type.
				throw new SchedulerException("Could not load the configuration of " + jobDetailName, e);
			}
			Trigger[] triggers = this.scheduler.getTriggersOfJob(jobDetailName, null);
			if(triggers.length == 0){
				Trigger trigger = createTrigger(abstractScheduler.getSchedulerId(), abstractScheduler.getInterval());
				trigger.setJobName(jobDetailName);
				this.scheduler.scheduleJob(trigger);
			}else{
				this.scheduler.resumeJob(jobDetailName, null);
			}
		}

	}

	public int getTriggerState(String jobDetailName) throws SchedulerException {
		return scheduler.getTriggerState(jobDetailName, null);
	}

	public void rescheduleJob(AbstractScheduler scheduler) throws SchedulerException {
		Trigger trigger = createTrigger(scheduler.getName(), scheduler.getInterval());
		trigger.setJobName(scheduler.getName());
		this.scheduler.rescheduleJob(scheduler.getName(), null, trigger);
	}

	/**
	 * Statuses other than THREAD_START and THREAD_STOP, such as THREAD_RESTART or THREAD_NONE,
	 * leave the job unregistered.
	 */
	public void scheduleJob(AbstractScheduler jobDetail) throws SchedulerException {
		try {
			jobDetail.config(schedulerManager.getSchedulerConfig().getChild(jobDetail.getSchedulerId()));
		} catch (Exception e) {
			throw new SchedulerException("Could not load the configuration of " + jobDetail.getSchedulerId(), e);
		}
		if (jobDetail.getSchedulerStatus() == SchedulerConstant.THREAD_START)
		{
			scheduleJob(jobDetail, createTrigger(jobDetail.getSchedulerId(), jobDetail.getInterval()));
		} else if (jobDetail.getSchedulerStatus() == SchedulerConstant.THREAD_STOP) {
			// Passing true replaces any job already stored under the same name instead of failing.
			scheduler.addJob(jobDetail, true);
		}
	}

	/**
	 * Behaves like scheduleJob(AbstractScheduler), but with loadParameter false it keeps the
	 * settings the job already holds.
	 */
	public void scheduleJob(AbstractScheduler jobDetail, boolean loadParameter) throws SchedulerException {
		if (loadParameter) {
			try {
				jobDetail.config(schedulerManager.getSchedulerConfig().getChild(jobDetail.getSchedulerId()));
			} catch (Exception e) {
				throw new SchedulerException("Could not load the configuration of " + jobDetail.getSchedulerId(), e);
			}
		}
		if (jobDetail.getSchedulerStatus() == SchedulerConstant.THREAD_START) {
			scheduleJob(jobDetail, createTrigger(jobDetail.getSchedulerId(), jobDetail.getInterval()));
		} else if (jobDetail.getSchedulerStatus() == SchedulerConstant.THREAD_STOP) {
			scheduler.addJob(jobDetail, true);
		}
	}

	/**
	 * The status is saved before config and restored after, so reloading the settings cannot
	 * change whether the job runs. The job and its triggers are deleted first so the new trigger
	 * does not clash with the old job name. Config errors propagate unwrapped here.
	 */
	public void reScheduler(AbstractScheduler jobDetail) throws Exception {
		int status = jobDetail.getSchedulerStatus();
		scheduler.deleteJob(jobDetail.getName(), null);
		jobDetail.config(schedulerManager.getSchedulerConfig().getChild(jobDetail.getSchedulerId()));
		jobDetail.setSchedulerStatus(status);
		if(status == SchedulerConstant.THREAD_START){
			// This trigger is named by getName, whereas resumeJob and scheduleJob name theirs by
			// getSchedulerId.
			scheduleJob(jobDetail, createTrigger(jobDetail.getName(), jobDetail.getInterval()));
		}else if(status == SchedulerConstant.THREAD_STOP){
			scheduler.addJob(jobDetail, true);
		}
	}

	public void pauseAll() throws SchedulerException {
		scheduler.pauseAll();
	}

	/**
	 * Has the same effect as start(); both call scheduler.start().
	 */
	public void startScheduler() throws SchedulerException {
		scheduler.start();
	}

	public void standbyScheduler() throws SchedulerException {
		scheduler.standby();
	}

	public void resumeAll() throws SchedulerException {
		scheduler.resumeAll();
	}

}
