/*
 * Sends every write, flush and close straight to a FileOutputStream opened in append mode, so
 * earlier log content is kept and new bytes go after it.
 */
package com.sytenia.framework.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends to a log file.
 */
public class LogOutputStream extends OutputStream {
	private OutputStream mos;

	public LogOutputStream(String strFileName) throws IOException {
		mos = new FileOutputStream(strFileName, true);
	}

	public void write(int b) throws IOException {
		mos.write(b);
	}

	public void write(byte[] bt, int iOffset, int iLength) throws IOException {
		mos.write(bt, iOffset, iLength);
	}

	public void flush() throws IOException {
		mos.flush();
	}

	public void close() throws IOException {
		mos.close();
	}
}
