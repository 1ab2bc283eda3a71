/*
 * Base class for Quartz jobs that are set up from a dictionary node, run one session each time
 * they fire, and log to a daily file and to connected monitors. config must run first. It copies
 * the Parameter entries into both paramMap and the Quartz job data map, adds the id, name, startup
 * type and manager, and then init derives the log file name and sets the job class and name. On
 * each firing, execute reads those values back from the merged job data map in beforeSession, then
 * calls the subclass's processSession and afterSession. storeScheduler persists paramMap, while
 * getParameter and the load helpers read the job data map.
 */
package com.sytenia.framework.scheduler;

import com.sytenia.framework.ddtp.Configurable;
import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.dictionary.Dictionary;
import com.sytenia.framework.dictionary.DictionaryNode;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.DateUtil;
import com.sytenia.framework.util.FileUtil;
import com.sytenia.framework.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * It extends JobDetail, so each instance is both the job definition registered with Quartz and the
 * job code; as a StatefulJob, its firings run one at a time and job data changes are kept between
 * them.
 */
public abstract class AbstractScheduler extends JobDetail implements StatefulJob, Configurable {

	private static final long serialVersionUID = 1L;

	/**
	 * Byte budget for getLogContent, and also the size of its read buffer.
	 */
	static final int MAX_LOG_SIZE = 16 * 1024; // 16KB to fetch
	/**
	 * Maximum number of daily log files, counting back from today, that getLogContent tries.
	 */
	private static final int MAX_LOG_DATE = 60; // Maximum 60 day ago

	private String logFileName;
	private String schedulerId;
	/**
	 * Loaded from the Interval parameter in config, and again on each firing in beforeSession.
	 */
	private int interval;// second
	private String cronExpression;
	private String startupType;
	private String schedulerName;
	private int schedulerStatus;

	private int schedulerCommand;

	private SchedulerManager schedulerManager;

	public String getCronExpression() {
		return cronExpression;
	}

	public int getSchedulerCommand() {
		return schedulerCommand;
	}

	public void setSchedulerCommand(int schedulerCommand) {
		this.schedulerCommand = schedulerCommand;
	}

	/**
	 * Always true, so Quartz keeps the job stored even when no trigger refers to it.
	 */
	public boolean isDurable() {
		return true;
	}

	/**
	 * Editable parameter copy: config fills it from the Parameter node, setParameter and
	 * setParameterMap change it, and storeScheduler saves it.
	 */
	private Map<String, Object> paramMap = new HashMap<String, Object>();

	public Map<String, Object> getParameterMap() {
		return paramMap;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * quartz schedule
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Every exception from the three steps is printed and swallowed, so Quartz never receives
		// a JobExecutionException; if beforeSession or processSession throws, the later steps are
		// skipped.
		try {
			/**
			 * init driver-parameters
			 */
			beforeSession(context);
			/**
			 * schedule session
			 */
			processSession(context);
			/**
			 * after session
			 */
			afterSession(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void beforeSession(JobExecutionContext context) throws Exception {
		/**
		 * init driver-parameters
		 */
		setLogFileName(context.getMergedJobDataMap().getString("LogFileName"));
		setStartupType(context.getMergedJobDataMap().getString("StartupType"));
		setSchedulerName(context.getMergedJobDataMap().getString("SchedulerName"));
		setSchedulerId(context.getMergedJobDataMap().getString("SchedulerId"));
		// Interval must be a numeric String in the merged map; a missing or non-numeric value
		// throws here, and execute then skips the session.
		setInterval(Integer.valueOf(context.getMergedJobDataMap().getString("Interval")));
		// Replaces the field with the manager that config placed in the job data map.
		setSchedulerManager((SchedulerManager) context.getMergedJobDataMap().get("SchedulerManager"));
	}

	public void afterSession(JobExecutionContext context) throws Exception {

	}

	/**
	 * The Process
	 * 
	 * @param context
	 * @throws Exception
	 */
	public abstract void processSession(JobExecutionContext context) throws Exception;

	
	public String getParameter(String paramKey) {
		// Reads the job data map, not paramMap; getString casts, so a stored value that is not a
		// String throws ClassCastException.
		return getJobDataMap().getString(paramKey);
	}
	
	public void setParameterMap(Map<String, Object> map) {
		// Clears the map before copying, so keys absent from map are dropped; the job data map is
		// left as it is.
		paramMap.clear();
		paramMap.putAll(map);
	}

	public void config(Object object) throws Exception {
		// The object must be a DictionaryNode; the node's name becomes the scheduler id.
		DictionaryNode config = (DictionaryNode) object;
		Dictionary dicThreadInfo = new Dictionary(config);
		setSchedulerId(config.mstrName);
		System.out.println(config.mstrName);
		setStartupType(dicThreadInfo.getString("StartupType"));
		// A missing Status counts as 0; a non-numeric one throws NumberFormatException.
		setSchedulerStatus(Integer.valueOf(StringUtil.nvl(dicThreadInfo.getString("Status"), "0")));
		setSchedulerName(dicThreadInfo.getString("SchedulerName"));
		DictionaryNode ndParameter = config.setChildValue("Parameter", null);

		/**extract driver-parameters*/
		Map<String, Object> param = new Dictionary(ndParameter).toMap();
		// Both stores get the same Parameter entries; later changes to one do not reach the other.
		paramMap.putAll(param);

		/**
		 * set quartz job data property-map
		 */
		getJobDataMap().putAll(param);
		getJobDataMap().put("StartupType", getStartupType());
		getJobDataMap().put("SchedulerName", getSchedulerName());
		getJobDataMap().put("SchedulerId", getSchedulerId());
		// Stores whatever manager is set at this moment, so setSchedulerManager has to be called
		// before config for beforeSession to find it.
		getJobDataMap().put("SchedulerManager", schedulerManager);

		// Runs after the job data map is filled, because loadInteger reads Interval from there.
		setInterval(loadInteger("Interval"));
		// init needs LogDir in the job data map and the scheduler id already set.
		init();
	}

	public void init() throws Exception {
		// Order matters: fillParameter derives the log file name that validateParameter then
		// creates.
		fillParameter();
		validateParameter();
	}

	public void fillLogFile() throws AppException {
		// LogDir is mandatory and the directory is created when absent; the current day in
		// yyyyMMdd form plus ".log" is appended, the same pattern that getLogContent looks for.
		logFileName = loadDirectory("LogDir", true, true);
		logFileName += StringUtil.format(new Date(), "yyyyMMdd") + ".log";
		// The day is fixed here when init runs; beforeSession restores this name from the job data
		// map on every firing.
		getJobDataMap().put("LogFileName", logFileName);
	}

	public void fillParameter() throws AppException {
		fillLogFile();
		// Makes Quartz build this same subclass for each firing; the scheduler id becomes the job
		// name.
		setJobClass(this.getClass());
		setName(getSchedulerId());
	}

	public void validateParameter() throws Exception {
		// Skipped for an empty name; an existing file is left as it is.
		if (logFileName.length() > 0) {
			File flTest = new File(logFileName);
			if (!flTest.exists()) {
				try {
					if (flTest.createNewFile() == false) {
						throw new AppException(
								"Could not create log file",
								"ManageableThread.validateParameter",
								"LogDir");
					}
				} catch (Exception e) {
					// Any failure in createNewFile, including an IOException, ends up as the same
					// AppException naming LogDir.
					throw new AppException(
							"Could not create log file",
							"ManageableThread.validateParameter",
							"LogDir");
				}
			}
		}
	}

	/******************************** Standard Ones ******************************/
	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public SchedulerManager getSchedulerManager() {
		return schedulerManager;
	}

	public void setSchedulerManager(SchedulerManager schedulerManager) {
		this.schedulerManager = schedulerManager;
	}

	public String getSchedulerId() {
		return schedulerId;
	}

	public void setSchedulerId(String schedulerId) {
		this.schedulerId = schedulerId;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getStartupType() {
		return startupType;
	}

	public void setStartupType(String startupType) {
		this.startupType = startupType;
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}

	/*********************************** Parameter useful *************************************/
	public Vector createParameterDefinition(String strName, Object objValue, String strType,
			Object objDefinition, String strDescription) {
		return ParameterUtil.createParameterDefinition(strName, objValue, strType, objDefinition,
				strDescription);
	}

	/**
	 * Base definitions shared by every scheduler, LogDir and Interval; a subclass can add to the
	 * list or drop entries with removeParameterDefinition.
	 */
	public Vector getParameterDefinition() {
		Vector vtReturn = new Vector();
		vtReturn.addElement(ParameterUtil.createParameterDefinition("LogDir", "",
				ParameterType.PARAM_TEXTBOX_MAX, "256", ""));
		vtReturn.addElement(ParameterUtil.createParameterDefinition("Interval", "",
				ParameterType.PARAM_TEXTBOX_MASK, "99990",
				"Delay time between sessions (in second)"));
		return vtReturn;
	}

	public String loadMandatory(String strParameterName) throws AppException {
		// A missing parameter is passed on as an empty string, here and in every load method, so
		// each ParameterUtil check decides whether empty is allowed.
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadMandatory(strParameterName, strParameterValue);
	}

	public String loadPassword(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadPassword(strParameterName, strParameterValue);
	}

	public int loadInteger(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadInteger(strParameterName, strParameterValue);
	}

	public long loadLong(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadLong(strParameterName, strParameterValue);
	}

	public double loadDouble(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadDouble(strParameterName, strParameterValue);
	}

	public int loadUnsignedInteger(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadUnsignedInteger(strParameterName, strParameterValue);
	}

	public long loadUnsignedLong(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadUnsignedLong(strParameterName, strParameterValue);
	}

	public double loadUnsignedDouble(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadUnsignedDouble(strParameterName, strParameterValue);
	}

	public Date loadTime(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadTime(strParameterName, strParameterValue);
	}

	public Date loadDate(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadDate(strParameterName, strParameterValue);
	}

	public String loadCustomDate(String strParameterName, String strDateFormat)
			throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadCustomDate(strParameterName, strDateFormat, strParameterValue);
	}

	public String loadDirectory(String strParameterName, boolean bAutoCreate, boolean bMandatory)
			throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadDirectory(strParameterName, strParameterValue, bAutoCreate,
				bMandatory);
	}

	public Object loadClass(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadClass(strParameterName, strParameterValue);
	}

	public String loadResource(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadResource(strParameterName, strParameterValue);
	}

	public String loadYesNo(String strParameterName) throws AppException {
		String strParameterValue = StringUtil.nvl(getParameter(strParameterName), "");
		return ParameterUtil.loadYesNo(strParameterName, strParameterValue);
	}

	/********************************* Log useful ************************************/
	public void logMonitor(String strLog) {
		logMonitor(strLog, false);
	}

	public boolean shouldAlertByMail() {
		return false;
	}

	protected static void removeParameterDefinition(Vector vtParameterList, String strParameter) {
		// Walks backward so that removing an element does not shift the ones not yet visited;
		// every row whose first element equals the name is removed, and each row must be a Vector
		// that starts with a String.
		for (int iIndex = vtParameterList.size() - 1; iIndex >= 0; iIndex--) {
			String strParameterName = (String) ((Vector) vtParameterList.elementAt(iIndex))
					.elementAt(0);
			if (strParameterName.equals(strParameter)) {
				vtParameterList.removeElementAt(iIndex);
			}
		}
	}

	/******************************* for the log *************************************/
	public void logMonitor(String strLog, boolean bSendMail) {
		// Built on each call; SimpleDateFormat instances are not thread-safe, so none is shared.
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM HH:mm:ss");

		// For example, "done" becomes the current day and time in dd/MM HH:mm:ss form, a space,
		// "done", and then CRLF.
		strLog = fmt.format(new Date()) + " " + strLog + "\r\n";
		log(strLog);

	}

	protected void logStart(String strFileName) throws Exception {
	}

	protected void logDetail(String strDescription, String strContext, String strNote)
			throws Exception {
	}

	protected void logComplete(String strTotalRecords, String strSuccessRecords,
			String strErrorRecords, String strStatus) throws Exception {
	}

	public void log(String strLog) {
		// Adds a newline only when one is missing, so a CRLF line from logMonitor passes through
		// unchanged.
		if (strLog.endsWith("\n") == false) {
			strLog += "\n";
		}

		// The monitor gets the text first, then the file; a failure in either is printed, not
		// thrown.
		logToUser(strLog);
		logToFile(strLog);
	}

	public void logToUser(String strLog) {
		// Does nothing without a manager, or while the manager reports that it is not connected.
		if ((schedulerManager != null) && schedulerManager.isConnected()) {
			DDTP request = new DDTP();
			request.setString("SchedulerID", getSchedulerId());
			request.setString("LogResult", strLog);

			// Send failures are printed so that logging never interrupts the session.
			try {
				request.setString("SchedulerStatus", String.valueOf(getSchedulerStatus()));
				schedulerManager.sendRequestToAll(request, "logMonitor", "MonitorProcessor");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	public int getSchedulerStatus() {
		return schedulerStatus;
	}

	public void setSchedulerStatus(int schedulerStatus) {
		this.schedulerStatus = schedulerStatus;
	}

	public void logToFile(String strLog) {
		// Reopens the file in append mode on every call and closes it after one write, so nothing
		// stays open between lines; the bytes use the platform default charset.
		if ((logFileName != null) && (logFileName.length() > 0)) {
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(logFileName, true);
				os.write(strLog.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtil.safeClose(os);
			}
		}
	}

	public String getLogContent() {
		try {
			// Reads LogDir again through the same loader, so the directory is created here too if
			// it is missing.
			String strLogDir = loadDirectory("LogDir", true, true);

			StringBuffer strLog = new StringBuffer();
			int iByteRead = 0;
			Date dt = new Date();
			int iDateCount = 0;
			byte[] btBuffer = new byte[MAX_LOG_SIZE];

			// Goes back one day per pass, newest first, until MAX_LOG_SIZE bytes are read or
			// MAX_LOG_DATE days have been tried; a missing file still counts as a tried day.
			while ((iByteRead < MAX_LOG_SIZE) && (iDateCount < MAX_LOG_DATE)) {
				FileInputStream is = null;

				try {
					File flLogFile = new File(strLogDir
							+ StringUtil.format(dt, "yyyyMMdd") + ".log");

					if (flLogFile.exists()) {
						is = new FileInputStream(flLogFile);

						// Skips ahead so that only the tail fitting the remaining budget is read.
						// Example: with 10000 bytes already read from today and an 8000-byte file
						// for the day before, the skip is 8000 + 10000 - 16384 = 1616, and the
						// last 6384 bytes are read.
						int iByteSkip = (int) flLogFile.length() + iByteRead
								- MAX_LOG_SIZE;
						if (iByteSkip > 0) {
							is.skip(iByteSkip);
						}

						// One read call per file, for at most the buffer size.
						int iBufferRead = is.read(btBuffer);
						if (iBufferRead > 0) {
							iByteRead += iBufferRead;
							// Prepended, so older days come before newer ones in the result; the
							// bytes decode with the default charset.
							strLog.insert(0, new String(btBuffer, 0,
									iBufferRead));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FileUtil.safeClose(is);
				}

				iDateCount++;
				dt = DateUtil.addDay(dt, -1);
			}
			return strLog.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure outside the per-file loop, such as a missing LogDir, yields an empty
			// string.
			return "";
		}
	}

	/**
	 * Persists the id, name, class name, startup type, status and paramMap, not the job data map. It needs a
	 * scheduler manager, or it throws NullPointerException.
	 */
	public void storeScheduler() throws Exception {
		Dictionary parameterNode = new Dictionary(paramMap);
		
		getSchedulerManager().storeSchedulerData(getSchedulerId(),
				getSchedulerName(), this.getClass().getName(),
				getStartupType(), String.valueOf(getSchedulerStatus()), parameterNode,
				null
		);
	}

	public Object getParameter(Object parameterKey) {
		// Overload with an Object key that returns the raw job data map value, of any type.
		return getJobDataMap().get(parameterKey);
	}

	public void setParameter(String strParameterName, Object objParameterValue) {
		// Writes paramMap only, so getParameter and the load methods, which read the job data map,
		// do not see the new value; storeScheduler persists it.
		paramMap.put(strParameterName, objParameterValue);		
	}

	public void destroy() throws Exception {
		// Sets the disabled startup type and stopped status before storing, so the saved record
		// carries both.
		startupType = SchedulerConstant.STARTUP_TYPE_DISABLED;
		setSchedulerStatus(SchedulerConstant.THREAD_STOPPED);
		storeScheduler();
	}

}
