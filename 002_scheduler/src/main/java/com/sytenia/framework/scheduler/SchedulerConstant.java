/*
 * Holds shared constants for the scheduler package. These are integer codes for a job's requested
 * or current run state, string codes for startup type and for action kinds, and dotted string keys
 * under a common thread-manager prefix. SchedulerController compares a job's scheduler status
 * against THREAD_START and THREAD_STOP to choose between scheduling the job with a trigger and
 * only storing it.
 */
package com.sytenia.framework.scheduler;

public class SchedulerConstant {

	public static String APP_NAME = "Galaxy Quart thread manager";

	public static String APP_VERSION = "1.0.0";

	/**
	 * Command codes and state codes share values: THREAD_START and THREAD_STARTED are both 0, and
	 * THREAD_STOP and THREAD_STOPPED are both 1, so one status field can be compared against
	 * either pair. THREAD_NONE at -1 lies outside both.
	 */
	public static final int THREAD_NONE = -1;
	public static final int THREAD_START = 0;
	public static final int THREAD_STOP = 1;
	public static final int THREAD_RESTART = 3;
	public static final int THREAD_STARTED = 0;
	public static final int THREAD_STOPPED = 1;

	public final static String SYSTEM_THREAD_MANAGER = "mnuThreadManager";

	/**
	 * Startup types are strings rather than ints, so they must be compared with equals, not ==.
	 */
	public final static String STARTUP_TYPE_DISABLED = "0";
	public final static String STARTUP_TYPE_AUTOMATIC = "1";
	public final static String STARTUP_TYPE_MANUAL = "2";

	public final static String SYSTEM_THREAD_START_IMMEDIATE = "ThreadManager.StartImmediate";
	public final static String SYSTEM_THREAD_START = "ThreadManager.Start";
	public final static String SYSTEM_THREAD_STOP = "ThreadManager.Stop";
	public final static String SYSTEM_THREAD_DESTROY = "ThreadManager.Destroy";
	public final static String SYSTEM_THREAD_SHUTDOWN = "ThreadManager.Shutdown";
	public final static String SYSTEM_THREAD_KICK = "ThreadManager.Kick";
	public final static String SYSTEM_THREAD_LOGIN = "ThreadManager.Login";
	public final static String SYSTEM_THREAD_LOG = "ThreadManager.ThreadLog";
	public final static String SYSTEM_THREAD_SCHEDULE = "ThreadManager.Schedule";
	public final static String SYSTEM_THREAD = "ThreadManager.Thread";
	public final static String SYSTEM_THREAD_UPDATE_PARAMETER = "ThreadManager.UpdateThreadParameter";
	public final static String ACTION_INSERT = "I";
	public final static String ACTION_UPDATE = "U";
	public final static String ACTION_DELETE = "D";
	public final static String ACTION_SELECT = "S";
	public final static String ACTION_EXECUTE = "E";
}
