package com.sytenia.framework.ddtp;

import com.sytenia.framework.util.FileUtil;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Transmitter over one TCP socket: DDTPs travel both ways as serialized objects. start() reads
 * what the other end sends and hands each request to processRequest.
 */
public class SocketTransmitter extends Transmitter implements Runnable {
	public Socket msckMain;
	private ObjectOutputStream mos;
	private ObjectInputStream mis;
	private boolean mbOpen = true;

	/**
	 * Each end first sends its user name; the one received is getUserName.
	 */
	public SocketTransmitter(Socket sck, String strUserName) throws Exception {
		msckMain = sck;
		try {
			mos = new ObjectOutputStream(sck.getOutputStream());
			mos.writeObject(strUserName);
			mos.flush();
			mis = new ObjectInputStream(sck.getInputStream());
			mstrUserName = (String) mis.readObject();
		} catch (Exception e) {
			FileUtil.safeClose(sck);
			throw e;
		}
	}

	/**
	 * Starts reading requests; the channel closes when the other end goes.
	 */
	public void start() {
		Thread thread = new Thread(this, "SocketTransmitter " + msckMain.getRemoteSocketAddress());
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try {
			while (isOpen()) {
				DDTP request = (DDTP) mis.readObject();
				try {
					processRequest(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// the other end closed
		} finally {
			close();
		}
	}

	/**
	 * A request from the other end; subclasses act on it.
	 */
	protected void processRequest(DDTP request) throws Exception {
	}

	/**
	 * Called once, when the channel closes.
	 */
	protected void onClose() {
	}

	public boolean isOpen() {
		return mbOpen && !msckMain.isClosed();
	}

	public void close() {
		synchronized (this) {
			if (!mbOpen)
				return;
			mbOpen = false;
		}
		FileUtil.safeClose(msckMain);
		onClose();
	}

	public void sendRequest(String strClassName, String strFunctionName, DDTP request) throws Exception {
		request.setClassName(strClassName);
		request.setFunctionName(strFunctionName);
		synchronized (mos) {
			mos.writeObject(request);
			// forget what was sent, so a changed object goes out whole next time
			mos.reset();
			mos.flush();
		}
	}
}
