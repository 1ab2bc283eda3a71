/*
 * A JDBC helper layer that runs SQL on a Connection supplied by the caller. It binds positional
 * "?" parameters from arrays or varargs, and before binding it checks that the number of values
 * equals the number of "?" characters in the SQL. It reads and writes BLOB and CLOB columns,
 * builds row sets, and calls stored procedures and functions through anonymous PL/SQL blocks. A
 * second group (search, loadForm, onInsert, onUpdate, onDelete) builds SELECT, INSERT, UPDATE and
 * DELETE text from lists of column names and values. JdbcHandshake classifies each name, and
 * setStringForPreparedStatement then binds the values in the same order in which the converter
 * methods emitted their placeholders. Statements are closed in finally blocks through
 * Database.closeObject, and no method here calls close on the Connection itself.
 */
package com.sytenia.framework.sql;

import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.FileUtil;
import com.sytenia.framework.util.StringUtil;
import com.sun.rowset.CachedRowSetImpl;
import com.sun.rowset.JdbcRowSetImpl;
import com.sun.rowset.WebRowSetImpl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.JdbcRowSet;
import javax.sql.rowset.WebRowSet;

import oracle.sql.BLOB;

/**
 * Declares no instance fields, so every method works only on its arguments and the caller's
 * Connection. Any instance behaves the same as any other.
 */
public class JdbcTemplateImpl implements JdbcTemplate {

    private static JdbcTemplateImpl instance;

    public static JdbcTemplate getInstance() {
        return instance != null ? instance : new JdbcTemplateImpl();
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private JdbcTemplateImpl() {
    }

    /**
     * Writes a file's bytes into a BLOB locator. The SQL must be a query whose first column, in
     * its first row, is the BLOB to overwrite. Writing starts at byte 1.
     */
    public void updateBlob(Connection con, File f, String sql, String... whereValues) throws AppException {
        OutputStream out = null;
        FileInputStream fin = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Blob blob = null;
        try {
            stmt = con.prepareStatement(sql);

            // The "?" count comes from a plain character count of the SQL, so a question mark
            // inside a quoted literal is counted too. For example, "WHERE id = ? AND kind = ?"
            // with values {"1","A"} binds positions 1 and 2, while a single value throws
            // FSS-10017. When no values are passed, nothing is bound.
            if (whereValues.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != whereValues.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    stmt.setString(1 + i, whereValues[i]);
                }
            }
            rs = stmt.executeQuery();
            if (rs != null) {
                // Only the first row is used. The boolean from next() is not checked, so an empty
                // result surfaces as the driver's SQLException from getBlob, which is then wrapped
                // in AppException.
                rs.next();
                blob = rs.getBlob(1);
            }
            // A SQL NULL in the column gives a null Blob. The row must hold an existing LOB value,
            // because this method does not create one.
            if (blob == null) {
                throw new AppException(" Khong tim thay gia blob", "JdbcTemplate.updateOracleBlob");
            }

            out = blob.setBinaryStream(1L);
            fin = new FileInputStream(f);
            int count = -1;
            int total = 0;
            byte[] data = new byte[4096];
            // read returns -1 at end of file, and each pass writes only the count bytes actually
            // read. A 10000-byte file is written as chunks of 4096, 4096 and 1808.
            while ((count = fin.read(data)) != -1) {
                total += count;
                out.write(data, 0, count);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } finally {
            FileUtil.safeClose(fin);
            FileUtil.safeClose(out);
            Database.closeObject(stmt);
        }
    }

    /**
     * Same lookup as the File overload, but it casts the column value to the Oracle driver's BLOB
     * class. A Blob from another implementation raises ClassCastException, which is neither caught
     * nor wrapped here.
     */
    public void updateBlob(Connection con, byte[] data, String sql, String... whereValues) throws AppException {
        OutputStream out = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BLOB blob = null;
        try {
            stmt = con.prepareStatement(sql);

            if (whereValues.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != whereValues.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    stmt.setString(1 + i, whereValues[i]);
                }
            }
            rs = stmt.executeQuery();
            if (rs != null) {
                rs.next();
                blob = (BLOB) rs.getBlob(1);
            }
            if (blob == null) {
                throw new AppException(" Khong tim thay gia blob", "JdbcTemplate.updateOracleBlob");
            }

            out = blob.setBinaryStream(1L);
            // The whole array goes to the LOB stream in one write, starting at byte 1.
            out.write(data);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } finally {
            FileUtil.safeClose(out);
            Database.closeObject(stmt);
        }
    }

    /**
     * Returns the BLOB from column 1 of the first row, or null when that column is SQL NULL. A
     * value equal to the exact string "NULL" is bound as a VARCHAR SQL NULL, while "null" in lower
     * case is bound as text. A null array element fails on equals with NullPointerException.
     */
    public Blob queryBlob(Connection con, String sql, String... whereValues) throws AppException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Blob blob = null;
        try {
            stmt = con.prepareStatement(sql);

            if (whereValues.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != whereValues.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (whereValues[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(1 + i, whereValues[i]);
                    }
                }
            }
            rs = stmt.executeQuery();
            if (rs != null) {
                rs.next();
                blob = rs.getBlob(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Only SQLException is converted here. The FSS-10017 AppException from a count
            // mismatch passes through unchanged.
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
        return blob;
    }

    /**
     * Reads the entire BLOB returned by queryBlob into memory. Blob positions start at 1, so a
     * 5000-byte BLOB is read with getBytes(1, 5000). The length is cast to int, so a length above
     * Integer.MAX_VALUE does not fit.
     */
    public byte[] getBlob(Connection con, String sql, String... whereValues) throws AppException {
        try {
            Blob blob = queryBlob(con, sql, whereValues);
            return blob == null ? null : blob.getBytes(1, (int) blob.length());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
    }

    /**
     * Returns a connected JdbcRowSet that keeps using con after this method returns, so the caller
     * must close the row set and keep the connection open while using it. types[i] picks the
     * setter for values[i]: NUMERIC requires an Integer and every other code requires a String,
     * and a mismatch raises ClassCastException. types must be at least as long as values.
     */
    public JdbcRowSet getJdbcRowSet(Connection con, String sql, Object[] values, int[] types) throws AppException {
        JdbcRowSet jrs = null;
        try {
            jrs = new JdbcRowSetImpl(con);
            jrs.setCommand(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    switch (types[i]) {
                        case java.sql.Types.NUMERIC:
                            jrs.setInt(1 + i, (Integer) values[i]);
                            break;
                        default:
                            jrs.setString(1 + i, (String) values[i]);
                    }
                }
            }
            jrs.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
        return jrs;
    }

    /**
     * Same connected row set as the typed overload, but every value is cast to String before
     * binding.
     */
    public JdbcRowSet getJdbcRowSet(Connection con, String sql, Object... values) throws AppException {
        JdbcRowSet jrs = null;
        try {
            jrs = new JdbcRowSetImpl(con);
            jrs.setCommand(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    jrs.setString(1 + i, (String) values[i]);
                }
            }
            jrs.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
        return jrs;
    }

    /**
     * populate copies all rows of the ResultSet into the disconnected WebRowSet. That copy is why
     * the statement can be closed in finally while the returned row set stays readable.
     */
    public WebRowSet getWebRowSet(Connection con, String sql, Object... values) throws AppException {
        WebRowSet jrs = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            jrs = new WebRowSetImpl();
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    stmt.setString(1 + i, (String) values[i]);
                }
            }
            jrs.populate(stmt.executeQuery());
            return jrs;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Sets a page size and lets execute(con) run the command and load only the first page.
     * getCachedRowSetNextPage and getCachedRowSetPreviousPage then move through the remaining
     * pages of this same row set.
     */
    public CachedRowSet getCachedRowSet(Connection con, int pageSize, String sql, Object... values) throws AppException {
        CachedRowSet jrs = null;
        try {
            jrs = new CachedRowSetImpl();
            jrs.setPageSize(pageSize);
            jrs.setCommand(sql);

            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    jrs.setString(1 + i, (String) values[i]);
                }
            }

            jrs.execute(con);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
        return jrs;
    }

    /**
     * Loads the next page and returns its rows as lists of strings. It returns an empty list once
     * nextPage reports there are no more pages. For example, with page size 50 over 120 rows,
     * successive calls return rows 51–100, then 101–120, then an empty list. acceptChanges is
     * called only when a page was loaded.
     */
    public List<List<Object>> getCachedRowSetNextPage(CachedRowSet cachedRowSet) throws SQLException {
        ResultSetMetaData rsmt = cachedRowSet.getMetaData(); //Laydulieu ve so cot
        int numColumn = rsmt.getColumnCount();
        List<List<Object>> vtData = new ArrayList<List<Object>>();
        if (cachedRowSet.nextPage()) {
            while (cachedRowSet.next()) {
                vtData.add(getRowData(cachedRowSet, numColumn));
            }
            cachedRowSet.acceptChanges();
        }
        return vtData;
    }

    /**
     * Columns are 1-based. Concatenating each value with "" turns every value into a String, and a
     * SQL NULL becomes the text "null".
     */
    List<Object> getRowData(CachedRowSet cachedRowSet, int numColumn) throws SQLException {
        List<Object> vtRow = new ArrayList<Object>();
        for (int i = 1; i <= numColumn; i++) {
            vtRow.add((cachedRowSet.getObject(i) + ""));
        }
        return vtRow;
    }

    /**
     * Mirror of the next-page method: previousPage loads the preceding page, and an empty list
     * means no earlier page was available.
     */
    public List<List<Object>> getCachedRowSetPreviousPage(CachedRowSet cachedRowSet) throws SQLException {
        ResultSetMetaData rsmt = cachedRowSet.getMetaData(); //Laydulieu ve so cot
        int numColumn = rsmt.getColumnCount();
        List<List<Object>> vtData = new ArrayList<List<Object>>();
        if (cachedRowSet.previousPage()) {
            while (cachedRowSet.next()) {
                vtData.add(getRowData(cachedRowSet, numColumn));
            }
            cachedRowSet.acceptChanges();
        }
        return vtData;
    }

    /**
     * Non-paged variant: the statement's full result set is copied into the CachedRowSet by
     * populate, so the statement can be closed before returning.
     */
    public CachedRowSet getCachedRowSet(Connection con, String sql, Object... values) throws AppException {
        CachedRowSet jrs = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            jrs = new CachedRowSetImpl();
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    stmt.setString(1 + i, (String) values[i]);
                }
            }
            jrs.populate(stmt.executeQuery());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
        return jrs;
    }

    /**
     * Binds every value as a string, turning "NULL" into a SQL NULL. Database.convertToList then
     * turns the result set into a list of rows.
     */
    public List<List<Object>> query(Connection con, String sql, String... values) throws AppException {
        PreparedStatement stmt = null;
        List<List<Object>> lResult = new ArrayList<List<Object>>();
        try {
            stmt = con.prepareStatement(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (values[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(1 + i, values[i]);
                    }
                }
            }
            lResult = Database.convertToList(stmt.executeQuery());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
        return lResult;
    }

    /**
     * Parameters are still bound as strings. types is handed to Database.convertToList together
     * with the result set and is not used for binding.
     */
    public List<List<Object>> query(Connection con, String sql, int[] types, String... values) throws AppException {
        PreparedStatement stmt = null;
        List<List<Object>> lResult = new Vector<List<Object>>();
        try {
            stmt = con.prepareStatement(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (values[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(1 + i, values[i]);
                    }
                }
            }
            lResult = Database.convertToList(stmt.executeQuery(), types);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
        return lResult;
    }

    /**
     * Uses two type arrays: types drives parameter binding in setValues, and typesOut is passed to
     * Database.convertToList for the result.
     */
    public List<List<Object>> query(Connection con, String sql, int[] typesOut, int[] types, Object... values) throws AppException {
        PreparedStatement stmt = null;
        List<List<Object>> lResult = new ArrayList<List<Object>>();
        try {
            stmt = con.prepareStatement(sql);
            setValues(stmt, sql, types, values);
            lResult = Database.convertToList(stmt.executeQuery(), typesOut);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
        return lResult;
    }

    /**
     * Binds each value by its matching code in types. For example, types {INTEGER, VARCHAR} with
     * values {42, "abc"} gives setInt(1, 42) and setString(2, "abc"). The "NULL" check calls
     * equals on the value itself, so only a String "NULL" becomes a SQL NULL; an Integer never
     * matches. The default case comes first in the switch, but Java matches the listed cases
     * regardless of their position.
     */
    private void setValues(PreparedStatement stmt, String sql, int[] types, Object... values) throws AppException, SQLException {
        if (values.length != 0) {
            int count = StringUtil.countMatches(sql, "?");
            if (count != values.length) {
                throw new AppException("FSS-10017");
            }
            for (int i = 0; i < count; i++) {
                if (values[i].equals("NULL")) {
                    stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                } else {
                    switch (types[i]) {
                        default:
                            stmt.setString(1 + i, (String) values[i]);
                            break;
                        // NUMERIC and INTEGER both use setInt, so values for either code must be
                        // Integer objects. A Long or BigDecimal raises ClassCastException.
                        case Types.NUMERIC:
                            stmt.setInt(i + 1, (Integer) values[i]);
                            break;
                        case Types.INTEGER:
                            stmt.setInt(i + 1, (Integer) values[i]);
                            break;
                        case Types.FLOAT:
                            stmt.setFloat(i + 1, (Float) values[i]);
                            break;
                        case Types.DOUBLE:
                            stmt.setDouble(i + 1, (Double) values[i]);
                            break;
                        // DATE expects a java.sql.Date, the class imported above, not a
                        // java.util.Date.
                        case Types.DATE:
                            stmt.setDate(i + 1, (Date) values[i]);
                            break;
                        case Types.TIMESTAMP:
                            stmt.setTimestamp(i + 1, (Timestamp) values[i]);
                            break;
                        case Types.BLOB:
                            stmt.setBlob(i + 1, (Blob) values[i]);
                            break;
                        case Types.CLOB:
                            stmt.setClob(i + 1, (Clob) values[i]);
                            break;
                        case Types.NCLOB:
                            stmt.setNClob(i + 1, (NClob) values[i]);
                            break;
                        case Types.BOOLEAN:
                            stmt.setBoolean(i + 1, (Boolean) values[i]);
                            break;
                        // OTHER leaves the conversion to the driver's setObject. Any code not
                        // listed falls to the default case and must be a String.
                        case Types.OTHER:
                            stmt.setObject(i + 1,values[i]);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs any statement through execute(). That call returns true only when the first result is a
     * ResultSet, so a DELETE returns false even when rows were removed.
     */
    public boolean delete(Connection con, String sql, String... values) throws AppException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (values[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(i + 1, values[i]);
                    }
                }
            }
            return stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage(), "JdbcTemplate.delete");
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Builds "Begin name(?,...); end;" with all IN placeholders first and then the OUT
     * placeholders. The procedure's parameter list must follow that order. For example, 2 IN and 1
     * OUT give "Begin p(?,?,?); end;": the INs are bound at 1 and 2, and the OUT is registered and
     * read at 3. The procedure name is placed directly into the SQL text.
     */
    public List<Object> executeProcedure(Connection con, String strProcedureName, Object[] values, int[] typeINs, int[] typeOuts) throws AppException {
        if (values.length != typeINs.length) {
            throw new AppException("Leng values and type not same ", "excuteFunction");
        }
        CallableStatement cstmt = null;
        // For example, 2 IN and 1 OUT produce makeSql(3) = "?,?,?".
        String strSql = "Begin " + strProcedureName + "(" + makeSql(typeINs.length + typeOuts.length) + "); end;";
        try {
            cstmt = con.prepareCall(strSql);
            
            setInValues(cstmt, 1, values, typeINs);
            registerOutParameter(cstmt, typeINs.length + 1, typeOuts);
            cstmt.executeUpdate();
            return getOutValues(cstmt, typeINs.length + 1, typeOuts);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage(), "JdbcTemplate.executeProcedure");
        } finally {
            Database.closeObject(cstmt);
        }
    }

    /**
     * Builds "Begin ?:=name(...); end;", so index 1 is the return value, the INs start at 2 and
     * the OUTs follow the INs. For example, 1 IN and 1 OUT give "Begin ?:=f(?,?); end;" with the
     * result at 1, the IN at 2 and the OUT at 3. The returned list holds the function result first
     * and then the OUT values in order.
     */
    public List<Object> executeFunction(Connection con, String strFunctionName, Object[] values, int[] typeINs, int[] typeOuts, int resultType) throws AppException {
        if (values.length != typeINs.length) {
            throw new AppException("Leng values and type not same ", "excuteFunction");
        }
        List<Object> list = new ArrayList<Object>();
        CallableStatement cstmt = null;
        String strSql = "Begin ?:=" + strFunctionName + "(" + makeSql(typeINs.length + typeOuts.length) + "); end;";
        try {
            cstmt = con.prepareCall(strSql);
            cstmt.registerOutParameter(1, resultType);
            setInValues(cstmt, 2, values, typeINs);
            registerOutParameter(cstmt, typeINs.length + 2, typeOuts);
            cstmt.executeUpdate();
            // Passes resultType as a one-element varargs array, so this list has exactly one
            // entry, and the OUT values are appended after it.
            list = getOutValues(cstmt, 1, resultType);
            list.addAll(getOutValues(cstmt, typeINs.length + 2, typeOuts));
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage(), "JdbcTemplate.excuteFunction");
        } finally {
            Database.closeObject(cstmt);
        }
    }

    /**
     * Reads consecutive OUT parameters starting at postBegin. NUMERIC is read with getInt, which
     * returns 0 for SQL NULL, and every other type is read with getString.
     */
    private List<Object> getOutValues(CallableStatement cstmt, int postBegin, int... types) throws SQLException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case java.sql.Types.NUMERIC:
                    list.add(cstmt.getInt(postBegin + i));
                    break;
                default:
                    list.add(cstmt.getString(postBegin + i));
            }
        }
        return list;
    }

    /**
     * Registers one OUT parameter per type code at consecutive indexes. This must happen before
     * executeUpdate so that the values can be read afterwards.
     */
    private void registerOutParameter(CallableStatement cstmt, int postBegin, int[] types) throws SQLException {
        for (int i = 0; i < types.length; i++) {
            cstmt.registerOutParameter(postBegin + i, types[i]);
        }
    }

    /**
     * Binds values[i] at postBegin + i. NUMERIC values must be Integer and all others String. The
     * callers check that values and types have the same length before calling.
     */
    private void setInValues(CallableStatement cstmt, int postBegin, Object[] values, int[] types) throws SQLException {
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case java.sql.Types.NUMERIC:
                    cstmt.setInt(postBegin + i, (Integer) values[i]);
                    break;
                default:
                    cstmt.setString(postBegin + i, (String) values[i]);
                    break;
            }
        }
    }

    /**
     * Produces numberPara comma-separated "?" marks. For 3, the loop builds "?,?,?," and the
     * substring drops the trailing comma. For 0, Math.max keeps the end index at 0, so the result
     * is "" instead of an exception.
     */
    private String makeSql(int numberPara) {
        String strSql = "";
        for (int i = 0; i < numberPara; i++) {
            strSql += "?,";
        }
        return strSql.substring(0, Math.max(strSql.length() - 1, 0));
    }
    // Chú ý trong trường hợp này thì hàm này cũng có thể được xài cho insert

    public int update(Connection con, String sql, Object... values) throws AppException {
        // Binds values as strings with the "NULL" sentinel, so every non-null value must be a
        // String or the cast fails. Returns the affected-row count from executeUpdate.
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (values[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(i + 1, (String) values[i]);
                    }
                }
            }
            return stmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage(), "JdbcTemplate.update");
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Same as the untyped update, but binding goes through setValues, so the types codes decide
     * which setter each value uses.
     */
    public int update(Connection con, String sql, int[] types, Object... values) throws AppException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            setValues(stmt, sql, types, values);
            return stmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage(), "JdbcTemplate.update");
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Same binding as delete. The boolean is true only when the statement's first result is a
     * ResultSet.
     */
    public boolean execute(Connection con, String sql, String... values) throws AppException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            if (values.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != values.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (values[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(i + 1, values[i]);
                    }
                }
            }
            return stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage(), "JdbcTemplate.execute");
        } finally {
            Database.closeObject(stmt);
        }
    }

//  ========================= Ham cho DBHANDSHAKE ================================
    /*
     * Ham search ket qua voi 1 whereName khong gioi han ket qua tra ve
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtWhereName la vector ten cac dieu kien
     *
     * @param vtWhereValue la vector cac gia tri dieu kien
     *
     * @param vtOrderBy la vector cac cot can sen
     *
     * return 1 List<List<Object>> kqua toan bo ket qua tra ve
     */
    public List<List<Object>> search(Connection mcnMain,
            String strTableName,
            List<String> vtColumnName,
            List<String> vtWhereName,
            List<Object> vtWhereValue,
            List<String> vtOrderBy)
            throws Exception {
        // Builds a SELECT whose conditions compare with LIKE, using the same validation steps as
        // loadForm. Table, column and order-by names are concatenated into the SQL, and only the
        // condition values are bound.
        PreparedStatement stmt = null;
        checkExistedString(strTableName);                               //Kiem tra ten bang co ton tai hay khong
        checkExistedVector(vtColumnName);                               //Kiem tra vector co ton tai hay khong
        checkEmptyField(vtColumnName);                                  //Kiem tra ten cot co rong hay khong

        boolean bWhere = true;                                          //Bien boolean de bat trang thai cua tung lenh truy van
        if (isParamReceived(vtWhereName)) {                             //Kiem tra neu cau lenh where ton tai va khong rong
            checkEmptyField(vtWhereName);                               //Kiem tra thong tin query co rong hay khong
            if (isParamReceived(vtWhereValue)) {                        //Kiem tra neu gia tri ton tai
                checkEqualSizeVector(vtWhereName, vtWhereValue);        //Kiem tra 2 vector co bang nhau
            }
        } else {
            bWhere = false;
        }
        // If every condition value is an empty string, the filter is dropped entirely. Names
        // [NAME, CODE] with values ["", ""] therefore select all rows of the table.
        if (bWhere && isAllEmptyField(vtWhereValue)) {                  //Kiem tra thong tin vector co duoc luu tru hay khong
            bWhere = false;
        }
        String strSQL = " SELECT "
                + convertTwoVectorToSelectQuery(vtColumnName)
                + " FROM "
                + strTableName;
        // Plain and sequence fields get "LIKE ?" with the value bound as given, so a caller who
        // wants a partial match must put the % wildcards in the value.
        if (bWhere) {
            strSQL += " WHERE "
                    + convertTwoVectorToSearchCondition(vtWhereName, vtWhereValue);
        }
        if (isParamReceived(vtOrderBy)) {
            strSQL += " ORDER BY "
                    + convertTwoVectorToSelectQuery(vtOrderBy);             //Kiem tra order by co ton tai
        }
        List<List<Object>> vtReturn = null;                                 //Gan gia tri vecto tra ve = null
        try {
            // With conditions, the statement is bound in the same order in which the condition
            // builder emitted "?". Without conditions, the SQL has no placeholders and runs
            // through Database.executeQuery.
            if (bWhere) {
                stmt = setStringForPreparedStatement(mcnMain, strSQL,
                        vtWhereName, vtWhereValue, null, "loadform");
                vtReturn = Database.convertToList(stmt.executeQuery());
            } else {
                vtReturn = Database.executeQuery(mcnMain, strSQL);
            }
            if (vtReturn == null) {
                throw new AppException("CRM-00100", "Vecto tra ve khong ton tai!");
            }
            return vtReturn;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /*
     * Ham search ket qua voi 1 whereName co gioi han ket qua tra ve
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtWhereName la vector ten cac dieu kien
     *
     * @param vtWhereValue la vector cac gia tri dieu kien
     *
     * @param vtOrderBy la vector cac cot can sen
     *
     * @param strRowNum la so dong gioi han tra ve
     *
     * return 1 List<List<Object>> kqua toan bo ket qua tra ve
     */
    public List<List<Object>> search(Connection mcnMain,
            String strTableName,
            List<String> vtColumnName,
            List<String> vtWhereName,
            List<Object> vtWhereValue,
            List<String> vtOrderBy,
            String strRowNum)
            throws Exception {
        // Same query building as the unlimited search, then the whole query is wrapped in an outer
        // SELECT that keeps at most strRowNum rows.
        PreparedStatement stmt = null;
        checkExistedString(strTableName);                               //Kiem tra ten bang co ton tai hay khong
        checkExistedVector(vtColumnName);                               //Kiem tra vector co ton tai hay khong
        checkEmptyField(vtColumnName);                                  //Kiem tra ten cot co rong hay khong

        boolean bWhere = true;                                          //Bien boolean de bat trang thai cua tung lenh truy van
        if (isParamReceived(vtWhereName)) {                             //Kiem tra neu cau lenh where ton tai va khong rong
            checkEmptyField(vtWhereName);                               //Kiem tra thong tin query co rong hay khong
            if (isParamReceived(vtWhereValue)) {                        //Kiem tra neu gia tri ton tai
                checkEqualSizeVector(vtWhereName, vtWhereValue);        //Kiem tra 2 vector co bang nhau
            }
        } else {
            bWhere = false;
        }
        if (bWhere && isAllEmptyField(vtWhereValue)) {                  //Kiem tra thong tin vector co duoc luu tru hay khong
            bWhere = false;
        }
        String strSQL = " SELECT "
                + convertTwoVectorToSelectQuery(vtColumnName)
                + " FROM "
                + strTableName;
        if (bWhere) {
            strSQL += " WHERE "
                    + convertTwoVectorToSearchCondition(vtWhereName, vtWhereValue);
        }
        if (isParamReceived(vtOrderBy)) {
            strSQL += " ORDER BY "
                    + convertTwoVectorToSelectQuery(vtOrderBy);             //Kiem tra order by co ton tai
        }
        // The limit sits in an outer query, so it applies after ORDER BY. " 20 " is trimmed and
        // parsed as 20, giving "SELECT * FROM (...) WHERE ROWNUM <= 20". A non-numeric value
        // throws NumberFormatException before any database call, and only the parsed number is
        // placed into the SQL.
        strSQL = " SELECT * FROM (" + strSQL + ") WHERE ROWNUM <= " + Long.parseLong(strRowNum.trim());   //Thong tim so dong, sau khi sap xep
        List<List<Object>> vtReturn = new Vector();
        try {
            if (bWhere) {
                stmt = setStringForPreparedStatement(mcnMain, strSQL,
                        vtWhereName, vtWhereValue, null, "loadform");
                vtReturn = Database.convertToList(stmt.executeQuery());
            } else {
                vtReturn = Database.executeQuery(mcnMain, strSQL);
            }
            return vtReturn;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     *
     * Ham nhan gia tri tu cac dieu kien de tra ve 1 List<List<Object>> cac dong du lieu
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtWhereName la vector ten cac dieu kien
     *
     * @param vtWhereValue la vector cac gia tri dieu kien
     *
     * @param vtOrderBy la vector cac cot can sen
     *
     * return 1 List<List<Object>> kqua toan bo ket qua tra ve
     */
    public List<List<Object>> loadForm(Connection mcnMain,
            String strTableName,
            List<String> vtColumnName,
            List<String> vtWhereName,
            List<Object> vtWhereValue,
            List<String> vtOrderBy)
            throws Exception {
        // Like search, but conditions come from convertTwoVectorToWhereCondition. That gives
        // equality for plain fields and the operator forms for compare-date and compare-number
        // names.
        PreparedStatement stmt = null;
        checkExistedString(strTableName);                               //Kiem tra ten bang co ton tai hay khong
        checkExistedVector(vtColumnName);                               //Kiem tra vector co ton tai hay khong
        checkEmptyField(vtColumnName);                                  //Kiem tra ten cot co rong hay khong

        boolean bWhere = true;                                          //Bien boolean de bat trang thai cua tung lenh truy van
        if (isParamReceived(vtWhereName)) {                             //Kiem tra neu cau lenh where ton tai va khong rong
            checkEmptyField(vtWhereName);                               //Kiem tra thong tin query co rong hay khong
            if (isParamReceived(vtWhereValue)) {                        //Kiem tra neu gia tri ton tai
                checkEqualSizeVector(vtWhereName, vtWhereValue);        //Kiem tra 2 vector co bang nhau
            }
        } else {
            bWhere = false;
        }
        if (bWhere && isAllEmptyField(vtWhereValue)) {                  //Kiem tra thong tin vector co duoc luu tru hay khong
            bWhere = false;
        }
        String strSQL = " SELECT "
                + convertTwoVectorToSelectQuery(vtColumnName)
                + " FROM "
                + strTableName;
        if (bWhere) {
            strSQL += " WHERE "
                    + convertTwoVectorToWhereCondition(vtWhereName, vtWhereValue);
        }
        if (isParamReceived(vtOrderBy)) {
            strSQL += " ORDER BY "
                    + convertTwoVectorToSelectQuery(vtOrderBy);             //Kiem tra order by co ton tai
        }
        List<List<Object>> vtReturn = new Vector();
        try {
            if (bWhere) {
                stmt = setStringForPreparedStatement(mcnMain, strSQL,
                        vtWhereName, vtWhereValue, null, "loadform");
                vtReturn = Database.convertToList(stmt.executeQuery());
                // Closing here and again in finally is harmless, because closing an already closed
                // JDBC statement has no effect.
                stmt.close();
            } else {
                vtReturn = Database.executeQuery(mcnMain, strSQL);
            }
            if (vtReturn == null) {
                throw new AppException("CRM-00100", "Vecto tra ve khong ton tai!");
            }
            return vtReturn;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     *
     * Ham nhan gia tri tu cac dieu kien de tra ve 1 List<List<Object>> cac dong du lieu
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtWhereName la vector ten cac dieu kien
     *
     * @param vtWhereValue la vector cac gia tri dieu kien
     *
     * @param vtOrderBy la vector cac cot can sen
     *
     * @param strWhereCondition dieu kien join, like, >, <,...
     *
     * return 1 List<List<Object>> kqua toan bo ket qua tra ve
     */
    public List<List<Object>> loadFormEx(Connection mcnMain,
            String strTableName,
            List<String> vtColumnName,
            List<String> vtWhereName,
            List<Object> vtWhereValue,
            List<String> vtOrderBy,
            String strWhereCondition)
            throws Exception {
        // Like loadForm, but appends caller-supplied SQL text to the WHERE clause without binding
        // it.
        PreparedStatement stmt = null;
        checkExistedString(strTableName);                               //Kiem tra ten bang co ton tai hay khong
        checkExistedVector(vtColumnName);                               //Kiem tra vector co ton tai hay khong
        checkEmptyField(vtColumnName);                                  //Kiem tra ten cot co rong hay khong
        boolean bWhere = true;                                          //Bien boolean de bat trang thai cua tung lenh truy van
        if (isParamReceived(vtWhereName)) {                             //Kiem tra neu cau lenh where ton tai va khong rong
            checkEmptyField(vtWhereName);                               //Kiem tra thong tin query co rong hay khong
            if (isParamReceived(vtWhereValue)) {                        //Kiem tra neu gia tri ton tai
                checkEqualSizeVector(vtWhereName, vtWhereValue);        //Kiem tra 2 vector co bang nhau
            }
        } else {
            bWhere = false;
        }
        if (bWhere && isAllEmptyField(vtWhereValue)) {    //Kiem tra thong tin vector co duoc luu tru hay khong
            bWhere = false;
        }
        String strSQL = " SELECT "
                + convertTwoVectorToSelectQuery(vtColumnName)
                + " FROM " + strTableName;
        // When bound conditions exist, the extra text follows them directly, so it must start with
        // a connector. For example, STATUS = "1" plus "AND NAME LIKE 'A%'" gives "WHERE STATUS = ?
        // AND NAME LIKE 'A%' ".
        if (bWhere) {
            strSQL += " WHERE "
                    + convertTwoVectorToWhereCondition(vtWhereName, vtWhereValue) + " "
                    + strWhereCondition + " ";
        } else {
            // Without bound conditions, the extra text becomes the whole WHERE clause, so text
            // that starts with AND only fits the first branch. A null strWhereCondition fails on
            // equals here.
            if (!strWhereCondition.equals("")) {
                strSQL += " WHERE " + strWhereCondition + " ";
            }
        }
        if (isParamReceived(vtOrderBy)) {
            strSQL += " ORDER BY "
                    + convertTwoVectorToSelectQuery(vtOrderBy);             //Kiem tra order by co ton tai
        }
        List<List<Object>> vtReturn = null;                   //Gan gia tri vecto tra ve = null
        try {
            if (bWhere) {
                stmt = setStringForPreparedStatement(mcnMain, strSQL,
                        vtWhereName, vtWhereValue, null, "loadform");
                vtReturn = Database.convertToList(stmt.executeQuery());
                stmt.close();
            } else {
                vtReturn = Database.executeQuery(mcnMain, strSQL);
            }
            if (vtReturn == null) {
                throw new AppException("CRM-00100", "Vecto tra ve khong ton tai!");
            }
            return vtReturn;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /*
     * Ham thuc hien cau lenh insert du lieu vao gia tri thong qua preparestatement
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtColumnValue la vector ten cac gia tri
     *
     * @param vtSequenceValueReturn la vector cac gia tri can tra ve
     *
     * return ROWID cua dong vua them
     */
    public String onInsert(Connection mcnMain,
            String strTableName,
            List<String> vtColumnName,
            List<Object> vtColumnValue,
            List<String> vtSequenceValueReturn) throws AppException {
        // Inserts one row and returns its ROWID. The insert binding fetches NEXTVAL for each
        // sequence field and appends each value to vtSequenceValueReturn. A second query then
        // finds the row by the same column values, reusing the collected sequence values in order.
        // If several rows match those values, the ROWID of the first row returned is used.
        PreparedStatement stmt = null;
        PreparedStatement stmtRowId = null;
        checkExistedVector(vtColumnName);                            //Kiem tra vector ten co ton tai hay khong
        checkExistedVector(vtColumnValue);                           //Kiem tra vector gia tri co ton tai hay khong
        checkExistedString(strTableName);                            //Kiem tra ten bang co ton tai hay khong
        checkEmptyField(vtColumnName);                               //Kiem tra ten cot co rong hay khong
        String strSQL = " INSERT INTO "
                + strTableName
                + convertTwoVectorToInsertValues(vtColumnName, vtColumnValue);   //Ghi chuoi tra ve
        try {
            stmt = setStringForPreparedStatement(mcnMain, strSQL, vtColumnName, //Gan gia tri cho strSQL
                    vtColumnValue, vtSequenceValueReturn, "insert");
            stmt.executeUpdate();
            // The ROWID lookup rebuilds the conditions from the inserted columns. A date column
            // inserted as SYSDATE is matched by trunc(column) = trunc(SYSDATE), and columns with
            // empty values are left out of the conditions.
            String strWhereCondition = convertTwoVectorToWhereCondition(vtColumnName, vtColumnValue);
            String strRowIdSQL = "SELECT ROWID FROM "
                    + strTableName
                    + " WHERE " + strWhereCondition;            //Tao cau lenh sql tra ve ROWID
            stmtRowId = setStringForPreparedStatement(mcnMain, strRowIdSQL, vtColumnName, //Gan gian tri vao sql tra ve ROWID
                    vtColumnValue, vtSequenceValueReturn, "rowid");
            List<List<Object>> vtReturn = Database.convertToList(stmtRowId.executeQuery()); //Chuyen thong tin vao mang 2 chieu
            if (vtReturn == null) {
                throw new AppException("CRM-00101", "List<Object> ROWID tra ve khong ton tai!!");
            }
            // An empty lookup result makes get(0) throw. Like every exception in this block, that
            // is wrapped by the catch below as AppException tagged "onInsert".
            return vtReturn.get(0).get(0).toString();           //Tra ve ROWID
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new AppException(ex, "onInsert");
        } finally {
            Database.closeObject(stmt);
            Database.closeObject(stmtRowId);
        }
    }

    /*
     * Ham thuc hien cau lenh delete du lieu vao gia tri thong qua preparestatement
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtWhereName la vector ten cac dieu kien
     *
     * @param vtWhereValue la vector ten cac gia tri
     *
     * return so dong bi xoa
     */
    public int onDelete(Connection mcnMain,
            String strTableName,
            List<String> vtWhereName,
            List<Object> vtWhereValue) throws Exception {

        // Deletes the rows matching equality-style conditions. Names and values must be non-empty
        // lists of equal length, and no name may be an empty string.
        PreparedStatement stmt = null;
        checkExistedVector(vtWhereName); //Kiem tra xem vector name co ton tai hay khong
        checkExistedVector(vtWhereValue); //Kiem tra xem vector value co ton tai hay khong
        checkExistedString(strTableName); //Kiem tra xem chuoi ton tai hay khong
        checkEqualSizeVector(vtWhereName, vtWhereValue); //Kiem tra do dai 2 vector la giong nhau
        checkEmptyField(vtWhereName); // Kiem tra dieu cau lenh where
        // Kiem tra xem vector luu tru vecto gia tri co rong hay khong
        int countEmpty = 0;
        // Throws only when every value is empty, because the count is compared with the size on
        // each pass. ["", ""] throws on the second pass, while ["", "5"] passes and produces a
        // WHERE clause with just the second condition. An all-empty list would otherwise leave no
        // conditions at all.
        for (int iWhereValue = 0; iWhereValue < vtWhereValue.size(); iWhereValue++) {
            if (vtWhereValue.get(iWhereValue).toString().equals("")) {
                countEmpty++;
            }
            if (countEmpty == vtWhereValue.size()) {
                throw new AppException("CODE_ERROR", "Vecto Value chua gia tri rong!");
            }
        }
        String strWhereCondition = convertTwoVectorToWhereCondition(vtWhereName, vtWhereValue);
        String strSQL = " DELETE FROM " + strTableName
                + " WHERE " + strWhereCondition;
        try {
            stmt = setStringForPreparedStatement(mcnMain, strSQL, vtWhereName,
                    vtWhereValue, null, "delete");            //Thuc hien cau lenh sql
            return stmt.executeUpdate();
        } catch (SQLException e) {
            // Both catches rethrow unchanged, and the finally block still closes the statement.
            throw e;
        } catch (AppException e) {
            throw e;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /*
     * Ham thuc hien cau lenh update du lieu vao gia tri thong qua preparestatement
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtColumnValue la vector gia tri cac gia tri cot
     *
     * @param vtWhereName la vector ten cac gia tri dieu kien
     *
     * @param vtWhereValue la vector gia tri dieu kien
     *
     * return so dong duoc cap nhat
     */
    public int onUpdate(Connection mcnMain, String strTableName,
            List<String> vtColumnName, List<Object> vtColumnValue,
            List<String> vtWhereName, List<Object> vtWhereValue) throws Exception {
        // Builds "UPDATE t SET ... WHERE ...". The SET placeholders come before the WHERE
        // placeholders, which is why the names and values are joined SET-first below. For example,
        // columns [NAME, AGE] with ["A", "30"] and where [ID] with ["7"] give "SET NAME = ? ,AGE =
        // ? WHERE ID = ?", bound as 1 = "A", 2 = "30", 3 = "7".
        PreparedStatement stmt = null;
        checkExistedVector(vtColumnName);			            //Kiem tra xem ton tai cac vecto
        checkExistedVector(vtColumnValue);
        checkExistedString(strTableName);
        checkEqualSizeVector(vtColumnName, vtColumnValue);	//Kiem tra do dai cac vecto
        checkEqualSizeVector(vtWhereName, vtWhereValue);
        String strSetCondition = convertTwoVectorToSetValues(vtColumnName, vtColumnValue);  //Phan SET
        String strWhereCondition = convertTwoVectorToWhereCondition(vtWhereName, vtWhereValue);//Phan WHERE
        String strSQL = "UPDATE " + strTableName + " SET " + strSetCondition
                + " WHERE " + strWhereCondition;
        // These combined lists keep the binding order equal to the placeholder order. An empty SET
        // value becomes "col = null" with no placeholder, and setStringForPreparedStatement skips
        // empty values, so the indexes stay aligned.
        List<String> vtSetName = new ArrayList<String>();
        for (int i = 0; i < vtColumnName.size(); i++) {
            vtSetName.add(vtColumnName.get(i));
        }
        for (int i = 0; i < vtWhereName.size(); i++) {
            vtSetName.add(vtWhereName.get(i));
        }
        List<Object> vtSetValue = new ArrayList<Object>();
        for (int i = 0; i < vtColumnValue.size(); i++) {
            vtSetValue.add(vtColumnValue.get(i));
        }
        for (int i = 0; i < vtWhereValue.size(); i++) {
            vtSetValue.add(vtWhereValue.get(i));
        }
        try {
            stmt = setStringForPreparedStatement(mcnMain, strSQL, vtSetName,
                    vtSetValue, null, "update");
            return stmt.executeUpdate(); //Thuc hien cau lenh sql
        } catch (SQLException e) {
            throw e;
        } catch (AppException e) {
            throw e;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /*
     * Ham thuc hien cau lenh update du lieu vao gia tri thong qua preparestatement
     *
     * @param mcnMain la ket noi toi csdl
     *
     * @param strTableName ten bang
     *
     * @param vtColumnName la vector ten cac cot
     *
     * @param vtColumnValue la vector gia tri cac gia tri cot
     *
     * @param vtWhereName la vector ten cac gia tri dieu kien
     *
     * @param vtWhereValue la vector gia tri dieu kien
     *
     * @param strWhereAddIn condition like, ..
     */
    public void onUpdateEx(Connection mcnMain, String strTableName,
            List<String> vtColumnName, List<Object> vtColumnValue,
            List<String> vtWhereName, List<Object> vtWhereValue, String strWhereAddIn) throws Exception {
        // Same as onUpdate, but it returns nothing and adds raw text to the WHERE clause.
        PreparedStatement stmt = null;
        checkExistedVector(vtColumnName);			            //Kiem tra xem ton tai cac vecto
        checkExistedVector(vtColumnValue);
        checkExistedString(strTableName);
        checkEqualSizeVector(vtColumnName, vtColumnValue);	//Kiem tra do dai cac vecto
        checkEqualSizeVector(vtWhereName, vtWhereValue);
        String strSetCondition = convertTwoVectorToSetValues(vtColumnName, vtColumnValue);  //Phan SET
        // The extra text is attached with no separator. It relies on the trailing spaces the
        // condition builder leaves, or on a leading space in the text such as " AND NAME LIKE
        // 'A%'".
        String strWhereCondition = convertTwoVectorToWhereCondition(vtWhereName, vtWhereValue) + strWhereAddIn;//Phan WHERE
        String strSQL = "UPDATE " + strTableName + " SET " + strSetCondition
                + " WHERE " + strWhereCondition;
        List<String> vtSetName = new ArrayList<String>();
        for (int i = 0; i < vtColumnName.size(); i++) {
            vtSetName.add(vtColumnName.get(i));
        }
        for (int i = 0; i < vtWhereName.size(); i++) {
            vtSetName.add(vtWhereName.get(i));
        }
        List<Object> vtSetValue = new ArrayList<Object>();
        for (int i = 0; i < vtColumnValue.size(); i++) {
            vtSetValue.add(vtColumnValue.get(i));
        }
        for (int i = 0; i < vtWhereValue.size(); i++) {
            vtSetValue.add(vtWhereValue.get(i));
        }
        try {
            stmt = setStringForPreparedStatement(mcnMain, strSQL, vtSetName,
                    vtSetValue, null, "update");
            stmt.executeUpdate(); 	//Thuc hien cau lenh sql
        } catch (SQLException e) {
            throw e;
        } catch (AppException e) {
            throw e;
        } finally {
            Database.closeObject(stmt);
        }
    }

    /**
     * Prepares strSQL and binds values, advancing iCount only for entries that received a "?" from
     * the converter methods. Those entries are names that are not null fields, values that are not
     * empty, and values that are not SYSDATE for a date or compare-date name. This keeps the
     * 1-based index equal to the placeholder position. The caller closes the returned statement.
     */
    public PreparedStatement setStringForPreparedStatement(Connection mcnMain,
            String strSQL, List<String> vtName,
            List<Object> vtValue, List<String> vtSequenceValueReturn, String type) throws Exception {
        int iCount = 0;
        int iSeq = 0;
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        for (int iColumnValue = 0; iColumnValue < vtValue.size(); iColumnValue++) {

            //Gia tri ko rong, cot ko phai la null field, ko phai cot ngay thang co gia tri SYSDATE
            if (!JdbcHandshake.isNullField(vtName.get(iColumnValue).toString())
                    && !vtValue.get(iColumnValue).toString().equals("")
                    && ((!JdbcHandshake.isStringDate(vtName.get(iColumnValue).toString())
                    || !vtValue.get(iColumnValue).toString().toUpperCase().equals("SYSDATE")))
                    && ((!JdbcHandshake.isStringCompareDate(vtName.get(iColumnValue).toString())
                    || !vtValue.get(iColumnValue).toString().toUpperCase().equals("SYSDATE")))) {

                // For example, the names [A, B, C] with values ["x", "", "y"] bind "x" at 1 and
                // "y" at 2, because B produced no placeholder.
                iCount++;
                if (JdbcHandshake.isSequenceField(vtName.get(iColumnValue).toString())) {
                    // For an insert, the value is a sequence name that is placed into "SELECT
                    // name.NEXTVAL FROM DUAL", and the fetched number is bound as a string.
                    if (type.equals("insert")) {

                        String strSeqSQL = "SELECT "
                                + (vtValue.get(iColumnValue).toString()).trim()
                                + ".NEXTVAL FROM DUAL";

                        List<List<Object>> vtReturn = Database.executeQuery(mcnMain, strSeqSQL); //Thuc hien cau lenh sql
                        if (vtReturn == null) {
                            throw new AppException("CODE_ERROR", "Vecto sequence tra ve khong ton tai!!");
                        }
                        String strSequenceValue = vtReturn.get(0).get(0) + "";          //Ghi vao bien
                        stmt.setString(iCount, strSequenceValue);
                        // equals(null) is false for any existing list, so every fetched value is
                        // added, and a null list throws NullPointerException here.
                        if (!vtSequenceValueReturn.equals(null)) {
                            vtSequenceValueReturn.add(strSequenceValue);
                        }
                    } else {
                        // For every other type, sequence values are taken in order from
                        // vtSequenceValueReturn. That list must therefore hold one value per
                        // sequence field, as onInsert's "rowid" pass does.
                        String strSequenceValue = vtSequenceValueReturn.get(iSeq).toString();
                        stmt.setString(iCount, strSequenceValue);
                        iSeq++;
                    }
                } else {
                    // Non-sequence values are cast to String, so numbers and other objects must be
                    // passed as strings.
                    stmt.setString(iCount, (String) vtValue.get(iColumnValue));
                }
            }
        }
        return stmt;
    }

    /**
     * Builds the SET list. A non-empty value gives "col = ?", or "to_date(?,'format')" for a date
     * field, or a literal SYSDATE. An empty value, or a null-field name, gives "col = null" with
     * no placeholder. Plain entries end with " ," and the others with " , ", and the final
     * substring removes the last two characters in either case. For example, [NAME, AGE] gives
     * "NAME = ? ,AGE = ?".
     */
    public String convertTwoVectorToSetValues(List<String> vtColumnName, List<Object> vtColumnValue)
            throws AppException {
        String strName = "";
        String strValue = "";
        String strNullField = "";
        String strSequenceField = "";
        String strDateField = "";
        String strDateFormatField = "";
        String strColumnCondition = "";
        for (int iColumnName = 0; iColumnName < vtColumnName.size(); iColumnName++) {
            if (!(vtColumnValue.get(iColumnName).toString().equals(""))) {
                strValue = vtColumnValue.get(iColumnName).toString();
                strName = vtColumnName.get(iColumnName).toString();
                if (JdbcHandshake.isNullField(vtColumnName.get(iColumnName).toString())) {
                    strNullField = JdbcHandshake.getNullField(vtColumnName.get(iColumnName).toString());
                    strColumnCondition = strColumnCondition + strNullField + " = null , ";
                } else if (JdbcHandshake.isSequenceField(vtColumnName.get(iColumnName).toString())) {
                    strSequenceField = JdbcHandshake.getSequenceField(vtColumnName.get(iColumnName).toString());
                    strColumnCondition = strColumnCondition + strSequenceField + " = ? , ";
                } else if (JdbcHandshake.isStringDate(vtColumnName.get(iColumnName).toString())) {
                    strDateField = JdbcHandshake.getDateField(strName);
                    strDateFormatField = JdbcHandshake.getDateFormatField(strName);
                    if (strValue.toUpperCase().equals("SYSDATE")) {
                        strColumnCondition = strColumnCondition + strDateField + " = SYSDATE , ";
                    } else {
                        strColumnCondition = strColumnCondition + strDateField + " = to_date(?,'" + strDateFormatField + "') , ";
                    }
                } else {
                    strColumnCondition = strColumnCondition + vtColumnName.get(iColumnName) + " = ? ,";
                }
            } else // Kiem tra xem truong nay co phai la null field khong
            if (JdbcHandshake.isNullField(vtColumnName.get(iColumnName).toString())) {
                strNullField = JdbcHandshake.getNullField(vtColumnName.get(iColumnName).toString());
                strColumnCondition = strColumnCondition + strNullField + " = null , ";
            } //Kiem tra xem truong nay la ID field khong
            else if (JdbcHandshake.isSequenceField(vtColumnName.get(iColumnName).toString())) {
                strSequenceField = JdbcHandshake.getSequenceField(vtColumnName.get(iColumnName).toString());
                strColumnCondition = strColumnCondition + strSequenceField + " = null , ";
            } //Kiem tra xem truong dau vao cua phan string date hay la khong
            else if (JdbcHandshake.isStringDate(vtColumnName.get(iColumnName).toString())) {
                strDateField = JdbcHandshake.getDateField(vtColumnName.get(iColumnName).toString());
                strColumnCondition = strColumnCondition + strDateField + " = null , ";
            } else {
                strColumnCondition = strColumnCondition + vtColumnName.get(iColumnName) + " = null ,";
            }
        }
        return strColumnCondition.substring(0, strColumnCondition.length() - 2);
    }

    /**
     * Builds " (cols) VALUES (vals)" and omits every column whose value equals "" or whose name is
     * a null field. For example, plain columns A and B with non-empty values give " (A   ,B  )
     * VALUES  (?  ,? )". A date field with value SYSDATE (in any case) gets the literal SYSDATE
     * instead of a placeholder.
     */
    public String convertTwoVectorToInsertValues(List<String> vtColumnName, List<Object> vtColumnValue)
            throws AppException {
        String strNullField = "";
        String strSequenceField = "";
        String strName = "";
        String strValue = "";
        String strDateField = "";
        String strDateFormatField = "";
        String strColumnName = " (";
        String strColumnValue = " (";
        for (int iColumnName = 0; iColumnName < vtColumnName.size(); iColumnName++) {
            strValue = vtColumnValue.get(iColumnName).toString();
            strName = vtColumnName.get(iColumnName).toString();

            //Kiem tra cot hien tai co null hay khong
            if (!JdbcHandshake.isNullField(strName) && !vtColumnValue.get(iColumnName).equals("")) {
                if (JdbcHandshake.isNullField(strName)) {
                    strNullField = JdbcHandshake.getNullField(strName);
                    strColumnName = strColumnName + strNullField + "   ,"; //Doc dau vao
                    strColumnValue = strColumnValue + " NULL ,";
                } else if (JdbcHandshake.isSequenceField(strName)) {
                    strSequenceField = JdbcHandshake.getSequenceField(strName);
                    strColumnName = strColumnName + strSequenceField + "   ,"; //Doc dau vao
                    strColumnValue = strColumnValue + "?  ,";
                } else if (JdbcHandshake.isStringDate(strName)) {
                    strDateField = JdbcHandshake.getDateField(strName); //Doc dau vao
                    strDateFormatField = JdbcHandshake.getDateFormatField(strName);
                    strColumnName = strColumnName + strDateField + "   ,";
                    if (strValue.toUpperCase().equals("SYSDATE")) {
                        strColumnValue = strColumnValue + " SYSDATE  ,";
                    } else {
                        strColumnValue = strColumnValue + " to_date(?,'" + strDateFormatField + "')  ,"; //Doc dau ra
                    }
                } else {
                    strColumnName = strColumnName + vtColumnName.get(iColumnName) + "   ,";
                    strColumnValue = strColumnValue + "?  ,";
                }
            }
        }
        // Dropping the last two characters removes the trailing " ," from each list before the
        // closing parenthesis is added.
        strColumnName = strColumnName.substring(0, strColumnName.length() - 2) + ")";
        strColumnValue = strColumnValue.substring(0, strColumnValue.length() - 2) + ")";
        return strColumnName + " VALUES " + strColumnValue;   //Gan gia tri tra ve
    }

    // Nhan gia tri "Select_Query"
    private String convertTwoVectorToSelectQuery(List<String> vtColumnName) throws AppException {
        // Used for both the SELECT list and ORDER BY. Null-field names are dropped, sequence names
        // are replaced by their field name, and other entries, such as "NAME DESC", are copied as
        // written unless JdbcHandshake classifies them. Entries are joined with " , ", and the
        // last separator is trimmed.
        String strSelectQuerry = "";
        String strName = "";
        String strSequenceField = "";
        String strNullField = "";
        for (int iColumnName = 0; iColumnName < vtColumnName.size(); iColumnName++) {
            strName = vtColumnName.get(iColumnName).toString();
            //Kiem tra cot hien tai co null hay khong
            if (!JdbcHandshake.isNullField(strName)) {
                if (JdbcHandshake.isNullField(strName)) {
                    strNullField = JdbcHandshake.getNullField(strName);
                    strSelectQuerry = strSelectQuerry + strNullField + " , ";
                } else if (JdbcHandshake.isSequenceField(strName)) {
                    strSequenceField = JdbcHandshake.getSequenceField(strName); //Doc dau vao
                    strSelectQuerry = strSelectQuerry + strSequenceField + " , ";
                } else {
                    strSelectQuerry = strSelectQuerry + vtColumnName.get(iColumnName) + " , ";
                }
            }
        }
        return strSelectQuerry.substring(0, strSelectQuerry.length() - 2);
    }

    /**
     * Builds an AND-joined condition. A null-field name gives "IS NULL" whatever its value, and
     * other names with an empty value are skipped. Compare-date and compare-number names choose
     * their operator from JdbcHandshake's tests, and a date compared with SYSDATE uses
     * trunc(SYSDATE). Placeholders appear in the same order as the values that
     * setStringForPreparedStatement binds.
     */
    private String convertTwoVectorToWhereCondition(List<?> vtWhereName, List<?> vtWhereValue)
            throws AppException {
        String strWhereCondition = "";
        String strName = "";
        String strSequenceField = "";
        String strNullField = "";
        String strDateField = "";
        String strDateFormatField = "";
        String strValue = "";
        String strNumberField = "";
        for (int iWhereName = 0; iWhereName < vtWhereName.size(); iWhereName++) {
            strName = vtWhereName.get(iWhereName).toString();
            strValue = vtWhereValue.get(iWhereName).toString();
            //Kiem tra cot hien tai co null hay khong
            if (!JdbcHandshake.isNullField(strName) && !vtWhereValue.get(iWhereName).toString().equals("")) {
                if (JdbcHandshake.isStringCompareDate(strName)) {
                    strDateField = JdbcHandshake.getCompareDateField(strName);
                    strDateFormatField = JdbcHandshake.getCompareDateFormatField(strName);
                    if (strValue.toUpperCase().equals("SYSDATE")) {
                        if (JdbcHandshake.isEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " = trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isLargerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " > trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isSmallerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " < trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isLargerOrEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " >= trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isSmallerOrEqualCompareDate(strName)) {            //Kiem tra co phai la dau <=
                            strWhereCondition = strWhereCondition + strDateField + " <= trunc(SYSDATE)  AND ";
                        }
                    } else {
                        if (JdbcHandshake.isEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " = to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isLargerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " > to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isSmallerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " < to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isLargerOrEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " >= to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isSmallerOrEqualCompareDate(strName)) {            //Kiem tra co phai la dau <=
                            // Adding 1 day to the bound date makes "<=" include the whole end day.
                            // A bound day D becomes field <= D + 1, so rows with any time during D
                            // still match.
                            strWhereCondition = strWhereCondition + strDateField + " <= to_date(?,'" + strDateFormatField + "') + 1  AND ";
                        }
                    }
                } else if (JdbcHandshake.isStringDate(strName)) {
                    strDateField = JdbcHandshake.getDateField(strName);
                    strDateFormatField = JdbcHandshake.getDateFormatField(strName);
                    if (strValue.toUpperCase().equals("SYSDATE")) {
                        // For an exact-date field with value SYSDATE, both sides are truncated, so
                        // any time of the current day matches.
                        strWhereCondition = strWhereCondition + "trunc(" + strDateField + ") = trunc(SYSDATE)   AND ";
                    } else {
                        strWhereCondition = strWhereCondition + strDateField + " = to_date(?,'" + strDateFormatField + "')   AND ";
                    }
                } else if (JdbcHandshake.isSequenceField(strName)) {
                    strSequenceField = JdbcHandshake.getSequenceField(strName);
                    strWhereCondition = strWhereCondition + strSequenceField + " = ?    AND ";
                } else if (JdbcHandshake.isStringCompareNumber(strName)) {
                    strNumberField = JdbcHandshake.getCompareNumberField(strName);
                    if (JdbcHandshake.isEqualCompareNumber(strName)) {
                        strWhereCondition = strWhereCondition + strNumberField + " = ?    AND ";
                    } else if (JdbcHandshake.isLargerCompareNumber(strName)) {
                        strWhereCondition = strWhereCondition + strNumberField + " > ?    AND ";
                    } else if (JdbcHandshake.isSmallerCompareNumber(strName)) {
                        strWhereCondition = strWhereCondition + strNumberField + " < ?    AND ";
                    } else if (JdbcHandshake.isLargerOrEqualCompareNumber(strName)) {
                        strWhereCondition = strWhereCondition + strNumberField + " >= ?    AND ";
                    } else if (JdbcHandshake.isSmallerOrEqualCompareNumber(strName)) {            //Kiem tra co phai la dau <=
                        strWhereCondition = strWhereCondition + strNumberField + " <= ?    AND ";
                    } else if (JdbcHandshake.isNotEqualCompareNumber(strName)) {            //Kiem tra co phai la dau !=
                        strWhereCondition = strWhereCondition + strNumberField + " != ?    AND ";
                    }
                } else {
                    strWhereCondition = strWhereCondition + (String) vtWhereName.get(iWhereName) + " = ?    AND ";
                }
            } else if (JdbcHandshake.isNullField(strName)) {
                strNullField = JdbcHandshake.getNullField(strName);
                strWhereCondition = strWhereCondition + strNullField + " IS NULL    AND ";
            }
        }
        // Each clause ends with at least two spaces followed by "AND ", so removing 6 characters
        // removes the final connector. "ID = ?    AND " becomes "ID = ?  ".
        return strWhereCondition.substring(0, strWhereCondition.length() - 6);
    }

    /**
     * Same rules as the WHERE builder, except that plain and sequence fields match with LIKE.
     * There is no compare-number branch, so those names reach the final branch and are used as
     * written.
     */
    private String convertTwoVectorToSearchCondition(List<String> vtWhereName, List<Object> vtWhereValue)
            throws AppException {
        String strWhereCondition = "";
        String strName = "";
        String strSequenceField = "";
        String strNullField = "";
        String strDateField = "";
        String strDateFormatField = "";
        String strValue = "";

        for (int iWhereName = 0; iWhereName < vtWhereName.size(); iWhereName++) {
            strName = vtWhereName.get(iWhereName).toString();
            strValue = vtWhereValue.get(iWhereName).toString();

            //Kiem tra cot hien tai co null hay khong
            if (!JdbcHandshake.isNullField(strName) && !vtWhereValue.get(iWhereName).toString().equals("")) {
                if (JdbcHandshake.isStringCompareDate(strName)) {
                    strDateField = JdbcHandshake.getCompareDateField(strName);
                    strDateFormatField = JdbcHandshake.getCompareDateFormatField(strName);
                    if (strValue.toUpperCase().equals("SYSDATE")) {
                        if (JdbcHandshake.isEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " = trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isLargerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " > trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isSmallerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " < trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isLargerOrEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " >= trunc(SYSDATE)   AND ";
                        } else if (JdbcHandshake.isSmallerOrEqualCompareDate(strName)) {            //Kiem tra co phai la dau <=
                            strWhereCondition = strWhereCondition + strDateField + " <= trunc(SYSDATE)  AND ";
                        }
                    } else {
                        if (JdbcHandshake.isEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " = to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isLargerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " > to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isSmallerCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " < to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isLargerOrEqualCompareDate(strName)) {
                            strWhereCondition = strWhereCondition + strDateField + " >= to_date(?,'" + strDateFormatField + "')   AND ";
                        } else if (JdbcHandshake.isSmallerOrEqualCompareDate(strName)) {            //Kiem tra co phai la dau <=
                            strWhereCondition = strWhereCondition + strDateField + " <= to_date(?,'" + strDateFormatField + "') + 1  AND ";
                        }
                    }
                } else if (JdbcHandshake.isStringDate(strName)) {
                    strDateField = JdbcHandshake.getDateField(strName);
                    strDateFormatField = JdbcHandshake.getDateFormatField(strName);
                    if (strValue.toUpperCase().equals("SYSDATE")) {
                        strWhereCondition = strWhereCondition + "trunc(" + strDateField + ") = trunc(SYSDATE)   AND ";
                    } else {
                        strWhereCondition = strWhereCondition + strDateField + " = to_date(?,'" + strDateFormatField + "')   AND ";
                    }
                } else if (JdbcHandshake.isSequenceField(strName)) {
                    strSequenceField = JdbcHandshake.getSequenceField(strName);
                    strWhereCondition = strWhereCondition + strSequenceField + " LIKE ?    AND ";
                } else {
                    strWhereCondition = strWhereCondition + vtWhereName.get(iWhereName) + " LIKE ?    AND ";
                }
            } else if (JdbcHandshake.isNullField(strName)) {
                strNullField = JdbcHandshake.getNullField(strName);
                strWhereCondition = strWhereCondition + strNullField + " IS NULL    AND ";
            }
        }
        return strWhereCondition.substring(0, strWhereCondition.length() - 6);
    }

//    =========== Nhan cac gia tri tu vecto =================
    private boolean isParamReceived(List<?> vtParam) {
        // Returns false for both null and empty lists, so callers treat the two cases the same.
        boolean bParam = true;
        if (vtParam == null) {
            bParam = false;
        } else if (vtParam.size() == 0) {
            bParam = false;
        }
        return bParam;
    }

    /**
     * Counts the elements equal to "". An empty list gives 0 == 0 and returns true. Because the
     * element's own equals is called, a non-String value never counts as empty, and a null element
     * throws.
     */
    private boolean isAllEmptyField(List<?> vtCheck) throws AppException {
        int iCount = 0;
        for (int i = 0; i < vtCheck.size(); i++) {
            if (vtCheck.get(i).equals("")) {
                iCount++;
            }
        }
        if (iCount == vtCheck.size()) {
            return true;
        }
        return false;
    }

    /**
     * Throws CRM-00106 as soon as any element equals "". A null element raises
     * NullPointerException instead.
     */
    private void checkEmptyField(List<?> vtCheck) throws AppException {
        for (int iWhereValue = 0; iWhereValue < vtCheck.size(); iWhereValue++) {
            if (vtCheck.get(iWhereValue).equals("") || vtCheck.get(iWhereValue).equals("")) {
                throw new AppException("CRM-00106", "Mot truong trong vector khong ton tai!");
            }
        }
    }

    /**
     * Only the sizes are compared, and a null list fails with NullPointerException rather than
     * AppException.
     */
    private void checkEqualSizeVector(List<?> vtVector1, List<?> vtVector2) throws AppException {
        if (vtVector1.size() != vtVector2.size()) {
            throw new AppException("CRM-00105", "Do dai hai vector khong bang nhau");
        }
    }

    /**
     * Rejects both a null list and an empty list with CRM-00100.
     */
    private void checkExistedVector(List<?> vtCheck) throws AppException {
        if (vtCheck == null || vtCheck.size() == 0) {
            throw new AppException("CRM-00100", "Vecto khong ton tai!");
        }
    }

    /**
     * Rejects null and "". A string of only spaces passes.
     */
    private void checkExistedString(String strCheck) throws AppException {
        if (strCheck == null || strCheck.equals("")) {
            throw new AppException("CRM-00102", "Chuoi khong ton tai!");
        }
    }

    public void main(String[] arg) {
        List<Object> list = new ArrayList<Object>();
        list.add("dafadf");
        list.addAll(Arrays.asList(new String[]{"asdf", "asdfaf", "asdfadf"}));
        System.out.println(list);
    }

    /**
     * Binds each value as a string at positions 1..n without comparing against the "?" count. The
     * statement is returned unexecuted, and the caller must close it.
     */
    public PreparedStatement createPreparedStatement(Connection pcnn, String pstrSql, String[] pstrValue) throws SQLException {
        PreparedStatement vstm = pcnn.prepareStatement(pstrSql);
        for (int i = 0; i < pstrValue.length; i++) {
            vstm.setString(i + 1, pstrValue[i]);
        }
        return vstm;
    }
    // Prepare Statement bang cac gia tri kem theo la ,

    public PreparedStatement openRs(Connection pcnn, String strSQL, String pstrValue) throws Exception {
        // StringTokenizer skips empty tokens, so "a,,b" binds only two values, at 1 and 2, and a
        // value cannot itself contain a comma. For example, "5, NULL,abc" binds "5" at 1, a SQL
        // NULL at 2 and "abc" at 3.
        StringTokenizer vstr = new StringTokenizer(pstrValue, ",");
        PreparedStatement vstt = pcnn.prepareStatement(strSQL);
        String vstrValue = "";
        int i = 0;
        while (vstr.hasMoreTokens()) {
            i++;
            vstrValue = vstr.nextToken();
            // Unlike the other methods, the NULL check trims and ignores case, while the other
            // tokens are bound untrimmed, leading spaces included.
            if (vstrValue.trim().toUpperCase().equals("NULL")) {
                vstt.setNull(i, Types.VARCHAR);
            } else {
                vstt.setString(i, vstrValue);
            }
        }
        return vstt;
    }

    /**
     * Reads the whole CLOB through its ASCII stream, one byte per character, which is why the
     * buffer size is the CLOB's character length. readFully fills the buffer exactly, and a
     * shorter stream throws EOFException, which is wrapped as AppException. A SQL NULL CLOB
     * returns null.
     */
    public byte[] getClob(Connection con, String sql, String... whereValues) throws AppException {
        DataInputStream in = null;
        try {

            Clob clob = queryClob(con, sql, whereValues);
            if (clob == null) {
                return null;
            }
            byte bytes[] = new byte[(int) clob.length()];
            in = new DataInputStream(clob.getAsciiStream());
            in.readFully(bytes);
            return bytes;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            FileUtil.safeClose(in);
        }
    }

    /**
     * CLOB counterpart of queryBlob, with the same binding rules. The value comes from column 1 of
     * the first row and is null for SQL NULL.
     */
    public Clob queryClob(Connection con, String sql, String... whereValues) throws AppException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Clob clob = null;
        try {
            stmt = con.prepareStatement(sql);

            if (whereValues.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != whereValues.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (whereValues[i].equals("NULL")) {
                        stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                    } else {
                        stmt.setString(1 + i, whereValues[i]);
                    }
                }
            }
            rs = stmt.executeQuery();
            if (rs != null) {
                rs.next();
                clob = rs.getClob(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        } finally {
            Database.closeObject(stmt);
        }
        return clob;
    }

    public void updateClob(Connection con, String str, String sql, String... whereValues) throws AppException {
        // The string is encoded as UTF-8 here and decoded as UTF-8 by the byte[] overload, so its
        // characters reach the CLOB unchanged.
        updateClob(con, str.getBytes(StandardCharsets.UTF_8), sql, whereValues);
    }

    /**
     * pos is the index of the "?" that receives the file as an ASCII stream. whereValues must
     * count every "?", including the one at pos, whose entry is ignored. For example, "INSERT INTO
     * T(ID, BODY) VALUES (?, ?)" with pos 2 and {"7", "x"} binds "7" at 1 and the file at 2.
     */
    public boolean insertClob(Connection con, File data, String sql, int pos, String... whereValues) throws AppException {
        OutputStream out = null;
        FileInputStream fin = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);

            if (whereValues.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != whereValues.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    if (1 + i != pos) {
                        stmt.setString(1 + i, whereValues[i]);
                    }
                }
            }
            fin = new FileInputStream(data);
            // The file length is cast to int for the stream length. The return value of execute()
            // is false for an INSERT or UPDATE.
            stmt.setAsciiStream(pos, fin, (int) data.length());
            return stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } finally {
            FileUtil.safeClose(fin);
            FileUtil.safeClose(out);
            Database.closeObject(stmt);
        }
    }

    /**
     * Selects a CLOB locator like updateClob(String) does, then writes the bytes as UTF-8
     * characters starting at position 1.
     */
    public void updateClob(Connection con, byte[] data, String sql, String... whereValues) throws AppException {
        Writer out = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Clob clob = null;
        try {
            stmt = con.prepareStatement(sql);

            if (whereValues.length != 0) {
                int count = StringUtil.countMatches(sql, "?");
                if (count != whereValues.length) {
                    throw new AppException("FSS-10017");
                }
                for (int i = 0; i < count; i++) {
                    stmt.setString(1 + i, whereValues[i]);
                }
            }
            rs = stmt.executeQuery();
            if (rs != null) {
                rs.next();
                clob = rs.getClob(1);
            }
            if (clob == null) {
                throw new AppException(" Khong tim thay gia blob", "JdbcTemplate.updateOracleBlob");
            }

            out = clob.setCharacterStream(1L);     //Ghi ky tu (UTF-8), khong qua ASCII
            out.write(new String(data, StandardCharsets.UTF_8));
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(e, "JdbcTemplate.updateOracleBlob");
        } finally {
            FileUtil.safeClose(out);
            Database.closeObject(stmt);
        }
    }

    public int onDelete(Connection mcnMain,
            String strTableName,
            String[] vtWhereName,
            Object[] vtWhereValue) throws Exception {
        // Arrays.asList gives fixed-size views of the arrays. That is enough here, because
        // onDelete only reads the lists.
        return onDelete(mcnMain, strTableName, Arrays.asList(vtWhereName), Arrays.asList(vtWhereValue));
    }

    public int onUpdate(Connection mcnMain, String strTableName,
            String[] vtColumnName, Object[] vtColumnValue,
            String[] vtWhereName, Object[] vtWhereValue) throws Exception {
        // Array form of onUpdate. The arrays are viewed as lists, so the same size checks and
        // binding order apply.
        return onUpdate(mcnMain, strTableName, Arrays.asList(vtColumnName), Arrays.asList(vtColumnValue), Arrays.asList(vtWhereName), Arrays.asList(vtWhereValue));
    }

    public String onInsert(Connection mcnMain,
            String strTableName,
            String[] vtColumnName,
            Object[] vtColumnValue) throws Exception {
        // Supplies an empty Vector because the insert path needs a non-null list to collect
        // sequence values. Those values are discarded after the ROWID lookup.
        return onInsert(mcnMain, strTableName, Arrays.asList(vtColumnName), Arrays.asList(vtColumnValue), new Vector<String>());
    }
}
