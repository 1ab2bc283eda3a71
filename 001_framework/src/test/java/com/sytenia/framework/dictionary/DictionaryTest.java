// A settings tree written by Dictionary.store reads back unchanged through new Dictionary(file).
package com.sytenia.framework.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets its own temporary directory, so the file never holds content from an earlier run.
 */
class DictionaryTest {
	@Test
	void storeThenReadBackThroughDottedPaths(@TempDir File dir) throws Exception {
		Dictionary dic = new Dictionary();
		dic.setString("Connection.admin.Url", "jdbc:oraclestub:file:./data/admin;INIT_SCRIPT=admin_schema.sql");
		// Leading and trailing spaces, "=", ";" and "." must survive, so store has to keep them
		// and reading must not trim or split on them.
		dic.setString("Connection.admin.Password", " a = b; c.d ");
		// A newline, a backslash and a tab check that store escapes control characters and the
		// reader turns them back.
		dic.setString("Connection.log.Note", "two\nlines \\ and\ttab");
		dic.setString("Server.Port", "8080");
		File f = new File(dir, "settings.dic");
		FileOutputStream os = new FileOutputStream(f);
		dic.store(os);
		// The stream is closed before reading, so the file is complete.
		os.close();

		Dictionary dicRead = new Dictionary(f.getPath());
		assertEquals("jdbc:oraclestub:file:./data/admin;INIT_SCRIPT=admin_schema.sql", dicRead.getString("Connection.admin.Url"));
		assertEquals(" a = b; c.d ", dicRead.getString("Connection.admin.Password"));
		assertEquals("two\nlines \\ and\ttab", dicRead.getString("Connection.log.Note"));
		// Wrapping the Server child in a new Dictionary lets Port be read without its "Server."
		// prefix.
		assertEquals("8080", new Dictionary(dicRead.getChild("Server")).getString("Port"));
		// A missing key gives null rather than an exception.
		assertNull(dicRead.getString("Connection.admin.Missing"));
		// the whole tree, order included, comes back as it was
		ByteArrayOutputStream bos = new ByteArrayOutputStream(), bosRead = new ByteArrayOutputStream();
		dic.store(bos);
		dicRead.store(bosRead);
		assertEquals(bos.toString("UTF-8"), bosRead.toString("UTF-8"));
	}
}
