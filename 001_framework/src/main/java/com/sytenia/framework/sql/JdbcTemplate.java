/*
 * Declares database operations that each run on a Connection the caller supplies and keeps. They
 * cover binary and character large-object reads and writes, statement results as JdbcRowSet,
 * WebRowSet or CachedRowSet, including a paged form, and queries returning nested lists. They also
 * cover update, delete and execute calls, stored procedure and function calls, and table-level
 * search, load, insert, update and delete built from a table name plus column and where lists.
 */
package com.sytenia.framework.sql;

import com.sytenia.framework.util.AppException;

import java.io.File;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.JdbcRowSet;
import javax.sql.rowset.WebRowSet;

/**
 * Data-access contract in which every method takes the caller's Connection. Most methods report
 * failures as AppException. The search, loadForm, loadFormEx, onDelete, onUpdate, onUpdateEx and
 * openRs methods and the array-based onInsert declare plain Exception, so callers of those must
 * catch more broadly.
 */
public interface JdbcTemplate {

	/**
	 * The two overloads write one binary column from either a file or an in-memory byte array,
	 * with the same sql and String parameters in both.
	 */
	public void updateBlob(Connection conn, File finput, String sql,
			String... params) throws AppException;

	public void updateBlob(Connection conn, byte[] blob, String sql,
			String... params) throws AppException;

	/**
	 * Returns a java.sql.Blob handle, which JDBC guarantees only within the transaction that read
	 * it; getBlob instead hands back the bytes as a plain array.
	 */
	public Blob queryBlob(Connection conn, String sql, String... params)
			throws AppException;

	public byte[] getBlob(Connection conn, String sql, String... params)
			throws AppException;

	/**
	 * Values and their types come as separate arrays here; a lone Object[] passed without types
	 * binds to the varargs overload below. A JdbcRowSet stays connected to its source, unlike the
	 * CachedRowSet results.
	 */
	public JdbcRowSet getJdbcRowSet(Connection conn, String sql, Object[] args,
			int[] argsTypes) throws AppException;
	
	public JdbcRowSet getJdbcRowSet(Connection conn, String sql, Object... args)
	throws AppException;

	public WebRowSet getWebRowSet(Connection conn, String sql, Object... args)
			throws AppException;
	
	/**
	 * This overload differs from the other getCachedRowSet only by the int pageSize placed before
	 * sql. Both end in Object... varargs.
	 */
	public CachedRowSet getCachedRowSet(Connection conn,int pageSize,String sql, Object... args)
	throws AppException;
	
	/**
	 * Paging needs the CachedRowSet from the pageSize overload passed back in; an int before sql
	 * selects that overload, since the other takes a String there.
	 */
	public List<List<Object>> getCachedRowSetNextPage(CachedRowSet rsCacheRowSet) throws SQLException;
	public List<List<Object>> getCachedRowSetPreviousPage(CachedRowSet rsCacheRowSet) throws SQLException;
	
	public CachedRowSet getCachedRowSet(Connection conn, String sql,
			Object... args) throws AppException;

	public List<List<Object>> query(Connection conn, String sql,
			String... params) throws AppException;

	public List<List<Object>> query(Connection conn, String sql,
			int[] columnTypes, String... params) throws AppException;

	/**
	 * Only this query overload takes Object parameters, paired with argsTypes; the other two bind
	 * String parameters.
	 */
	public List<List<Object>> query(Connection conn, String sql,
			int[] columnTypes, int[] argsTypes, Object... params)
			throws AppException;

	public boolean delete(Connection conn, String sql, String... params)
			throws AppException;

	public List<Object> executeProcedure(Connection conn, String proName,
			Object[] inParams, int[] inParamsTypes, int[] outParamsTypes)
			throws AppException;

	public List<Object> executeFunction(Connection conn, String funName,
			Object[] inParams, int[] inParamsTypes, int[] outParamsTypes,
			int returnType) throws AppException;

	/**
	 * Object varargs allow non-String bind values; update reports an int, while delete and execute
	 * report a boolean.
	 */
	public int update(Connection conn, String sql, Object... params)
			throws AppException;

	public int update(Connection conn, String sql, int[] argsTypes,
			Object... params) throws AppException;

	public boolean execute(Connection conn, String sql, String... params)
			throws AppException;

	/**
	 * The second search overload differs from this one only by the extra rowNum string (a row
	 * limit), and loadFormEx differs from loadForm only by the extra whereCondition string.
	 */
	public List<List<Object>> search(Connection conn, String tableName,
			List<String> columns, List<String> whereNames,
			List<Object> whereValues, List<String> argOrderBy) throws Exception;

	public List<List<Object>> search(Connection conn, String tableName,
			List<String> columns, List<String> whereNames,
			List<Object> whereValues, List<String> argOrderBy, String rowNum)
			throws Exception;

	public List<List<Object>> loadForm(Connection conn, String tableName,
			List<String> columns, List<String> whereNames,
			List<Object> whereValues, List<String> argOrderBy) throws Exception;

	public List<List<Object>> loadFormEx(Connection conn, String tableName,
			List<String> columns, List<String> whereNames,
			List<Object> whereValues, List<String> argOrderBy, String whereCondition)
			throws Exception;

	public String onInsert(Connection conn, String tableName,
			List<String> columns, List<Object> values, List<String> sequenceValues)
			throws AppException;

	public int onDelete(Connection conn, String tableName,
			List<String> whereNames, List<Object> whereValues) throws Exception;

	public int onUpdate(Connection conn, String tableName,
			List<String> columns, List<Object> values, List<String> whereNames,
			List<Object> whereValues) throws Exception;

	public void onUpdateEx(Connection conn, String tableName,
			List<String> columns, List<Object> values, List<String> whereNames,
			List<Object> whereValues, String whereAddIn) throws Exception;

	/**
	 * The statement itself is returned rather than rows, so releasing it falls to the caller.
	 */
	public PreparedStatement openRs(Connection conn, String sql,
			String values) throws Exception;

	public byte[] getClob(Connection conn, String sql, String... params)
			throws AppException;

	/**
	 * As with queryBlob, the returned Clob handle is guaranteed by JDBC only within the reading
	 * transaction; getClob returns bytes instead.
	 */
	public Clob queryClob(Connection conn, String sql, String... params)
			throws AppException;

	public void updateClob(Connection conn, String body, String sql,
			String... params) throws AppException;

	/**
	 * clobIndex is an int placed before the String varargs, and this method reports a boolean
	 * where updateClob returns nothing.
	 */
	public boolean insertClob(Connection conn, File finput, String sql,
			int clobIndex, String... params) throws AppException;

	public void updateClob(Connection conn, byte[] body, String sql,
			String... params) throws AppException;

	/**
	 * These array-based onDelete, onUpdate and onInsert overloads take arrays where the list-based
	 * ones take Lists.
	 */
	public int onDelete(Connection conn, String tableName, String[] whereNames,
			final Object[] whereValues) throws Exception;

	public int onUpdate(Connection conn, String tableName, String[] columns,
			final Object[] values, String[] whereNames, final Object[] whereValues)
			throws Exception;

	/**
	 * Takes no sequence-value list, unlike the list-based onInsert.
	 */
	public String onInsert(Connection conn, String tableName, String[] columns,
			final Object[] values) throws Exception;

}
