// JdbcTemplateImpl's jobs on the Oracle stand-in (an in-memory database per test).
package com.sytenia.framework.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.JdbcRowSet;
import javax.sql.rowset.WebRowSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sytenia.framework.util.AppException;

/**
 * Every test opens a new in-memory database from jdbc_template.sql. The assertions rely on its
 * seed: EMP rows 1 Ann, 2 Bob and 3 Al, Ann hired on 01/02/2020 with AMOUNT above 50, Bob hired on
 * or after 01/01/2021 with AMOUNT above 200, Al with no HIRE_DATE and AMOUNT at most 50, and
 * EMP_SEQ starting at 100.
 */
class JdbcTemplateImplTest {
	/**
	 * Static and raised on every open, so each URL names a new database and no two tests share
	 * one.
	 */
	static int miDatabase = 0;
	Connection mcn;
	/**
	 * One template from getInstance serves all tests; the connection is passed to each call.
	 */
	JdbcTemplate jt = JdbcTemplateImpl.getInstance();

	@BeforeEach
	void open() throws Exception {
		// Loading the driver class registers it with DriverManager before the URL is opened.
		Class.forName("stubs.oracle.OracleStubDriver");
		mcn = DriverManager.getConnection("jdbc:oraclestub:mem:jt" + (++miDatabase) + ";INIT_SCRIPT=jdbc_template.sql");
	}

	@AfterEach
	void close() throws Exception {
		// Closed after each test so no connection is carried into the next one.
		mcn.close();
	}

	/** Rows as text: "[[1, Ann], [2, Bob]]". */
	static String text(List<?> vtRows) {
		// String.valueOf also handles a null list, giving "null".
		return String.valueOf(vtRows);
	}

	@Test
	void queryUpdateDeleteExecuteWithBoundValues() throws Exception {
		// Values bind to the ? marks in order, so this adds row 4 named Cy.
		jt.execute(mcn, "INSERT INTO EMP(ID,NAME) VALUES(?,?)", "4", "Cy");
		// update returns the affected row count: one row has ID 4.
		assertEquals(1, jt.update(mcn, "UPDATE EMP SET NAME=? WHERE ID=?", "Dee", "4"));
		assertEquals("[[4, Dee]]", text(jt.query(mcn, "SELECT ID,NAME FROM EMP WHERE ID=?", new int[] { Types.INTEGER, Types.VARCHAR }, "4")));
		// The text "NULL" as a value is stored as SQL NULL, as the next assertion's [[null]]
		// shows.
		jt.update(mcn, "UPDATE EMP SET NAME=? WHERE ID=?", "NULL", "4");
		assertEquals("[[null]]", text(jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=?", "4")));
		jt.delete(mcn, "DELETE FROM EMP WHERE ID=?", "4");
		// No rows print as "[]".
		assertEquals("[]", text(jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=?", "4")));
		// Two values for a statement with one placeholder must fail with this reason code.
		AppException e = assertThrows(AppException.class, () -> jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=?", "1", "2"));
		assertEquals("FSS-10017", e.getReason());
	}

	@Test
	void searchAndLoadFormWithHandshakeMarkers() throws Exception {
		// The sequence marker in the column list still reads back as a plain ID column, as the
		// expected rows show.
		List<String> vtColumn = Arrays.asList(JdbcHandshake.markSequenceField("ID"), "NAME");
		List<String> vtOrder = Arrays.asList("ID");
		// date equal and number compare
		assertEquals("[[1, Ann]]", text(jt.loadForm(mcn, "EMP", vtColumn,
				Arrays.asList(JdbcHandshake.encryptoStringDate("HIRE_DATE"), JdbcHandshake.encryptoCompareNumber("AMOUNT", JdbcHandshake.LARGER)),
				Arrays.<Object>asList("01/02/2020", "50"), vtOrder)));
		// date compare; <= takes in the whole day
		assertEquals("[[2, Bob]]", text(jt.loadForm(mcn, "EMP", vtColumn,
				Arrays.asList(JdbcHandshake.encryptoCompareDate("HIRE_DATE", JdbcHandshake.LARGER_OR_EQUAL)), Arrays.<Object>asList("01/01/2021"), vtOrder)));
		// Al's null HIRE_DATE fits neither compare, so each compare returns one row.
		assertEquals("[[1, Ann]]", text(jt.loadForm(mcn, "EMP", vtColumn,
				Arrays.asList(JdbcHandshake.encryptoCompareDate("HIRE_DATE", JdbcHandshake.SMALLER_OR_EQUAL)), Arrays.<Object>asList("01/02/2020"), vtOrder)));
		// a null marker needs no value
		assertEquals("[[3, Al]]", text(jt.loadForm(mcn, "EMP", vtColumn,
				Arrays.asList(JdbcHandshake.markNullField("HIRE_DATE"), JdbcHandshake.encryptoCompareNumber("AMOUNT", JdbcHandshake.SMALLER_OR_EQUAL)),
				Arrays.<Object>asList("", "50"), vtOrder)));
		// search matches with LIKE; the row limit form adds ROWNUM
		List<String> vtWhere = Arrays.asList("NAME");
		// LIKE 'A%' matches Al and Ann, and ordering by NAME puts Al first.
		assertEquals("[[3, Al], [1, Ann]]", text(jt.search(mcn, "EMP", vtColumn, vtWhere, Arrays.<Object>asList("A%"), Arrays.asList("NAME"))));
		// The limit is passed as text; with order by ID it still cuts the result to one row.
		assertEquals(1, jt.search(mcn, "EMP", vtColumn, vtWhere, Arrays.<Object>asList("A%"), vtOrder, "1").size());
		// the limit takes the first rows in the asked order
		assertEquals("[[3, Al]]", text(jt.search(mcn, "EMP", vtColumn, vtWhere, Arrays.<Object>asList("A%"), Arrays.asList("NAME"), "1")));
		// Null where lists add no filter, so the limit picks the first row in NAME DESC order,
		// Bob.
		assertEquals("[[2, Bob]]", text(jt.search(mcn, "EMP", vtColumn, null, null, Arrays.asList("NAME DESC"), "1")));
	}

	@Test
	void onInsertWithSequenceOnUpdateOnDeleteListForm() throws Exception {
		// onInsert adds each generated sequence value to this list.
		List<String> vtSequence = new ArrayList<String>();
		// For the sequence marker the value is the sequence name, and the date marker reads
		// "03/04/2022" day first, giving 3 April 2022. The returned ROWID finds the new row.
		String strRowID = jt.onInsert(mcn, "EMP",
				Arrays.asList(JdbcHandshake.markSequenceField("ID"), "NAME", JdbcHandshake.encryptoStringDate("HIRE_DATE")),
				Arrays.<Object>asList("EMP_SEQ", "Eve", "03/04/2022"), vtSequence);
		// Fresh database, so EMP_SEQ hands out its first value, 100.
		assertEquals("[100]", text(vtSequence));
		assertEquals("[[100, Eve, 2022-04-03 00:00:00.0]]", text(jt.query(mcn, "SELECT ID,NAME,HIRE_DATE FROM EMP WHERE ROWID=?", strRowID)));
		// Sets NAME where ID is 100 and returns the count of changed rows.
		assertEquals(1, jt.onUpdate(mcn, "EMP", Arrays.asList("NAME"), Arrays.<Object>asList("Eva"), Arrays.asList("ID"), Arrays.<Object>asList("100")));
		assertEquals("[[Eva]]", text(jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=100")));
		assertEquals(1, jt.onDelete(mcn, "EMP", Arrays.asList("ID"), Arrays.<Object>asList("100")));
		assertEquals("[]", text(jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=100")));
	}

	@Test
	void onInsertOnUpdateOnDeleteArrayForm() throws Exception {
		// The array form takes plain field names and values, with no markers.
		String strRowID = jt.onInsert(mcn, "EMP", new String[] { "ID", "NAME" }, new Object[] { "5", "Fay" });
		assertEquals("[[5]]", text(jt.query(mcn, "SELECT ID FROM EMP WHERE ROWID=?", strRowID)));
		assertEquals(1, jt.onUpdate(mcn, "EMP", new String[] { "NAME" }, new Object[] { "Flo" }, new String[] { "ID" }, new Object[] { "5" }));
		assertEquals("[[Flo]]", text(jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=5")));
		assertEquals(1, jt.onDelete(mcn, "EMP", new String[] { "ID" }, new Object[] { "5" }));
		assertEquals("[]", text(jt.query(mcn, "SELECT NAME FROM EMP WHERE ID=5")));
	}

	@Test
	void onInsertArrayFormWithSequence() throws Exception {
		// The array form also takes the sequence marker and fills ID from EMP_SEQ, again 100 in
		// this new database.
		String strRowID = jt.onInsert(mcn, "EMP", new String[] { JdbcHandshake.markSequenceField("ID"), "NAME" }, new Object[] { "EMP_SEQ", "Gus" });
		assertEquals("[[100, Gus]]", text(jt.query(mcn, "SELECT ID,NAME FROM EMP WHERE ROWID=?", strRowID)));
	}

	@Test
	void loadFormExWithEmptyValuesAndCondition() throws Exception {
		// Only Bob comes back, so the empty NAME value adds no filter and the extra condition
		// AMOUNT > 200 picks the row.
		assertEquals("[[2, Bob]]", text(jt.loadFormEx(mcn, "EMP", Arrays.asList("ID", "NAME"), Arrays.asList("NAME"), Arrays.<Object>asList(""), null, "AMOUNT > 200")));
	}

	@Test
	void procedureWithoutParameters() throws Exception {
		// A procedure with no in or out parameters gives an empty list.
		assertEquals("[]", text(jt.executeProcedure(mcn, "PAUSE", new Object[0], new int[0], new int[0])));
	}

	@Test
	void lobWritesThroughTheSelectedLocator(@TempDir File dir) throws Exception {
		// each write replaces the row's longer old value
		File f = new File(dir, "photo.bin");
		Files.write(f.toPath(), "new photo".getBytes());
		jt.updateBlob(mcn, f, "SELECT PHOTO FROM EMP WHERE ID=? FOR UPDATE", "3");
		assertEquals("new photo", new String(jt.getBlob(mcn, "SELECT PHOTO FROM EMP WHERE ID=?", "3")));
		// "bytes" is shorter than "new photo", so reading back exactly "bytes" proves no old
		// trailing bytes remain.
		jt.updateBlob(mcn, "bytes".getBytes(), "SELECT PHOTO FROM EMP WHERE ID=? FOR UPDATE", "3");
		assertEquals("bytes", new String(jt.getBlob(mcn, "SELECT PHOTO FROM EMP WHERE ID=?", "3")));
		jt.updateClob(mcn, "new", "SELECT NOTE FROM EMP WHERE ID=? FOR UPDATE", "3");
		assertEquals("new", new String(jt.getClob(mcn, "SELECT NOTE FROM EMP WHERE ID=?", "3")));
		// text beyond ASCII keeps its characters; a file that can't be read fails the call
		jt.updateClob(mcn, "Vi\u1ec7t \u00e9t\u00e9", "SELECT NOTE FROM EMP WHERE ID=? FOR UPDATE", "3");
		// The typed query reads the CLOB back as VARCHAR text with its non-ASCII characters
		// intact.
		assertEquals("[[Vi\u1ec7t \u00e9t\u00e9]]", text(jt.query(mcn, "SELECT NOTE FROM EMP WHERE ID=?", new int[] { Types.VARCHAR }, "3")));
		assertThrows(AppException.class, () -> jt.updateBlob(mcn, new File(dir, "missing.bin"), "SELECT PHOTO FROM EMP WHERE ID=? FOR UPDATE", "3"));
	}

	@Test
	void clobAndBlobWriteAndRead(@TempDir File dir) throws Exception {
		File f = new File(dir, "note.txt");
		Files.write(f.toPath(), "hello lob".getBytes());
		// the CLOB comes from the file as the statement's first value
		jt.insertClob(mcn, f, "UPDATE EMP SET NOTE=? WHERE ID=?", 1, "", "2");
		assertEquals("hello lob", new String(jt.getClob(mcn, "SELECT NOTE FROM EMP WHERE ID=?", "2")));
		// The Blob is made on the same connection and bound with Types.BLOB through the typed
		// update.
		Blob blob = mcn.createBlob();
		blob.setBytes(1, Files.readAllBytes(f.toPath()));
		jt.update(mcn, "UPDATE EMP SET PHOTO=? WHERE ID=?", new int[] { Types.BLOB, Types.VARCHAR }, blob, "2");
		assertEquals("hello lob", new String(jt.getBlob(mcn, "SELECT PHOTO FROM EMP WHERE ID=?", "2")));
	}

	@Test
	void cachedRowSetPagedForwardAndBack() throws Exception {
		// Page size 2: the first page holds IDs 1 and 2 of the three rows.
		CachedRowSet crs = jt.getCachedRowSet(mcn, 2, "SELECT ID FROM EMP ORDER BY ID");
		List<Object> vtFirst = new ArrayList<Object>();
		while (crs.next())
			vtFirst.add(crs.getObject(1));
		assertEquals("[1, 2]", text(vtFirst));
		// The next page holds the one remaining row, 3.
		assertEquals("[[3]]", text(jt.getCachedRowSetNextPage(crs)));
		// Going back returns the first page again, rows 1 and 2.
		assertEquals("[[1], [2]]", text(jt.getCachedRowSetPreviousPage(crs)));
	}

	@Test
	void webRowSetJdbcRowSetAndFunction() throws Exception {
		WebRowSet wrs = jt.getWebRowSet(mcn, "SELECT NAME FROM EMP WHERE ID=?", "1");
		StringWriter sw = new StringWriter();
		wrs.writeXml(sw);
		// The XML form must carry Ann's name as a column value.
		assertTrue(sw.toString().contains("<columnValue>Ann</columnValue>"));
		JdbcRowSet jrs = jt.getJdbcRowSet(mcn, "SELECT NAME FROM EMP WHERE ID=?", "2");
		assertTrue(jrs.next());
		assertEquals("Bob", jrs.getString(1));
		// An Integer value bound as NUMERIC matches ID 1 as well as the text "2" did for Bob.
		jrs = jt.getJdbcRowSet(mcn, "SELECT NAME FROM EMP WHERE ID=?", new Object[] { 1 }, new int[] { Types.NUMERIC });
		assertTrue(jrs.next());
		assertEquals("Ann", jrs.getString(1));
		// "Begin ?:=ABS_OF(?); end;" runs as a call of the stand-in's function
		assertEquals("[5]", text(jt.executeFunction(mcn, "ABS_OF", new Object[] { -5 }, new int[] { Types.NUMERIC }, new int[0], Types.NUMERIC)));
	}
}
