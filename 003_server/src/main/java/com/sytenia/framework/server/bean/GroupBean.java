/*
 * Maintains a security group in SEC_GROUP together with its module-right rows in SEC_GROUP_MODULE
 * and its member rows in SEC_GROUP_USER, writing audit entries through the inherited log around
 * each change. loadParameter fills the public fields from the request and storeParameter copies
 * them to the response; in between, onInsert, onUpdate or onDelete writes through mcnMain, and
 * onFetch builds the parent-group, user and module-right lists. Null fields choose which parts a
 * write touches: a null name skips the group row, and a null module or user Vector leaves that
 * table alone. Each write method ends by calling AppAuthenticator.notifyAuthenticationChanged. The
 * module-right tree for an existing group is cached per GROUP_ID in queryModuleData.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Cache;
import com.sytenia.framework.util.CachedObject;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * mcnMain, mstrPrimaryKey, log, mstrLogID, request, response and server are used below without
 * being declared here, so they come through AppEntityProcessor.
 */
public class GroupBean extends AppEntityProcessor 
{
    /**
     * loadParameter does not default this to an empty string, so it can be null; onInsert and
     * onUpdate then skip the SEC_GROUP row itself.
     */
    public String mstrGroupName = "";   
    public String mstrDescription = "";
    /**
     * GROUP_ID of the parent group; onFetch turns a NULL column into an empty string, and onDelete
     * sets it to NULL on every child of a deleted group.
     */
    public String mstrParentGroup = "";
    public String mstrStatus = "";
    /**
     * On input each element is a Vector of MODULE_ID, RIGHT_CODE and ACCESS_TYPE read by position;
     * after onFetch without a key each element is a module row of MODULE_ID, DESCRIPTION and
     * PARENT_ID with that module's right list appended as a fourth item.
     */
    public Vector mvtModule;
    /**
     * Set only by onFetch and only sent out by storeParameter; onInsert and onUpdate never read
     * it.
     */
    public Vector mvtModuleRight;
    /**
     * Rows of GROUP_ID and GROUP_NAME offered as parent choices, filled by onFetch.
     */
    public Vector mvtParentGroup;  
    /**
     * On input a list of USER_ID strings; after onFetch, rows of USER_ID, a 'TRUE'/'FALSE'
     * membership flag, USER_NAME, FULL_NAME, STATUS and PASSWORD_EXPIRE_STATUS.
     */
    public Vector mvtUser;    
    
    public static final String strPrimaryKeyName = "GROUP_ID";
    
    public GroupBean() 
    {
    }    

   /*------------------------------------------------------------------
    * Insert Data
    *------------------------------------------------------------------*/
    public void onInsert() throws Exception 
    {
        String strSQL = "";
        PreparedStatement stmt = null;
        
        // With a null name no group row is written and no key is drawn, so the module and user
        // inserts below use whatever mstrPrimaryKey already held.
        if (mstrGroupName != null)   
        {
            //Check duplicate group name
            CommonBean.checkUniqueField(mcnMain, "SEC_GROUP", "GROUP_NAME", mstrGroupName, "GroupBean.insert");
           
            //Insert group
            mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_GROUP_SEQ");
            // The key just drawn from SEC_GROUP_SEQ becomes GROUP_ID here and is reused by the
            // module and user inserts that follow.
            strSQL =     "INSERT INTO SEC_GROUP(" +
                            "GROUP_ID,GROUP_NAME,DESCRIPTION," +
                            "PARENT_GROUP,STATUS" +
                        ") VALUES(?,?,?,?,?)";
            stmt = mcnMain.prepareStatement(strSQL);
            stmt.setString(1, mstrPrimaryKey);
            stmt.setString(2, mstrGroupName);
            stmt.setString(3, mstrDescription);
            stmt.setString(4, mstrParentGroup);
            stmt.setString(5, mstrStatus);
            stmt.executeUpdate();
            stmt.close();
            
            log.logAfterInsert(mstrLogID, "SEC_GROUP", "GROUP_ID=" + mstrPrimaryKey);
        }
                
        //Insert group module        
        if (mvtModule != null)
        {
            // One statement serves every row: GROUP_ID is bound once outside the loop and stays
            // bound, because JDBC keeps parameter values between executions; only columns 2 to 4
            // are rebound per row.
            strSQL =    "INSERT INTO SEC_GROUP_MODULE(" +
                            "GROUP_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE" +
                        ") VALUES(?,?,?,?)";
            stmt = mcnMain.prepareStatement(strSQL);       
            
            try
            {
                stmt.setString(1, mstrPrimaryKey); //mstrPrimaryKey already set
                for (int iIndex = 0; iIndex < mvtModule.size(); iIndex++)
                {
                    // A row with fewer than three items throws an index exception and a non-String
                    // item a ClassCastException, leaving earlier rows already inserted.
                    Vector vtRow = (Vector)mvtModule.elementAt(iIndex);

                    stmt.setString(2, (String)vtRow.elementAt(0)); //MODULE_ID
                    stmt.setString(3, (String)vtRow.elementAt(1)); //RIGHT_CODE
                    stmt.setString(4, (String)vtRow.elementAt(2)); //ACCESS_TYPE

                    stmt.executeUpdate();
                }
            }
            finally
            {
                Database.closeObject(stmt);
            }
            // The key is escaped here because it is pasted into the condition text instead of
            // being bound as a parameter.
            log.logAfterInsert(mstrLogID, "SEC_GROUP_MODULE", "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        }
        
        //Insert group user
        if(mvtUser != null){
        	// One SEC_GROUP_USER row per entry of mvtUser; an empty Vector inserts nothing but
        	// still logs.
        	strSQL = "INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(?,?)";
        	stmt = mcnMain.prepareStatement(strSQL);
        	
        	try
        	{
        		stmt.setString(1, mstrPrimaryKey);
        		for(int iIndex = 0;iIndex < mvtUser.size();iIndex ++)
        		{
        			stmt.setString(2, (String)mvtUser.elementAt(iIndex));
        			stmt.executeUpdate();        		
        		}
        	}
        	finally
        	{
        		Database.closeObject(stmt);
        	}
        	log.logAfterInsert(mstrLogID, "SEC_GROUP_USER", "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        }
        
        // Reached only after every write above succeeds; an exception from any step skips it.
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }
    
   /*------------------------------------------------------------------
    * Update Data
    *------------------------------------------------------------------*/
    public void onUpdate() throws Exception 
    {
        String strSQL = "";
        PreparedStatement stmt = null;

        // A null name leaves SEC_GROUP untouched, so a caller can rewrite only rights or members.
        if (mstrGroupName != null)
        {
            CommonBean.checkSystemStatus(mcnMain, "SEC_GROUP", "GROUP_ID", 
					mstrPrimaryKey, "GroupBean.update");
			CommonBean.checkUniqueField(mcnMain, "SEC_GROUP", "GROUP_ID", mstrPrimaryKey,
						 "GROUP_NAME", mstrGroupName, "GroupBean.update");
			// logBeforeUpdate has to run before the UPDATE; the change IDs it returns are passed
			// to logAfterUpdate once the row has changed.
			Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_GROUP",
                                    "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
            strSQL =    "UPDATE SEC_GROUP " +
                        "SET GROUP_NAME=?,DESCRIPTION=?,PARENT_GROUP=?,STATUS=? " +
                        "WHERE GROUP_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);
            stmt.setString(1, mstrGroupName);
            stmt.setString(2, mstrDescription);
            stmt.setString(3, mstrParentGroup);
            stmt.setString(4, mstrStatus);
            stmt.setString(5, mstrPrimaryKey);
            stmt.executeUpdate();
            stmt.close();
            log.logAfterUpdate(vtChangeID);
        }

        // Rights are replaced, not merged: every row for the group is deleted and the list
        // reinserted. A null Vector leaves them as they are; an empty one removes them all.
        if (mvtModule != null)
        {
            //Deleting group module
            log.logBeforeDelete(mstrLogID, "SEC_GROUP_MODULE", "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
            // The delete is logged first, while the rows still exist.
            strSQL = "DELETE SEC_GROUP_MODULE WHERE GROUP_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);
            stmt.setString(1, mstrPrimaryKey);
            stmt.executeUpdate();
            stmt.close();
        
            //Adding group module            
            strSQL =    "INSERT INTO SEC_GROUP_MODULE(" +
                            "GROUP_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE" +
                        ") VALUES(?,?,?,?)";
            stmt = mcnMain.prepareStatement(strSQL);
            
            try
            {
                stmt.setString(1, mstrPrimaryKey);
                for (int iIndex = 0; iIndex < mvtModule.size(); iIndex++)
                {
                    Vector vtRow = (Vector)mvtModule.elementAt(iIndex);
                    stmt.setString(2, (String)vtRow.elementAt(0)); //MODULE_ID
                    stmt.setString(3, (String)vtRow.elementAt(1)); //RIGHT_CODE
                    stmt.setString(4, (String)vtRow.elementAt(2)); //ACCESS_TYPE
                    stmt.executeUpdate();
                }
            }
            finally
            {
                Database.closeObject(stmt);
            }
            log.logAfterInsert(mstrLogID, "SEC_GROUP_MODULE", "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        }
        // Members follow the same replace rule as rights: null keeps them, an empty Vector clears
        // them.
        if(mvtUser != null){
        	
			//Deleting group User
			log.logBeforeDelete(mstrLogID, "SEC_GROUP_USER", "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
			strSQL = "DELETE SEC_GROUP_USER WHERE GROUP_ID=?";
			stmt = mcnMain.prepareStatement(strSQL);
			stmt.setString(1,mstrPrimaryKey);
			stmt.executeUpdate();
			stmt.close();
			
			//Adding group user
			strSQL = "INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(?,?)";
						
			stmt = mcnMain.prepareStatement(strSQL);
			
			try
			{
				stmt.setString(1,mstrPrimaryKey);
				for(int iIndex = 0;iIndex < mvtUser.size();iIndex ++)
				{
					stmt.setString(2, (String)mvtUser.elementAt(iIndex));
					stmt.executeUpdate();				
				}			
			}
			finally
			{
				Database.closeObject(stmt);
			}
			log.logAfterInsert(mstrLogID, "SEC_GROUP_USER", "GROUP_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		}
        
        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }
    
   /*------------------------------------------------------------------
    * Delete Data
    *------------------------------------------------------------------*/
    public void onDelete() throws Exception 
    {
        String strSQL = "";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        //Check invalid delete
        CommonBean.checkSystemStatus(mcnMain, "SEC_GROUP", "GROUP_ID", 
		mstrPrimaryKey, "GroupBean.delete");
   
        // Refuses to delete a group the session user belongs to: a matching row aborts with
        // FSS-10002 before anything is removed.
        strSQL = "SELECT 1 FROM SEC_GROUP_USER WHERE GROUP_ID=? AND USER_ID=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1,mstrPrimaryKey);
        stmt.setString(2, server.sessionUserID);
        
        rs = stmt.executeQuery();

        // Both the result set and the statement are closed before the throw, because the normal
        // close calls after the if are skipped on that path.
        if(rs.next()){
        	rs.close();
        	stmt.close();
        	throw new AppException("FSS-10002", "GroupBean.delete");        	
        }
        rs.close();
        stmt.close();
 
        //Delete group module
        strSQL = "DELETE FROM SEC_GROUP_MODULE WHERE GROUP_ID=?";
        // Rows in five dependent tables are cleared before the SEC_GROUP row, so none is left
        // holding the removed GROUP_ID.
        CommonBean.deleteData(mcnMain, strSQL, "SEC_GROUP_MODULE", "GROUP_ID", mstrPrimaryKey,
                                log, mstrLogID);

        //Delete group user
        strSQL = "DELETE FROM SEC_GROUP_USER WHERE GROUP_ID=?";
        CommonBean.deleteData(mcnMain, strSQL, "SEC_GROUP_USER", "GROUP_ID", mstrPrimaryKey,
                                log, mstrLogID);    
        
        //Delete group schedule
        strSQL = "DELETE FROM sec_group_schedule WHERE GROUP_ID=?";
        CommonBean.deleteData(mcnMain, strSQL, "sec_group_schedule", "GROUP_ID", mstrPrimaryKey,
                                log, mstrLogID);        
        
        //Delete Group IP
        strSQL = "DELETE FROM sec_ip_group WHERE GROUP_ID=?";
        CommonBean.deleteData(mcnMain, strSQL, "sec_ip_group", "GROUP_ID", mstrPrimaryKey,
                                log, mstrLogID);        
        
        //Delete group data class
        strSQL = "DELETE sec_group_data_class WHERE GROUP_ID=?";
        CommonBean.deleteData(mcnMain, strSQL, "sec_group_data_class", "GROUP_ID", mstrPrimaryKey,
                                log, mstrLogID);
        
        //Set PARENT_GROUP to null
        Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_GROUP",
                                        "PARENT_GROUP='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
        // Child groups are detached with a NULL parent rather than deleted; logBeforeUpdate above
        // is called first with the same PARENT_GROUP condition.
        strSQL =    "UPDATE SEC_GROUP " +
                    "SET PARENT_GROUP=NULL " +
                    "WHERE PARENT_GROUP=?";
        stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrPrimaryKey);
        stmt.executeUpdate();
        stmt.close();
        log.logAfterUpdate(vtChangeID);
        
        //Delete group
        strSQL = "DELETE FROM SEC_GROUP WHERE GROUP_ID=?";
        // The group row goes last, after everything that refers to it has been removed or
        // detached.
        CommonBean.deleteData(mcnMain, strSQL, "SEC_GROUP", 
                        "GROUP_ID", mstrPrimaryKey,
                        log, mstrLogID);

        AppAuthenticator.notifyAuthenticationChanged(mcnMain);
    }

   /*------------------------------------------------------------------
    * Fetch Data
    *------------------------------------------------------------------*/
    public void onFetch() throws Exception 
    {
        String strSQL = "";
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // A non-empty key means an existing group is edited; otherwise lists for a new group are
        // built. This branch does not refetch mvtModule, so it keeps the value loadParameter gave
        // it.
        if (mstrPrimaryKey != null && !mstrPrimaryKey.equals(""))
        {
        	//Fetch parent group            
            strSQL = "SELECT GROUP_ID,GROUP_NAME FROM SEC_GROUP WHERE GROUP_ID<>? ORDER BY GROUP_NAME";
            // Excluding the group's own ID stops it from being offered as its own parent.
            stmt = mcnMain.prepareStatement(strSQL);
            stmt.setString(1, mstrPrimaryKey);
            mvtParentGroup = Database.convertToVector(stmt.executeQuery());
            stmt.close();
            
            //Remove all child groups from parent group
            // Every group returned by getChildGroup is dropped from the parent choices, so a group
            // cannot be given one of these as its parent.
            Vector vtChildGroup = CommonBean.getChildGroup(mcnMain, mstrPrimaryKey);
            // Both loops run from the end, so removeElementAt(j) only shifts rows already visited;
            // with [A,B,C], removing B at j=1 moves C to index 1, which a forward loop would then
            // skip. The inner loop does not stop at the first match, so duplicate IDs are all
            // removed.
            for(int i=vtChildGroup.size() - 1; i>= 0; i--)
            {
            	Vector vtChildRow = (Vector)vtChildGroup.elementAt(i);
            		
	            for(int j=mvtParentGroup.size() - 1; j>=0;j--){
	            	
	            	Vector vtParentRow = (Vector)mvtParentGroup.elementAt(j);
	            		
	            	// Column 0 of each row is the GROUP_ID; Object.equals is used, so both values
	            	// must be of the same type to match.
	            	if(vtParentRow.elementAt(0).equals(vtChildRow.elementAt(0)))
	            		mvtParentGroup.removeElementAt(j);
	            	
	            }
            }
            
            //Fetch group          
            strSQL =    "SELECT GROUP_NAME,DESCRIPTION,PARENT_GROUP," +
                        "STATUS FROM SEC_GROUP WHERE GROUP_ID=?";
            stmt = mcnMain.prepareStatement(strSQL);
            
            stmt.setString(1, mstrPrimaryKey);
            rs = stmt.executeQuery();
            
            // With no matching row the four fields keep the values loadParameter set.
            if (rs.next())
            {
                mstrGroupName = StringUtil.nvl(rs.getString(1), "");
                mstrDescription = StringUtil.nvl(rs.getString(2), "");
                mstrParentGroup = StringUtil.nvl(rs.getString(3), "");
                mstrStatus = StringUtil.nvl(rs.getString(4), "");
            }
            rs.close();
            stmt.close();
    		
            //Fetch group user
    		strSQL =    "SELECT USER_ID, DECODE(" +
    					"(SELECT COUNT(*) FROM SEC_GROUP_USER WHERE SEC_GROUP_USER.USER_ID = SEC_USER.USER_ID AND SEC_GROUP_USER.GROUP_ID = ?),"+
    					"0,'FALSE','TRUE'),USER_NAME,FULL_NAME,STATUS,PASSWORD_EXPIRE_STATUS FROM SEC_USER ORDER BY USER_NAME";
    		
    		// Every user is listed: DECODE gives 'FALSE' when this group has 0 SEC_GROUP_USER rows
    		// for the user and 'TRUE' for any other count, matching the column layout of the
    		// new-group user query.
    		stmt = mcnMain.prepareStatement(strSQL);
    		stmt.setString(1, mstrPrimaryKey);
    		rs = stmt.executeQuery();
    		mvtUser = Database.convertToVector(rs);
    		rs.close();
    		stmt.close();            
    		            
    
        }
        else
        {
            //Fetch parent group
            strSQL = "SELECT GROUP_ID,GROUP_NAME FROM SEC_GROUP ORDER BY GROUP_NAME";
            // A new group has no children yet, so every group is offered as a parent.
            mvtParentGroup = Database.executeQuery(mcnMain, strSQL);
            
            //Fetch group module
            strSQL = "SELECT MODULE_ID,DESCRIPTION,PARENT_ID " +
                    "FROM SEC_MODULE WHERE MODULE_TYPE='M' ORDER BY ORD";
            mvtModule = Database.executeQuery(mcnMain, strSQL);
             
            //Prepare group module right structure
            strSQL =    "SELECT SEC_RIGHT.RIGHT_CODE,SEC_RIGHT.RIGHT_NAME," +
                                "'FALSE' " +
                        "FROM SEC_MODULE_RIGHT,SEC_RIGHT WHERE " + 
                        "SEC_RIGHT.RIGHT_CODE=SEC_MODULE_RIGHT.RIGHT_CODE " +
                        "AND SEC_MODULE_RIGHT.MODULE_ID = ?";
            // For each module, its rights with RIGHT_CODE, RIGHT_NAME and 'FALSE' are appended as
            // a fourth item, so a row becomes MODULE_ID, DESCRIPTION, PARENT_ID and the rights.
            // The statement is reused, with only MODULE_ID rebound.
            stmt = mcnMain.prepareStatement(strSQL);
            for (int iIndex = 0; iIndex < mvtModule.size(); iIndex++)
            {
                Vector vtRowData = (Vector)mvtModule.elementAt(iIndex);
                stmt.setString(1, (String)vtRowData.elementAt(0)); //MODULE_ID
                rs = stmt.executeQuery();
                vtRowData.addElement(Database.convertToVector(rs));
                rs.close();
            }
            stmt.close();
            
            //Fetch group user           
            strSQL = "SELECT USER_ID,'FALSE',USER_NAME,FULL_NAME," +
            			"STATUS,PASSWORD_EXPIRE_STATUS FROM SEC_USER ORDER BY USER_NAME";
            // The 'FALSE' column marks every user as not yet a member, in the same position as the
            // edit-mode flag.
            mvtUser = Database.executeQuery(mcnMain,strSQL);
        }
        
        //Module right
        if (mstrPrimaryKey != null && !"".equals(mstrPrimaryKey)) 
        { 
            //Query permission data
            Vector vtModulePermission = CommonBean.queryGroupModulePermission(mcnMain, mstrPrimaryKey);
            
            //Query module right structure and marked permission
            mvtModuleRight = queryModuleData(vtModulePermission);
        } 
        else 
        {
            //Query module right structure
            mvtModuleRight = CommonBean.queryModuleRightStructure(mcnMain);
        }
    }
    
   /*------------------------------------------------------------------
    * Query module right tree with group permission (cached)
    *------------------------------------------------------------------*/
    public Vector queryModuleData(Vector vtModulePermission) throws Exception
    {
        // One cache entry per GROUP_ID; on a hit the stored tree is returned and
        // vtModulePermission is not used.
        AdminCacheKey key = new AdminCacheKey("GroupBean.queryModuleData_" + mstrPrimaryKey);
        
        // AppAuthenticator.checkConfigurationChange runs only when Cache.shouldCheckCacheNow
        // allows it, and always before the lookup below.
        if(Cache.shouldCheckCacheNow()){
        	AppAuthenticator.checkConfigurationChange(mcnMain);
        }
                
        CachedObject cache = Cache.getCache(key);
        if(cache == null)
        {
        	PreparedStatement stmtRight = null;
        	try
        	{
        		// Each row is RIGHT_CODE, the literal 'R', RIGHT_NAME and the group's ACCESS_TYPE
        		// for that module right, or NULL when SEC_GROUP_MODULE has no such row. The
        		// one-row DUAL subquery turns the bound group ID into column G.GROUP_ID for the
        		// correlated subquery to match.
        		String strSQL =    "SELECT SEC_RIGHT.RIGHT_CODE,'R'," + 
                "SEC_RIGHT.RIGHT_NAME, " +
                "(SELECT A.ACCESS_TYPE FROM SEC_GROUP_MODULE A " +
                "WHERE A.MODULE_ID=SEC_MODULE_RIGHT.MODULE_ID AND " +
                "A.RIGHT_CODE=SEC_RIGHT.RIGHT_CODE AND A.GROUP_ID=G.GROUP_ID)" +
                " FROM (SELECT MODULE_ID,RIGHT_CODE FROM SEC_MODULE_RIGHT WHERE MODULE_ID=?) SEC_MODULE_RIGHT," +
                " SEC_RIGHT,(SELECT ? GROUP_ID FROM DUAL) G" +
                " WHERE SEC_RIGHT.RIGHT_CODE=SEC_MODULE_RIGHT.RIGHT_CODE";            
                stmtRight = mcnMain.prepareStatement(strSQL);
                // Only parameter 2, the group ID, is bound here; the statement is passed to
                // queryTreeModuleRight with parameter 1, MODULE_ID, still unbound.
                stmtRight.setString(2, mstrPrimaryKey);
                
                Vector vtTree = CommonBean.queryTreeModuleRight(mcnMain, stmtRight);
                
                // vtModulePermission is applied to the tree only here, on a cache miss.
                CommonBean.setPermissionModules(vtTree, vtModulePermission);
                
                // The entry expires CACHE_DURATION milliseconds after now, since the sum is taken
                // with System.currentTimeMillis.
                cache = new CachedObject(vtTree, 
                		System.currentTimeMillis() + Cache.CACHE_DURATION);
        	}
        	finally
        	{
        		Database.closeObject(stmtRight);
        	}
        	// Stored only after the statement is closed; if anything above throws, nothing is
        	// cached.
        	Cache.putCache(key, cache);
        }
        return (Vector)cache.mobjData;
    }
    
   /*------------------------------------------------------------------
    * Load parameters
    *------------------------------------------------------------------*/
    @Override
    public void loadParameter()
    {
        super.loadParameter();
        
        // Read without nvl, so a missing value stays null and makes the write methods skip the
        // SEC_GROUP row.
        mstrGroupName = request.getString("mstrGroupName");
        mstrDescription = StringUtil.nvl(request.getString("mstrDescription"), "");
        mstrParentGroup = StringUtil.nvl(request.getString("mstrParentGroup"), "");
        mstrStatus = StringUtil.nvl(request.getString("mstrStatus"), "");
       
        // Stored as returned; the write methods skip the module or user section when its Vector is
        // null.
        mvtModule = request.getVector("mvtModule");
               
        mvtUser = request.getVector("mvtUser");        
              
    }
    
   /*------------------------------------------------------------------
    * Store parameters
    *------------------------------------------------------------------*/
    @Override
    public void storeParameter()
    {
        super.storeParameter();
        
        // Input fields and the lists built by onFetch all go back to the client, including
        // mvtModuleRight and mvtParentGroup, which loadParameter never reads.
        response.setString("mstrGroupName", mstrGroupName);
        response.setString("mstrDescription", mstrDescription);
        response.setString("mstrParentGroup", mstrParentGroup);
        response.setString("mstrStatus", mstrStatus);
        
        response.setVector("mvtModule", mvtModule);
        response.setVector("mvtUser", mvtUser);
        response.setVector("mvtModuleRight", mvtModuleRight);
        response.setVector("mvtParentGroup", mvtParentGroup);
      
    }
    
   /*------------------------------------------------------------------
    * Get module name
    *------------------------------------------------------------------*/
    public String getModuleName() 
    {
        // Returns the fully qualified class name of the client form as a plain string.
        return "com.sytenia.framework.client.form.FormMember"; 
    }    
}
