/*
 * Keeps user accounts in SEC_USER together with the user's group memberships, schedules and
 * per-module rights, and loads them back for an editing form. loadParameter fills the public
 * fields from the request, and the on-methods then read or write through mcnMain; storeParameter
 * copies the fields into the response. Each write wraps its SQL in log calls and ends by calling
 * AppAuthenticator.notifyAuthenticationChanged. onFetch returns the password column as a fixed
 * asterisk mask. When onUpdate receives that mask back, it keeps the stored password.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Cache;
import com.sytenia.framework.util.CachedObject;
import com.sytenia.framework.util.CollectionUtil;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class UserBean extends AppEntityProcessor {

   public String mstrUserName = "";

   public String mstrFullName = "";

   /**
    * Holds whatever the client sent. After onFetch this is the fifteen-asterisk mask, so when the
    * mask comes back unchanged onUpdate keeps the stored password.
    */
   public String mstrPassword = "";

   public String mstrPriority = "";

   /**
    * onUpdate treats "1" and "0" specially when the status changes; onFetch turns a NULL STATUS
    * into 1.
    */
   public String mstrStatus = "";

   /**
    * Written to PASSWORD_EXPIRE_STATUS; onFetch turns a NULL value into 1.
    */
   public String mstrPwdExpire = "";

   public String mstrPhone = "";

   public String mstrMobile = "";

   public String mstrFax = "";

   public String mstrEmail = "";

   public String mstrAddress = "";

   /**
    * This field and the next two are filled only by onFetch and sent by storeParameter;
    * loadParameter never reads them back.
    */
   public String mstrLastChangePass = "";

   public String mstrLastBlockDate = "";

   public String mstrLoginFailureCounts = "";

   /**
    * On insert and update each element is a schedule ID string; onFetch replaces it with the list
    * from queryScheduleSelectionList.
    */
   public Vector mvtSchedule;

   /**
    * Each element is a row Vector whose element 0 is the group ID to link to the user.
    */
   public Vector mvtGroup;

   /**
    * Each element is a row Vector of module ID, right code and access type, in that order, bound
    * to SEC_USER_MODULE.
    */
   public Vector mvtModule;

   // For fetch
   public Vector mvtModuleRight;

   /**
    * Group tree built by queryGroupTree, where each row has the group ID at element 0, the checked
    * flag at element 5 and optional child rows at element 6.
    */
   public Vector mvtMember;

   public static final String strPrimaryKeyName = "USER_ID";

   /**
    * Creates the user and its link rows. The status and uniqueness checks run before the sequence
    * value replaces mstrPrimaryKey, so they see the key the client sent.
    */
   public void onInsert() throws Exception {
      // Check status of primary key
      CommonBean.checkSystemStatus(mcnMain, "SEC_USER", "USER_ID",
            mstrPrimaryKey, "UserBean.insert");

      // Check unique field
      CommonBean.checkUniqueField(mcnMain, "SEC_USER", "USER_NAME",
            mstrUserName, "UserBean.insert");

      // Password rules are checked against the separate RealPassword request value, not against
      // mstrPassword, which is the value written to the PASSWORD column.
      String strRealPassword = request.getString("RealPassword");
      authenticator.validatePassword(strRealPassword);

      // Re-assign primary key
      mstrPrimaryKey = Database.getSequenceValue(mcnMain, "SEC_USER_SEQ");

      // The twelve placeholders are bound in column order below. mstrPwdExpire goes to
      // PASSWORD_EXPIRE_STATUS.
      String strSQL = "INSERT INTO SEC_USER(USER_ID,USER_NAME,FULL_NAME,PASSWORD,STATUS,PRIORITY,PHONE,MOBILE,FAX,EMAIL,ADDRESS,PASSWORD_EXPIRE_STATUS)"
            + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
      PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1, mstrPrimaryKey);
      stmt.setString(2, mstrUserName);
      stmt.setString(3, mstrFullName);
      stmt.setString(4, mstrPassword);
      stmt.setString(5, mstrStatus);
      stmt.setString(6, mstrPriority);
      stmt.setString(7, mstrPhone);
      stmt.setString(8, mstrMobile);
      stmt.setString(9, mstrFax);
      stmt.setString(10, mstrEmail);
      stmt.setString(11, mstrAddress);
      stmt.setString(12, mstrPwdExpire);

      stmt.executeUpdate();
      stmt.close();
      // Log data after insert
      log.logAfterInsert(mstrLogID, "SEC_USER", "USER_ID=" + mstrPrimaryKey);

      // Delete all column log that belong to column password
      strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.executeUpdate();
      stmt.close();

      // A single statement serves every group. Only parameter 2 is rebound per row. An empty
      // mvtGroup inserts nothing, but the insert is still logged.
      strSQL = "INSERT INTO SEC_GROUP_USER(USER_ID,GROUP_ID) VALUES(?,?)";
      stmt = mcnMain.prepareStatement(strSQL);
      try {
         stmt.setString(1, mstrPrimaryKey);

         // mvtGroup must not be null here; loadParameter replaces a missing vector with an empty
         // one.
         for (int iIndex = 0; iIndex < mvtGroup.size(); iIndex++) {
            Vector vtGroupRow = (Vector) mvtGroup.elementAt(iIndex);
            stmt.setString(2, (String) vtGroupRow.elementAt(0));
            stmt.executeUpdate();
         }
      } finally {
         Database.closeObject(stmt);
      }

      log.logAfterInsert(mstrLogID, "SEC_GROUP_USER", "USER_ID="
            + mstrPrimaryKey);

      strSQL = "INSERT INTO SEC_USER_SCHEDULE(USER_ID,SCHEDULE_ID) VALUES(?,?)";
      stmt = mcnMain.prepareStatement(strSQL);
      try {
         stmt.setString(1, mstrPrimaryKey);

         for (int iIndex = 0; iIndex < mvtSchedule.size(); iIndex++) {
            // Schedule elements are plain ID strings, unlike the group rows, which are Vectors.
            stmt.setString(2, (String) mvtSchedule.elementAt(iIndex));
            stmt.executeUpdate();
         }
      } finally {
         Database.closeObject(stmt);
      }
      log.logAfterInsert(mstrLogID, "SEC_USER_SCHEDULE", "USER_ID="
            + mstrPrimaryKey);

      // loadParameter never leaves mvtModule null, so after it runs this block always executes,
      // even if it inserts nothing.
      if(mvtModule != null) {
         strSQL = "INSERT INTO SEC_USER_MODULE(USER_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE)"
               + " VALUES(?,?,?,?)";
         stmt = mcnMain.prepareStatement(strSQL);
         try {
            stmt.setString(1, mstrPrimaryKey);
            for(int iIndex = 0; iIndex < mvtModule.size(); iIndex++){
               Vector vtRow = (Vector)mvtModule.elementAt(iIndex);
               stmt.setString(2, (String)vtRow.elementAt(0));
               stmt.setString(3, (String)vtRow.elementAt(1));
               stmt.setString(4, (String)vtRow.elementAt(2));
               stmt.executeUpdate();
            }
         } finally {
            Database.closeObject(stmt);
         }
         log.logAfterInsert(mstrLogID, "SEC_USER_MODULE", "USER_ID="
               + mstrPrimaryKey);
      }
      // Called only after every table has been written, so listeners see the complete new user.
      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Updates the user, then replaces its group, schedule and module link rows by deleting and
    * reinserting them. Each replacement is logged before the delete and after the insert.
    */
   public void onUpdate() throws Exception {
      // The returned current status feeds the block-status logic below.
      String strCurrentStatus = CommonBean.checkSystemStatus(mcnMain,
            "SEC_USER", "USER_ID", mstrPrimaryKey, "UserBean.update");
      CommonBean.checkUniqueField(mcnMain, "SEC_USER", "USER_ID",
            mstrPrimaryKey, "USER_NAME", mstrUserName, "UserBean.update");

      // The mask means the password was left untouched, so there is nothing to validate.
      if (!mstrPassword.equals("***************")) {
         String strRealPassword = request.getString("RealPassword");
         authenticator.validatePassword(strRealPassword);
      }

      // Log data before update
      Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "SEC_USER",
            "USER_ID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

      // Extra SET clause, used only when the status changes. Stored "0" and incoming "1" resets
      // LOGIN_FAILURE_COUNT to 0. Stored "1" and incoming "0" stamps LAST_BLOCK_DATE with SYSDATE.
      // Any other value, or an unchanged status, adds nothing.
      String strUpdateBlockStatus = "";
      if (!mstrStatus.equals(strCurrentStatus)) {
         if (mstrStatus.equals("1"))
            strUpdateBlockStatus = ",LOGIN_FAILURE_COUNT=0";
         if (mstrStatus.equals("0"))
            strUpdateBlockStatus = ",LAST_BLOCK_DATE=SYSDATE";
      }

      // DECODE compares parameter 3 with the mask. If they match, it keeps the current PASSWORD;
      // otherwise it stores parameter 4. That is why mstrPassword is bound twice.
      String strSQL = "UPDATE SEC_USER SET USER_NAME=?,FULL_NAME=?,PASSWORD=DECODE(?,'***************',PASSWORD,?),STATUS=?,PRIORITY=?,PHONE=?,MOBILE=?,FAX=?,EMAIL=?,ADDRESS=?,"
            + " PASSWORD_EXPIRE_STATUS=?" + strUpdateBlockStatus
            + " WHERE USER_ID=?";
      PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1, mstrUserName);
      stmt.setString(2, mstrFullName);
      stmt.setString(3, mstrPassword);
      stmt.setString(4, mstrPassword);
      stmt.setString(5, mstrStatus);
      stmt.setString(6, mstrPriority);
      stmt.setString(7, mstrPhone);
      stmt.setString(8, mstrMobile);
      stmt.setString(9, mstrFax);
      stmt.setString(10, mstrEmail);
      stmt.setString(11, mstrAddress);
      stmt.setString(12, mstrPwdExpire);
      stmt.setString(13, mstrPrimaryKey);

      stmt.executeUpdate();
      stmt.close();
      // vtChangeID, taken from logBeforeUpdate, pairs the before and after images of the row.
      log.logAfterUpdate(vtChangeID);

      // Delete all column log that belong to column password
      strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.executeUpdate();
      stmt.close();

      log.logBeforeDelete(mstrLogID, "SEC_GROUP_USER", "USER_ID='"
            + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
      // Deleting and then reinserting makes the table match mvtGroup exactly. Groups missing from
      // the request are removed.
      strSQL = "DELETE SEC_GROUP_USER WHERE USER_ID=?";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1, mstrPrimaryKey);
      stmt.executeUpdate();
      stmt.close();

      strSQL = "INSERT INTO SEC_GROUP_USER(USER_ID,GROUP_ID) VALUES(?,?)";
      stmt = mcnMain.prepareStatement(strSQL);
      try {
         stmt.setString(1, mstrPrimaryKey);

         for (int iIndex = 0; iIndex < mvtGroup.size(); iIndex++) {
            Vector vtGroupRow = (Vector) mvtGroup.elementAt(iIndex);
            stmt.setString(2, (String) vtGroupRow.elementAt(0));
            stmt.executeUpdate();
         }
      } finally {
         Database.closeObject(stmt);
      }

      log.logAfterInsert(mstrLogID, "SEC_GROUP_USER", "USER_ID='"
            + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

      log.logBeforeDelete(mstrLogID, "SEC_USER_SCHEDULE", "USER_ID='"
            + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
      // The schedule set is replaced the same way; an empty mvtSchedule leaves the user with no
      // schedules.
      strSQL = "DELETE SEC_USER_SCHEDULE WHERE USER_ID=?";
      stmt = mcnMain.prepareStatement(strSQL);
      stmt.setString(1, mstrPrimaryKey);
      stmt.executeUpdate();
      stmt.close();

      strSQL = "INSERT INTO SEC_USER_SCHEDULE(USER_ID,SCHEDULE_ID) VALUES(?,?)";
      stmt = mcnMain.prepareStatement(strSQL);
      try {
         stmt.setString(1, mstrPrimaryKey);

         for (int iIndex = 0; iIndex < mvtSchedule.size(); iIndex++) {
            stmt.setString(2, (String) mvtSchedule.elementAt(iIndex));
            stmt.executeUpdate();
         }
      } finally {
         Database.closeObject(stmt);
      }
      log.logAfterInsert(mstrLogID, "SEC_USER_SCHEDULE", "USER_ID='"
            + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");

      // Module rights are replaced only when mvtModule is non-null. An empty vector still deletes
      // every existing right.
      if(mvtModule != null) {
         log.logBeforeDelete(mstrLogID, "SEC_USER_MODULE", "USER_ID='"
               + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
         strSQL = "DELETE SEC_USER_MODULE WHERE USER_ID=?";
         stmt = mcnMain.prepareStatement(strSQL);
         stmt.setString(1, mstrPrimaryKey);
         stmt.executeUpdate();
         stmt.close();

         strSQL = "INSERT INTO SEC_USER_MODULE(USER_ID,MODULE_ID,RIGHT_CODE,ACCESS_TYPE)"
               + " VALUES(?,?,?,?)";
         stmt = mcnMain.prepareStatement(strSQL);
         try {
            stmt.setString(1, mstrPrimaryKey);
            for(int iIndex = 0; iIndex < mvtModule.size(); iIndex++){
               Vector vtRow = (Vector)mvtModule.elementAt(iIndex);
               stmt.setString(2, (String)vtRow.elementAt(0));
               stmt.setString(3, (String)vtRow.elementAt(1));
               stmt.setString(4, (String)vtRow.elementAt(2));
               stmt.executeUpdate();
            }
         } finally {
            Database.closeObject(stmt);
         }
         log.logAfterInsert(mstrLogID, "SEC_USER_MODULE", "USER_ID='"
               + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
      }
      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * Deletes the user's rows from each child table first and SEC_USER last; each delete goes
    * through CommonBean.deleteData with the log and log ID.
    */
   public void onDelete() throws Exception {
      // Check status of primary key
      CommonBean.checkSystemStatus(mcnMain, "SEC_USER", "USER_ID",
            mstrPrimaryKey, "UserBean.delete");

      // A user cannot delete the account of the current session; trying to do so raises FSS-10002.
      if (mstrPrimaryKey.equals(server.sessionUserID))
         throw new AppException("FSS-10002", "UserBean.delete");

      String strSQL = "DELETE FROM sec_user_module WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain, strSQL, "sec_user_module", "USER_ID",
            mstrPrimaryKey, log, mstrLogID);

      strSQL = "DELETE FROM sec_user_schedule WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain, strSQL, "sec_user_schedule", "USER_ID",
            mstrPrimaryKey, log, mstrLogID);

      strSQL = "DELETE FROM sec_ip_user WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain, strSQL, "sec_ip_user", "USER_ID",
            mstrPrimaryKey, log, mstrLogID);

      strSQL = "DELETE FROM sec_group_user WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain, strSQL, "sec_group_user", "USER_ID",
            mstrPrimaryKey, log, mstrLogID);

      strSQL = "DELETE FROM sec_user_data_class WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain, strSQL, "sec_user_data_class", "USER_ID",
            mstrPrimaryKey, log, mstrLogID);

      strSQL = "DELETE FROM SEC_USER WHERE USER_ID=?";
      CommonBean.deleteData(mcnMain, strSQL, "SEC_USER", "USER_ID",
            mstrPrimaryKey, log, mstrLogID);

      // Delete all column log that belong to column password
      strSQL = "DELETE FROM SEC_COLUMN_LOG WHERE COLUMN_NAME='PASSWORD'";
      // This delete, unlike the ones above, runs without log calls.
      PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
      stmt.executeUpdate();
      stmt.close();
      AppAuthenticator.notifyAuthenticationChanged(mcnMain);
   }

   /**
    * For an existing key, loads the user row and marks the user's schedules. For an empty or null
    * key, it builds unchecked lists for a new user. In both cases it fills the module-right and
    * group trees.
    */
   public void onFetch() throws Exception {
      if (mstrPrimaryKey != null && !mstrPrimaryKey.equals("")) {
         // The password comes back as a literal mask, never the stored value. NVL gives STATUS and
         // PASSWORD_EXPIRE_STATUS a default of 1 and the failure count a default of 0; dates are
         // formatted as text.
         String strSQL = "SELECT USER_NAME,FULL_NAME,'***************' PASSWORD,NVL(STATUS,1),"
               + " PRIORITY, PHONE, MOBILE, FAX, EMAIL, ADDRESS,"
               + " TO_CHAR(LAST_CHANGE_PASSWORD,'DD/MM/YYYY HH24:MI:SS'),"
               + " TO_CHAR(LAST_BLOCK_DATE,'DD/MM/YYYY HH24:MI:SS'),"
               + " NVL(LOGIN_FAILURE_COUNT,'0'), "
               + " NVL(PASSWORD_EXPIRE_STATUS,1) "
               + "  FROM SEC_USER WHERE USER_ID=?";
         PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
         stmt.setString(1, mstrPrimaryKey);
         ResultSet rs = stmt.executeQuery();
         // An unknown key closes the resources and raises FSS-10020 before any field is
         // overwritten.
         if (!rs.next()) {
            rs.close();
            stmt.close();
            throw new AppException("FSS-10020");
         }

         mstrUserName = StringUtil.nvl(rs.getString(1), "");
         mstrFullName = StringUtil.nvl(rs.getString(2), "");
         mstrPassword = StringUtil.nvl(rs.getString(3), "");
         mstrStatus = StringUtil.nvl(rs.getString(4), "");
         mstrPriority = StringUtil.nvl(rs.getString(5), "");
         mstrPhone = StringUtil.nvl(rs.getString(6), "");
         mstrMobile = StringUtil.nvl(rs.getString(7), "");
         mstrFax = StringUtil.nvl(rs.getString(8), "");
         mstrEmail = StringUtil.nvl(rs.getString(9), "");
         mstrAddress = StringUtil.nvl(rs.getString(10), "");
         mstrLastChangePass = StringUtil.nvl(rs.getString(11), "");
         mstrLastBlockDate = StringUtil.nvl(rs.getString(12), "");
         mstrLoginFailureCounts = StringUtil.nvl(rs.getString(13), "");
         mstrPwdExpire = StringUtil.nvl(rs.getString(14), "");

         rs.close();
         stmt.close();

         // A per-row SQL expression that gives 'TRUE' when SEC_USER_SCHEDULE links this user to
         // the schedule row and 'FALSE' otherwise. The key is embedded through toSqlLiteral.
         String strCheckSQL = "DECODE((SELECT COUNT(*) FROM SEC_USER_SCHEDULE"
               + " WHERE SEC_USER_SCHEDULE.SCHEDULE_ID=SEC_SCHEDULE.SCHEDULE_ID"
               + " AND SEC_USER_SCHEDULE.USER_ID=" + toSqlLiteral(mstrPrimaryKey) + "),0,'FALSE','TRUE')";
         mvtSchedule = CommonBean.queryScheduleSelectionList(mcnMain,
               "USER_" + mstrPrimaryKey, strCheckSQL);
      } else {
         // With no key, the "NULL" expression is passed under the UNCHECK key, so no schedule is
         // marked.
         mvtSchedule = CommonBean.queryScheduleSelectionList(mcnMain,
               "UNCHECK", "NULL");
      }

      // Existing users get their permissions merged into the cached tree. New users get the bare
      // right structure.
      if ((mstrPrimaryKey != null) && (!"".equals(mstrPrimaryKey))) {
         Vector vtModulePermission = CommonBean.queryUserModulePermission(
               mcnMain, mstrPrimaryKey);
         mvtModuleRight = queryModuleData(vtModulePermission);
      }
      else {
         mvtModuleRight = CommonBean.queryModuleRightStructure(mcnMain);
      }
      // Always rebuilt, with the user's groups marked as checked.
      mvtMember = queryGroupTree(mcnMain);
   }

   /**
    * Returns the module-right tree for this user, cached under a key built from mstrPrimaryKey. On
    * a miss, queryTreeModuleRight runs the statement for each module ID (the ? placeholder), and
    * setPermissionModules applies vtModulePermission to the tree. The entry expires at the current
    * time plus Cache.CACHE_DURATION.
    */
   public Vector queryModuleData(Vector vtModulePermission) throws Exception {
      AdminCacheKey key = new AdminCacheKey("UserBean.queryModuleData_"
            + mstrPrimaryKey);
      // The configuration-change check runs before the lookup, so a stale entry can be handled
      // before it is read.
      if (Cache.shouldCheckCacheNow())
         AppAuthenticator.checkConfigurationChange(mcnMain);
      CachedObject cache = Cache.getCache(key);
      if (cache == null) {
         PreparedStatement stmtRight = null;
         try {
            // The subquery picks the ACCESS_TYPE this user has for each right of the module. If no
            // row exists it yields NULL.
            String strSQL = "SELECT SEC_RIGHT.RIGHT_CODE,'R',SEC_RIGHT.RIGHT_NAME,"
                  + " (SELECT A.ACCESS_TYPE FROM SEC_USER_MODULE A WHERE A.MODULE_ID=SEC_MODULE_RIGHT.MODULE_ID AND A.RIGHT_CODE=SEC_RIGHT.RIGHT_CODE AND USER_ID="
                  + toSqlLiteral(mstrPrimaryKey)
                  + ")"
                  + " FROM SEC_MODULE_RIGHT,SEC_RIGHT"
                  + " WHERE SEC_RIGHT.RIGHT_CODE=SEC_MODULE_RIGHT.RIGHT_CODE"
                  + " AND SEC_MODULE_RIGHT.MODULE_ID=?";
            stmtRight = mcnMain.prepareStatement(strSQL);
            Vector vtTree = CommonBean.queryTreeModuleRight(mcnMain, stmtRight);
            CommonBean.setPermissionModules(vtTree, vtModulePermission);
            cache = new CachedObject(vtTree, System.currentTimeMillis()
                  + Cache.CACHE_DURATION);
         } finally {
            Database.closeObject(stmtRight);
         }
         // Stored only on a miss. A hit returns the cached Vector as it stands, and
         // vtModulePermission is not applied again.
         Cache.putCache(key, cache);
      }
      return (Vector) cache.mobjData;
   }

   /**
    * Copies the editable fields from the request, turning missing strings into "" and missing
    * vectors into empty Vectors. mvtMember is kept if it is already set.
    */
   @Override
   public void loadParameter() {
      super.loadParameter();

      mstrUserName = StringUtil.nvl(
            request.getString("mstrUserName"), "");
      mstrFullName = StringUtil.nvl(
            request.getString("mstrFullName"), "");
      mstrPassword = StringUtil.nvl(
            request.getString("mstrPassword"), "");
      mstrStatus = StringUtil.nvl(
            request.getString("mstrStatus"), "");
      mstrPwdExpire = StringUtil.nvl(
            request.getString("mstrPwdExpire"), "");
      mstrPriority = StringUtil.nvl(
            request.getString("mstrPriority"), "");
      mstrPhone = StringUtil.nvl(
            request.getString("mstrPhone"), "");
      mstrMobile = StringUtil.nvl(
            request.getString("mstrMobile"), "");
      mstrFax = StringUtil
            .nvl(request.getString("mstrFax"), "");
      mstrEmail = StringUtil.nvl(
            request.getString("mstrEmail"), "");
      mstrAddress = StringUtil.nvl(
            request.getString("mstrAddress"), "");

      mvtModule = request.getVector("mvtModule");
      if(mvtModule == null)
         mvtModule = new Vector();

      mvtSchedule = request.getVector("mvtSchedule");
      if (mvtSchedule == null)
         mvtSchedule = new Vector();

      mvtGroup = request.getVector("mvtGroup");
      if (mvtGroup == null)
         mvtGroup = new Vector();

      if (mvtMember == null)
         mvtMember = new Vector();
   }

   /**
    * Sends every field to the client, including the read-only dates and failure count.
    * mvtModuleRight is sent as it stands, which is null if onFetch has not set it.
    */
   @Override
   public void storeParameter() {
      super.storeParameter();

      response.setString("mstrUserName", mstrUserName);
      response.setString("mstrFullName", mstrFullName);
      response.setString("mstrPassword", mstrPassword);
      response.setString("mstrStatus", mstrStatus);
      response.setString("mstrPwdExpire", mstrPwdExpire);
      response.setString("mstrPriority", mstrPriority);
      response.setString("mstrPhone", mstrPhone);
      response.setString("mstrMobile", mstrMobile);
      response.setString("mstrFax", mstrFax);
      response.setString("mstrEmail", mstrEmail);
      response.setString("mstrAddress", mstrAddress);
      response.setString("mstrLastChangePass", mstrLastChangePass);
      response.setString("mstrLastBlockDate", mstrLastBlockDate);
      response.setString("mstrLoginFailureCounts", mstrLoginFailureCounts);

      response.setVector("mvtSchedule", mvtSchedule);
      response.setVector("mvtGroup", mvtGroup);
      response.setVector("mvtModule", mvtModule);
      response.setVector("mvtMember", mvtMember);
      response.setVector("mvtModuleRight", mvtModuleRight);
   }

   /**
    * Works on the result of cloneVector rather than the shared structure, starts with every group
    * unchecked and then marks the relevant ones. An existing user marks each group it belongs to
    * in SEC_GROUP_USER. A new user marks only the mstrGroupID request value, if one was given.
    */
   public Vector queryGroupTree(Connection cn) throws Exception {
      Vector vtGroupStructure = CollectionUtil.cloneVector(CommonBean.queryGroupSelectionStructure(cn,
            "UNCHECK", "'FALSE'"));
      if ((mstrPrimaryKey != null) && (!mstrPrimaryKey.equals(""))) {
         String strSQL = "SELECT GROUP_ID FROM SEC_GROUP_USER SGS WHERE SGS.USER_ID=?";
         PreparedStatement stmt = cn.prepareStatement(strSQL);
         try {
            stmt.setString(1, mstrPrimaryKey);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
               String strGroupID = rs.getString(1);
               checkGroupStructure(vtGroupStructure, strGroupID);
            }
            rs.close();
         } finally {
            Database.closeObject(stmt);
         }
      }
      else {
         String strGroupID = StringUtil.nvl(request
               .getString("mstrGroupID"), "");
         if ((strGroupID != null) && (!strGroupID.equals("")))
            checkGroupStructure(vtGroupStructure, strGroupID);
      }
      return vtGroupStructure;
   }

   /**
    * Depth-first search that sets element 5 of the first row matching strGroupID to "TRUE". Child
    * rows are searched when element 6 holds a Vector. A return ends only the current level: if
    * "G2" is found inside the children of row "G1", the outer loop goes on scanning the siblings
    * of "G1".
    */
   public void checkGroupStructure(Vector vtGroup, String strGroupID) {
      for (int i = 0; i < vtGroup.size(); i++) {
         Vector vtRow = (Vector) vtGroup.elementAt(i);
         if (vtRow.elementAt(0).equals(strGroupID)) {
            vtRow.setElementAt("TRUE", 5);
            return;
         }
         if ((vtRow.size() > 6) && (vtRow.elementAt(6) instanceof Vector))
            checkGroupStructure((Vector) vtRow.elementAt(6), strGroupID);
      }
   }

   /**
    * Returns the client form class name as a fixed string.
    */
   public String getModuleName(){
      return "com.sytenia.framework.client.form.FormMember";
   }

   /**
    * Quotes a value for direct inclusion in SQL by doubling each single quote. For example, O'Neil
    * becomes 'O''Neil'. A null value throws, so callers pass only a non-empty key.
    */
   private static String toSqlLiteral(String strValue) {
      return "'" + strValue.replace("'", "''") + "'";
   }

}
