package com.sytenia.framework.scheduler;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.ddtp.SocketTransmitter;
import com.sytenia.framework.util.FileUtil;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts monitor connections on the manager's port, one channel each, up to the manager's limit.
 */
public class SchedulerServer extends Thread {
	private ServerSocket msckServer;
	private SchedulerManager schedulerManager;

	public SchedulerServer(ServerSocket sckServer, SchedulerManager schedulerManager) {
		super("SchedulerServer");
		msckServer = sckServer;
		this.schedulerManager = schedulerManager;
	}

	/**
	 * Runs until the server socket is closed.
	 */
	public void run() {
		while (!msckServer.isClosed()) {
			Socket sck = null;
			try {
				sck = msckServer.accept();
				// a newcomer past the limit is turned away
				if (schedulerManager.isFullConnected()) {
					sck.close();
					continue;
				}
				SocketTransmitter channel = new Channel(sck);
				schedulerManager.addChannel(channel);
				channel.start();
				schedulerManager.notifyUserConnected(channel);
			} catch (Exception e) {
				FileUtil.safeClose(sck);
				if (!msckServer.isClosed())
					e.printStackTrace();
			}
		}
	}

	/**
	 * A monitor channel: each request goes to the SchedulerProcessor class it names; closing
	 * takes the channel out of the manager, which tells the other monitors.
	 */
	private class Channel extends SocketTransmitter {
		Channel(Socket sck) throws Exception {
			super(sck, SchedulerConstant.APP_NAME);
		}

		protected void processRequest(DDTP request) throws Exception {
			ProcessorListener lsn = schedulerManager.getProcessorListener();
			SchedulerProcessor processor = (SchedulerProcessor) Class.forName(request.getClassName())
					.getDeclaredConstructor().newInstance();
			processor.request = request;
			processor.channel = this;
			processor.schedulerManager = schedulerManager;
			lsn.onCreate(processor);
			processor.mcnMain = lsn.getConnection();
			try {
				lsn.onOpen(processor);
				processor.getClass().getMethod(request.getFunctionName()).invoke(processor);
			} finally {
				if (processor.mcnMain != null)
					processor.mcnMain.close();
			}
		}

		protected void onClose() {
			schedulerManager.removeChannel(this);
			schedulerManager.notifyUserDisconnected(this);
		}
	}
}
