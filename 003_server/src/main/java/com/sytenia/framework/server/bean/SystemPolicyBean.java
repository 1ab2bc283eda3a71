/*
 * Keeps policy name/value pairs in the SEC_SYSTEM_POLICY table for a client form. Two parallel
 * vectors are read from the request by loadParameter and echoed back to the response by
 * storeParameter. onQuery returns every row of the table through CommonBean's cached query helper.
 * onUpdate writes each pair as an upsert, with change logging around it, and then signals
 * AppAuthenticator that configuration changed. onInsert and onDelete do nothing.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.PreparedStatement;
import java.util.Vector;

public class SystemPolicyBean extends AppEntityProcessor{
    // input parameter from client
    public Vector mvtName;
    public Vector mvtValue;
    
    public SystemPolicyBean() {
    }

    public void onInsert() throws Exception{
    }

    public Vector onQuery() throws Exception {
        String strSQL;

        strSQL="SELECT * FROM SEC_SYSTEM_POLICY";
        return CommonBean.queryCachedData(mcnMain,"SystemPolicyBean.onQuery",strSQL);
    }

    public void onUpdate()throws Exception{
        int index;
        int iSize;
        int iReturn;
        String strSQL,strName,strValue;
        PreparedStatement stmt;
        Vector vtChangeID;
        
        iSize=mvtName.size();
        // Pairs past the end of the shorter vector are skipped; with 3 names and 2 values, only
        // the first two are written.
        if(iSize >mvtValue.size()) iSize = mvtValue.size();
        for(index=0;index<iSize;++index){
            // A null element is written as an empty string rather than failing.
            strName=StringUtil.nvl(mvtName.elementAt(index),"");
            strValue=StringUtil.nvl(mvtValue.elementAt(index),"");

            //first update, if update does not work, do insert
            vtChangeID=log.logBeforeUpdate(mstrLogID,"SEC_SYSTEM_POLICY","POLICY_TYPE='"+StringEscapeUtil.escapeSql(strName)+"'");
            strSQL="UPDATE SEC_SYSTEM_POLICY SET POLICY_VALUE=? WHERE POLICY_TYPE=?";
            stmt=mcnMain.prepareStatement(strSQL);
            try{
                stmt.setString(1,strValue);
                stmt.setString(2,strName);
                // Row count from the update; 0 means no row had this POLICY_TYPE.
                iReturn=stmt.executeUpdate();
            }finally{
                Database.closeObject(stmt);
            }
            // Runs even when the update matched no row.
            log.logAfterUpdate(vtChangeID);
            //update fail, doing a insert
            if(iReturn<=0){
                strSQL="INSERT INTO SEC_SYSTEM_POLICY(POLICY_TYPE,POLICY_VALUE) VALUES(?,?)";
                stmt=mcnMain.prepareStatement(strSQL);
                try{
                    stmt.setString(1,strName);
                    stmt.setString(2,strValue);
                    stmt.executeUpdate();
                }finally{
                    Database.closeObject(stmt);
                }
                log.logAfterInsert(mstrLogID,"SEC_SYSTEM_POLICY","POLICY_TYPE='"+StringEscapeUtil.escapeSql(strName)+"'");
            }//if
        }//for
        // Called once, after all pairs are written.
        AppAuthenticator.notifyConfigurationChanged(mcnMain);
    }

    public void onDelete() throws Exception{
    }

    @Override
    public void loadParameter(){
        super.loadParameter();
        mvtName=request.getVector("mvtName");
        // A missing vector becomes empty, so onUpdate then loops zero times.
        if(mvtName==null) mvtName=new Vector();
        mvtValue=request.getVector("mvtValue");
        if(mvtValue==null) mvtValue=new Vector();
    }
    
    @Override
    public void storeParameter(){
        super.storeParameter();
        response.setVector("mvtName",mvtName);
        response.setVector("mvtValue",mvtValue);
    }

    public String getModuleName(){
        return "com.sytenia.framework.client.form.FormSystemPolicy";
    }
}
