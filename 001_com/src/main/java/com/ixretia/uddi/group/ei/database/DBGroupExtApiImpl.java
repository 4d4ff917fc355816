/*
 * Reads and saves groups held in a relational database, on top of the inherited database group
 * API. Each public method opens a transaction, calls its matching protected Internal method, and
 * turns any database failure into a LocalizedGroupException with code 22001. The read methods run
 * read-only and always call end(). saveGroup runs read-write and commits, or rolls back if
 * anything failed. getGroupInternal picks between two fetch helpers, depending on whether the
 * group has any members.
 */
package com.ixretia.uddi.group.ei.database;

import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.group.database.DBGroupApiImpl;
import com.ixretia.uddi.group.ei.GroupBackendExtApi;
import com.ixretia.uddi.group.util.GroupConstants;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.ConnectionMonitor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * The transaction calls (beginReadOnly, beginReadWrite, commit, rollback, end), getConnection,
 * close and quote are inherited, so each Internal method expects its caller to have opened the
 * transaction first.
 */
public class DBGroupExtApiImpl extends DBGroupApiImpl implements GroupBackendExtApi {

    private static Log log = LogFactory.getLog(DBGroupExtApiImpl.class);

    /**
     * Runs in a read-only transaction. A DatabaseCoreException or SQLException is logged and
     * surfaces as error 22001. A failure in end() is only logged, so it never replaces the result
     * or the exception already thrown.
     */
    public StringArrayList getGroupNames() throws LocalizedGroupException {

        // Stays null only when an exception is thrown, so callers never receive a null list.
        StringArrayList result = null;
        try {
            beginReadOnly();
            result = getGroupNamesInternal();
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }

        return result;
    }


    /**
     * Returns the names in whatever order the database yields them, since the query has no ORDER
     * BY; an empty groups table gives an empty list, not null.
     */
    protected StringArrayList getGroupNamesInternal() throws DatabaseCoreException, SQLException {
        StringArrayList groupNames = new StringArrayList();
        Statement st = null;
        ResultSet rs;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            rs = conn.executeQuery(st, "SELECT groupName FROM groups");
            while (rs.next()) {
                groupNames.add(rs.getString(1));
            }
        } finally {
            // Closing in finally frees the statement even when iterating the result set throws.
            close(st);
        }
        return groupNames;
    }

    /**
     * Follows the same transaction and error mapping as getGroupNames, so an unknown group
     * surfaces as the 22005 exception from getGroupInternal rather than as a null result.
     */
    public Group getGroup(String groupName) throws LocalizedGroupException {
        Group result = null;
        try {
            beginReadOnly();
            result = getGroupInternal(groupName);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }

        return result;
    }


    protected Group getGroupInternal(String groupName) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Statement st = null;
        Group group = null;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            // The inner join returns one row per member, each repeating the group columns 1-4 and
            // the group name in column 9; a group with no rows in groupMembers yields no rows at
            // all.
            ResultSet rs = conn.executeQuery(st, "SELECT DISTINCT G.ownerName, G.description, G.private, G.externalGroup, P.loginName, P.fullName, P.description, P.email, G.groupName FROM " +
                    "groups G, passwd P, groupMembers GM WHERE G.groupName = " + quote(groupName) + " AND GM.groupName = G.groupName" +
                    " AND GM.memberName = P.loginName");
            // The first rs.next() is consumed here, so fetchGroup must read the current row before
            // advancing.
            if (rs.next()) group = fetchGroup(rs);
            else {
                // group has no members
                rs = conn.executeQuery(st, "SELECT DISTINCT G.groupName, G.ownerName, G.description, G.private, G.externalGroup FROM groups G" +
                        " WHERE G.groupName = " + quote(groupName));
                // No row in either query means the group does not exist, for example a misspelled
                // name.
                if (!rs.next()) throw new LocalizedGroupException(22005, new L10nUserManagement("ERROR_22005_InvalidGroupName_P1", groupName));
                group = fetchGroupWithoutMembers(rs);
            }
        } finally {
            close(st);
        }
        return group;
    }

    private Group fetchGroupWithoutMembers(final ResultSet rs) throws SQLException, LocalizedGroupException {
        Group group = new Group();
        try {
            GroupInfo groupInfo = new GroupInfo();
            String groupName = rs.getString(1);
            groupInfo.setName(groupName);
            groupInfo.setOwner(rs.getString(2));
            groupInfo.setDescription(rs.getString(3));
            // Only the exact string "y" gives TRUE; "n", any other value or a null column gives
            // FALSE, because equals is called on the constant.
            groupInfo.setPrivateGroup(GroupConstants.DATABASE_TRUE.equals(rs.getString(4)) ? Boolean.TRUE : Boolean.FALSE);
            groupInfo.setExternal(GroupConstants.DATABASE_TRUE.equals(rs.getString(5)) ? Boolean.TRUE : Boolean.FALSE);
            group.setGroupInfo(groupInfo);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
        return group;
    }

    private Group fetchGroup(final ResultSet rs) throws SQLException, LocalizedGroupException {
        Group group = new Group();
        try {
            GroupInfo groupInfo = new GroupInfo();
            // Group fields are taken only from the first row; every joined row carries the same
            // values because the query filters on a single groupName.
            String groupName = rs.getString(9);
            groupInfo.setName(groupName);
            groupInfo.setOwner(rs.getString(1));
            groupInfo.setDescription(rs.getString(2));
            groupInfo.setPrivateGroup(GroupConstants.DATABASE_TRUE.equals(rs.getString(3)) ? Boolean.TRUE : Boolean.FALSE);
            groupInfo.setExternal(GroupConstants.DATABASE_TRUE.equals(rs.getString(4)) ? Boolean.TRUE : Boolean.FALSE);

            UserInfoArrayList userInfoArrayList = new UserInfoArrayList();

            // Adds the current row's member before looping, so a group whose join returned three
            // rows ends with three UserInfo entries.
            userInfoArrayList.add(fetchUserInfo(rs));

            while (rs.next()) {
                userInfoArrayList.add(fetchUserInfo(rs));
            }
            group.setGroupInfo(groupInfo);
            group.setUserInfoArrayList(userInfoArrayList);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
        return group;
    }


    /**
     * The ok flag is set only after commit succeeds. Any failure, including a
     * LocalizedGroupException or a runtime exception from saveGroupInternal, therefore triggers a
     * rollback. If the rollback itself fails, its 22001 exception replaces whatever was being
     * thrown.
     */
    public void saveGroup(Group group) throws LocalizedGroupException {
        boolean ok = false;
        try {
            beginReadWrite();
            saveGroupInternal(group);
            commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) rollback();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    protected void saveGroupInternal(Group group) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Statement st = null;
        String loginName = getOwnerName(group);
        // Checked before any connection is used, so a missing group, GroupInfo or owner fails with
        // 22003 without touching the database.
        if (loginName == null) throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_InvalidOwnerName"));
        try {
            ConnectionMonitor conn = getConnection();

            // Groups listed in GROUPS_NOT_ALLOWED_TO_EDIT skip the check that the owner exists in
            // passwd. In that case no statement is created and st stays null.
            if (!AccountConstants.GROUPS_NOT_ALLOWED_TO_EDIT.contains(group.getGroupInfo().getName())) {
                st = conn.createStatement();
                ResultSet rs = conn.executeQuery(st, "SELECT 'x' FROM passwd WHERE loginName = " + quote(loginName));
                if (!rs.next())
                    throw new LocalizedGroupException(22006, new L10nUserManagement("ERROR_22006_InvalidUserName_P1", loginName));
            }

            // Passes the same connection, so the inherited save runs inside the transaction that
            // saveGroup later commits or rolls back.
            saveGroup(group, conn, false);
        } finally {
            close(st);
        }
    }

    /**
     * Returns null when the group or its GroupInfo is null; otherwise it returns whatever
     * AccountHelper.realLoginName gives for the stored owner.
     */
    protected String getOwnerName(Group group) {
        String ownerName = null;
        if (group != null) {
            GroupInfo groupInfo = group.getGroupInfo();
            if (groupInfo != null) {
                ownerName = AccountHelper.realLoginName(groupInfo.getOwner());
            }
        }
        return ownerName;
    }

}
