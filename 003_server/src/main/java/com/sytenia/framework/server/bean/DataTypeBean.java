/*
 * Maintains data types in sec_data_type, each with a code, name, description, status and a stored
 * SQL command. Insert and update first run that SQL command once; if it fails they set CheckSQL to
 * "Error" in the response and return without writing anything or throwing. Each change is recorded
 * through the log object, and each handler ends by calling
 * AppAuthenticator.notifyAuthenticationChanged so cached permissions are refreshed.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * 数据类型信息维护事物处理类<br>
 */
public class DataTypeBean extends AppEntityProcessor
{
	public String mstrCode = "";
    public String mstrName = "";
    public String mstrDescription = "";
    public String mstrSQLCommand = "";
    public String mstrStatus = "";
    
    public void onInsert() throws Exception
    {
        // A command that fails to run stops the insert here: no sequence value is taken and
        // nothing is logged.
        if (checkSQLCommand(mcnMain, mstrSQLCommand) == false) {
            response.setString("CheckSQL", "Error");
            return;
        }
        String strSQL = "INSERT INTO sec_data_type(data_type_id, code, name, description, sql_command,status)"
                + " VALUES(?,?,?,?,?,?)";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        try
        {
            // The sequence value is read inside the try block, so the statement is still closed if
            // it fails.
            mstrPrimaryKey = Database.getSequenceValue(mcnMain,"SEC_DATA_TYPE_SEQ");
            stmt.setString(1, mstrPrimaryKey);
            stmt.setString(2, mstrCode);
            stmt.setString(3, mstrName);
            stmt.setString(4, mstrDescription);
            stmt.setString(5, mstrSQLCommand);
            stmt.setString(6, mstrStatus);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }
        // The log is written after the insert so it can record the new row, found by its escaped
        // key.
        log.logAfterInsert(mstrLogID, "sec_data_type", "data_type_id='"
                + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

    public void onUpdate() throws Exception
    {
        if (checkSQLCommand(mcnMain, mstrSQLCommand) == false) 
        {
            response.setString("CheckSQL", "Error");
            return;
        }
        // The row's state is captured before the update; the returned change IDs are handed to
        // logAfterUpdate once the new values are written.
        Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "sec_data_type",
                "data_type_id='" + StringEscapeUtil.escapeSql(mstrPrimaryKey)+ "'");
        String strSQL = "UPDATE sec_data_type SET code=?,name=?, description=?,sql_command=?,status=? WHERE data_type_id=?";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        try
        {
            stmt.setString(1, mstrCode);
            stmt.setString(2, mstrName);
            stmt.setString(3, mstrDescription);
            stmt.setString(4, mstrSQLCommand);
            stmt.setString(5, mstrStatus);
            stmt.setString(6, mstrPrimaryKey);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }
        log.logAfterUpdate(vtChangeID);
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

    public void onDelete() throws Exception
    {
        // The log is taken before the delete, while the row can still be read.
        log.logBeforeDelete(mstrLogID, "sec_data_type", "data_type_id='"
                + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        String strSQL = "DELETE sec_data_type WHERE data_type_id=?";
        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        try
        {
            stmt.setString(1, mstrPrimaryKey);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

    // 试执行SQL命令，执行成功返回true
    public static boolean checkSQLCommand(Connection cn, String strSQL)
    {
        // Any failure, including a syntax error, is caught, printed and turned into false. The
        // caller sees a yes/no answer instead of an exception.
        try
        {
            Database.executeQuery(cn, strSQL);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public Vector onQuery() throws Exception
    {
        // Returns every data type with six columns, ordered by name.
        return Database.executeQuery(mcnMain,"SELECT a.data_type_id, a.code, a.NAME, a.description, a.sql_command, a.status "
              + "FROM sec_data_type a ORDER BY a.NAME");
    }

    @Override
    protected void loadParameter()
    {
        super.loadParameter();
        // Missing request fields become "", so an omitted SQLCommand gets an empty string, which
        // checkSQLCommand then tries to run.
        mstrName = StringUtil.nvl(request.getString("Name"), "");
        mstrCode = StringUtil.nvl(request.getString("Code"), "");
        mstrDescription = StringUtil.nvl(request.getString("Description"), "");
        mstrSQLCommand = StringUtil.nvl(request.getString("SQLCommand"), "");
        mstrStatus = StringUtil.nvl(request.getString("Status"), "");
    }

    @Override
    protected void storeParameter()
    {
        super.storeParameter();
        response.setString("Name", mstrName);
        response.setString("Code", mstrCode);
        response.setString("Description", mstrDescription);
        response.setString("SQLCommand", mstrSQLCommand);
        response.setString("Status", mstrStatus);
    }

    public String getModuleName()
    {
        return "com.sytenia.framework.client.form.FormDataType";
    }

}
