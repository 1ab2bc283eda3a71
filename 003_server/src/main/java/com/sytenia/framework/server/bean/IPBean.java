/*
 * Maintains IP address control entries, each stored as a SEC_IP row plus its address rows in
 * SEC_IP_DETAIL and its user and group grant rows in SEC_IP_USER and SEC_IP_GROUP. loadParameter
 * fills the public fields and the member and IP vectors from the request. onInsert, onUpdate,
 * onDelete and onQuery then work against the shared connection mcnMain, and storeParameter echoes
 * the fields back to the response. Every write path records before or after images through log
 * under mstrLogID. Each of onInsert, onUpdate, onDelete and updateOrder ends by calling
 * AppAuthenticator.notifyAuthenticationChanged on mcnMain.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class IPBean extends AppEntityProcessor {
    /**
     * Name, description, grant type and status are the values written by onInsert and onUpdate and
     * also the filters used by onQuery, where an empty string means no filter.
     */
    public String mstrName = "";
    public String mstrDescription = "";
    public String mstrGrantType = "";
    public String mstrStatus = "";
    /**
     * Written to ORD only by onInsert; onUpdate leaves ORD untouched, and reordering goes through
     * updateOrder and mvtChange.
     */
    public String mstrOrder = "";
    /**
     * Rows of [IP_ID, new ORD] read by updateOrder, which converts both elements with toString.
     */
    public Vector mvtChange = null;

    /**
     * Rows of [member id, type marker, grant type]; a marker of "U" means a user and any other
     * value a group, and rows whose grant type is empty are not written.
     */
    private Vector mvtMember = null;
    /**
     * Rows whose element 0 is one address string; a null element is stored as an empty string.
     */
    private Vector mvtIP = null;


    /**
     * Checks that the name is unused, takes a new IP_ID from SEC_IP_SEQ, then writes the header
     * row, the address rows and the member grants in that order, logging each table after it is
     * written.
     */
    public void onInsert() throws Exception {
    //  非法操作检查
        String strSQL = "SELECT 1 FROM SEC_IP WHERE ROWNUM <=1 AND UPPER(NAME)=UPPER(?)";
        PreparedStatement stmt = this.mcnMain.prepareStatement(strSQL);
        ResultSet rs = null;
        try {
            stmt.setString(1, this.mstrName);
            rs = stmt.executeQuery();
            if (rs.next())
                throw new AppException("FSS-00011", "IPBean.insert");
        }
        finally {
            Database.closeObject(rs);
            Database.closeObject(stmt);
        }

    //  生成主键值
        mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_IP_SEQ");

    //  添加数据
        strSQL = "INSERT INTO SEC_IP(IP_ID,NAME,DESCRIPTION,GRANT_TYPE,STATUS,ORD)"
               + " VALUES(?,?,?,?,?,?)";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.setString(2, mstrName);
        stmt.setString(3, mstrDescription);
        stmt.setString(4, mstrGrantType);
        stmt.setString(5, mstrStatus);
        stmt.setString(6, mstrOrder);
        stmt.executeUpdate();
        stmt.close();
        log.logAfterInsert(mstrLogID, "SEC_IP", "IP_ID=" + mstrPrimaryKey);

        // Declared outside the try so the catch can read the failing row; any exception while
        // inserting addresses is rethrown as "UniqueIPList;" followed by the address at that
        // index.
        int iIndexIP = 0;
        try {
            strSQL = "INSERT INTO SEC_IP_DETAIL(IP_ID,IP_ADDRESS) VALUES(?,?)";
            stmt = this.mcnMain.prepareStatement(strSQL);
			// IP_ID is bound once and reused for every address row; only parameter 2 changes per
			// iteration.
			stmt.setString(1, mstrPrimaryKey);
            for (; iIndexIP < mvtIP.size(); iIndexIP++) {
                Vector vtIP_Row = (Vector) mvtIP.elementAt(iIndexIP);
    	        stmt.setString(2, StringUtil.nvl((String) vtIP_Row.elementAt(0),""));
    	        stmt.executeUpdate();
            }
            stmt.close();
        }
        catch(Exception ex) {
            throw new AppException("UniqueIPList;" + ((Vector)mvtIP.elementAt(iIndexIP)).elementAt(0));
        }
        log.logAfterInsert(mstrLogID,"SEC_IP_DETAIL","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

    //  添加成员权限分配数据
        String strSQLUser = "INSERT INTO SEC_IP_USER(IP_ID,USER_ID,GRANT_TYPE) VALUES(?,?,?)";
        String strSQLGroup = "INSERT INTO SEC_IP_GROUP(IP_ID,GROUP_ID,GRANT_TYPE) VALUES(?,?,?)";
        PreparedStatement stmtUser = this.mcnMain.prepareStatement(strSQLUser);
        PreparedStatement stmtGroup = this.mcnMain.prepareStatement(strSQLGroup);
        stmtUser.setString(1,mstrPrimaryKey);
        stmtGroup.setString(1,mstrPrimaryKey);
        for (int iIndex = 0; iIndex < this.mvtMember.size(); iIndex++) {
            Vector vtRow = (Vector)this.mvtMember.elementAt(iIndex);
            // Element 1 equal to "U" routes the row to SEC_IP_USER and anything else to
            // SEC_IP_GROUP; e.g. ["u01","U","A"] inserts a user grant, while ["g07","G",""]
            // inserts nothing because its grant type is empty.
            if (vtRow.elementAt(1).equals("U")) {
                if (!"".equals((String)vtRow.elementAt(2))) {
                    stmtUser.setString(2,(String)vtRow.elementAt(0));
                    stmtUser.setString(3,(String)vtRow.elementAt(2));
                    stmtUser.executeUpdate();
                }
            }
            else {
                if (!"".equals((String)vtRow.elementAt(2))) {
                    stmtGroup.setString(2,(String)vtRow.elementAt(0));
                    stmtGroup.setString(3,(String)vtRow.elementAt(2));
                    stmtGroup.executeUpdate();
                }
            }
        }
        stmtUser.close();
        stmtGroup.close();
        log.logAfterInsert(mstrLogID,"SEC_IP_USER","IP_ID=" + mstrPrimaryKey);
        log.logAfterInsert(mstrLogID,"SEC_IP_GROUP","IP_ID=" + mstrPrimaryKey);

        // Reached only after all rows are written; an exception earlier skips the notification.
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }


    /**
     * Checks the name against other entries, updates every header column except ORD, then deletes
     * and reinserts all address rows and all user and group grants from mvtIP and mvtMember, so
     * the request must carry the complete lists.
     */
    public void onUpdate() throws Exception {
    //  非法操作检查
        String strSQL = "SELECT 1 FROM SEC_IP WHERE ROWNUM<=1 AND UPPER(NAME)=UPPER(?) AND IP_ID<>?";
        PreparedStatement stmt = this.mcnMain.prepareStatement(strSQL);
        ResultSet rs = null;
        try {
            stmt.setString(1, mstrName);
            stmt.setString(2, mstrPrimaryKey);
            rs = stmt.executeQuery();
            if (rs.next())
                throw new AppException("FSS-00011", "IPBean.update");
        }
        finally {
            Database.closeObject(rs);
            Database.closeObject(stmt);
        }

    //  更新数据
        Vector vtChangeID = log.logBeforeUpdate(mstrLogID,"SEC_IP","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        strSQL = "UPDATE SEC_IP SET NAME=?,DESCRIPTION=?,GRANT_TYPE=?,STATUS=? WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrName);
        stmt.setString(2, mstrDescription);
        stmt.setString(3, mstrGrantType);
        stmt.setString(4, mstrStatus);
        stmt.setString(5, mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();
        log.logAfterUpdate(vtChangeID);

        // The old address rows are logged, then deleted; the loop below writes the request's list,
        // so an empty mvtIP leaves the entry with no addresses.
        log.logBeforeDelete(mstrLogID,"SEC_IP_DETAIL","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        strSQL = "DELETE SEC_IP_DETAIL WHERE IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.executeUpdate();
        stmt.close();

        // Same duplicate-address handling as in onInsert, reporting the address at the index that
        // failed.
        int iIndexIP = 0;
        try {
            strSQL = "INSERT INTO SEC_IP_DETAIL(IP_ID,IP_ADDRESS) VALUES(?,?)";
            stmt = this.mcnMain.prepareStatement(strSQL);
            stmt.setString(1, mstrPrimaryKey);
        	for (; iIndexIP < mvtIP.size(); iIndexIP++) {
    	        Vector vtIP_Row = (Vector) mvtIP.elementAt(iIndexIP);
    	        stmt.setString(2, StringUtil.nvl((String) vtIP_Row.elementAt(0),""));
        	    stmt.executeUpdate();
            }
            stmt.close();
        }
        catch(Exception ex) {
            throw new AppException("UniqueIPList;" + ((Vector)mvtIP.elementAt(iIndexIP)).elementAt(0));
        }
        log.logAfterInsert(mstrLogID,"SEC_IP_DETAIL","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        
    //  更新用户组成员授权
        log.logBeforeDelete(mstrLogID,"SEC_IP_USER","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        log.logBeforeDelete(mstrLogID,"SEC_IP_GROUP","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        strSQL = "DELETE SEC_IP_USER WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();
        strSQL = "DELETE SEC_IP_GROUP WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();

    //  添加成员权限分配数据
        String strSQLUser = "INSERT INTO SEC_IP_USER(IP_ID,USER_ID,GRANT_TYPE) VALUES(?,?,?)";
        String strSQLGroup = "INSERT INTO SEC_IP_GROUP(IP_ID,GROUP_ID,GRANT_TYPE) VALUES(?,?,?)";
        PreparedStatement stmtUser = this.mcnMain.prepareStatement(strSQLUser);
        PreparedStatement stmtGroup = this.mcnMain.prepareStatement(strSQLGroup);
        stmtUser.setString(1,mstrPrimaryKey);
        stmtGroup.setString(1,mstrPrimaryKey);
        // Same member dispatch as onInsert: "U" rows go to users, others to groups, and empty
        // grant types are skipped.
        for (int iIndex = 0; iIndex < this.mvtMember.size(); iIndex++) {
            Vector vtRow = (Vector)this.mvtMember.elementAt(iIndex);
            if (vtRow.elementAt(1).equals("U")) {
                if (!"".equals((String)vtRow.elementAt(2))) {
                    stmtUser.setString(2,(String)vtRow.elementAt(0));
                    stmtUser.setString(3,(String)vtRow.elementAt(2));
                    stmtUser.executeUpdate();
                }
            }
            else {
                if (!"".equals((String)vtRow.elementAt(2))) {
                    stmtGroup.setString(2,(String)vtRow.elementAt(0));
                    stmtGroup.setString(3,(String)vtRow.elementAt(2));
                    stmtGroup.executeUpdate();
                }
            }
        }
        stmtUser.close();
        stmtGroup.close();
        log.logAfterInsert(mstrLogID,"SEC_IP_USER","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        log.logAfterInsert(mstrLogID,"SEC_IP_GROUP","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }


    /**
     * Refuses to delete an entry whose STATUS is "2" or one that grants the session user directly,
     * then removes address, user and group rows before the SEC_IP row itself.
     */
    public void onDelete() throws Exception {
//  非法操作检查
        String strSQL = "SELECT STATUS FROM SEC_IP WHERE IP_ID=?";
        PreparedStatement stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        ResultSet rs = stmt.executeQuery();
        // An IP_ID with no row falls through, and the deletes below then affect zero rows.
        if(rs.next()) {
            String strStatus = rs.getString(1);
            // The result set and statement are closed before throwing because this block has no
            // finally.
            if (strStatus != null && strStatus.equals("2")) {
                rs.close();
                stmt.close();
                throw new AppException("FSS-00005","IP.delete");
            }
        }
        rs.close();
        stmt.close();

//  当前用户所属的IP地址控制不能删除
        strSQL = "SELECT 1 FROM SEC_IP_USER WHERE IP_ID=? AND USER_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.setString(2, server.sessionUserID);
        rs = stmt.executeQuery();
        if(rs.next()) {
            rs.close();
            stmt.close();
            throw new AppException("ErrorDeleteIP");
        }
        rs.close();
        stmt.close();

//  删除IP地址
        log.logBeforeDelete(mstrLogID,"SEC_IP_DETAIL","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        strSQL = "DELETE SEC_IP_DETAIL WHERE IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.executeUpdate();
        stmt.close();

//  删除用户组成员授权信息
        log.logBeforeDelete(mstrLogID,"SEC_IP_USER","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        log.logBeforeDelete(mstrLogID,"SEC_IP_GROUP","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        strSQL = "DELETE SEC_IP_USER WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();
        strSQL = "DELETE SEC_IP_GROUP WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();

//  删除指定的IP地址控制
        log.logBeforeDelete(mstrLogID,"SEC_IP","IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        strSQL = "DELETE SEC_IP WHERE IP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'";
        stmt = this.mcnMain.prepareStatement(strSQL);
        stmt.executeUpdate();
        stmt.close();

        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }


    /**
     * Builds a filter from the non-empty fields, reads matching SEC_IP rows ordered by ORD, then
     * appends three sub-vectors to each row: its addresses, its user grants and its group grants.
     */
    public Vector onQuery() throws Exception {
    //  构造SQL查询语句
        String strCondition = "";
        // Name and description match as substrings through LIKE '%...%', while grant type and
        // status must match exactly; each clause ends in "AND" or "AND ".
        if (!mstrName.equals(""))
            strCondition = strCondition + " NAME LIKE '%" + StringEscapeUtil.escapeSql(mstrName) + "%' AND";
        if (!mstrDescription.equals(""))
            strCondition = strCondition + " DESCRIPTION LIKE '%" + StringEscapeUtil.escapeSql(mstrDescription) + "%' AND";
        if (!mstrGrantType.equals(""))
            strCondition = strCondition + " GRANT_TYPE='" + StringEscapeUtil.escapeSql(mstrGrantType) + "' AND ";
         if (!mstrStatus.equals(""))
            strCondition = strCondition + " STATUS='" + StringEscapeUtil.escapeSql(mstrStatus) + "' AND ";
        // Cuts the last four characters; e.g. with only mstrName = "lab", " NAME LIKE '%lab%' AND"
        // loses " AND", while with only mstrStatus = "1", " STATUS='1' AND " loses "AND " and
        // keeps a trailing space.
        if (!strCondition.equals(""))
            strCondition = " WHERE " + strCondition.substring(0, strCondition.length() - 4);

    //  查询数据
        String strSQL ="SELECT IP_ID,ORD,NAME,DESCRIPTION,GRANT_TYPE,STATUS FROM SEC_IP " + strCondition + " ORDER BY ORD";
        Vector vtReturn = Database.executeQuery(mcnMain, strSQL);

        strSQL = "SELECT IP_ADDRESS FROM SEC_IP_DETAIL WHERE IP_ID=?";
        // One statement is prepared and re-bound per row, so this query runs once for each
        // matching entry.
        PreparedStatement stmt = this.mcnMain.prepareStatement(strSQL);
        for (int iIndex = 0; iIndex < vtReturn.size(); iIndex++) {
            Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
            stmt.setString(1, (String)vtRowData.elementAt(0));
            ResultSet rs = stmt.executeQuery();
            Vector vtIP = Database.convertToVector(rs);
            rs.close();
            vtRowData.addElement(vtIP);
        }
        stmt.close();

        // The three loops must stay in this order, since callers find each sub-vector by its
        // position in the row.
        strSQL = "SELECT USER_ID,GRANT_TYPE FROM SEC_IP_USER WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        for (int iIndex = 0; iIndex < vtReturn.size(); iIndex++) {
            Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
            stmt.setString(1, (String)vtRowData.elementAt(0));
            ResultSet rs = stmt.executeQuery();
            Vector vtUser = Database.convertToVector(rs);
            vtRowData.addElement(vtUser);
            rs.close();
        }
        stmt.close();
        strSQL = "SELECT GROUP_ID,GRANT_TYPE FROM SEC_IP_GROUP WHERE IP_ID=?";
        stmt = this.mcnMain.prepareStatement(strSQL);
        for (int iIndex = 0; iIndex < vtReturn.size(); iIndex++) {
            Vector vtRowData = (Vector)vtReturn.elementAt(iIndex);
            stmt.setString(1, (String)vtRowData.elementAt(0));
            ResultSet rs = stmt.executeQuery();
            Vector vtGroup = Database.convertToVector(rs);
            vtRowData.addElement(vtGroup);
            rs.close();
        }
        stmt.close();

        return vtReturn;
    }


    /**
     * Unlike the on* methods, opens its own connection and log header and closes the connection in
     * finally, whether or not an update fails.
     */
    public void updateOrder() throws Exception {
        PreparedStatement stmt = null;
        try {
            open(false);
            if (log != null)
                mstrLogID = log.logHeader(getModuleName(), server.sessionUserName,"U");
            String strSQL = "UPDATE SEC_IP SET ORD=? WHERE IP_ID=?";
            stmt = this.mcnMain.prepareStatement(strSQL);
            // Each row is [IP_ID, new ORD]; e.g. ["15","3"] sets ORD to 3 for IP_ID 15, with the
            // before and after images logged around each UPDATE.
            for (int index = 0; index < this.mvtChange.size(); index++) {
                Vector vtChangeRow = (Vector) this.mvtChange.elementAt(index);
                Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_IP", "IP_ID='" + StringEscapeUtil.escapeSql(vtChangeRow.elementAt(0).toString()) + "'");
                stmt.setString(1, vtChangeRow.elementAt(1).toString());
                stmt.setString(2, vtChangeRow.elementAt(0).toString());
                stmt.executeUpdate();
                log.logAfterUpdate(vtChangeID);
            }
            // The explicit commit is followed by restoring autocommit, and the notification runs
            // only after the commit succeeds.
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        }
        finally {
            Database.closeObject(stmt);
            close();
        }
    }


    /**
     * Opens its own connection for the lookup and closes it in finally, even when the call throws;
     * "UNCHECK" and "NULL" are passed to CommonBean.queryMemberSelectionStructure as they stand.
     */
    public Vector queryMemberStructure() throws Exception {
        try {
            open();
            return com.sytenia.framework.server.bean.CommonBean.queryMemberSelectionStructure(this.mcnMain, "UNCHECK", "NULL");
        }
        finally {
            close();
        }
    }

    
    @Override
    public void loadParameter(){
        super.loadParameter();
        mstrName = StringUtil.nvl(request.getString("mstrName"),"");
        mstrDescription = StringUtil.nvl(request.getString("mstrDescription"),"");
        mstrGrantType = StringUtil.nvl(request.getString("mstrGrantType"),"");
        mstrStatus = StringUtil.nvl(request.getString("mstrStatus"),"");
        mstrOrder = StringUtil.nvl(request.getString("mstrOrder"),"");
        mvtChange = request.getVector("mvtChange");
        mvtMember = request.getVector("mvtMember");
        mvtIP = request.getVector("mvtIP");
        if(this.mvtChange==null)
            this.mvtChange = new Vector();
        if(this.mvtMember==null)
            this.mvtMember = new Vector();
    }
    
    
    @Override
    public void storeParameter() {
        super.storeParameter();
        response.setString("mstrName", mstrName);
        response.setString("mstrDescription", mstrDescription);
        response.setString("mstrGrantType", mstrGrantType);
        response.setString("mstrStatus", mstrStatus);
        response.setString("mstrOrder", mstrOrder);
        response.setVector("mvtChange", this.mvtChange);
        response.setVector("mvtMember",this.mvtMember);
        response.setVector("mvtIP", this.mvtIP);
    }


    /**
     * Passed to log.logHeader in updateOrder as the module recorded with each change set.
     */
    public String getModuleName() {
        return "com.sytenia.framework.client.form.FormIP";
    }

}
