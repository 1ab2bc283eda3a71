/*
 * Serves security administration and permission checks with lookups over groups, users, modules,
 * rights, schedules and data classes, plus shared insert, update, delete and validation helpers.
 * Most lookups follow one pattern: build an AdminCacheKey, run
 * AppAuthenticator.checkConfigurationChange when Cache.shouldCheckCacheNow allows, and on a miss
 * run the SQL and store the result with an expiry of now plus Cache.CACHE_DURATION. Hierarchical
 * queries return flat rows with a level column. organizeTree folds these into nested Vectors by
 * appending each group's children, and optionally a per-row detail table, as the row's last
 * element. Static methods work on a caller's Connection; the instance wrappers open the inherited
 * connection, delegate and close it.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Cache;
import com.sytenia.framework.util.CachedObject;
import com.sytenia.framework.util.CollectionUtil;
import com.sytenia.framework.util.LogInterface;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Extends AppProcessor for the inherited open(), close() and mcnMain that the instance wrappers
 * use. Every other method is static and works on the Connection the caller passes, and no method
 * here commits or closes that connection.
 */
public class CommonBean extends AppProcessor
{
    /**
     * Read-through cache for the simple lookups: strKey alone picks the entry, so two calls with
     * the same key get the first call's rows even if strSQL differs. On a miss the whole result of
     * Database.executeQuery is stored with an expiry of the current time plus
     * Cache.CACHE_DURATION.
     */
    public static Vector queryCachedData(Connection cn, String strKey,
                                         String strSQL) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(strKey);
        // The configuration check runs before the lookup, so whatever it does to the cache is
        // already in effect for this read; Cache.shouldCheckCacheNow decides when it runs.
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            cache = new CachedObject(Database.executeQuery(cn, strSQL), System
                    .currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Runs the static lookup on the inherited mcnMain between open() and close(); close() sits in
     * finally, so it also runs when the query throws. queryGroup, queryUser, queryModule and
     * queryRight below use the same shape.
     */
    public Vector getPolicy() throws Exception
    {
        try
        {
            open();
            return CommonBean
                    .queryCachedData(mcnMain, "CommonBean.getPolicy",
                            "SELECT * FROM SEC_SYSTEM_POLICY ORDER BY POLICY_TYPE");
        }
        finally
        {
            close();
        }
    }

    /**
     * Rows of group id, name and description ordered by name, under one fixed cache key shared by
     * every caller.
     */
    public static Vector queryGroup(Connection cn) throws Exception
    {
        return CommonBean
                .queryCachedData(
                        cn,
                        "CommonBean.queryGroup",
                        "SELECT GROUP_ID,GROUP_NAME,DESCRIPTION FROM SEC_GROUP ORDER BY GROUP_NAME");
    }

    public Vector queryGroup() throws Exception
    {
        try
        {
            open();
            return CommonBean.queryGroup(mcnMain);
        }
        finally
        {
            close();
        }
    }

    /**
     * Rows of user id, user name and full name ordered by user name, shared through one fixed
     * cache key.
     */
    public static Vector queryUser(Connection cn) throws Exception
    {
        return CommonBean
                .queryCachedData(
                        cn,
                        "CommonBean.queryUser",
                        "SELECT USER_ID,USER_NAME,FULL_NAME FROM SEC_USER ORDER BY USER_NAME");
    }

    public Vector queryUser() throws Exception
    {
        try
        {
            open();
            return CommonBean.queryUser(mcnMain);
        }
        finally
        {
            close();
        }
    }

    /**
     * Only modules of type 'M', ordered by parent id and then ORD, so sibling modules come out in
     * their configured order.
     */
    public static Vector queryModule(Connection cn) throws Exception
    {
        return CommonBean
                .queryCachedData(
                        cn,
                        "CommonBean.queryModule",
                        "SELECT MODULE_ID,MODULE_NAME,DESCRIPTION FROM SEC_MODULE WHERE MODULE_TYPE='M' ORDER BY PARENT_ID,ORD");
    }

    public Vector queryModule() throws Exception
    {
        try
        {
            open();
            return CommonBean.queryModule(mcnMain);
        }
        finally
        {
            close();
        }
    }

    /**
     * Right code and name pairs with no ORDER BY, so row order is whatever the database returns.
     */
    public static Vector queryRight(Connection cn) throws Exception
    {
        return CommonBean.queryCachedData(cn,
                "CommonBean.queryRight",
                "SELECT RIGHT_CODE,RIGHT_NAME FROM SEC_RIGHT");
    }

    public Vector queryRight() throws Exception
    {
        try
        {
            open();
            return CommonBean.queryRight(mcnMain);
        }
        finally
        {
            close();
        }
    }

    public static Vector queryScheduleSelectionList(Connection cn,
                                                    String strCheckKey,
                                                    String strCheckSQL) throws Exception
    {
        // strCheckSQL becomes the third select column, so it must be a single column expression.
        String strSQL = "SELECT SCHEDULE_ID,SCHEDULE_NAME," + strCheckSQL
                + " FROM SEC_SCHEDULE ORDER BY SCHEDULE_NAME";
        // Only strCheckKey separates cache entries, so it must change whenever strCheckSQL does.
        // For example, key U1 is stored as CommonBean.queryScheduleSelectionList_U1 and serves
        // every later call with that key.
        return CommonBean.queryCachedData(cn,
                "CommonBean.queryScheduleSelectionList_" + strCheckKey, strSQL);
    }

    /**
     * Build a tree from rows ordered by hierarchy level. The level column is
     * removed from each row; rows of the group type get their children
     * appended as last element.
     */
    public static Vector organizeTree(Vector vtData, int iLevel,
                                      int iLevelIndex, String strTypeGroup,
                                      int iTypeIndex) throws Exception
    {
        // Consumes vtData: each row it looks at is removed from the front, so the one Vector works
        // as a shared cursor for all recursive calls and is empty after the top call. Example with
        // [level type] rows [1 G],[2 U],[2 G],[3 U],[1 U]: level 1 takes row 1 and recurses at 2,
        // which takes rows 2 and 3 and recurses at 3, which takes row 4. The final level-1 row
        // then breaks the level-3 and level-2 calls, and level 1 takes it. The result is two top
        // rows, the first ending with its two children.
        Vector vtDataRow, vtReturn = new Vector();
        while (vtData.size() > 0)
        {
            vtDataRow = (Vector) vtData.elementAt(0);
            // The level column must hold a numeric String: a non-String value fails the cast, and
            // Integer.parseInt throws on non-numeric text.
            int iNewLevel = Integer.parseInt((String) vtDataRow
                    .elementAt(iLevelIndex));
            // A row at the expected level belongs to this call. Its level column is removed before
            // iTypeIndex is read, so iTypeIndex counts positions after the removal. Callers put
            // the level last, which leaves the earlier indexes unchanged.
            if (iNewLevel == iLevel)
            {
                // remove the Level
                vtDataRow.removeElementAt(iLevelIndex);
                // add it to return vector
                vtReturn.addElement(vtData.remove(0));
                // check if is group
                String strType = (String) vtDataRow.elementAt(iTypeIndex);
                // The type column must be non-null because equals is called on it. A group row
                // gets a children Vector appended even when it has no children, so the last
                // element of a group row is always a Vector.
                if (strType.equals(strTypeGroup))
                {
                    vtDataRow.add(organizeTree(vtData, iLevel + 1, iLevelIndex,
                            strTypeGroup, iTypeIndex));
                }
            }
            else if (iNewLevel <= iLevel)
            {
                // new level to sibligs
                break;
            }
            else
            {
                // new level to children
                vtData.remove(0);
            }
        }
        // Returns this level's rows in input order. A row at a lower level ends the call and stays
        // in vtData for an outer call. A deeper row that follows a non-group row is removed by the
        // last branch and appears nowhere in the result.
        return vtReturn;
    }

    /**
     * Build a tree like the other overload; rows of the append type also get
     * the result of stmtAppend, queried with the row id, appended as last
     * element.
     */
    public static Vector organizeTree(Vector vtData, int iLevel,
                                      int iLevelIndex, String strTypeGroup,
                                      int iTypeIndex, int iIDIndex,
                                      String strTypeAppend,
                                      PreparedStatement stmtAppend) throws Exception
    {
        // Same walk and consumption of vtData as the other overload, with one added step. A row
        // whose type equals strTypeAppend also gets the rows that stmtAppend returns for its id.
        // The caller owns stmtAppend; this method only binds parameter 1 and executes it.
        Vector vtDataRow, vtReturn = new Vector();
        ResultSet rs;
        while (vtData.size() > 0)
        {
            vtDataRow = (Vector) vtData.elementAt(0);
            int iNewLevel = Integer.parseInt((String) vtDataRow
                    .elementAt(iLevelIndex));
            if (iNewLevel == iLevel)
            {
                // remove the Level
                vtDataRow.removeElementAt(iLevelIndex);
                // add it to return vector
                vtReturn.addElement(vtData.remove(0));
                // check if it is group
                String strType = (String) vtDataRow.elementAt(iTypeIndex);
                if (strType.equals(strTypeGroup))
                {
                    // The recursive call runs stmtAppend for descendant rows and closes each of
                    // its result sets before returning, so reusing the one statement at this level
                    // is not disturbed.
                    vtDataRow.add(organizeTree(vtData, iLevel + 1, iLevelIndex,
                            strTypeGroup, iTypeIndex, iIDIndex, strTypeAppend,
                            stmtAppend));
                }
                if (strType.equals(strTypeAppend))
                {
                    // iIDIndex is read after the level column has been removed, like iTypeIndex;
                    // the module callers pass 0, the module_id.
                    String strID = (String) vtDataRow.elementAt(iIDIndex);
                    stmtAppend.setString(1, strID);
                    rs = stmtAppend.executeQuery();
                    // add table to vector
                    vtDataRow.add(Database.convertToVector(rs));
                    // close result
                    rs.close();
                }
            }
            else if (iNewLevel <= iLevel)
            {
                // new level to sibligs
                break;
            }
            else
            {
                // new level to children
                vtData.remove(0);
            }
        }
        return vtReturn;
    }

    /**
     * Member tree of groups and users in one hierarchy. The union gives each group a 'G' row under
     * its parent group and each user a 'U' row for every group membership. The outer join also
     * keeps users with no group, whose null parent makes them top-level rows.
     */
    public static Vector queryMemberStructure(Connection cn) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryMemberStructure");
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            String strSQL = "SELECT DECODE (TYPE, 'G', GROUP_ID, user_id) ID, NAME, description, TYPE, status, LEVEL FROM "
                    + "(SELECT   GROUP_ID, NULL user_id, group_name NAME, description, 'G' TYPE, status, parent_group "
                    + "FROM sec_group sg "
                    + "UNION ALL "
                    + "SELECT   NULL, su.user_id, su.user_name, su.full_name, 'U' TYPE, status, sgu.GROUP_ID "
                    + "FROM sec_group_user sgu, sec_user su "
                    + "WHERE sgu.user_id(+) = su.user_id) START WITH parent_group IS NULL "
                    + "CONNECT BY PRIOR GROUP_ID = parent_group "
                    + "ORDER SIBLINGS BY NAME";
            // The columns are ID, NAME, description, TYPE, status, LEVEL, hence level index 5 and
            // type index 3. Only 'G' rows receive a children Vector, and user rows keep five
            // columns once the level is removed.
            cache = new CachedObject(organizeTree(Database.executeQuery(cn,
                    strSQL), 1, 5, "G", 3), System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Same tree as queryMemberStructure, with strCheckSQL added as a sixth column. strCheckKey
     * must identify that expression, since the key alone picks the cache entry.
     */
    public static Vector queryMemberSelectionStructure(Connection cn,
                                                       String strCheckKey,
                                                       String strCheckSQL) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryMemberSelectionStructure_" + strCheckKey);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // strCheckSQL must produce exactly one column: the level then sits at index 6, which
            // the organizeTree call below expects.
            String strSQL = "SELECT DECODE (TYPE, 'G', GROUP_ID, user_id) ID, NAME, description, TYPE, status, "
                    + strCheckSQL
                    + ", level "
                    + "FROM (SELECT   GROUP_ID, NULL user_id, group_name NAME, description,"
                    + " 'G' TYPE, status, parent_group "
                    + "FROM sec_group sg "
                    + "UNION ALL "
                    + "SELECT   NULL, su.user_id, su.user_name, su.full_name, 'U' TYPE,"
                    + " status, sgu.GROUP_ID "
                    + "FROM sec_group_user sgu, sec_user su "
                    + "WHERE sgu.user_id(+) = su.user_id) MEMBER START WITH parent_group IS NULL "
                    + "CONNECT BY PRIOR GROUP_ID = parent_group "
                    + "ORDER SIBLINGS BY NAME";
            cache = new CachedObject(organizeTree(Database.executeQuery(cn,
                    strSQL), 1, 6, "G", 3), System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Group-only tree in which every row has TYPE 'G', so organizeTree appends a children Vector
     * to every row, leaves included.
     */
    public static Vector queryGroupSelectionStructure(Connection cn,
                                                      String strCheckKey,
                                                      String strCheckSQL) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryGroupSelectionStructure_" + strCheckKey);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // The columns are GROUP_ID, group_name, description, TYPE, status, the check column
            // and level, which gives level index 6 and type index 3 below.
            String strSQL = "SELECT GROUP_ID, group_name, description,"
                    + "TYPE, status, " + strCheckSQL + ", level "
                    + "FROM (SELECT GROUP_ID, group_name, description,"
                    + " 'G' TYPE, status, parent_group "
                    + "FROM sec_group) MEMBER " + "START WITH parent_group IS NULL "
                    + "CONNECT BY PRIOR GROUP_ID = parent_group "
                    + "ORDER SIBLINGS BY group_name";
            cache = new CachedObject(organizeTree(Database.executeQuery(cn,
                    strSQL), 1, 6, "G", 3), System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Module tree that leaves out modules of type 'S'. The type here is module_type at index 1:
     * only 'G' modules get a children Vector, and rows nested under any other type are dropped by
     * organizeTree.
     */
    public static Vector queryModuleStructure(Connection cn) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryModuleStructure");
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // NVL turns a null status or include_menu into 0. The outer select reorders the
            // columns so that module_name is at index 5 and child_level is last, at index 6.
            String strSQL = "SELECT module_id, module_type, description, include_menu, status, module_name, child_level"
                    + " FROM (SELECT module_id, module_type, module_name, description, NVL (status, 0) status, NVL (include_menu, 0) include_menu, LEVEL child_level"
                    + " FROM sec_module WHERE module_type <> 'S'"
                    + " START WITH parent_id IS NULL"
                    + " CONNECT BY PRIOR module_id = parent_id"
                    + " ORDER SIBLINGS BY ord)";
            cache = new CachedObject(organizeTree(Database.executeQuery(cn,
                    strSQL), 1, 6, "G", 1), System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * query module tree and module right
     * 
     * @param cn
     * @param stmtRight
     * @return
     * @throws Exception
     */
    public static Vector queryTreeModuleRight(Connection cn,
                                              PreparedStatement stmtRight) throws Exception
    {
        // Not cached, so each call rereads sec_module. Each 'M' row gets the rows stmtRight
        // returns for its module_id. stmtRight must take the module id as its only parameter, and
        // the caller closes it.
        String strSQL = "SELECT module_id, module_type, description, include_menu, status, module_name, child_level"
                + " FROM (SELECT module_id, module_type, description, NVL (include_menu, 0) include_menu, module_name, NVL (status, 0) status, LEVEL child_level"
                + " FROM sec_module WHERE module_type <> 'S'"
                + " START WITH parent_id IS NULL"
                + " CONNECT BY PRIOR module_id = parent_id"
                + " ORDER SIBLINGS BY ord)";
        Vector vtModule = Database.executeQuery(cn, strSQL);
        // organize in tree structure
        return organizeTree(vtModule, 1, 6, "G", 1, 0, "M", stmtRight);
    }

    /**
     * Marks granted rights, in place, in a tree built by the module-right overload of
     * organizeTree. For an 'M' row the last element is its rights table. For any other row the
     * last element is walked recursively as a children Vector, so such rows must end with a
     * Vector, as 'G' rows of that tree do.
     */
    public static void setPermissionModules(Vector vtTree,
                                            Vector vtMemberPermission)
    {
        Vector vtKey, vtChildrent, vtRow, vtRowRight;
        for (int iIndex = 0; iIndex < vtTree.size(); iIndex++)
        {
            vtRow = (Vector) vtTree.elementAt(iIndex);
            vtChildrent = (Vector) vtRow.elementAt(vtRow.size() - 1);
            if (vtRow.elementAt(1).equals("M"))
            {
                for (int i = 0; i < vtChildrent.size(); i++)
                {
                    vtRowRight = (Vector) vtChildrent.elementAt(i);
                    // create the key
                    vtKey = new Vector();
                    // The key is (module name, right code): index 5 is module_name once the level
                    // column has been removed, and index 0 of a right row is its right code.
                    vtKey.addElement(vtRow.elementAt(5));
                    vtKey.addElement(vtRowRight.elementAt(0));
                    // search in member permission
                    int iIndexPer = CollectionUtil.binarySearch2DVector(
                            vtMemberPermission, vtKey, new int[] { 0, 1 });
                    // binarySearch2DVector compares columns 0 and 1, so vtMemberPermission must be
                    // sorted on both, with rows of module name and right code. A granted right
                    // gets "1" appended and other rows are left alone, so a grant shows as one
                    // extra column, not as a changed value.
                    if (iIndexPer >= 0)
                    {
                        // permission granded
                        vtRowRight.addElement("1");
                    }
                }
            }
            else
            {
                // organization
                setPermissionModules(vtChildrent, vtMemberPermission);
            }
        }
    }

    /**
     * Cached module tree in which each 'M' module carries its rights as rows of right code, the
     * constant 'R', right name and an empty string.
     */
    public static Vector queryModuleRightStructure(Connection cn) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryModuleRightStructure");
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // prepare statement module right
            String strSQL = "SELECT DISTINCT SEC_RIGHT.RIGHT_CODE, 'R', SEC_RIGHT.RIGHT_NAME, ''"
                    + " FROM SEC_MODULE_RIGHT,SEC_RIGHT"
                    + " WHERE SEC_RIGHT.RIGHT_CODE=SEC_MODULE_RIGHT.RIGHT_CODE AND SEC_MODULE_RIGHT.MODULE_ID=?";
            // The right statement is prepared before the tree is built, used for every 'M' module
            // during organizeTree, and closed in finally. If building fails, the exception
            // propagates and nothing is stored.
            PreparedStatement stmtRight = null;
            try
            {
				stmtRight = cn.prepareStatement(strSQL);
				strSQL = "SELECT module_id, module_type, description, include_menu, status, module_name, child_level"
				    + " FROM (SELECT module_id, module_type, description, NVL (include_menu, 0) include_menu, module_name, NVL (status, 0) status, LEVEL child_level"
				    + " FROM sec_module WHERE module_type <> 'S'"
				    + " START WITH parent_id IS NULL"
				    + " CONNECT BY PRIOR module_id = parent_id"
				    + " ORDER SIBLINGS BY ord)";
				cache = new CachedObject(organizeTree(Database.executeQuery(cn,
				        strSQL), 1, 6, "G", 1, 0, "M", stmtRight),
				        System.currentTimeMillis() + Cache.CACHE_DURATION);
            }
            finally
            {
                Database.closeObject(stmtRight);
            }
            // The entry is stored only after the statement is closed. The cached tree holds plain
            // Vectors and no JDBC objects.
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Unlike queryModuleRightStructure, the module query has no module_type <> 'S' filter. Each
     * right row carries RIGHT_CODE, RIGHT_NAME, ACCESS_TYPE and one strCheckSQL column.
     * strCheckKey separates cache entries and must change with strCheckSQL.
     */
    public static Vector queryModuleRightSelectionStructure(Connection cn,
                                                            String strCheckKey,
                                                            String strCheckSQL) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryModuleRightSelectionStructure_" + strCheckKey);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // prepare statement module right
            String strSQL = "SELECT DISTINCT SEC_RIGHT.RIGHT_CODE, SEC_RIGHT.RIGHT_NAME, SEC_MODULE_RIGHT.ACCESS_TYPE,"
                    + strCheckSQL
                    + " FROM SEC_MODULE_RIGHT,SEC_RIGHT"
                    + " WHERE SEC_RIGHT.RIGHT_CODE=SEC_MODULE_RIGHT.RIGHT_CODE AND SEC_MODULE_RIGHT.MODULE_ID=?";
            // As in the other variant, the right statement lives only until the tree is built and
            // is closed in finally whether or not building succeeds.
            PreparedStatement stmtRight = null;
            try
            {
				stmtRight = cn.prepareStatement(strSQL);
				strSQL = "SELECT module_id, module_type, description, include_menu, status, module_name, child_level"
				    + " FROM (SELECT module_id, module_type, description, NVL (include_menu, 0) include_menu, module_name, NVL (status, 0) status, LEVEL child_level"
				    + " FROM sec_module"
				    + " START WITH parent_id IS NULL"
				    + " CONNECT BY PRIOR module_id = parent_id"
				    + " ORDER SIBLINGS BY ord)";
				cache = new CachedObject(organizeTree(Database.executeQuery(cn,
				        strSQL), 1, 6, "G", 1, 0, "M", stmtRight),
				        System.currentTimeMillis() + Cache.CACHE_DURATION);
            }
            finally
            {
                Database.closeObject(stmtRight);
            }            
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * strCheckKey is both the cache suffix and the data_type_id bound into the query, so one entry
     * is kept per data type.
     */
    public static Vector queryDataClassStructure(Connection cn,
                                                 String strCheckKey) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.queryDataClassStructure_" + strCheckKey);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            String strSQL = "SELECT data_class_id, data_type_id, code, name, description, status, 'G', access_type, child_level"
                    + " FROM (SELECT data_class_id, data_type_id, code, name, description, NVL (status, 0) status, access_type, LEVEL child_level "
                    + "FROM sec_data_class WHERE data_type_id=?"
                    + " START WITH parent_id IS NULL "
                    + "CONNECT BY PRIOR data_class_id = parent_id "
                    + "ORDER SIBLINGS BY name)";
            // The constant 'G' at index 6 makes every class a group, so each row gets a children
            // Vector; child_level is at index 8.
            cache = new CachedObject(organizeTree(queryByValue(cn,
                    strSQL, strCheckKey, 1), 1, 8, "G", 6), System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Returns the direct groups of a user, or the parent of a group, as a comma-separated list, or
     * "0" when there is none. A user in groups 5 and 9 gives "5,9" or "9,5", in query order. A
     * top-level group has a null PARENT_GROUP, which concatenates as "null" and is mapped to "0".
     * An unknown group gives "0".
     */
    public static String queryModuleList(Connection cn, String strID,
                                         boolean bGroup) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
			// get the parent
			Vector vtMember = new Vector();
			String strSQL = "", strMember;
			// For a user, every group of the group query; for a group, its parent.
			if (!bGroup)
			{
			    strSQL = "SELECT GROUP_ID FROM SEC_GROUP_USER WHERE USER_ID=?";
			    stmt = cn.prepareStatement(strSQL);
			    // set user id
			    stmt.setString(1, strID);
			    // query result
			    Vector vtTable = Database.convertToVector(stmt.executeQuery());
			    // if has member
			    if (vtTable.size() > 0)
			    {
			        // one group id per row
			        vtMember = convertToDimension(vtTable, 0);
			    }
			    // close statement
			    stmt.close();
			}
			else
			{
			    // Only the first row is taken, and it holds a single column, so a group yields at
			    // most one entry.
			    strSQL = "SELECT PARENT_GROUP FROM SEC_GROUP WHERE GROUP_ID=?";
			    stmt = cn.prepareStatement(strSQL);
			    // set group id
			    stmt.setString(1, strID);
			    // query result
			    Vector vtTable = Database.convertToVector(stmt.executeQuery());
			    // if has member
			    if (vtTable.size() > 0)
			    {
			        // get vector
			        vtMember = (Vector) vtTable.elementAt(0);
			    }
			    // close statement
			    stmt.close();
			}
			// join parent to member
			strMember = "";
			// parse vector
			for (int iIndex = 0; iIndex < vtMember.size(); iIndex++)
			{
			    // A null element concatenates as the text "null", which is what the check further
			    // down catches.
			    strMember += (String) vtMember.elementAt(iIndex) + ",";
			}
			// clean
			if (strMember.length() > 0)
			{
			    // Drops the trailing comma left by the loop; "5,9," becomes "5,9".
			    strMember = strMember.substring(0, strMember.length() - 1);
			}
			if ("".equals(strMember) || "null".equals(strMember))
			{
			    strMember = "0";
			}
			return strMember;
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * Same as the three-argument form with bOwn false, so only group grants and the defaults
     * count.
     */
    public static Vector queryUserModulePermission(Connection mcnMain,
                                                   String strUserID) throws Exception
    {
        return queryUserModulePermission(mcnMain, strUserID, false);
    }

    /** bOwn also counts the user's own SEC_USER_MODULE rows, as the nearest level 0 */
    public static Vector queryUserModulePermission(Connection mcnMain,
                                                   String strUserID, boolean bOwn) throws Exception
    {
        // Group grants come from walking up from each group of the user through its parent groups,
        // with LEVEL 1 being the user's own group. Rights with access_type above 0 are added as
        // defaults at level 1000. For access types 0 and 1, MOD(MIN(2*level + access_type), 2)
        // keeps the nearest level's value, and at an equal level 0 wins. Example: level 1 with
        // access 1 gives 3 and level 2 with access 0 gives 4; MIN is 3, MOD 2 is 1, so the right
        // is granted.
        String strSQL = "SELECT DISTINCT sm.module_name, summary_m.right_code "
                + "FROM sec_module sm,(SELECT DISTINCT module_id, right_code, "
                + "MOD (MIN (2 * child_level + access_type),2) acc_type "
                + "FROM (SELECT DISTINCT sgm.module_id, sgm.right_code, "
                + "sgm.access_type, sum_g.child_level "
                + "FROM "
                + "sec_group_module sgm, sec_module_right smr,"
                + "(SELECT sg.GROUP_ID, LEVEL child_level "
                + "FROM "
                + " sec_group sg "
                + "WHERE NVL(sg.status,0) > 0 "
                + "START WITH sg.GROUP_ID IN (SELECT gu.GROUP_ID "
                + " FROM sec_group_user gu "
                + "WHERE gu.user_id =  ?) "
                + "CONNECT BY PRIOR sg.parent_group = sg.GROUP_ID)"
                + " sum_g "
                + "WHERE sgm.GROUP_ID = sum_g.GROUP_ID AND sgm.module_id = smr.module_id "
                + (bOwn ? "UNION ALL SELECT module_id, right_code, access_type, 0 child_level FROM sec_user_module WHERE user_id = ? " : "")
                + "UNION ALL "
                + " SELECT DISTINCT smr.module_id, smr.right_code, smr.access_type, "
                + "1000 child_level FROM "
                + " sec_module_right smr WHERE smr.access_type > 0) "
                + "GROUP BY module_id, right_code) summary_m "
                + " WHERE summary_m.acc_type > 0 AND sm.module_id = summary_m.module_id "
                + "AND NVL (sm.status, 0) > 0 AND sm.module_type = 'M' "
                + "ORDER BY module_name";
        // One placeholder, two with bOwn, all the user id; the count passed must match it.
        return queryByValue(mcnMain, strSQL, strUserID, bOwn ? 2 : 1);
    }

    /**
     * Returns module name and right code rows for active 'M' modules, ordered by name, using the
     * same nearest-level rule as queryUserModulePermission.
     */
    public static Vector queryGroupModulePermission(Connection mcnMain,
                                                    String strGroupID) throws Exception
    {
        // The walk starts at the group itself, but sum_g.GROUP_ID <> ? removes it, so only
        // ancestor groups and the level-1000 defaults decide the result.
        String strSQL = "SELECT DISTINCT sm.module_name, summary_m.right_code "
                + "FROM sec_module sm, "
                + "(SELECT DISTINCT module_id, right_code, "
                + "MOD (MIN (2 * child_level + "
                + " access_type), 2) acc_type "
                + "FROM (SELECT DISTINCT sgm.module_id, sgm.right_code, "
                + "sgm.access_type, sum_g.child_level "
                + "FROM sec_group_module sgm, sec_module_right smr, "
                + "(SELECT sg.GROUP_ID, LEVEL child_level "
                + "FROM sec_group sg "
                + "WHERE NVL (sg.status, 0) > 0 "
                + "START WITH sg.GROUP_ID = ? "
                + "CONNECT BY PRIOR sg.parent_group = sg.GROUP_ID) "
                + "sum_g "
                + "WHERE sgm.GROUP_ID = sum_g.GROUP_ID "
                + "AND sgm.module_id = smr.module_id "
                + "AND "
                + "sum_g.GROUP_ID <> ? "
                + "UNION ALL "
                + "SELECT DISTINCT smr.module_id, smr.right_code, "
                + "smr.access_type, 1000 child_level "
                + "FROM sec_module_right smr " + "WHERE smr.access_type > 0) "
                + "GROUP BY module_id, right_code) summary_m "
                + "WHERE summary_m.acc_type > 0 AND "
                + "sm.module_id = summary_m.module_id " + "AND NVL (sm.status, 0) > 0 "
                + "AND sm.module_type = 'M' " + "ORDER BY module_name";
        // Both placeholders take the group id, hence the count of 2.
        return queryByValue(mcnMain, strSQL, strGroupID, 2);
    }

    /**
     * Inserts one row. Parameter 1 is the key, and element i of vtValue binds parameter i+2
     * through toString, with StringUtil.nvl defaulting it to "". The log call runs only after
     * executeUpdate returns.
     */
    public static void insertData(Connection cn, String strSQL,
                                  String strTableName,
                                  String strPrimaryKeyName, String strKeyValue,
                                  Vector vtValue, LogInterface log,
                                  String strLogID) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
			stmt = cn.prepareStatement(strSQL);
			stmt.setString(1, strKeyValue);
			for (int i = 0; i < vtValue.size(); i++)
			{
			    stmt.setString(i + 2, StringUtil.nvl(
			            vtValue.elementAt(i).toString(), ""));
			}
			stmt.executeUpdate();
			// Log Action
			log.logAfterInsert(strLogID, strTableName, strPrimaryKeyName + "='"
			        + StringEscapeUtil.escapeSql(strKeyValue) + "'");
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * insert each row in vtValue into table, after the key value
     * 
     * @param cn
     * @param strSQL
     * @param strKeyValue
     * @param vtValue
     * @throws Exception
     */
    public static void insertDataDetail(Connection cn, String strSQL,
                                        String strTableName,
                                        String strPrimaryKeyName,
                                        String strKeyValue, Vector vtValue,
                                        LogInterface log, String strLogID) throws Exception
    {
        // One prepared statement serves every row. Parameter 1 is set once and keeps the key,
        // because JDBC parameters stay set until changed or cleared. For the same reason, a row
        // shorter than the one before leaves old values in the trailing parameters, so the rows
        // must be of equal length. The insert is logged once after all rows, even when vtValue is
        // empty and nothing is inserted.
        PreparedStatement stmt = null;
        try
        {
			Vector vtRow;
			stmt = cn.prepareStatement(strSQL);
			stmt.setString(1, strKeyValue);
			for (int i = 0; i < vtValue.size(); i++)
			{
			    // row of item
			    vtRow = (Vector) vtValue.elementAt(i);
			    for (int j = 0; j < vtRow.size(); j++)
			    {
			        stmt.setString(j + 2, StringUtil.nvl(vtRow.elementAt(j)
			                .toString(), ""));
			    }
			    // execute
			    stmt.executeUpdate();
			}
			stmt.close();
			// Log Action
			log.logAfterInsert(strLogID, strTableName, strPrimaryKeyName + "='"
			        + StringEscapeUtil.escapeSql(strKeyValue) + "'");
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * The before-delete log runs first, while the key's rows still exist; if logging throws,
     * nothing is deleted. strSQL must have the key as its only parameter.
     */
    public static void deleteData(Connection cn, String strSQL,
                                  String strTableName,
                                  String strPrimaryKeyName, String strKeyValue,
                                  LogInterface log, String strLogID) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            // Log Action
            log.logBeforeDelete(strLogID, strTableName, strPrimaryKeyName
                    + "='" + StringEscapeUtil.escapeSql(strKeyValue) + "'");
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strKeyValue);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * Replaces the detail rows of a key: deleteData removes them, then insertDataDetail writes
     * vtValue, both logged under strLogID. The two run as separate statements on cn, so whether a
     * failed insert undoes the delete depends on the connection's transaction mode.
     */
    public static void updataDataDetail(Connection cn, String strSQLDelete,
                                        String strSQLInsert,
                                        String strTableName,
                                        String strPrimaryKeyName,
                                        String strKeyValue, Vector vtValue,
                                        LogInterface log, String strLogID) throws Exception
    {
        deleteData(cn, strSQLDelete, strTableName, strPrimaryKeyName,
                strKeyValue, log, strLogID);
        insertDataDetail(cn, strSQLInsert, strTableName, strPrimaryKeyName,
                strKeyValue, vtValue, log, strLogID);
    }

    /**
     * Returns the group itself and every descendant group as one-column rows. A null or empty id
     * returns an empty Vector without touching the database.
     */
    public static Vector getChildGroup(Connection cn, String strGroupID) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            if (strGroupID == null || strGroupID.equals(""))
            {
                return new Vector();
            }
            String strSQL = "SELECT GROUP_ID FROM SEC_GROUP START WITH GROUP_ID = ? CONNECT BY PRIOR GROUP_ID = parent_group ";
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strGroupID);
            return Database.convertToVector(stmt.executeQuery());
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * check the status of item in a table before implement manipulate
     * 
     * @param cn
     * @param strTableName
     * @param strPrimaryKeyName
     * @param strKeyValue
     * @throws Exception
     */
    public static String checkSystemStatus(Connection cn, String strTableName,
                                           String strPrimaryKeyName,
                                           String strKeyValue,
                                           String strMethodName) throws Exception
    {
        // Returns the status of the row whose key is strKeyValue. A status of "2" throws
        // AppException FSS-00005 naming strMethodName. A missing row returns "0", and a row whose
        // status is null returns null.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
			// The table and key names are joined into the SQL text rather than bound, so they must
			// be actual table and column names; only the key value is a parameter.
			String strSQL = "SELECT status FROM " + strTableName + " WHERE "
			        + strPrimaryKeyName + "=?";
			stmt = cn.prepareStatement(strSQL);
			stmt.setString(1, strKeyValue);
			rs = stmt.executeQuery();
			String strStatus = "0";
			if (rs.next())
			{
			    strStatus = rs.getString(1);
			    if (strStatus != null && strStatus.equals("2"))
			    {
			        throw new AppException("FSS-00005", strMethodName);
			    }
			}
			return strStatus;
        }
        finally
        {
            Database.closeObject(rs);
            Database.closeObject(stmt);
        }
    }

    /**
     * check if a value is unique in a field
     * 
     * @param cn
     * @param strTableName
     * @param strFieldName
     * @param strFieldValue
     * @throws Exception
     */
    public static void checkUniqueField(Connection cn, String strTableName,
                                        String strFieldName,
                                        String strFieldValue,
                                        String strMethodName) throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // Both sides go through UPPER, so the match ignores case, and ROWNUM<=1 stops at the
            // first hit because only existence matters. Example: an existing 'Admin' makes a new
            // 'ADMIN' throw FSS-00011.
            String strSQL = "SELECT 1 FROM " + strTableName
                    + " WHERE ROWNUM<=1 AND UPPER(" + strFieldName
                    + ")=UPPER(?)";
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strFieldValue);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                throw new AppException("FSS-00011", strMethodName);
            }
        }
        finally
        {
            Database.closeObject(rs);
            Database.closeObject(stmt);
        }
    }

    /**
     * check if a value is unique in a field
     * 
     * @param cn
     * @param strTableName
     * @param strFieldName
     * @param strFieldValue
     * @throws Exception
     */
    public static void checkUniqueField(Connection cn, String strTableName,
                                        String strPrimaryKeyName,
                                        String strKeyValue,
                                        String strFieldName,
                                        String strFieldValue,
                                        String strMethodName) throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
			// Edit form of the check: the row with strKeyValue is excluded. A row that keeps its
			// own value passes, while taking another row's value throws FSS-00011.
			String strSQL = "SELECT 1 FROM " + strTableName + " WHERE ROWNUM<=1 AND"
			        + " UPPER(" + strFieldName + ")=UPPER(?) AND "
			        + strPrimaryKeyName + "<>?";
			stmt = cn.prepareStatement(strSQL);
			stmt.setString(1, strFieldValue);
			stmt.setString(2, strKeyValue);
			rs = stmt.executeQuery();
			if (rs.next())
			{
			    throw new AppException("FSS-00011", strMethodName);
			}
        }
        finally
        {
            Database.closeObject(rs);
            Database.closeObject(stmt);
        }
    }

    /**
     * Binds strValue to parameters 1 through iCount and returns all rows. iCount must equal the
     * number of placeholders in strSQL; for example, getClassDataPermission passes 3 for its three
     * user-id placeholders.
     */
    private static Vector queryByValue(Connection cn, String strSQL,
                                       String strValue, int iCount) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            for (int i = 1; i <= iCount; i++)
            {
                stmt.setString(i, strValue);
            }
            return Database.convertToVector(stmt.executeQuery());
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * Runs strSQL with strPrimaryKey as its single parameter and returns all rows, closing the
     * statement before it returns.
     */
    public static Vector queryData(Connection cn, String strSQL, String strPrimaryKey) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = cn.prepareStatement(strSQL);
            stmt.setString(1, strPrimaryKey);
            return Database.convertToVector(stmt.executeQuery());
        }
        finally
        {
            Database.closeObject(stmt);
        }
    }

    /**
     * Convert a single field of a query result to a vector, without loading
     * the whole table into memory. This method does not close
     * PreparedStatement, so you should close PreparedStatement at some where
     * 
     * @param stmt
     * @return
     */
    public static Vector convertToDimension(PreparedStatement stmt,
                                            int iIndexField) throws Exception
    {
        ResultSet rs = null;
        try
        {
            Vector vtValue = new Vector();
            // Executes stmt here. The result set is closed in finally, but stmt stays open, so the
            // caller can bind new values and call again.
            rs = stmt.executeQuery();
            while (rs.next())
            {
                // iIndexField is a JDBC column index starting at 1, unlike the 0-based index of
                // the Vector overload.
                vtValue.addElement(rs.getString(iIndexField));
            }
            return vtValue;
        }
        finally
        {
            Database.closeObject(rs);
        }
    }

    /**
     * Takes column iColumnIndex, counted from 0, from each row. Example: rows [5,A],[9,B] with
     * index 0 give [5,9]. Every row must have that column.
     */
    public static Vector convertToDimension(Vector vtTable, int iColumnIndex)
    {
        Vector vtReturn = new Vector();
        for (int i = 0; i < vtTable.size(); i++)
        {
            vtReturn.addElement(((Vector) vtTable.elementAt(i))
                    .elementAt(iColumnIndex));
        }
        return vtReturn;
    }

    /**
     * Returns vtDemention1 minus vtDemention2, working on a clone so the first Vector is not
     * changed. Each element of the second list removes at most one equal element, found by equals:
     * [a,b,a] minus [a] gives [b,a], and absent elements are ignored.
     */
    public static Vector detachDimension(Vector vtDemention1, Vector vtDemention2)
    {
        Vector vtReturn = (Vector) vtDemention1.clone();
        int iIndex;
        Object objRow;
        for (int i = 0; i < vtDemention2.size(); i++)
        {
            objRow = vtDemention2.elementAt(i);
            iIndex = vtReturn.indexOf(objRow);
            if (iIndex >= 0)
            {
                vtReturn.removeElementAt(iIndex);
            }
        }
        return vtReturn;
    }

    /**
     * logBeforeUpdate runs before the statement and returns the change ids that logAfterUpdate
     * takes afterwards. If the update throws, logAfterUpdate is not reached. vtParameter elements
     * must be Strings, given the cast.
     */
    public static void updateData(Connection cn, String strSQL,
                                  Vector vtParameter, String strTableName,
                                  String strPrimaryKeyName, String strKeyValue,
                                  LogInterface log, String strLogID) throws Exception
    {
        int i;
        // log data change
        Vector vtChangeID = log.logBeforeUpdate(strLogID, strTableName,
                strPrimaryKeyName + "='"
                        + StringEscapeUtil.escapeSql(strKeyValue) + "'");
        // update data
        PreparedStatement stmt = cn.prepareStatement(strSQL);
        try
        {
            for (i = 0; i < vtParameter.size(); i++)
            {
                stmt.setString(i + 1, (String) vtParameter.elementAt(i));
            }
            // After the loop, i equals vtParameter.size(), so the key binds the placeholder after
            // the values, and that placeholder must be last in strSQL. Example: two values bind 1
            // and 2, and the key binds 3; with no values, the key is parameter 1.
            stmt.setString(i + 1, strKeyValue);
            stmt.executeUpdate();
        }
        finally
        {
            Database.closeObject(stmt);
        }
        // log after update
        log.logAfterUpdate(vtChangeID);
    }

    /**
     * get the class detail permission
     * 
     * @param cn
     * @param strUserID
     * @return
     * @throws Exception
     */
    public static Vector getClassDataDetailPermission(Connection cn,
                                                      String strUserID) throws Exception
    {
        CachedObject cache;
        // Cached per user id under a key that starts with AppAuthenticator, not CommonBean. Rows
        // are a data type code and a detail value for each active class the user reaches, plus
        // each active descendant of those classes.
        AdminCacheKey key = new AdminCacheKey(
                "AppAuthenticator.getClassDataDetailPermission_" + strUserID);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // Class grants combine the user's own rows at level 0, group rows, and defaults with
            // access_type above 0 at level 1000. Group rows come from walking up from the user row
            // through parent groups. NOT(ID = ? AND TYPE = 'U') drops the user row itself, so
            // direct groups are at level 2. MOD(MIN(2*level + access_type), 2) keeps the nearest
            // level's access type, as in the module queries. The grant list appears twice: once as
            // the classes and once as START WITH roots for their descendants.
            String strSQL = "SELECT DISTINCT sdt.code, sdcd.VALUE "
                    + "FROM sec_data_class sdc, sec_data_class_detail sdcd, sec_data_type sdt "
                    + "WHERE sdc.data_class_id = sdcd.data_class_id "
                    + "AND sdc.data_type_id =  sdt.data_type_id "
                    + "AND sdc.data_class_id IN "
                    + "(SELECT DISTINCT data_class_id "
                    + "FROM (SELECT  DISTINCT data_class_id  "
                    + "FROM " + "(SELECT DISTINCT data_class_id, MOD(MIN(2 * child_level "
                    + " + access_type),2)"
                    + "access_type "
                    + "FROM (SELECT DISTINCT sudc.data_class_id,sudc.access_type, 0 child_level "
                    + "FROM sec_user_data_class sudc, sec_data_class sdc "
                    + "WHERE sudc.user_id = ?"
                    + " AND sudc.data_class_id = sdc.data_class_id "
                    + "AND sudc.access_type IS NOT NULL AND NVL (sdc.status,0) > 0 "
                    + "UNION ALL "
                    + "SELECT DISTINCT sgdc.data_class_id, sgdc.access_type, "
                    + " sg.child_level FROM sec_group_data_class sgdc, sec_data_class sdc, "
                    + "(SELECT ID GROUP_ID, child_level FROM "
                    + "(SELECT DECODE(TYPE,'G', GROUP_ID,user_id) ID, TYPE, "
                    + "LEVEL child_level FROM (SELECT GROUP_ID, NULL user_id, 'G' TYPE, "
                    + "parent_group FROM sec_group sg WHERE NVL (sg.status, 0) > 0 "
                    + "UNION ALL "
                    + "SELECT NULL,su.user_id, 'U' TYPE, sgu.GROUP_ID FROM  "
                    + "sec_group_user sgu, sec_user su "
                    + "WHERE sgu.user_id(+) = su.user_id AND NVL (su.status, 0) >0) "
                    + "START WITH user_id = ?"
                    + " CONNECT BY PRIOR parent_group = GROUP_ID) WHERE NOT(ID = "
                    + " ?"
                    + " AND TYPE = 'U')) sg WHERE sgdc.GROUP_ID = sg.GROUP_ID AND "
                    + "sgdc.data_class_id = "
                    + " sdc.data_class_id AND NVL(sdc.status,0) > 0 UNION ALL "
                    + "SELECT DISTINCT sdc.data_class_id, "
                    + "sdc.access_type, 1000 child_level "
                    + "FROM sec_data_class sdc WHERE NVL (sdc.status, 0) > 0 AND sdc.access_type > 0) "
                    + "GROUP BY data_class_id)WHERE access_type > 0) "
                    + "UNION ALL "
                    + "SELECT DISTINCT data_class_id FROM sec_data_class WHERE NVL (status, 0) > 0 "
                    + "START WITH parent_id "
                    + "IN ( SELECT DISTINCT data_class_id "
                    + "FROM  "
                    + "(SELECT DISTINCT data_class_id "
                    + "FROM  "
                    + "(SELECT DISTINCT data_class_id, MOD(MIN(2*child_level "
                    + "+ access_type),2) "
                    + "access_type "
                    + "FROM (SELECT DISTINCT sudc.data_class_id,sudc.access_type,"
                    + "0 child_level "
                    + "FROM sec_user_data_class sudc, sec_data_class sdc "
                    + "WHERE sudc.user_id = ?"
                    + " AND sudc.data_class_id = sdc.data_class_id "
                    + "AND "
                    + "sudc.access_type IS NOT NULL AND NVL(sdc.status,0) > 0 "
                    + "UNION ALL SELECT "
                    + "DISTINCT sgdc.data_class_id, sgdc.access_type, sg.child_level "
                    + "FROM sec_group_data_class sgdc, "
                    + "sec_data_class sdc,(SELECT ID GROUP_ID,child_level "
                    + "FROM (SELECT DECODE (TYPE,'G', GROUP_ID,user_id) ID, TYPE, LEVEL child_level  "
                    + "FROM (SELECT GROUP_ID, NULL user_id, 'G' TYPE, parent_group "
                    + "FROM sec_group sg WHERE NVL (sg.status,0) > 0 "
                    + "UNION ALL "
                    + "SELECT NULL, su.user_id,'U' TYPE, sgu.GROUP_ID "
                    + "FROM sec_group_user sgu, sec_user su "
                    + "WHERE sgu.user_id(+) =su.user_id AND NVL (su.status,0) >0) "
                    + "START WITH user_id = ?"
                    + " CONNECT BY PRIOR parent_group"
                    + " = GROUP_ID) "
                    + "WHERE NOT (ID = ?"
                    + " AND TYPE = 'U')) sg WHERE sgdc.GROUP_ID = sg.GROUP_ID AND sgdc.data_class_id = "
                    + "sdc.data_class_id AND "
                    + "NVL (sdc.status,0) > 0 UNION ALL SELECT DISTINCT sdc.data_class_id, sdc.access_type, 1000 child_level "
                    + "FROM sec_data_class sdc WHERE NVL (sdc.status,0) > 0 AND sdc.access_type > 0)"
                    + "GROUP BY data_class_id) "
                    + "WHERE access_type >0))"
                    + "CONNECT BY PRIOR data_class_id = parent_id)";
            // The query has six placeholders, each taking the user id.
            Vector vtReturn = queryByValue(cn, strSQL, strUserID, 6);
            // sort to decrease search time
            vtReturn = CollectionUtil.mergeSorted2DVector(vtReturn, new int[] { 0 });
            // The rows are stored only after mergeSorted2DVector has ordered them by column 0, the
            // type code, which the binary search in the three-argument overload relies on.
            cache = new CachedObject(vtReturn, System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * get the class detail permission as a dimension
     * 
     * @param cn
     * @param strUserID
     * @return
     * @throws Exception
     */
    public static Vector getClassDataDetailPermission(Connection cn,
                                                      String strClassType,
                                                      String strUserID) throws Exception
    {
        Vector vtKey;
        Vector vtClassPermission;
        int iIndex;
        Vector vtValue;
        // create key for searching
        vtKey = new Vector();
        // The search key is a one-element row, matched against column 0 only.
        vtKey.addElement(strClassType);
        // get the class detail permission of user
        vtClassPermission = getClassDataDetailPermission(cn, strUserID);
        // search the value
        iIndex = CollectionUtil.binarySearch2DVector(vtClassPermission, vtKey,
                new int[] { 0 });
        // if value found
        if (iIndex >= 0)
        {
            vtValue = (Vector) ((Vector) vtClassPermission.elementAt(iIndex))
                    .elementAt(1);
            return CommonBean.convertToDimension(vtValue, 1);
        }
        // null, not an empty Vector, means the user has no row for this type code, and callers
        // must test for it.
        return null;
    }

    /**
     * get the class data permission without detail permission
     * 
     * @param cn
     * @param strUserID
     * @return
     * @throws Exception
     */
    public static Vector getClassDataPermission(Connection cn, String strUserID) throws Exception
    {
        CachedObject cache;
        // Like the detail variant, but each row is a type code and a data_class_id for the granted
        // classes only, without descendants or detail values.
        AdminCacheKey key = new AdminCacheKey(
                "AppAuthenticator.getClassDataPermission_" + strUserID);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            String strSQL = "SELECT DISTINCT sdt.code, data_class_id "
                    + "FROM sec_data_class sdc, sec_data_type sdt "
                    + "WHERE sdc.data_type_id = sdt.data_type_id "
                    + "AND sdc.data_class_id IN(SELECT DISTINCT  "
                    + "data_class_id "
                    + "FROM (SELECT DISTINCT data_class_id"
                    + " FROM (SELECT DISTINCT data_class_id, MOD (MIN ( "
                    + " 2 * child_level + access_type ), 2 ) access_type "
                    + "FROM (SELECT DISTINCT  "
                    + "sudc.data_class_id , sudc.access_type,0 child_level "
                    + "FROM sec_user_data_class sudc, sec_data_class sdc "
                    + "WHERE sudc.user_id = ?"
                    + " AND sudc.data_class_id = sdc.data_class_id "
                    + "AND sudc.access_type IS NOT NULL AND NVL(sdc.status,0) > 0 "
                    + "UNION ALL SELECT DISTINCT  "
                    + "sgdc.data_class_id, sgdc.access_type, sg.child_level "
                    + "FROM sec_group_data_class sgdc, "
                    + "sec_data_class sdc, (SELECT ID GROUP_ID, child_level "
                    + "FROM (SELECT DECODE (TYPE,'G',  "
                    + "GROUP_ID, user_id) ID, TYPE, LEVEL child_level "
                    + "FROM (SELECT GROUP_ID, NULL user_id, 'G' TYPE, parent_group FROM sec_group sg "
                    + "WHERE NVL(sg.status,0) >0 "
                    + "UNION ALL "
                    + "SELECT NULL,su.user_id,'U' TYPE, sgu.GROUP_ID FROM sec_group_user sgu, sec_user su "
                    + "WHERE  "
                    + "sgu.user_id(+) = su.user_id AND NVL(su.status,0) >0) "
                    + "START WITH user_id = ?"
                    + " CONNECT "
                    + "BY PRIOR parent_group = GROUP_ID) WHERE NOT (ID = ?"
                    + " AND TYPE ='U')) sg "
                    + "WHERE  "
                    + "sgdc.GROUP_ID = sg.GROUP_ID AND sgdc.data_class_id = sdc.data_class_id "
                    + "AND NVL(sdc.status, 0) > 0 UNION ALL "
                    + "SELECT DISTINCT sdc.data_class_id, sdc.access_type,1000 child_level "
                    + "FROM sec_data_class sdc WHERE NVL(sdc.status,0) > 0 "
                    + "AND sdc.access_type >0) GROUP BY  "
                    + "data_class_id) WHERE access_type > 0))";
            // The query has three placeholders, each the user id: the own-grant filter, the START
            // WITH user and the user-row exclusion.
            Vector vtReturn = queryByValue(cn, strSQL, strUserID, 3);
            // sort the table
            vtReturn = CollectionUtil.mergeSorted2DVector(vtReturn, new int[] { 0 });
            // Sorted on the type code before caching, so the binary search by type in the overload
            // below can work on the cached rows.
            cache = new CachedObject(vtReturn, System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * get class data permission with user id and data class type
     * 
     * @param cn
     * @param strClassType
     * @param strUserID
     * @return
     * @throws Exception
     */
    public static Vector getClassDataPermission(Connection cn,
                                                String strClassType,
                                                String strUserID) throws Exception
    {
        Vector vtKey;
        Vector vtClassPermission;
        Vector vtValue;
        int iIndex;
        // create key for searching
        vtKey = new Vector();
        vtKey.addElement(strClassType);
        // get the class permission of user
        vtClassPermission = getClassDataPermission(cn, strUserID);
        // search value
        iIndex = CollectionUtil.binarySearch2DVector(vtClassPermission, vtKey,
                new int[] { 0 });
        // if value found
        if (iIndex >= 0)
        {
            vtValue = (Vector) ((Vector) vtClassPermission.elementAt(iIndex))
                    .elementAt(1);
            return CommonBean.convertToDimension(vtValue, 1);
        }
        // null when the type has no row. addClassDataDetailPermission and
        // removeClassDataDetailPermission test vtClass != null for this reason.
        return null;
    }

    /**
     * All data types ordered by id, as id, code, name and status, shared under one fixed cache
     * key.
     */
    public static Vector queryDataType(Connection cn) throws Exception
    {
        return CommonBean.queryCachedData(cn,
                "CommonBean.queryDataType",
                "SELECT data_type_id, code, NAME, status FROM sec_data_type ORDER BY data_type_id");

    }

    /**
     * get class detail structure
     * 
     * @param cn
     * @param strDataTypeID
     * @return
     * @throws Exception
     */
    public static Vector getClassDetailStructure(Connection cn,
                                                 String strDataTypeID) throws Exception
    {
        CachedObject cache;
        AdminCacheKey key = new AdminCacheKey(
                "CommonBean.getClassDetailStructure_" + strDataTypeID);
        if (Cache.shouldCheckCacheNow())
        {
            AppAuthenticator.checkConfigurationChange(cn);
        }
        cache = Cache.getCache(key);
        if (cache == null)
        {
            // On a miss, the data type's stored SQL_COMMAND is read and executed as the structure
            // query. An unknown data_type_id leaves vt empty, and elementAt(0) then throws.
            String strSQL;
            Vector vt;
            // get the sql for creating the structure
            vt = queryByValue(cn,
                    "SELECT SQL_COMMAND FROM sec_data_type WHERE data_type_id=?",
                    strDataTypeID, 1);
            // get the sql for creating structure
            strSQL = (String) ((Vector) vt.elementAt(0)).elementAt(0);
            // execute the sql to create the structure
            Vector vtTemp = Database.executeQuery(cn, strSQL);
            Vector vtRow;
            for (int i = 0; i < vtTemp.size(); i++)
            {
                vtRow = (Vector) vtTemp.elementAt(i);
                // Normalizes each row to two columns plus a flag: extra columns are cut from the
                // end, and a one-column row is padded with "". Example: [7, North, x] becomes [7,
                // North, "FALSE"], and [7] becomes [7, "", "FALSE"].
                if (vtRow.size() > 2)
                {
                    // Removing from the highest index downward keeps the positions still to be
                    // removed valid.
                    for (int j = vtRow.size() - 1; j >= 2; j--)
                    {
                        vtRow.removeElementAt(j);
                    }
                }
                else if (vtRow.size() < 2)
                {
                    vtRow.addElement("");
                }
                // add granded access information
                vtRow.addElement("FALSE");
            }
            cache = new CachedObject(vtTemp, System.currentTimeMillis()
                    + Cache.CACHE_DURATION);
            Cache.putCache(key, cache);
        }
        return (Vector) cache.mobjData;
    }

    /**
     * Inserts a detail row (class id, strValueID) for each class of strDataType the user reaches,
     * then calls AppAuthenticator.notifyAuthenticationChanged. The value parameter is set once and
     * stays set while parameter 1 changes per class. The notify runs after the statement is
     * closed, even when no class matched; if an insert throws, it is skipped.
     */
    public static void addClassDataDetailPermission(Connection cn,
                                                    String strUserID,
                                                    String strDataType,
                                                    String strValueID) throws Exception
    {
        // get permission for each class
        Vector vtClass = CommonBean.getClassDataPermission(cn, strDataType,
                strUserID);
        String strSQL = "INSERT INTO sec_data_class_detail(data_class_id,value) VALUES(?,?)";
        PreparedStatement stmt = cn.prepareStatement(strSQL);
        try
        {
            // grand permission for all class data; none when the user has no class of the type
            stmt.setString(2, strValueID);
            for (int i = 0; vtClass != null && i < vtClass.size(); i++)
            {
                stmt.setString(1, (String) vtClass.elementAt(i));
                stmt.executeUpdate();
            }
        }
        finally
        {
            // close prepared statement
            Database.closeObject(stmt);
        }
        // notify configuration change
        AppAuthenticator.notifyAuthenticationChanged(cn);
    }

    /**
     * Mirror of addClassDataDetailPermission: for each class of the type the user reaches, deletes
     * the row with that class id and strValue, then notifies. Detail rows for the same value under
     * classes outside that list stay in place.
     */
    public static void removeClassDataDetailPermission(Connection cn,
                                                       String strUserID,
                                                       String strDataType,
                                                       String strValue) throws Exception
    {
        // get permission for each class
        Vector vtClass = CommonBean.getClassDataPermission(cn, strDataType,
                strUserID);
        String strSQL = "DELETE FROM sec_data_class_detail WHERE data_class_id=? AND value=?";
        PreparedStatement stmt = cn.prepareStatement(strSQL);
        try
        {
            // revoke permission for all class data; none when the user has no class of the type
            stmt.setString(2, strValue);
            for (int i = 0; vtClass != null && i < vtClass.size(); i++)
            {
                stmt.setString(1, (String) vtClass.elementAt(i));
                stmt.executeUpdate();
            }
        }
        finally
        {
            // close prepared statement
            Database.closeObject(stmt);
        }
        // notify configuration change
        AppAuthenticator.notifyAuthenticationChanged(cn);
    }
}
