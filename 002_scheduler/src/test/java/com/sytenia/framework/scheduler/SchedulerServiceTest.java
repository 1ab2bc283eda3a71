/*
 * Runs a DefaultSchedulerManager end to end. It reads a config written to conf/scheduler.dic and a
 * one-job list file in a temporary directory, while Monitor clients connect over real sockets to
 * receive what the service broadcasts. setUp picks a free port and writes both files before the
 * manager is constructed. Tests then start the manager, usually through startLoaded, and wait on a
 * monitor's queue for loadScheduler, logMonitor, unloadScheduler and connection notices. tearDown
 * closes the monitors, shuts the controller and the server socket, and interrupts the polling
 * thread.
 */
package com.sytenia.framework.scheduler;

import static org.junit.jupiter.api.Assertions.*;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.ddtp.SocketTransmitter;
import com.sytenia.framework.dictionary.Dictionary;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * The scheduler service as its users run it: DefaultSchedulerManager reading conf/scheduler.dic
 * (Surefire runs in target/test-work) on a free port, with monitors connected over SocketTransmitter.
 */
class SchedulerServiceTest {
	@TempDir
	Path mpthWork;
	/**
	 * A port found free in setUp and written as PortID; every Monitor connects to it.
	 */
	int miPort;
	File mflList;
	DefaultSchedulerManager mgr;
	List<Monitor> mvtMonitor = new ArrayList<Monitor>();

	/** A monitor client keeping what the service sends it */
	class Monitor extends SocketTransmitter {
		/**
		 * Filled by the channel's reader thread through processRequest and drained by await on the
		 * test thread; the blocking queue hands requests between the two.
		 */
		BlockingQueue<DDTP> mqRequest = new LinkedBlockingQueue<DDTP>();

		Monitor() throws Exception {
			super(new Socket("localhost", miPort), "tester");
			// Registered before start, so tearDown closes it even when the wait below fails.
			mvtMonitor.add(this);
			start();
			// the service has it in its list once it tells of it
			assertNotNull(await("userConnected", null));
		}

		protected void processRequest(DDTP request) {
			mqRequest.add(request);
		}

		/** The next request to that function (and with that value, when given), or null after 15 s */
		DDTP await(String strFunctionName, String strName) throws InterruptedException {
			// One 15 s deadline covers all polls, so skipped requests for other functions do not
			// extend the wait; poll returns null once the remaining time is zero or less.
			long lEnd = System.currentTimeMillis() + 15000;
			DDTP request;
			while ((request = mqRequest.poll(lEnd - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				// Every message the service sends a monitor is expected to address
				// MonitorProcessor.
				assertEquals("MonitorProcessor", request.getClassName());
				// strName only requires that field to be present; for example, logMonitor messages
				// without LogResult are skipped.
				if (request.getFunctionName().equals(strFunctionName) && (strName == null || request.getString(strName) != null))
					return request;
			}
			return null;
		}
	}

	@BeforeEach
	void setUp() throws Exception {
		// Binding port 0 lets the system pick a free port, which is released at once for the
		// service to bind.
		try (ServerSocket sck = new ServerSocket(0)) {
			miPort = sck.getLocalPort();
		}
		// Backslashes become forward slashes and a slash is appended, so file names can be joined
		// directly in the .dic text.
		String strWork = mpthWork.toString().replace('\\', '/') + "/";
		mflList = new File(strWork + "list.dic");
		// The manager reads conf/scheduler.dic relative to the working directory, so the folder is
		// made there and not in the temporary directory.
		new File("conf").mkdirs();
		Files.writeString(Path.of("conf/scheduler.dic"), "PortID=" + miPort + "\nErrorLog=" + strWork + "error.log\nActionLog="
				+ strWork + "action.log\nAlertLog=" + strWork + "alert.log\nThreadDefinition=" + mflList + "\n");
		// LogDir without a trailing separator: the service must add it
		Files.writeString(mflList.toPath(), "Dumb\n\tSchedulerClass=" + DumbScheduer.class.getName()
				+ "\n\tSchedulerName=Dumb\n\tStartupType=1\n\tStatus=0\n\tParameter\n\t\tLogDir=" + strWork + "dumb\n\t\tInterval=1\n");
		// Construction alone already sends System.err to the ErrorLog file, as the first test
		// shows, so both files are written first.
		mgr = new DefaultSchedulerManager();
	}

	@AfterEach
	void tearDown() throws Exception {
		for (Monitor monitor : mvtMonitor)
			monitor.close();
		mgr.getSchedulerController().shutdown();
		mgr.getServerSocket().close();
		// The polling thread may be null when a test never started the manager.
		if (mgr.getThreadMain() != null)
			mgr.getThreadMain().interrupt();
	}

	/** Starts the service with a monitor attached and waits until the job is loaded */
	Monitor startLoaded() throws Exception {
		// The monitor connects before start, so it is already listening when loadScheduler is
		// sent.
		Monitor monitor = new Monitor();
		mgr.start();
		DDTP request = monitor.await("loadScheduler", null);
		assertEquals("Dumb", request.getString("SchedulerID"));
		return monitor;
	}

	String read(Path pth) throws Exception {
		// A missing file reads as empty, so the wait loops can poll a log that has not been
		// created yet.
		return Files.exists(pth) ? Files.readString(pth) : "";
	}

	@Test
	void startedServiceLogsEachRunAndItsActions() throws Exception {
		// Construction has already sent System.err to the error log, so this line must appear
		// there.
		System.err.println("to the error log");
		assertTrue(read(mpthWork.resolve("error.log")).contains("to the error log"));
		mgr.start();
		// The job's log is LogDir plus today's yyyyMMdd plus .log, and LogDir was written without
		// its trailing slash.
		Path pthLog = mpthWork.resolve("dumb/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		// A split length of 3 needs at least two occurrences of the marker; the loop waits at most
		// 100 × 100 ms = 10 s.
		for (int iWait = 0; iWait < 100 && read(pthLog).split("execute Dumb").length < 3; iWait++)
			Thread.sleep(100);
		assertTrue(read(pthLog).split("execute Dumb").length >= 3, read(pthLog));
		String strAction = read(mpthWork.resolve("action.log"));
		assertTrue(strAction.contains("Scheduler Started") && strAction.contains("Dumb started"), strAction);
	}

	@Test
	void secondStartKeepsThePollingThread() throws Exception {
		mgr.start();
		Thread thPoll = mgr.getThreadMain();
		// A second start must leave the first polling thread running; join(1000) gives it a second
		// to end before checking that it is still alive.
		mgr.start();
		thPoll.join(1000);
		assertTrue(thPoll.isAlive());
	}

	@Test
	void monitorReceivesLoadAndEachRun() throws Exception {
		Monitor monitor = startLoaded();
		// Interval is in seconds (2 gives a 2000 ms trigger below), so two logMonitor messages
		// carrying LogResult arrive within the await limit.
		for (int iRun = 0; iRun < 2; iRun++)
			assertTrue(monitor.await("logMonitor", "LogResult").getString("LogResult").contains("execute Dumb"));
	}

	@Test
	void sixthMonitorIsTurnedAwayUntilOneLeaves() throws Exception {
		// Five monitors reach the manager's limit; the server closes the sixth socket as soon as
		// it accepts it.
		for (int iIndex = 0; iIndex < 5; iIndex++)
			new Monitor();
		assertThrows(Exception.class, () -> new Monitor());
		mvtMonitor.get(0).close();
		// userDisconnected reaching another monitor means onClose has run, so the count read next
		// is already 4.
		assertNotNull(mvtMonitor.get(1).await("userDisconnected", null));
		assertEquals(4, mgr.getChannelCount());
		// With a slot free again, a new monitor is accepted.
		new Monitor();
	}

	@Test
	void startupTypeZeroUnloadsAtNextPoll() throws Exception {
		Monitor monitor = startLoaded();
		// the service tells an edit by the file's time (ms) or size: not in the ms of its own store
		Thread.sleep(200);
		// Only StartupType changes; the poll that sees the edit must unload the job.
		Files.writeString(mflList.toPath(), read(mflList.toPath()).replace("StartupType=1", "StartupType=0"));
		assertEquals("Dumb", monitor.await("unloadScheduler", null).getString("SchedulerID"));
		// Unloading removes the job from the controller altogether, not just its trigger.
		assertNull(mgr.getSchedulerController().getJobDetail("Dumb"));
	}

	@Test
	void controllerPausesResumesAndReschedules() throws Exception {
		Monitor monitor = startLoaded();
		SchedulerController ctl = mgr.getSchedulerController();
		ctl.pauseJob("Dumb");
		assertEquals(Trigger.STATE_PAUSED, ctl.getTriggerState("Dumb"));
		// Pausing stores Status 1 for the job in the list file, read back here through a new
		// Dictionary.
		assertEquals("1", new Dictionary(mflList.getPath()).getString("Dumb.Status"));
		ctl.resumeJob("Dumb");
		assertEquals(Trigger.STATE_NORMAL, ctl.getTriggerState("Dumb"));
		// Runs queued before the pause are dropped, so the await below proves the job runs again
		// after resume.
		monitor.mqRequest.clear();
		assertNotNull(monitor.await("logMonitor", "LogResult"));
		AbstractScheduler scheduler = (AbstractScheduler) ctl.getJobDetail("Dumb");
		scheduler.setInterval(2);
		// rescheduleJob builds the trigger from the job's interval: 2 becomes a repeat interval of
		// 2000 ms.
		ctl.rescheduleJob(scheduler);
		assertEquals(2000, ((SimpleTrigger) ctl.getScheduler().getTrigger("Dumb", null)).getRepeatInterval());
	}

	@Test
	void resumeStoresStarted() throws Exception {
		startLoaded();
		mgr.getSchedulerController().pauseJob("Dumb");
		mgr.getSchedulerController().resumeJob("Dumb");
		// Resume writes Status back to 0, the value the list file had in setUp.
		assertEquals("0", new Dictionary(mflList.getPath()).getString("Dumb.Status"));
	}

	@Test
	void logContentIsTheActionLogTail() throws Exception {
		// One 20000-character entry is longer than the 16 KB limit on its own, so the content must
		// be cut to the tail; it ends with the last entry after a space and a newline.
		mgr.logAction("x".repeat(20000));
		mgr.logAction("last");
		String strLog = mgr.getLogContent();
		assertTrue(strLog.length() <= 16 * 1024 && strLog.endsWith(" last\n"), strLog);
	}

	/** Another job class, for the list to change to */
	public static class OtherScheduer extends DumbScheduer {
	}

	@Test
	void changedClassLoadsAtNextPoll() throws Exception {
		Monitor monitor = startLoaded();
		// Only the class name changes; the job ID stays Dumb.
		Files.writeString(mflList.toPath(), read(mflList.toPath()).replace(DumbScheduer.class.getName(), OtherScheduer.class.getName()));
		// a sleeping poll thread polls at once when interrupted
		mgr.getThreadMain().interrupt();
		assertEquals("Dumb", monitor.await("loadScheduler", null).getString("SchedulerID"));
		// The reloaded job carries the new class and its trigger is running, not paused.
		assertEquals(OtherScheduer.class, mgr.getSchedulerController().getJobDetail("Dumb").getJobClass());
		assertEquals(Trigger.STATE_NORMAL, mgr.getSchedulerController().getTriggerState("Dumb"));
	}

	@Test
	void destroyStoresDisabledAndStopped() throws Exception {
		startLoaded();
		((AbstractScheduler) mgr.getSchedulerController().getJobDetail("Dumb")).destroy();
		// destroy writes both StartupType 0 and Status 1 into the list file.
		Dictionary dic = new Dictionary(mflList.getPath());
		assertEquals("0", dic.getString("Dumb.StartupType"));
		assertEquals("1", dic.getString("Dumb.Status"));
	}

	/** Answers a monitor's request on its own channel */
	public static class EchoProcessor extends SchedulerProcessor {
		public void echo() throws Exception {
			// Sends the received request back on the same channel, addressed to the monitor's
			// MonitorProcessor under function echoed.
			channel.sendRequest("MonitorProcessor", "echoed", request);
		}
	}

	@Test
	void requestReachesTheProcessorItNames() throws Exception {
		Monitor monitor = new Monitor();
		DDTP request = new DDTP();
		request.setString("strText", "hello");
		// The full class name and a public no-argument method are what the server's reflective
		// lookup needs.
		monitor.sendRequest(EchoProcessor.class.getName(), "echo", request);
		assertEquals("hello", monitor.await("echoed", null).getString("strText"));
	}
}
