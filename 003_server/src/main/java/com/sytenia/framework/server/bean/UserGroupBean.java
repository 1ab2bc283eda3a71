/*
 * Keeps security users and groups in the SEC_USER, SEC_GROUP and SEC_GROUP_USER tables: it lists a
 * group's subgroups and their members, copies or moves users between groups, opens or blocks
 * accounts, forces password changes and deletes records. loadParameter fills the three public
 * fields from the request, and every action method reads them, so it must run first. Most writers
 * call open(), switch auto-commit off, loop over the selected IDs, call
 * AppAuthenticator.notifyAuthenticationChanged on the same connection, roll back on any exception
 * and call close() at the end. A stored STATUS of "2" marks a record that these methods refuse to
 * change or delete.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class UserGroupBean extends AppEntityProcessor {
    /**
     * Group ID taken from the request, defaulted to "" by loadParameter; it is the parent for
     * queries, membership removal and restructuring, and storeParameter sends it back to the
     * client.
     */
    public String mstrParentID;
    /**
     * Element type depends on the caller: forceChangePassword and updateUserStatus cast each
     * element to a String user ID, while removeUser, deleteUser and updateUser cast it to a row
     * Vector whose element 0 is the user ID.
     */
    public Vector mvtUser;
    /**
     * Each element is cast to a String group ID by updateGroupStatus and deleteGroup.
     */
    public Vector mvtGroup;

    public void onInsert() throws Exception {
    }

    public void onUpdate() throws Exception {
    }

    /**
     * Sets PASSWORD_EXPIRE_STATUS to 0 for every selected user, stopping at the first user whose
     * STATUS is "2", which rolls back every earlier user in the batch. There is no explicit
     * commit; setAutoCommit(true) in the finally block commits the open transaction under JDBC
     * rules once no rollback has happened.
     */
    public void forceChangePassword() throws Exception {

        String strSQL = null;
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            open();
            mcnMain.setAutoCommit(false);

            for (int iIndex = 0; iIndex < mvtUser.size(); iIndex++) {
                String strUserID = (String) mvtUser.elementAt(iIndex);

                strSQL = "SELECT STATUS FROM SEC_USER WHERE USER_ID=?";
                psmt = mcnMain.prepareStatement(strSQL);
                psmt.setString(1, strUserID);
                rs = psmt.executeQuery();

                // A user with no row passes this check, and its UPDATE below then affects no rows.
                if (rs.next()) {
                    String strStatus = rs.getString(1);

                    if (strStatus != null && strStatus.equals("2")) {
                        throw new AppException("FSS-00005", "UserGroupBean.forceChangePassword");
                    }
                }

                rs.close();
                psmt.close();

                strSQL = "UPDATE SEC_USER SET PASSWORD_EXPIRE_STATUS = 0 WHERE USER_ID = ?";
                psmt = mcnMain.prepareStatement(strSQL);
                psmt.setString(1, strUserID);
                psmt.executeUpdate();
                psmt.close();

                // Runs once per user inside the loop, not once after it.
                AppAuthenticator.notifyAuthenticationChanged(mcnMain);
            }
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            Database.closeObject(rs);
            Database.closeObject(psmt);
            mcnMain.setAutoCommit(true);
            close();
        }
    }

    /**
     * Sets each selected user to the status in the request field strUserStatus: "1" opens the
     * account and resets LOGIN_FAILURE_COUNT, "0" blocks it and stamps LAST_BLOCK_DATE, and any
     * other value changes nothing. Users with status "2" are skipped rather than aborting the
     * batch, so the others are committed and the error is thrown afterwards. Example: requested
     * "0" for users at "1", "2" and "0" blocks the first, skips the second, leaves the third,
     * commits, then throws FSS-00005.
     */
    public void updateUserStatus() throws Exception {
        PreparedStatement stmtStatus = null;
        PreparedStatement stmtOpen = null;
        PreparedStatement stmtBlock = null;

        AppException exc = null;

        try {
            open();
            mcnMain.setAutoCommit(false);

            // The three statements are prepared once and rebound for each user inside the loop.
            String strSQL = "SELECT STATUS FROM SEC_USER WHERE USER_ID=?";
            stmtStatus = mcnMain.prepareStatement(strSQL);

            strSQL = "UPDATE SEC_USER SET STATUS=1,LOGIN_FAILURE_COUNT=0 WHERE USER_ID=?";
            stmtOpen = mcnMain.prepareStatement(strSQL);

            strSQL = "UPDATE SEC_USER SET STATUS=0,LAST_BLOCK_DATE=SYSDATE WHERE USER_ID=?";
            stmtBlock = mcnMain.prepareStatement(strSQL);

            String strUserStatus = StringUtil.nvl(request.getString("strUserStatus"), "");

            for (int iIndex = 0; iIndex < mvtUser.size(); iIndex++) {
                String strUserID = StringUtil.nvl((String) mvtUser.elementAt(iIndex), "");
                String strCurrentStatus = "0";

                stmtStatus.setString(1, strUserID);
                ResultSet rs = stmtStatus.executeQuery();
                // no row keeps "0"; a NULL status matches no requested one
                if (rs.next())
                    strCurrentStatus = StringUtil.nvl(rs.getString(1), "");
                rs.close();

                // Only the first protected user creates the exception; later ones reuse it, so the
                // caller gets one error whatever their number.
                if (strCurrentStatus.equals("2")) {
                    if (exc == null) {
                        exc = new AppException("FSS-00005",
                                "UserGroupBean.updateUserStatus");
                    }
                } else {
                    // Skips the write when the user already has the requested status, so
                    // LAST_BLOCK_DATE is not restamped for a user who is already blocked.
                    if (!strCurrentStatus.equals(strUserStatus)) {
                        if (strUserStatus.equals("1")) {
                            stmtOpen.setString(1, strUserID);
                            stmtOpen.executeUpdate();
                        } else if (strUserStatus.equals("0")) {
                            stmtBlock.setString(1, strUserID);
                            stmtBlock.executeUpdate();
                        }
                    }
                }
            }

            // Notification and commit happen inside the try, so a failure here is also rolled
            // back.
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
        } catch (Exception e) {
            mcnMain.rollback();
            mcnMain.setAutoCommit(true);
            throw e;
        } finally {
            Database.closeObject(stmtStatus);
            Database.closeObject(stmtOpen);
            Database.closeObject(stmtBlock);

            close();
        }
        // The others are saved; the caller still learns that a protected one was left as it was.
        if (exc != null)
            throw exc;
    }

    /**
     * Same flow as updateUserStatus for groups, driven by the request field strGroupStatus; the
     * group updates touch STATUS only, with no counters or dates.
     */
    public void updateGroupStatus() throws Exception {
        PreparedStatement stmtStatus = null;
        PreparedStatement stmtOpen = null;
        PreparedStatement stmtBlock = null;

        AppException exc = null;

        try {
            open();
            mcnMain.setAutoCommit(false);

            String strSQL = "SELECT STATUS FROM SEC_GROUP WHERE GROUP_ID=?";
            stmtStatus = mcnMain.prepareStatement(strSQL);

            strSQL = "UPDATE SEC_GROUP SET STATUS=1 WHERE GROUP_ID=?";
            stmtOpen = mcnMain.prepareStatement(strSQL);

            strSQL = "UPDATE SEC_GROUP SET STATUS=0 WHERE GROUP_ID=?";
            stmtBlock = mcnMain.prepareStatement(strSQL);

            String strGroupStatus = StringUtil.nvl(request
                    .getString("strGroupStatus"), "");

            for (int iIndex = 0; iIndex < mvtGroup.size(); iIndex++) {
                String strGroupID = StringUtil.nvl((String) mvtGroup.elementAt(iIndex), "");
                String strCurrentStatus = "0";

                stmtStatus.setString(1, strGroupID);
                ResultSet rs = stmtStatus.executeQuery();
                // no row keeps "0"; a NULL status matches no requested one
                if (rs.next())
                    strCurrentStatus = StringUtil.nvl(rs.getString(1), "");
                rs.close();

                // A protected group is left unchanged, and the exception is held until after the
                // commit, as for users.
                if (strCurrentStatus.equals("2")) {
                    if (exc == null) {
                        exc = new AppException("FSS-00005",
                                "UserGroupBean.updateUserStatus");
                    }
                } else {
                    if (!strCurrentStatus.equals(strGroupStatus)) {
                        if (strGroupStatus.equals("1")) {
                            stmtOpen.setString(1, strGroupID);
                            stmtOpen.executeUpdate();
                        } else if (strGroupStatus.equals("0")) {
                            stmtBlock.setString(1, strGroupID);
                            stmtBlock.executeUpdate();
                        }
                    }
                }
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
            mcnMain.commit();
            mcnMain.setAutoCommit(true);
        } catch (Exception e) {
            mcnMain.rollback();
            mcnMain.setAutoCommit(true);
            throw e;
        } finally {
            Database.closeObject(stmtStatus);
            Database.closeObject(stmtOpen);
            Database.closeObject(stmtBlock);

            close();
        }
        // The others are saved; the caller still learns that a protected one was left as it was.
        if (exc != null)
            throw exc;
    }

    public void onDelete() throws Exception {
    }

    /**
     * Uses mcnMain without calling open() or close(), so the connection must already be open when
     * this is called. Returns one row per child group of mstrParentID: GROUP_ID, 'G', GROUP_NAME,
     * DESCRIPTION, STATUS, and a sixth element holding that group's member rows.
     */
    public Vector onQuery() throws Exception {
        String strSQL = "   SELECT GROUP_ID,'G', GROUP_NAME, DESCRIPTION, STATUS "
                + "    FROM SEC_GROUP "
                + "   WHERE ((? IS NULL) AND PARENT_GROUP IS NULL) OR PARENT_GROUP=? ORDER BY GROUP_NAME, DESCRIPTION";

        PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
        stmt.setString(1, mstrParentID);
        stmt.setString(2, mstrParentID);

        ResultSet rs = stmt.executeQuery();
        Vector vtGroup = Database.convertToVector(rs);
        rs.close();
        stmt.close();

        // Member rows have USER_ID, 'U', USER_NAME, FULL_NAME, STATUS and PASSWORD_EXPIRE_STATUS,
        // with NULLs shown as '0'.
        strSQL = "   SELECT SU.USER_ID,'U',SU.USER_NAME,SU.FULL_NAME, "
                + "         NVL(SU.STATUS,'0'),NVL(SU.PASSWORD_EXPIRE_STATUS,'0') "
                + "    FROM SEC_GROUP_USER SGU,SEC_USER SU "
                + "   WHERE SU.USER_ID = SGU.USER_ID "
                + "     AND GROUP_ID = ? ORDER BY SU.USER_NAME,SU.FULL_NAME";

        stmt = mcnMain.prepareStatement(strSQL);

        // The member statement is prepared once and rebound for each group; the member list is
        // appended to the group row itself, so the returned rows grow from five columns to six.
        for (int i = 0; i < vtGroup.size(); i++) {
            Vector vtGroupRow = (Vector) vtGroup.elementAt(i);
            String strGroupID = (String) vtGroupRow.elementAt(0);
            stmt.setString(1, strGroupID);
            vtGroupRow.addElement(Database.convertToVector(stmt.executeQuery()));
        }

        stmt.close();

        return vtGroup;
    }

    /**
     * Deletes only the SEC_GROUP_USER links between group mstrParentID and the selected users; the
     * users stay in SEC_USER. The commit comes from setAutoCommit(true) in the finally block.
     */
    public void removeUser() throws Exception {
        try {
            open();
            mcnMain.setAutoCommit(false);

            for (int iIndex = 0; iIndex < mvtUser.size(); iIndex++) {
                Vector vtUserRow = (Vector) mvtUser.elementAt(iIndex);

                //delete from SEC_GROUP_USER
                String strSQL = "DELETE SEC_GROUP_USER WHERE GROUP_ID = ? AND USER_ID=?";
                PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
                stmt.setString(1, mstrParentID);
                stmt.setString(2, (String) vtUserRow.elementAt(0));
                stmt.executeUpdate();
                stmt.close();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            mcnMain.setAutoCommit(true);
            close();
        }
    }

    /**
     * Deletes the selected users from SEC_USER and, like forceChangePassword, rolls back the whole
     * batch as soon as it meets a user with status "2".
     */
    public void deleteUser() throws Exception {
        String strSQL = null;
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            open();
            mcnMain.setAutoCommit(false);

            for (int iIndex = 0; iIndex < mvtUser.size(); iIndex++) {
                Vector vtUserRow = (Vector) mvtUser.elementAt(iIndex);

                strSQL = "SELECT STATUS FROM SEC_USER WHERE USER_ID=?";
                psmt = mcnMain.prepareStatement(strSQL);
                psmt.setString(1, (String) vtUserRow.elementAt(0));
                rs = psmt.executeQuery();

                if (rs.next()) {
                    String strStatus = rs.getString(1);

                    if (strStatus != null && strStatus.equals("2")) {
                        throw new AppException("FSS-00005", "UserGroupBean.deleteUser");
                    }
                }

                rs.close();
                psmt.close();

                // Only the SEC_USER row is deleted here; this method sends no statement to
                // SEC_GROUP_USER.
                strSQL = "DELETE SEC_USER WHERE USER_ID=?";
                psmt = mcnMain.prepareStatement(strSQL);
                psmt.setString(1, (String) vtUserRow.elementAt(0));
                psmt.executeUpdate();
                psmt.close();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            mcnMain.setAutoCommit(true);
            close();
        }
    }

    /**
     * Deletes the selected groups one by one; a group with status "2" aborts the batch and rolls
     * back any groups already deleted. Only the SEC_GROUP row is removed here, and member links
     * and child groups are not touched.
     */
    public void deleteGroup() throws Exception {
        String strSQL = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            open();
            mcnMain.setAutoCommit(false);

            for (int iIndex = 0; iIndex < mvtGroup.size(); iIndex++) {
                strSQL = "SELECT STATUS FROM SEC_GROUP WHERE GROUP_ID=?";
                stmt = mcnMain.prepareStatement(strSQL);
                stmt.setString(1, (String) mvtGroup.elementAt(iIndex));
                rs = stmt.executeQuery();

                if (rs.next()) {
                    String strStatus = rs.getString(1);

                    if (strStatus != null && strStatus.equals("2")) {
                        throw new AppException("FSS-00005",
                                "UserGroupBean.deleteGroup");
                    }
                }

                rs.close();
                stmt.close();

                //delete from SEC_GROUP
                strSQL = "DELETE SEC_GROUP WHERE GROUP_ID = ?";
                stmt = mcnMain.prepareStatement(strSQL);
                stmt.setString(1, (String) mvtGroup.elementAt(iIndex));
                stmt.executeUpdate();
                stmt.close();
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            mcnMain.setAutoCommit(true);
            // Closes the statement left open if the loop threw between prepare and close.
            Database.closeObject(stmt);
            close();
        }
    }

    /**
     * Gives every group ID listed in the request vector vtChildID the parent mstrParentID, with a
     * null ID bound as "". Auto-commit is not switched off and there is no rollback, so this
     * method does not undo rows already updated when a later one fails.
     */
    public void updateStructure() throws Exception {
        PreparedStatement stmt = null;

        try {
            open();

            Vector vtChildID = request.getVector("vtChildID");

            String strSQL = "UPDATE SEC_GROUP SET PARENT_GROUP =? WHERE GROUP_ID =?";
            stmt = mcnMain.prepareStatement(strSQL);

            for (int iIndex = 0; iIndex < vtChildID.size(); iIndex++) {
                stmt.setString(1, mstrParentID);
                stmt.setString(2, StringUtil.nvl(vtChildID.elementAt(iIndex), ""));
                stmt.executeUpdate();
            }

            // The explicit close and the closeObject in finally both run on success.
            stmt.close();
            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    /**
     * Copies or moves the selected users between groups, as chosen by strAction. "COPY" adds links
     * to the new parent and keeps the old ones. "MOVE", or any other action while mstrParentIDOld
     * is non-empty, adds the new links and then deletes the old ones. Example: action "X" with old
     * parent "G1" still moves the users out of G1.
     */
    public void updateUser() throws Exception {
        PreparedStatement stmtDelUser = null;
        PreparedStatement stmtCopyUser = null;

        try {
            open();
            mcnMain.setAutoCommit(false);

            String strAction = request.getString("strAction");
            // Read from the request as they are, without the "" default that loadParameter applies
            // to mstrParentID.
            String strParentID = request.getString("mstrParentID");
            String strParentIDOld = request.getString("mstrParentIDOld");

            //delete out old parent
            String strSQL = "DELETE SEC_GROUP_USER WHERE GROUP_ID = ? AND USER_ID = ?";
            stmtDelUser = mcnMain.prepareStatement(strSQL);

            //copy user to new parent
            strSQL = "INSERT INTO SEC_GROUP_USER(GROUP_ID,USER_ID) VALUES(?,?)";
            stmtCopyUser = mcnMain.prepareStatement(strSQL);

            // Only an action of "COPY" keeps the existing links; an action that is neither "COPY"
            // nor "MOVE", with mstrParentIDOld empty, writes nothing.
            if (strAction.equals("COPY")) {
                for (int i = 0; i < mvtUser.size(); i++) {
                    Vector vtUserRow = (Vector) mvtUser.elementAt(i);
                    stmtCopyUser.setString(1, strParentID);
                    stmtCopyUser.setString(2, (String) vtUserRow.elementAt(0));
                    stmtCopyUser.executeUpdate();
                }
            } else if (strAction.equals("MOVE") || (!strParentIDOld.equals(""))) {
                for (int i = 0; i < mvtUser.size(); i++) {
                    Vector vtUserRow = (Vector) mvtUser.elementAt(i);
                    stmtCopyUser.setString(1, strParentID);
                    stmtCopyUser.setString(2, (String) vtUserRow.elementAt(0));
                    stmtCopyUser.executeUpdate();
                }

                // Runs only after every insert has succeeded, so a failed insert leaves the old
                // links in place when the catch block rolls back.
                for (int i = 0; i < mvtUser.size(); i++) {
                    Vector vtUserRow = (Vector) mvtUser.elementAt(i);
                    stmtDelUser.setString(1, strParentIDOld);
                    stmtDelUser.setString(2, (String) vtUserRow.elementAt(0));
                    stmtDelUser.executeUpdate();
                }
            }

            AppAuthenticator.notifyAuthenticationChanged(mcnMain);
        } catch (Exception e) {
            mcnMain.rollback();
            throw e;
        } finally {
            mcnMain.setAutoCommit(true);

            Database.closeObject(stmtCopyUser);
            Database.closeObject(stmtDelUser);
            close();
        }
    }

    @Override
    public void loadParameter() {
        super.loadParameter();

        mstrParentID = StringUtil.nvl(request.getString("mstrParentID"), "");
        mvtUser = request.getVector("mvtUser");
        mvtGroup = request.getVector("mvtGroup");
    }

    /**
     * Builds the synthetic root node: a single row "", 'R', "All users", "All users", "" whose
     * sixth element lists the users who belong to no group. It matches the six-element shape of
     * the group rows from onQuery.
     */
    public Vector getRoot() throws Exception {
        Statement stmt = null;

        try {
            open();

            Vector vtReturn = new Vector<Vector>();
            Vector vtReturnRow = new Vector<String>();

            vtReturnRow.addElement("");
            vtReturnRow.addElement("R");

            vtReturnRow.addElement("All users");
            vtReturnRow.addElement("All users");
            vtReturnRow.addElement("");

            String strSQL = "SELECT DISTINCT  USER_ID,'U' ,USER_NAME,FULL_NAME,"
                    + " NVL(STATUS,'0'),NVL(PASSWORD_EXPIRE_STATUS,'0')"
                    + " FROM SEC_USER  WHERE user_id not in (SELECT DISTINCT user_id FROM SEC_GROUP_USER)"
                    + " ORDER BY USER_NAME,USER_ID";

            stmt = mcnMain.createStatement();
            vtReturnRow.addElement(Database.convertToVector(stmt
                    .executeQuery(strSQL)));

            vtReturn.addElement(vtReturnRow);

            return vtReturn;
        } finally {
            Database.closeObject(stmt);
            close();
        }
    }

    @Override
    public void storeParameter() {
        super.storeParameter();

        response.setString("mstrParentID", mstrParentID);
    }

    /**
     * Returns the class name of the client form that is paired with this bean.
     */
    public String getModuleName() {
        return "com.sytenia.framework.client.form.FormMember";
    }
}
