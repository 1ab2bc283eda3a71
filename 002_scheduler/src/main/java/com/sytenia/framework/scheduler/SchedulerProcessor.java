package com.sytenia.framework.scheduler;

import com.sytenia.framework.ddtp.DDTP;
import com.sytenia.framework.ddtp.SocketTransmitter;

import java.sql.Connection;

/**
 * Base of the classes that serve requests arriving on a monitor channel. The request names the
 * class and one of its public no-argument functions; the manager's ProcessorListener sees the
 * processor when created (onCreate) and once it holds its connection (onOpen).
 */
public class SchedulerProcessor {
	public DDTP request;
	public SocketTransmitter channel;
	public SchedulerManager schedulerManager;
	/** From ProcessorListener.getConnection, closed after the function */
	public Connection mcnMain;
}
