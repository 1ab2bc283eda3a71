package com.sytenia.framework.scheduler;

/**
 * Lifecycle control for a scheduler: pausing and resuming one job, a group or all jobs,
 * unscheduling or deleting, and starting, shutting down or putting it in standby. Each operation
 * may throw any Exception.
 */
public interface SchedulerOperation {
	/**
	 * pause scheduler
	 * @throws Exception
	 */
	public void pause() throws Exception;
	
	/**
	 * resume schedulers
	 * @throws Exception
	 */
	public void resume() throws Exception;
	
	/**
	 * pause group
	 * @throws Exception
	 */
	public void pauseGroup() throws Exception;
	
	/**
	 * resume group
	 * @throws Exception
	 */
	public void resumeGroup() throws Exception;
	
	/**
	 * pause all
	 * @throws Exception
	 */
	public void pauseAll() throws Exception;
	
	/**
	 * resume all
	 * @throws Exception
	 */
	public void resumeAll() throws Exception;
	
	/**
	 * un Scheduler  
	 * @throws Exception
	 */
	public void unScheduler() throws Exception;
	
	/**
	 * delete Scheduler 
	 * @throws Exception
	 */
	public void deleteScheduler() throws Exception;
	
	/**
	 * start scheduler
	 * @throws Exception
	 */
	public void startScheduler() throws Exception;

	/**
	 * shutdown scheduler
	 * @throws Exception
	 */
	public void shutdownScheduler() throws Exception;
	
	/**
	 * standby scheduler
	 * @throws Exception
	 */
	public void standbyScheduler() throws Exception;

}
