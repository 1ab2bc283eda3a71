/*
 * Runs a polling manager that keeps jobs in a SchedulerController in step with a scheduler
 * definition file and reports changes to connected monitor channels. The port constructor opens a
 * ServerSocket and starts a SchedulerServer, which adds and removes SocketTransmitter channels
 * here; start() then launches run(), which every 10 seconds reloads the file into a Dictionary
 * when it has changed, unloads disabled entries and schedules new ones. Events such as load,
 * unload, status changes and log lines are broadcast through sendRequestToAll to
 * "MonitorProcessor" on each open channel. The parsed Dictionary and the file's recorded timestamp
 * and size are shared state, guarded by synchronizing on the definition File object, so
 * setschedulerDefinitionFile and setSchedulerController must be called before start().
 */
package com.sytenia.framework.scheduler;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.ddtp.SocketTransmitter;
import com.sytenia.framework.ddtp.Transmitter;
import com.sytenia.framework.dictionary.Dictionary;
import com.sytenia.framework.dictionary.DictionaryNode;
import com.sytenia.framework.util.FileUtil;
import com.sytenia.framework.util.Global;
import com.sytenia.framework.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;

public class SchedulerManager implements Runnable {
	private Log log = LogFactory.getLog(SchedulerManager.class); 
	private ServerSocket serverSocket;
	private SchedulerServer schedulerServer;
	private SchedulerController schedulerController;
	private Thread threadMain;
	/**
	 * Limit used by isFullConnected; setMaxConnectionAllowed raises any value below 1 to 1.
	 */
	private int maxConnectionAllowed = 5;
	/**
	 * A Vector, so single calls are synchronized; addChannel and removeChannel also lock this
	 * manager, and sendRequestToAll walks a copy of the list.
	 */
	private List <Transmitter> channels = new Vector <Transmitter> ();
	private File actionLogFile;
	private File alertLogFile;
	private int maxLogFileSize;
	/**
	 * Caps how many trailing bytes of the action log getLogContent returns.
	 */
	private int maxLogContentSize = AbstractScheduler.MAX_LOG_SIZE;
	/**
	 * While true, run() skips unloading and loading schedulers; lockServer refuses to lock twice.
	 */
	private boolean serverLocked;
	private File schedulerDefinitionFile;
	private Dictionary schedulerDic;
	/**
	 * Last-modified stamp and size recorded after each read or write of the definition file,
	 * compared by isschedulerDefinitionFileChanged to decide whether to reparse.
	 */
	private long schedulerFileLastModified;
	private long schedulerFileSize;
	private ProcessorListener processorListener;
	
	public void setschedulerDefinitionFile(File schedulerDefinitionFile) {
		this.schedulerDefinitionFile = schedulerDefinitionFile;
	}
	public ServerSocket getServerSocket() {
		return serverSocket;
	}
	public void setServerSocket(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}
	public Thread getThreadMain() {
		return threadMain;
	}
	public void setThreadMain(Thread threadMain) {
		this.threadMain = threadMain;
	}
	
	/**
	 * @return the channels
	 */
	public List <Transmitter> getChannels() {
		return channels;
	}
	/**
	 * @param channels the channels to set
	 */
	public void setChannels(List <Transmitter> channels) {
		this.channels = channels;
	}
	/**
	 * @return the schedulerServer
	 */
	public SchedulerServer getSchedulerServer() {
		return schedulerServer;
	}
	/**
	 * @param schedulerServer the schedulerServer to set
	 */
	public void setSchedulerServer(SchedulerServer schedulerServer) {
		this.schedulerServer = schedulerServer;
	}
	
	/**
	 * @return the schedulerController
	 */
	public SchedulerController getSchedulerController() {
		return schedulerController;
	}
	/**
	 * @param schedulerController the schedulerController to set
	 */
	public void setSchedulerController(SchedulerController schedulerController) {
		this.schedulerController = schedulerController;
	}
	
	/**
	 *  Constructor
	 */
	public SchedulerManager() {
		
	}
	
	/**
	 *  Constructor
	 * 
	 *@param  iPort                Port to listen the TCP server
	 *@exception  Exception
	 */
	public SchedulerManager(int iPort, ProcessorListener lsn) throws Exception {
		processorListener = lsn;
		// Binding throws if the port cannot be opened; the server thread starts here, so channels
		// may arrive before start() is called.
		serverSocket = new ServerSocket(iPort);
		schedulerServer = new SchedulerServer(serverSocket, this);
		schedulerServer.start();
	}
	
	/**
	 *  Adds a channel to the channel list of the
	 *  SchedulerManager object.
	 *@param  channel  Channel that will be added to queue
	 */
	public synchronized void addChannel(SocketTransmitter channel) {
		channels.add(channel);
	}
	
	private void close() { 
		
	}

	
	/**
	 *  Gets the actionLogFile attribute of the SchedulerManager object
	 *
	 *@return    The actionLogFile value
	 */
	public File getActionLogFile() {
		return actionLogFile;
	}

	
	/**
	 *  Gets the channel attribute of the SchedulerManager object
	 *
	 *@param  iChannelIndex  Channel index in vector
	 *@return                Channel that is in specified index
	 */
	public SocketTransmitter getChannel(int iChannelIndex) {
		
		return (SocketTransmitter) channels.get(iChannelIndex);
	}

	
	/**
	 *  Gets the channelCount attribute of the SchedulerManager object
	 *
	 *@return    The channelCount value
	 */
	public int getChannelCount() {
		
		return channels.size();
	}


	/**
	 *  Gets the logContent attribute of the SchedulerManager object
	 *
	 *@return    The logContent value
	 */
	public String getLogContent() {
		byte[] btBuffer = new byte[getMaxLogContentSize()];
		String strLog = null;
		RandomAccessFile fl = null;
		try {
			File flLogFile = getActionLogFile();
			if (flLogFile.exists()) {
				fl = new RandomAccessFile(flLogFile, "r");
				
				// Reads only the tail: with a 5000-byte log and a maximum of 2048, iByteSkip is
				// 2952 and the last 2048 bytes are read; a smaller file gives a negative skip and
				// is read from the start.
				int iByteSkip = ((int) fl.length()) - getMaxLogContentSize();
				if (iByteSkip > 0)
					fl.seek(iByteSkip);
				
				int iByteRead = fl.read(btBuffer);
				// read returns -1 on an empty file, which Math.max turns into an empty string;
				// null is returned when the file does not exist or reading fails.
				strLog = new String(btBuffer, 0, Math.max(iByteRead, 0), Global.ENCODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.safeClose(fl);
		}

		return strLog;
	}


	/**
	 *  Gets the maxLogContentSize attribute of the SchedulerManager object
	 *
	 *@return    The maxLogContentSize value
	 */
	public int getMaxLogContentSize() {
		
		return maxLogContentSize;
	}

	
	/**
	 *  Gets the maxLogFileSize attribute of the SchedulerManager object
	 *
	 *@return    The maxLogFileSize value
	 */
	public int getMaxLogFileSize() {
		
		return maxLogFileSize;
	}
	
	
	/**
	 *  Verify if the connection amount is the maximum allowed
	 *
	 */
	public boolean isFullConnected() {
		
		// With the default limit of 5, a fifth channel already makes this true.
		if (getChannelCount() >= getMaxConnectionAllowed())
			return true;
		
		return false;
	}
	
	
	/**
	 *  Return true if the TCP server socket is open.
	 */
	public boolean isOpen() {
		
		// Also true when no socket was ever set, so only a closed socket ends the run loop.
		if (serverSocket != null && serverSocket.isClosed())
			return false;
		
		return true;
	}
	

	/**
	 *  Checks if is serverLocked attribute of the SchedulerManager object
	 *
	 *@return    The serverLocked value
	 */
	private boolean isServerLocked() {
		
		return serverLocked;
	}
	

	
	/**
	 *  Checks if server is being connected
	 *
	 *@return    The connected value
	 */
	public boolean isConnected() {
		// Looks only at the first channel: if it is open the answer is true, otherwise it is
		// closed and the first channel is tested again; false is returned only once the list is
		// empty.
		while (getChannelCount() > 0) {
			
			if (getChannel(0).isOpen())
				return true;
			
			getChannel(0).close();
		}
		
		return false;
	}


	/**
	 * Load Scheduler
	 * @throws Exception
	 */
	private void loadScheduler() throws Exception {
		// Parses the file only if it is new or changed, then schedules each valid entry not yet
		// held by the controller.
		loadSchedulerConfig();
		if (schedulerDic == null)
			return;
		
		Vector <DictionaryNode> vtSchedulerList = schedulerDic.mndRoot.getChildList();
		for (DictionaryNode nd : vtSchedulerList) {
			JobDetail jobDetail = null;
			Dictionary dicSchedulerInfo = new Dictionary(nd);
			String jobClass = dicSchedulerInfo.getString("SchedulerClass");
			String schedulerId = nd.mstrName;
			String strStartupType = dicSchedulerInfo.getString("StartupType");
			String schedulerName = dicSchedulerInfo.getString("SchedulerName");
			
			//Check if the scheduler detail is valid. 
			if (schedulerName == null || schedulerName.length() == 0 || jobClass == null || jobClass.length() == 0 ) {
				continue;
			}
			
			//Default startup type is "2"
			if (StringUtil.isEmpty(strStartupType)){
				// A missing startup type is treated as manual, so the job is still scheduled.
				strStartupType = SchedulerConstant.STARTUP_TYPE_MANUAL ;
			}
			
			//Check if the scheduler is disabled. 
			if (strStartupType.equals(SchedulerConstant.STARTUP_TYPE_DISABLED))
				continue;
			
			//Get the job details from Quartz.
			jobDetail = schedulerController.getJobDetail(schedulerId) ;
			
			//Check old and new class: unload the old job, then load the new one keeping Status
			if (jobDetail != null && !jobDetail.getJobClass().getName().equals(jobClass)) {
				String strStatus = dicSchedulerInfo.getString("Status");
				unloadScheduler(schedulerId); // its listener stores Status=1
				nd.setChildValue("Status", strStatus);
				jobDetail = null;
			}
			
			// Ids already scheduled with the same class are left untouched by this pass.
			if (jobDetail == null) {
				scheduleJob(schedulerId, schedulerName, jobClass, strStartupType, nd);
			}
			
		}
	}
	
	private void scheduleJob(String schedulerId, String schedulerName, String jobClass, String strStartupType, DictionaryNode nd) throws Exception{
		AbstractScheduler scheduler;
		// The named class must have a public no-argument constructor and extend AbstractScheduler;
		// any failure propagates to run(), which prints it and retries on the next poll.
		scheduler = (AbstractScheduler) Class.forName(jobClass).newInstance();
		scheduler.setSchedulerManager(this);
		scheduler.config(nd);
		schedulerController.scheduleJob(scheduler, false);
		
		if(strStartupType.equals(SchedulerConstant.STARTUP_TYPE_DISABLED)){
			schedulerController.pauseJob(schedulerId);
		}
		
		// Announced only when an open channel exists; a send failure is printed, and the job stays
		// scheduled.
		if (isConnected()) {
			DDTP request = new DDTP();
			request.setString("SchedulerID", schedulerId);
			request.setString("SchedulerName", schedulerName);
			request.setString("SchedulerStatus", String.valueOf(scheduler.getSchedulerStatus()));

			try {
				  sendRequestToAll(request, "loadScheduler", "MonitorProcessor");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}		
	}

	public void storeSchedulerConfig() throws Exception {
		FileOutputStream fileOutputStream = null;

		// Writes to a ".tmp" sibling and then renames it over the definition file, so readers
		// locked on the same File never see a half-written file.
		synchronized(schedulerDefinitionFile) {
			File flTemp = new File(schedulerDefinitionFile.getAbsolutePath() + ".tmp");
			try {
				fileOutputStream = new FileOutputStream(flTemp);
				schedulerDic.store(fileOutputStream);
			} finally {
				FileUtil.safeClose(fileOutputStream);
			}

			// A failed rename leaves the old definition file in place and reports both paths.
			if (!FileUtil.renameFile(flTemp.getAbsolutePath(), schedulerDefinitionFile.getAbsolutePath(), true)) {
				throw new Exception("Could not rename file " + flTemp.getAbsolutePath() + 
					" to " + schedulerDefinitionFile.getAbsolutePath());
			}

			backupSchedulerDefinitionFileAttribute();
			schedulerFileLastModified = System.currentTimeMillis();
			// Wakes any thread waiting on the definition File's monitor.
			schedulerDefinitionFile.notifyAll();
		}
	}
	
	
	public void storeSchedulerData(String schedulerId, String schedulerName, String scheduerClass, String statupType, DictionaryNode parameterNode,
			DictionaryNode scheduleNode) throws Exception {
		synchronized(schedulerDefinitionFile) {
			// Reloads first so edits are applied to the current file content rather than a stale
			// copy; null arguments keep the stored values.
			loadSchedulerConfig();
			DictionaryNode schedulerNode = schedulerDic.mndRoot.getChild(schedulerId, true);
			if(schedulerName != null)
				schedulerNode.setString("SchedulerName", schedulerName);
			if(scheduerClass != null)
				schedulerNode.setString("SchedulerClass", scheduerClass);
			if(statupType != null)
				schedulerNode.setString("StartupType", statupType);
			if (parameterNode != null) {
				DictionaryNode childNode = schedulerNode.getChild("Parameter", true);
				// The Parameter node's children are replaced by those of the given node.
				childNode.setChildList(parameterNode.getChildList());
			}
			
			if (scheduleNode != null) {
			  // Schedule is reset with a null value and then given the new node's children.
			  DictionaryNode childNode = schedulerNode.setChildValue("Schedule", null);
			  childNode.setChildList(scheduleNode.getChildList());
			 }
			
			storeSchedulerConfig();
		}
	}
	
	/**
	 * Same as the other overload, but also writes Status when it is not null.
	 */
	public void storeSchedulerData(String schedulerId, String schedulerName, String scheduerClass, String statupType, String status,
			DictionaryNode parameterNode, DictionaryNode scheduleNode) throws Exception {
		synchronized(schedulerDefinitionFile) {
			loadSchedulerConfig();
			DictionaryNode schedulerNode = schedulerDic.mndRoot.getChild(schedulerId, true);
			if(status != null)
				schedulerNode.setChildValue("Status", status);
			if(schedulerName != null)
				schedulerNode.setString("SchedulerName", schedulerName);
			if(scheduerClass != null)
				schedulerNode.setString("SchedulerClass", scheduerClass);
			if(statupType != null)
				schedulerNode.setString("StartupType", statupType);
			if (parameterNode != null) {
				DictionaryNode childNode = schedulerNode.getChild("Parameter", true);
				childNode.setChildList(parameterNode.getChildList());
			}
			
			if (scheduleNode != null) {
			  DictionaryNode childNode = schedulerNode.setChildValue("Schedule", null);
			  childNode.setChildList(scheduleNode.getChildList());
			 }
			
			storeSchedulerConfig();
		}
	}
		
  public Dictionary getSchedulerConfig()
  {
    return this.schedulerDic;
  }

  public void backupSchedulerDefinitionFileAttribute()
  {
    this.schedulerFileLastModified = this.schedulerDefinitionFile.lastModified();
    this.schedulerFileSize = this.schedulerDefinitionFile.length();
  }

  public boolean isschedulerDefinitionFileChanged()
  {
    // A differing stamp or size counts as a change.
    if (((this.schedulerDefinitionFile.exists()) && (this.schedulerFileLastModified != this.schedulerDefinitionFile.lastModified())) || (this.schedulerFileSize != this.schedulerDefinitionFile.length()))
    {
      return true;
    }
    return false;
  }

  public void loadSchedulerConfig()
    throws Exception
  {
    // The cheap check runs before taking the lock, so an unchanged file costs no parse.
    if ((this.schedulerDic == null) || (isschedulerDefinitionFileChanged()))
    {
     synchronized (this.schedulerDefinitionFile)
      {
        // A missing file throws; from run() this is printed and tried again after the next sleep.
        if (!this.schedulerDefinitionFile.exists())
        {
          throw new Exception("asdfasdf");
        }
        FileInputStream fileInputStream = null;
        try {
          fileInputStream = new FileInputStream(this.schedulerDefinitionFile);
          this.schedulerDic = new Dictionary(fileInputStream);
        } finally {
          FileUtil.safeClose(fileInputStream);
        }
        // Records the stamps of what was just read, so the next check compares against this parse.
        backupSchedulerDefinitionFileAttribute();
      }
    }
  }

  public void lockServer() throws Exception {
    if (isServerLocked()) {
      throw new Exception("Server is currently locked");
    }
    // The lock message is logged and broadcast before the flag is set.
    logAction("Server is locked");
    this.serverLocked = true;
  }

   public void logToUser(String strLog)
  {
  }

  
  public void reloadScheduler(String scheduerId, String status)
  {
    if (isConnected())
    {
      DDTP request = new DDTP();
      request.setString("SchedulerID", scheduerId);
      try
      {
        request.setString("SchedulerStatus", status);
     	  sendRequestToAll(request, "logMonitor", "MonitorProcessor");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Status is written under the file lock, and the broadcast happens after that lock is released.
   */
  public synchronized void updateStatus(String scheduerId ,int status) throws Exception{
    synchronized(schedulerDefinitionFile) {
      loadSchedulerConfig();
      DictionaryNode ndScheduler = schedulerDic.mndRoot.getChild(scheduerId, true);
      ndScheduler.setChildValue("Status", String.valueOf(status));
      storeSchedulerConfig();
    }
      reloadScheduler(scheduerId,String.valueOf(status));
  }

  
  public synchronized void logAction(String strLog)
  {
    // Prefix has day, month and time but no year; a trailing newline is added if missing.
    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM HH:mm:ss");
    if(!strLog.endsWith("\n"))
      strLog += "\n";
    strLog = fmt.format(new Date()) + " " + strLog;
    DDTP request = new DDTP();
    request.setString("strLog", strLog);
    try
    {
    	// Broadcast errors are dropped so the line still reaches the log file.
    	sendRequestToAll(request, "logAction", "MonitorProcessor");
    }
    catch (Exception e)
    {
    }
    // Without an action log file only the broadcast takes place.
    if (getActionLogFile() == null) {
      return;
    }

    try
    {
		// Passes the log path and maxLogFileSize to FileUtil.backup before each append; a failure
		// is printed and the append still goes ahead.
		FileUtil.backup(getActionLogFile().getPath(), getMaxLogFileSize());
    }
    catch (Exception e1)
     {	
      e1.printStackTrace();
    }
     
    FileOutputStream os = null;
    try{
      // Opened in append mode and encoded with Global.ENCODE.
      os = new FileOutputStream(getActionLogFile(), true);
      os.write(strLog.getBytes(Global.ENCODE));
    }catch (Exception e) {
      e.printStackTrace();
    } finally {
      FileUtil.safeClose(os);
    }
  }


  private void manageCustomScheduler()
  {
   
  }

  public void notifyUserConnected(SocketTransmitter channel)
  {
    try
    {
      // Channels without a socket are skipped, since the host address comes from it.
      if ((channel == null) || (channel.msckMain == null))
        return;
      DDTP request = new DDTP();
      request.setString("strChannel", channel.toString());
      request.setString("strUserName", channel.getUserName());
      request.setString("strStartDate", Global.FORMAT_DATE_TIME.format(channel.dtStart));
      request.setString("strHost", channel.msckMain.getInetAddress().getHostAddress());
      sendRequestToAll(request, "userConnected", "MonitorProcessor");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void notifyUserDisconnected(SocketTransmitter channel)
  {
    try
    {
      DDTP request = new DDTP();
      request.setString("strChannel", channel.toString());
      // Send failures are ignored.
      sendRequestToAll(request, "userDisconnected", "MonitorProcessor");
    } catch (Exception e) {
    }
  }

  public synchronized void removeChannel(SocketTransmitter socketTransmitter) {
    this.channels.remove(socketTransmitter);
  }

  public void run() {
    while (isOpen()) {
      if (!isServerLocked()) {
        try {
          // Disabled entries are removed before loading, so a job switched to disabled is dropped
          // in the same pass.
          unloadDisabledScheduler();
          loadScheduler(); //initialize or reload schedulers.
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          manageCustomScheduler();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      try {
        // Poll interval of 10 seconds; the lock flag and socket state are rechecked only between
        // sleeps.
        Thread.sleep(10000L);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Reached once isOpen() turns false.
    close();
  }


  /**
   * A copy of the channel list is walked, so channels removed meanwhile shift nothing, and closed
   * channels are skipped. An exception from one channel stops the remaining sends and propagates
   * to the caller.
   */
  public void sendRequestToAll(DDTP request, String strFunctionName, String strClassName)
    throws Exception
  {
    List <Transmitter> vtChannel = new Vector <Transmitter> (channels);
    for (int iIndex = 0; iIndex < vtChannel.size(); ++iIndex) {
      // Each entry must be a SocketTransmitter, even though setChannels accepts any Transmitter
      // list.
      SocketTransmitter channel = (SocketTransmitter) vtChannel.get(iIndex);
      if (channel.isOpen())
        channel.sendRequest(strClassName, strFunctionName, request);
    }
  }

  public void setActionLogFile(File actionLogFile)
  {
    this.actionLogFile = actionLogFile;
  }

  /**
   * @param alertLogFile
   */
  public void setAlertLogFile(File alertLogFile)
  {
    this.alertLogFile = alertLogFile;
  }

  /**
   *  Start main thread
   */
  public void start()
  {
    // A polling thread still running is kept, so that only one thread runs this manager.
    if (threadMain != null && threadMain.isAlive())
      return;

    // The new thread runs run(), polling until the server socket is closed.
    threadMain = new Thread(this);
    threadMain.start();
  }

  public void unloadDisabledScheduler()
    throws Exception
  {
    // Runs on every poll, so a disabled id triggers an unload and broadcast each time, even if
    // already gone.
    loadSchedulerConfig();
    Vector vtSchedulerList = getSchedulerConfig().mndRoot.getChildList();
    for (int iIndex = 0; iIndex < vtSchedulerList.size(); ++iIndex) {
      DictionaryNode nd = (DictionaryNode)vtSchedulerList.elementAt(iIndex);
      String strSchedulerID = nd.mstrName;
      Dictionary dicSchedulerInfo = new Dictionary(nd);
      String strStartupType = dicSchedulerInfo.getString("StartupType");
      if (SchedulerConstant.STARTUP_TYPE_DISABLED.equals(strStartupType)) {
        unloadScheduler(strSchedulerID);
      }
    }
  }

  public void unloadScheduler(String strSchedulerID)
    throws Exception
  {
    // The job is deleted only if the controller still holds it, but the unload is announced in
    // either case.
    AbstractScheduler abstractScheduler = (AbstractScheduler)getSchedulerController().getJobDetail(strSchedulerID);
    if (abstractScheduler != null) {
      getSchedulerController().deleteJob(strSchedulerID);
    }

    DDTP request = new DDTP();
    request.setString("SchedulerID", strSchedulerID);
    if (isConnected())
      sendRequestToAll(request, "unloadScheduler", "MonitorProcessor");
  }
  
  /**
   * Only informs monitors; nothing is scheduled here.
   */
  public void loadScheduler(String strSchedulerID, String schedulerName, String status) throws Exception {
	  DDTP request = new DDTP();
      request.setString("SchedulerID", strSchedulerID);
      request.setString("SchedulerStatus", status);
      if (isConnected())
        sendRequestToAll(request, "loadScheduler", "MonitorProcessor");
   }
   
  /**
   * Sets the maxConnectionAllowed.
   * @param maxConnection The maxConnectionAllowed to set
   */
  public void setMaxConnectionAllowed(int maxConnection) {
	  maxConnectionAllowed = maxConnection;
	  // For example 0 or -3 becomes 1, so isFullConnected never allows zero connections.
	  if (maxConnectionAllowed < 1)
		  maxConnectionAllowed = 1;
  }

  public int getMaxConnectionAllowed() {
	  return maxConnectionAllowed;
  }

  public void unLockServer() throws Exception {
	    // Unlocks without checking whether the server was locked.
	    logAction("Server is unlocked");
	    serverLocked = false;
 }

public ProcessorListener getProcessorListener() {
	return processorListener;
}
public void setProcessorListener(ProcessorListener processorListener) {
	this.processorListener = processorListener;
}

/**
 * Builds one row per non-disabled job: id, name, status and log content, in that order.
 */
public Vector getSchedulerInfoList() throws SchedulerException{
	AbstractScheduler abstractScheduler = null;
	Vector vtReturn = new Vector();
	
	for (JobDetail jobDetail : getSchedulerController().getJobDetails()) {
	  abstractScheduler = (AbstractScheduler)jobDetail;
	  if (!abstractScheduler.getStartupType().equals(SchedulerConstant.STARTUP_TYPE_DISABLED)){
		Vector vtRow = new Vector();
	    vtRow.add(abstractScheduler.getSchedulerId());
	    vtRow.add(abstractScheduler.getSchedulerName());
	    vtRow.add(abstractScheduler.getSchedulerStatus());
	    vtRow.add(abstractScheduler.getLogContent());
	    
	    vtReturn.add(vtRow);
	  }
	  
	}
	return vtReturn;
}  
}
