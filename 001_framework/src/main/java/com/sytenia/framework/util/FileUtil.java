package com.sytenia.framework.util;

import java.io.Closeable;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	/**
	 * Closes a stream or file, ignoring null and any error.
	 */
	public static void safeClose(Closeable obj) {
		try {
			if (obj != null)
				obj.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Once the file reaches lMaxSize bytes (when positive) it is moved aside to
	 * "<path>.<yyyyMMddHHmmss>", so writing starts a new file.
	 */
	public static void backup(String strPath, long lMaxSize) throws Exception {
		File fl = new File(strPath);
		if (lMaxSize > 0 && fl.exists() && fl.length() >= lMaxSize)
			renameFile(strPath, strPath + "." + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), true);
	}

	public static boolean renameFile(String strFrom, String strTo, boolean bOverwrite) {
		File flTo = new File(strTo);
		if (flTo.exists()) {
			if (!bOverwrite || !flTo.delete())
				return false;
		}
		return new File(strFrom).renameTo(flTo);
	}

	/**
	 * A resource from Global.RESOURCE_DIR, else from the class path; null when neither has it.
	 */
	public static URL getResource(String strPath) {
		try {
			File fl = new File(Global.RESOURCE_DIR, strPath);
			if (fl.exists())
				return fl.toURI().toURL();
		} catch (Exception e) {
		}
		return FileUtil.class.getClassLoader().getResource(strPath);
	}
}
