/*
 * Maintains data classes: a class row in sec_data_class plus its detail values, the users and user
 * groups that may use it, and its place in a parent hierarchy. loadParameter fills the fields from
 * the request and storeParameter writes them back to the response, so the onInsert, onUpdate,
 * onDelete, onQuery and onFetch handlers work on that shared field state between those two steps.
 * The insert, update and delete handlers touch the main table and the three child tables
 * sec_data_class_detail, sec_user_data_class and sec_group_data_class together. Each change then
 * calls AppAuthenticator.notifyAuthenticationChanged so cached user permissions are refreshed.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.CollectionUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * 数据分类服务端<br>
 *
 * 数据分类信息表SEC_DATA_CLASS<br>
 */
public class DataClassBean extends AppEntityProcessor 
{
    public String mstrParentID = "";
    public String mstrDataTypeID = "";
    public String mstrCode = "";
    public String mstrName = "";
    public String mstrDescription = "";
    public String mstrStatus = "";
    public String mstrAccessType = "";
    public Vector mvtParameter;
    /**
     * Each row holds the type ID at index 0 and the type code at index 1, as read by onFetch and
     * getDataPermission.
     */
    public Vector mvtType;           //数据类型列表
    public Vector mvtUser;
    public Vector mvtGroup;
    /**
     * Filled by onFetch with one two-element row per data type: the type ID, then that type's
     * class structure.
     */
    public Vector mvtClass;       //各数据类型对应的数据分类结构
    public Vector mvtClassDetail;       //数据分类明细值
    public Vector mvtMember;           // 成员表格中的数据
    
    public final static String strPrimaryKeyName = "data_class_id";
    
    //添加保存逻辑
    /**
     * onInsert method
     * 
     * @throws Exception
     *             Error
     */
    public void onInsert() throws Exception {
        //检查数据分类别名
        mstrCode = (String) mvtParameter.elementAt(2);
        // The code is taken from index 2 of the raw parameter vector, not from the Code request
        // field, and must not already exist in sec_data_class before anything is written.
        CommonBean.checkUniqueField(mcnMain, "sec_data_class", "code", mstrCode,
                "DataClassBean.insert");
        //保存数据分类主表 - 插入主键
        String strSQL = "INSERT INTO sec_data_class(data_class_id, parent_id, data_type_id, code, name, description, status,access_type"
            + ") VALUES(?,?,?,?,?,?,?,?)";
        // The new key comes from a database sequence and is stored in mstrPrimaryKey so all three
        // child inserts below link to the same class row.
        mstrPrimaryKey = Database.getSequenceValue(mcnMain,
                "SEC_DATA_CLASS_SEQ");
        // Index 6 is removed after index 2 has already been read, so the code value is unaffected;
        // elements after index 6 shift down by one before the vector is handed to insertData.
        mvtParameter.remove(6);
        CommonBean.insertData(mcnMain, strSQL, "sec_data_class", "data_class_id", mstrPrimaryKey,mvtParameter, log, mstrLogID);
        //新增数据分类明细表
        strSQL = "INSERT INTO sec_data_class_detail(data_class_id, value) VALUES(?,?)";
        // Detail, user and group rows are written only after the main row exists; an empty vector
        // from loadParameter gives an empty list here rather than a null.
        CommonBean.insertDataDetail(mcnMain, strSQL, "sec_data_class_detail", "data_class_id", mstrPrimaryKey,mvtClassDetail, log, mstrLogID);
        //新增数据分类用户表
        strSQL = "INSERT INTO sec_user_data_class(data_class_id, user_id, access_type) VALUES(?,?,?)";
        CommonBean.insertDataDetail(mcnMain, strSQL, "sec_user_data_class", "data_class_id", mstrPrimaryKey,mvtUser, log, mstrLogID);
        //新增数据分类用户组表
        strSQL = "INSERT INTO sec_group_data_class(data_class_id, group_id, access_type) VALUES(?,?,?)";
        CommonBean.insertDataDetail(mcnMain, strSQL, "sec_group_data_class", "data_class_id", mstrPrimaryKey,mvtGroup, log, mstrLogID);
        //添加成功后刷新内存用户
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

    //添加更新逻辑
    /**
     * 
     * onUpdate method
     * 
     * @throws Exception
     *             Error
     */
    public void onUpdate() throws Exception {
        //检查编辑数据的合法性
        CommonBean.checkSystemStatus(mcnMain, "sec_data_class", "data_class_id", mstrPrimaryKey,"DataClassBean.update");
        //检查数据分类别名
        CommonBean.checkUniqueField(mcnMain, "sec_data_class", "data_class_id",mstrPrimaryKey, "code", mstrCode, "DataClassBean.update");
        //编辑后更新
        String strSQL = "UPDATE sec_data_class SET code=?, name=?, description=?, status=?, access_type=? WHERE data_class_id=?";
        // The order must match the SET placeholders: code, name, description, status, access_type.
        // The key for the WHERE clause is passed separately. parent_id and data_type_id are not
        // changed here; the parent is changed by updateStructure.
        Vector vtPara = new Vector();
        vtPara.addElement(mstrCode);
        vtPara.addElement(mstrName);
        vtPara.addElement(mstrDescription);
        vtPara.addElement(mstrStatus);
        vtPara.addElement(mstrAccessType);
        CommonBean.updateData(mcnMain, strSQL, vtPara, "sec_data_class",
                "data_class_id", mstrPrimaryKey, log, mstrLogID);
        //更新数据分类明细表
        String strSQLDelete = "DELETE sec_data_class_detail WHERE data_class_id=?";
        String strSQLInsert = "INSERT INTO sec_data_class_detail(data_class_id, value) VALUES(?,?)";
        // Each child table is rebuilt from the request by a delete statement and an insert
        // statement for this key, so the client must send the full lists of detail values, users
        // and groups, not just the changes.
        CommonBean.updataDataDetail(mcnMain, strSQLDelete, strSQLInsert, "sec_data_class_detail", "data_class_id", mstrPrimaryKey, mvtClassDetail, log, mstrLogID);
        //更新数据分类用户表
        strSQLDelete = "DELETE sec_user_data_class WHERE data_class_id=?";
        strSQLInsert = "INSERT INTO sec_user_data_class(data_class_id, user_id, access_type) VALUES(?,?,?)";
        CommonBean.updataDataDetail(mcnMain, strSQLDelete, strSQLInsert, "sec_user_data_class", "data_class_id", mstrPrimaryKey, mvtUser, log, mstrLogID);
        //更新数据分类用户组表
        strSQLDelete = "DELETE sec_group_data_class WHERE data_class_id=?";
        strSQLInsert = "INSERT INTO sec_group_data_class(data_class_id, group_id, access_type) VALUES(?,?,?)";
        CommonBean.updataDataDetail(mcnMain, strSQLDelete, strSQLInsert, "sec_group_data_class", "data_class_id", mstrPrimaryKey, mvtGroup, log, mstrLogID);
        //更新后刷新内存用户
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

    /**
     * 
     * onDelete method
     * 
     * @throws Exception
     *             Error
     */
    public void onDelete() throws Exception {
        //检查数据分类状态
        CommonBean.checkSystemStatus(mcnMain, "sec_data_class", "data_class_id", mstrPrimaryKey,"DataClassBean.delete");
        //删除数据分类明细表
        String strSQL = "DELETE sec_data_class_detail WHERE data_class_id=?";
        // Child rows are deleted first and the sec_data_class row last, after the same
        // system-status check that onUpdate makes.
        CommonBean.deleteData(mcnMain, strSQL, "sec_data_class_detail", "data_class_id", mstrPrimaryKey, log, mstrLogID);
        //删除数据分类用户表
        strSQL = "DELETE sec_user_data_class WHERE data_class_id=?";
        CommonBean.deleteData(mcnMain, strSQL, "sec_user_data_class", "data_class_id", mstrPrimaryKey, log, mstrLogID);
        //删除数据分类用户组表
        strSQL = "DELETE sec_group_data_class WHERE data_class_id=?";
        CommonBean.deleteData(mcnMain, strSQL, "sec_group_data_class", "data_class_id", mstrPrimaryKey, log, mstrLogID);
        //删除数据分类主表
        strSQL = "DELETE sec_data_class WHERE data_class_id=?";
        CommonBean.deleteData(mcnMain, strSQL, "sec_data_class", "data_class_id", mstrPrimaryKey, log, mstrLogID);
        //删除后刷新内存用户
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

    /**
     * 查询数据分类的用户及用户组权限，并标记已选中的分类明细
     * @return 数据分类明细结构，已选中的值第3列为"TRUE"
     * @throws Exception
     */
    public Vector onQuery() throws Exception {
        String strSQL = null;
        //查询数据分类用户权限
        strSQL = "SELECT user_id,access_type FROM sec_user_data_class WHERE data_class_id=?";
        // Besides returning the detail structure, onQuery also replaces mvtUser and mvtGroup with
        // the stored permissions, which storeParameter then sends back.
        mvtUser = CommonBean.queryData(mcnMain, strSQL, mstrPrimaryKey);
        //查询数据分类用户组权限
        strSQL = "SELECT group_id,access_type FROM sec_group_data_class WHERE data_class_id=?";
        mvtGroup = CommonBean.queryData(mcnMain, strSQL, mstrPrimaryKey);
        strSQL = "SELECT DISTINCT value FROM SEC_DATA_CLASS_DETAIL "
          +      "WHERE SEC_DATA_CLASS_DETAIL.data_class_id=?";
        Vector vtValue = CommonBean.queryData(mcnMain, strSQL, mstrPrimaryKey);
        //获取数据分类数据结构
        Vector vtDetailStructure = CollectionUtil.cloneVector(CommonBean.getClassDetailStructure(mcnMain,mstrDataTypeID));
        // The structure is sorted on column 0 because the binary search below searches on that
        // same column and needs sorted input.
        CollectionUtil.sort2DVector(vtDetailStructure,new int[] { 0});
        for (int i = 0; i < vtValue.size(); i++) {
            Vector vtRow = (Vector) vtValue.elementAt(i);
            // Column 0 of each stored value row is matched against column 0 of the structure. For
            // example, with stored values {"A"} and structure rows ["A", x, y] and ["B", x, y],
            // only row "A" gets "TRUE" in column 2. A stored value with no match in the structure
            // is skipped.
            int iIndex = CollectionUtil.binarySearch2DVector(vtDetailStructure, vtRow,new int[] { 0});
            if (iIndex >= 0) {
                ((Vector) vtDetailStructure.elementAt(iIndex)).setElementAt("TRUE", 2);
            }
        }
        return vtDetailStructure;
    }
    
    /**
     * Loads the lookup data a form needs before it edits a class: the member selection table, all
     * data types, and the class structure for each type.
     */
    public void onFetch() throws Exception {
        Vector vtRow = null;
        //查询成员选择结构数据
        mvtMember = queryMemberStructure(mcnMain);
        //查询数据类型
        mvtType = CommonBean.queryDataType(mcnMain);
        //查询各数据类型的数据分类结构
        mvtClass = new Vector();
        for (int i = 0; i < mvtType.size(); i++) {
            String strTypeID = (String) ((Vector) mvtType.elementAt(i))
                    .elementAt(0);
            Vector vtClassStructure = CommonBean.queryDataClassStructure(mcnMain, strTypeID);
            // Types whose structure is null or empty get no entry, so mvtClass can have fewer rows
            // than mvtType.
            if (vtClassStructure != null && vtClassStructure.size() > 0) {
                vtRow = new Vector();
                vtRow.addElement(strTypeID);
                vtRow.addElement(vtClassStructure);
                mvtClass.addElement(vtRow);
            }
        }
    }

    /**
     * getDataPermission method 获取数据权限结构
     * 
     * @return the data access permission structure (Vector)
     * @throws Exception
     *             Error
     * @example Vector vtReturn = biz.getDataPermission();
     */
    public Vector getDataPermission() throws Exception {
        // Opens and closes its own connection, so it can be called without the insert, update,
        // delete or query handlers.
        Vector vtRow = null;
        try {
            open();

            mvtType = CommonBean.queryDataType(mcnMain);
            Vector vtData = new Vector();
            for (int i = 0; i < mvtType.size(); i++) {
                String strTypeCode = (String) ((Vector) mvtType.elementAt(i))
                        .elementAt(1);
                // Permissions are looked up by the type code in column 1 for the current session
                // user, but the result row is keyed by the type ID in column 0.
                Vector vtPermission = CommonBean.getClassDataDetailPermission(mcnMain,
                        strTypeCode, server.sessionUserID);
                // Types where this user has no permission are left out of the result.
                if (vtPermission != null && vtPermission.size() > 0) {
                    vtRow = new Vector();
                    vtRow.addElement((String) ((Vector) mvtType.elementAt(i))
                            .elementAt(0));
                    vtRow.addElement(vtPermission);
                    vtData.addElement(vtRow);
                }
            }
            return vtData;
        } finally {
            // The connection is closed even when a query throws.
            close();
        }
    }
    
    /**
     * 获取数据分类结构数据
     * 
     * @return Vector 数据分类结构
     * @throws Exception Error
     */
    public Vector getClassDetailStructure() throws Exception {
        try {
            open();
            // Uses mstrDataTypeID, so loadParameter must have read ClassType first.
            return CommonBean.getClassDetailStructure(mcnMain, mstrDataTypeID);
        } finally {
            close();
        }
    }
    
    //获取成员表格中的数据
    public Vector queryMemberStructure(Connection cn) throws Exception{
        // Returns CommonBean's member selection structure, called with the fixed arguments
        // "UNCHECK" and "NULL".
        return CommonBean.queryMemberSelectionStructure(cn, "UNCHECK", "NULL"); 
    }
    
    /**
     * 数据分类结构管理：将vtChildID中的节点挂到mstrParentID下
     */
    public void updateStructure() throws Exception {
        PreparedStatement stmt = null;
        try {
            open();
            // A log header tagged "U" is written before any row changes; its ID goes into
            // mstrLogID.
            mstrLogID = log.logHeader(getModuleName(), server.sessionUserName,
                    "U");
            Vector vtChildID = request.getVector("vtChildID");
            String strSQL = "UPDATE sec_data_class SET parent_id=? WHERE data_class_id=?";
            // One prepared statement is reused for every child. Parameter 1, the new parent ID, is
            // bound once and stays bound across executions; only the child ID is rebound in the
            // loop.
            stmt = mcnMain.prepareStatement(strSQL);
            stmt.setString(1, mstrParentID);
            for (int iIndex = 0; iIndex < vtChildID.size(); iIndex++) {
                // A null child ID is sent as an empty string rather than as SQL NULL.
                stmt.setString(2, StringUtil.nvl(vtChildID.elementAt(iIndex),
                        ""));
                stmt.executeUpdate();
            }
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } finally {
            // The statement is closed before the connection.
            Database.closeObject(stmt);
            close();
        }
    }
    
  
    /**
     * loadParameter method
     */
    @Override
    public void loadParameter() {
        super.loadParameter();

        // Every text field defaults to "" when the request omits it, so later SQL binding never
        // gets a null from these fields.
        mstrParentID = StringUtil.nvl(request.getString("ParentID"), "");
        //数据类型ID
        mstrDataTypeID = StringUtil.nvl(request.getString("ClassType"), "");
        mstrCode = StringUtil.nvl(request.getString("Code"), "");
        mstrName = StringUtil.nvl(request.getString("Name"), "");
        mstrDescription = StringUtil.nvl(request.getString("Description"), "");
        //数级类别状态
        mstrStatus = StringUtil.nvl(request.getString("Status"), "");
        //权限类别
        mstrAccessType = StringUtil.nvl(request.getString("AccessType"), "");
        //使用数据用户
        mvtUser = request.getVector("mvtUser");
        // The vector fields default to empty vectors, so the insert and update handlers can take
        // their size and loop over them when the client sends none.
        if (mvtUser == null) {
            mvtUser = new Vector();
        }
        //使用数据用户组
        mvtGroup = request.getVector("mvtGroup");
        if (mvtGroup == null) {
            mvtGroup = new Vector();
        }
        mvtClassDetail = request.getVector("mvtClassDetail");
        if (mvtClassDetail == null) {
            mvtClassDetail = new Vector();
        }
        mvtParameter = request.getVector("mvtParameter");
        if (mvtParameter == null) {
            mvtParameter = new Vector();
        }
    }

    /**
     * 
     * storeParameter method
     */
    @Override
    public void storeParameter() {
        super.storeParameter();

        response.setString("ParentID", mstrParentID);
        response.setString("ClassType", mstrDataTypeID);
        response.setString("Code", mstrCode);
        response.setString("Name", mstrName);
        response.setString("Description", mstrDescription);
        response.setString("Status", mstrStatus);
        response.setString("AccessType", mstrAccessType);
        
        // mvtType, mvtMember and mvtClass are set only by onFetch or getDataPermission, so they
        // can still be null here after other actions.
        response.setVector("mvtType", mvtType);
        response.setVector("mvtMember", mvtMember);
        response.setVector("mvtClassDetail", mvtClassDetail);
        response.setVector("mvtParameter", mvtParameter);
        response.setVector("mvtClass", mvtClass);
        response.setVector("mvtUser", mvtUser);
        response.setVector("mvtGroup", mvtGroup);
    }

    /**
     * getModuleName method
     * 
     * @return String
     */
    public String getModuleName() {
        return "com.sytenia.framework.client.form.FormDataClass";
    }

}
