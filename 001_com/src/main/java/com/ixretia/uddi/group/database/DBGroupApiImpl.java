/*
 * Stores and queries user groups in the groups, groupMembers and passwd tables, building on
 * DatabaseApi for connections, transactions and SQL literals and serving the GroupBackendApi
 * contract. Most public methods open a read-only or read-write transaction, delegate to a
 * protected ...Internal method that runs SQL on the current connection, and turn
 * DatabaseCoreException or SQLException into LocalizedGroupException code 22001; read-write
 * methods commit on success and roll back otherwise. The names system#everyone and
 * system#registered are handled specially: their members come from the passwd table or the account
 * APIs instead of groupMembers. Member lists combine internal accounts (passwd rows) with external
 * members (groupMembers names without a matching internal account), and paged results use a
 * 1-based list head plus a row limit. init must run first, because member checks, saves, searches
 * and retirement go through the account APIs it wires in.
 */
package com.ixretia.uddi.group.database;

import com.hp.ixretia.notification.Notification;
import com.hp.ixretia.notification.NotificationApi;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.spring.BeanFactoryHelper;
import com.hp.ixretia.um.MailNotification;
import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.AccountBackendApi;
import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.UserInfoComparator;
import com.ixretia.uddi.group.GroupBackendApi;
import com.ixretia.uddi.group.config.GroupConfiguration;
import com.ixretia.uddi.group.util.GroupBundle;
import com.ixretia.uddi.group.util.GroupConstants;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseApi;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.ConnectionMonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.PropertyArrayList;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.struct.ListDescription;
import org.ixretia.uddi.group.struct.FindQualifier;
import org.ixretia.uddi.group.struct.FindQualifierArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_groupExt;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfo;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;
import org.ixretia.uddi.group.struct.GroupList;
import org.ixretia.uddi.group.struct.Groups;

/**
 * Inherited helpers do the database work: begin.../commit/rollback/end bracket a transaction,
 * getConnection returns that transaction's connection, quote supplies the literal text spliced
 * into the SQL strings, and close releases a statement.
 */
public class DBGroupApiImpl extends DatabaseApi implements GroupBackendApi {

    /**
     * One logger for the class; 22001 failures are logged here before being rethrown as localized
     * errors.
     */
    private static Log log = LogFactory.getLog(DBGroupApiImpl.class);
    /**
     * The five columns must stay in this order because fetchGroupInfo reads them by position 1 to
     * 5; findQualifiersCondition appends its condition straight after WHERE.
     */
    private static final String FIND_GROUP_QUERY_BEGINNING = "SELECT DISTINCT G.groupName, G.ownerName, G.description, " +
            "G.private, G.externalGroup FROM groups G WHERE ";
    // Local copy of AccountCoreApi.
    private AccountCoreApi accountCoreApi = null;
    // Local copy of com.ixretia.uddi.account.AccountBackendApi.
    private AccountBackendApi accountDBBackend = null;

    /**
     * Both account API fields stay null until this runs, so checkUserExistence, saveGroup,
     * find_userInternal, fetchExternalMemberInfo and setRetirementStatusInternal all depend on
     * init having been called.
     */
    public void init(ApiManager apiManager) throws DatabaseCoreException {
        // The base class is initialised first so that its connection handling is ready before the
        // account APIs are looked up.
        super.init(apiManager);

        this.accountCoreApi = AccountCoreApiImpl.getApiInstance();
        // The backend is fetched from the ApiManager registry by the interface's class name and
        // cast; saveGroup passes it to duplicateAccounts and find_userInternal uses it for
        // system#everyone.
        this.accountDBBackend = (AccountBackendApi) ApiManager.getApiManager().getApiInstance(AccountBackendApi.class.getName());
    }

    /**
     * Runs the existence check in its own read-only transaction; a missing group surfaces as code
     * 22005 from checkGroupExistenceInternal and passes through unchanged, while database failures
     * become 22001.
     */
    public void checkGroupExistence(String name) throws LocalizedGroupException {
        try {
            beginReadOnly();
            checkGroupExistenceInternal(name);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                // end() runs on every path, so the read-only transaction is closed even after an
                // exception; a failure to end is only logged as a warning, which keeps the result
                // or the original exception intact.
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }
    }

    /**
     * Returns the member names of the group that have no row in passwd at all; an unknown group
     * yields an empty list, not an error.
     */
    public StringArrayList getExternalMembers(String name) throws LocalizedGroupException {
        StringArrayList retVal = null;

        try {
            beginReadOnly();
            retVal = getExternalMembersInternal(name);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }
    
    /**
     * Retiring stores 'y' in retirementStatus and strips this group as a primary owner from its
     * members; see setRetirementStatusInternal.
     */
    public void retireGroup(String groupName) throws LocalizedGroupException {
    	setRetirementStatusInternal(groupName, 'y');
    }
    
    /**
     * Unretiring goes through the same routine with 'n', so it also removes the primary-owner
     * property from members and notifies them.
     */
    public void unretireGroup(String groupName) throws LocalizedGroupException {
    	setRetirementStatusInternal(groupName, 'n');
    }

    /**
     * Reports true only when the group row exists and its retirementStatus is exactly "y"; a group
     * that does not exist gives false instead of 22005.
     */
    public boolean isRetired(String groupName) throws LocalizedGroupException {
        boolean retired = false;
        try {
            beginReadOnly();
            Statement st = null;
            try {
	            ConnectionMonitor conn = getConnection();
	            st = conn.createStatement();
	            ResultSet rs =
	            		conn.executeQuery(st, "select retirementStatus from groups where groupName = " + quote(groupName));
	            if (rs.next()) {
	               // A null or any other stored value counts as not retired, because "y".equals
	               // tolerates null.
	               retired = "y".equals(rs.getString(1));
	            }
            } finally {
            	// The statement is closed inside the transaction, before the outer finally calls
            	// end().
            	close(st);
            }

        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retired;
    }

    /**
     * Needs a transaction already begun by the caller, since it only uses getConnection; throws
     * 22005 when no groups row matches the name exactly.
     */
    protected void checkGroupExistenceInternal(String name) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Statement st = null;
        String query = "SELECT 'x' FROM groups WHERE groupName = " + quote(name);

        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, query);

            if (!rs.next()) {
                // Group name does not exist in database.
                throw new LocalizedGroupException(
                        22005,
                        new L10nUserManagement("ERROR_22005_InvalidGroupName_P1", name));
            }
        } finally {
            close(st);
        }
    }

    /**
     * Group-name matching is case sensitive unless the request is a Find_groupExt that asks
     * otherwise; the paged search itself is in findGroupInternal.
     */
    public GroupList find_group(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        GroupList retVal = null;
        boolean caseSensitiveGroupName = true;
        if (find_group instanceof Find_groupExt) {
            // check whether group name search should be case sensitive
            caseSensitiveGroupName =
                    ((Find_groupExt) find_group).isCaseSensitiveGroupName();
        }
        
        try {
            beginReadOnly();
            retVal = findGroupInternal(find_group, loginName, isAdmin, caseSensitiveGroupName);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }

    /**
     * Same filtering and ordering as find_group but returns every matching GroupInfo without
     * paging or a ListDescription.
     */
    public GroupInfoArrayList findAllGroups(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        GroupInfoArrayList retVal = null;
        boolean caseSensitiveGroupName = true;
        if (find_group instanceof Find_groupExt) {
            caseSensitiveGroupName =
                    ((Find_groupExt) find_group).isCaseSensitiveGroupName();
        }

        try {
            beginReadOnly();
            retVal = findAllGroupInternal(find_group, loginName, isAdmin, caseSensitiveGroupName);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }

    /**
     * Single-name lookup; brief decides whether members are loaded, and a missing name yields
     * 22005 from getGroupInternal.
     */
    public Group get_group(String name, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Group retVal = null;

        try {
            beginReadOnly();
            retVal = getGroupInternal(name, brief, loginName, isAdmin);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }

    /**
     * Order matters: assignOwner rewrites the owner for non-administrators before
     * saveGroupInternal checks ownership against the stored row, and commit comes last so any
     * failure before it leaves ok false.
     */
    public Group save_group(Group group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        Group retVal = null;

        try {
            beginReadWrite();
            assignOwner(new GroupArrayList(group), loginName, isAdmin);
            retVal = saveGroupInternal(group, loginName);
            commit();
            // ok is set only after commit succeeds, which tells the finally block whether a
            // rollback is needed.
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    // Any exception thrown before the commit, including LocalizedGroupException
                    // from the internal methods, reaches here and undoes every insert, update and
                    // delete made in this transaction.
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                // An exception thrown here replaces whatever exception was already propagating, so
                // the caller sees 22001 instead of the original error.
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }

        return retVal;
    }

    /**
     * Deletes in a read-write transaction; the returned Group is the brief copy read before the
     * row was removed.
     */
    public Group delete_group(String name, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        Group retVal = null;

        try {
            beginReadWrite();
            retVal = deleteGroupInternal(name, loginName, isAdmin);
            commit();
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }

        return retVal;
    }

    /**
     * Batch form of get_group; the first unknown name aborts the whole call with 22005 and no
     * Groups is returned.
     */
    public Groups get_group(StringArrayList name, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Groups retVal = null;

        try {
            beginReadOnly();
            retVal = getGroupInternal(name, brief, loginName, isAdmin);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }

    /**
     * Saves all groups in one transaction, so a rejected group (unknown caller, foreign owner,
     * unknown member) rolls back the groups saved before it in the list.
     */
    public Groups save_group(GroupArrayList groups, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        Groups retVal = null;

        try {
            beginReadWrite();
            assignOwner(groups, loginName, isAdmin);
            retVal = saveGroupInternal(groups, loginName);
            commit();
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }

        return retVal;
    }

    /**
     * All names are deleted in one transaction; one unknown name rolls back the deletions made
     * before it.
     */
    public Groups delete_group(StringArrayList names, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        Groups retVal = null;

        try {
            beginReadWrite();
            retVal = deleteGroupInternal(names, loginName, isAdmin);
            commit();
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }

        return retVal;
    }

    /**
     * Only loginName drives the query: the result lists the groups whose groupMembers rows name
     * this login.
     */
    public GroupList where_amI(String loginName, boolean isAdmin, String ldapDn) throws LocalizedGroupException {
        GroupList retVal = null;

        try {
            beginReadOnly();
            retVal = whereAmIInternal(loginName);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }

    /**
     * Returns one page of matches plus counts. Example: listHead 3, maxRows 2 and ten matching
     * rows: absolute(3) lands on row 3, the loop adds row 4 and stops with count 2, and
     * actualCount becomes 10.
     */
    protected GroupList findGroupInternal(Find_group find_group, String loginName, boolean isAdmin, boolean caseSensitiveGroupName) throws SQLException, DatabaseCoreException, LocalizedGroupException {
        GroupList groupList = new GroupList();
        GroupInfoArrayList groupInfoArrayList = new GroupInfoArrayList();
        Statement st = null;
        // count stays 0 when the list head lies past the last row or maxRows is not positive, and
        // it becomes the includeCount.
        int count = 0;
        int actualCount = 0;
        // list head is 1-based
        int listHead = 1;
        if (find_group.getListHead() != null) {
            listHead = find_group.getListHead().intValue();
        }
        int maxRows = GroupConstants.DEFAULT_RESULT_SIZE;
        if (find_group.getMaxRows() != null) {
            maxRows = find_group.getMaxRows().intValue();
        }

        String query = findGroupQuery(find_group, loginName, isAdmin, caseSensitiveGroupName);
        try {
            ConnectionMonitor conn = getConnection();
            // A scrollable statement is required because absolute() and last() move the cursor
            // freely.
            st = conn.createScrollableStatement();
            ResultSet rs = conn.executeQuery(st, query);

            // There are at least (listHead-1) Groups in the ResultSet.
            if (rs.absolute(listHead) && maxRows > 0) {
                groupInfoArrayList.add(fetchGroupInfo(rs));

                // Collect all fetched Groups from ResultSet from current position.
                for (count = 1; rs.next() && maxRows > count; count++) {
                    groupInfoArrayList.add(fetchGroupInfo(rs));
                }
            }
            // last() followed by getRow() gives the total number of matching rows; on an empty
            // result getRow() returns 0.
            rs.last();
            actualCount = rs.getRow();
        } finally {
            close(st);
        }

        // The info list is attached only when at least one group was fetched, so an empty page
        // leaves it unset while the ListDescription is still filled.
        if (groupInfoArrayList.size() > 0) {
            groupList.setGroupInfoArrayList(groupInfoArrayList);
        }
        ListDescription listDescription = new ListDescription();
        listDescription.setActualCount(actualCount);
        listDescription.setIncludeCount(count);
        listDescription.setListHead(listHead);
        groupList.setListDescription(listDescription);
        return groupList;
    }

    /**
     * Reads every matching row with a forward-only statement; no paging or counts are applied.
     */
    protected GroupInfoArrayList findAllGroupInternal(Find_group find_group, String loginName, boolean isAdmin, boolean caseSensitiveGroupName) throws SQLException, DatabaseCoreException, LocalizedGroupException {
        GroupInfoArrayList groupInfoArrayList = new GroupInfoArrayList();
        Statement st = null;

        String query = findGroupQuery(find_group, loginName, isAdmin, caseSensitiveGroupName);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, query);

            while (rs.next()) {
                groupInfoArrayList.add(fetchGroupInfo(rs));
            }
        } finally {
            close(st);
        }

        return groupInfoArrayList;
    }

    /**
     * Wraps the name in a one-element list and returns its only Group; an unknown name throws
     * 22005 inside the batch method before this point.
     */
    protected Group getGroupInternal(String name, Boolean brief, String loginName, boolean isAdmin) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Groups groups = getGroupInternal(new StringArrayList(name), brief, loginName, isAdmin);
        if (groups != null) {
            return groups.getGroupArrayList().get(0);
        }
        return null;
    }

    /**
     * Single-group save through the batch path; the first element of the returned Groups is the
     * saved group.
     */
    protected Group saveGroupInternal(Group group, String loginName) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Groups groups = saveGroupInternal(new GroupArrayList(group), loginName);
        if (groups != null) {
            return groups.getGroupArrayList().get(0);
        }
        return null;
    }

    /**
     * Single-name delete through the batch path, returning the group as it was read before
     * deletion.
     */
    protected Group deleteGroupInternal(String name, String loginName, boolean isAdmin) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Groups groups = deleteGroupInternal(new StringArrayList(name), loginName, isAdmin);
        if (groups != null) {
            return groups.getGroupArrayList().get(0);
        }
        return null;
    }

    /**
     * The subquery lists the group's members that join to passwd, and the outer query keeps the
     * other member names, so only names without any passwd row are returned, whatever their
     * externalAccount flag.
     */
    protected StringArrayList getExternalMembersInternal(String name) throws SQLException, DatabaseCoreException {
        StringArrayList retVal = new StringArrayList();
        Statement st = null;
        
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, 
                "SELECT DISTINCT GM.memberName FROM groups G, groupMembers GM WHERE G.groupName = " + 
                    quote(name) + 
                // join groupMembers 
                " AND GM.groupName = G.groupName" +
                " AND GM.memberName NOT IN (SELECT GM1.memberName " + 
                // sub table of all internal users
                " FROM groups G1, groupMembers GM1, passwd P " +
                // join groupMemers with passwd
                " WHERE" +
                // group name condition 
                " G1.groupName = " + 
                quote(name) + 
                " AND GM1.groupName = G1.groupName " +
                " AND GM1.memberName = P.loginName )");
                // with help of sub query we select all groupMembers of input 
                // group with help of PASSWD we exclude the internal users
            while (rs.next()) {
                retVal.add(rs.getString(1));
            }
        }
        finally {
            close(st);
        }
        
        return retVal;
    }
    
    /**
     * Builds one Group per requested name, in input order. System names are assembled from passwd,
     * brief requests read only the groups row, and other requests try a member join first, falling
     * back to the bare groups row when the join returns nothing; any other unknown name raises
     * 22005.
     */
    protected Groups getGroupInternal(StringArrayList names, Boolean brief, String loginName, boolean isAdmin) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Groups groups = new Groups();
        GroupArrayList groupArrayList = new GroupArrayList();

        PreparedStatement pst = null;
        PreparedStatement pstWithoutMembers = null;
        ResultSet rs = null;
        try {
            ConnectionMonitor conn = getConnection();
            // Columns come back as owner, description, private, external and then four user
            // columns from position 5 on, which is the layout fetchGroup and fetchUserInfo(rs)
            // expect; the joins keep only members that have a passwd row.
            pst = conn.prepareStatement("SELECT DISTINCT " +
                    "G.ownerName, G.description, G.private, G.externalGroup, P.loginName, P.fullName, P.description, " +
                    "P.email FROM groups G, passwd P, groupMembers GM WHERE G.groupName = ? AND " +
                    // join groupMembers with group
                    "GM.groupName = G.groupName AND " +
                    // join groupMember with passwd
                    "GM.memberName = P.loginName");

            // Same five-column layout as the group search, read by fetchGroupInfo.
            pstWithoutMembers = conn.prepareStatement("SELECT DISTINCT " +
                    "G.groupName, G.ownerName, G.description, G.private, G.externalGroup FROM groups G WHERE G.groupName = ?");

            // for every group name from input StringArrayList add group with parameters from table variables
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                Group group;
                // system#everyone is matched by exact name only and never reads the groups table
                // here.
                if ("system#everyone".equals(name)) {
                    // everyone group from account data binding.
                    UserInfoArrayList userInfoArrayList = null;
                    // Members are loaded unless brief is TRUE; a null brief counts as a full
                    // request.
                    if (brief == null || Boolean.FALSE.equals(brief)) {
                        userInfoArrayList = getAllUsers();
                        // Add anonymous user to everyone group only.
                        userInfoArrayList.add(0, AccountConstants.ANONYMOUS_USER_INFO);
                    }
                    // Build system#everyone group with UserInfo collection.
                    try {
                        group = new Group(AccountConstants.SYSTEM_EVERYONE_GROUP_INFO, userInfoArrayList, brief);
                    } catch (InvalidParameterException ipe) {
                        log.error("InvalidParameterException", ipe);
                        throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
                    }
                } else if ("system#registered".equals(name)) {
                    // registered group from account data binding.
                    UserInfoArrayList userInfoArrayList = null;
                    if (brief == null || Boolean.FALSE.equals(brief)) {
                        userInfoArrayList = getAllUsers();
                    }
                    // Build system#registered group with UserInfo collection.
                    try {
                        group = new Group(AccountConstants.SYSTEM_AUTHENTICATED_GROUP_INFO, userInfoArrayList, brief);
                    } catch (InvalidParameterException ipe) {
                        log.error("InvalidParameterException", ipe);
                        throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
                    }
                } else if (brief != null && !Boolean.FALSE.equals(brief)) {
                    pstWithoutMembers.setString(1, name);
                    rs = conn.executeQuery(pstWithoutMembers);
                    // SQL query with empty members part
                    if (rs.next()) {
                        try {
                            // Every other group with empty user collection.
                            group = new Group(fetchGroupInfo(rs));
                        } catch (InvalidParameterException ipe) {
                            log.error("InvalidParameterException", ipe);
                            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
                        }
                    }
                    else {
                        throw new LocalizedGroupException(
                            22005,
                            new L10nUserManagement("ERROR_22005_InvalidGroupName_P1", name));
                    }
                } else {
                    // SQL query with group members
                    pst.setString(1, name);
                    // Without a brief flag the member join runs first; a group whose members have
                    // no passwd row returns no rows here and takes the fallback below.
                    rs = conn.executeQuery(pst);

                    if (rs.next()) {
                        // Some other group with corresponding UserInfo collection.
                       group = fetchGroup(rs, name, loginName, isAdmin);
                    } else {
                        // The fallback reuses pstWithoutMembers, so a group with no resolvable
                        // members still comes back, with an empty member collection.
                        pstWithoutMembers.setString(1, name);
                        rs = conn.executeQuery(pstWithoutMembers);
                        // SQL query with empty members part
                        if (rs.next()) {
                            try {
                                // Some other group with empty user collection.
                                group = new Group(fetchGroupInfo(rs));
                            } catch (InvalidParameterException ipe) {
                                log.error("InvalidParameterException", ipe);
                                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
                            }
                        }
                        else {
                            throw new LocalizedGroupException(
                                22005,
                                new L10nUserManagement("ERROR_22005_InvalidGroupName_P1", name));
                        }
                    }
                }

                // Each group carries the requested brief flag, including the system groups.
                group.setBrief(brief);
                groupArrayList.add(group);
            }
        } finally {
            // Both prepared statements are closed together after the loop, so they are reused
            // across all names rather than prepared once per name.
            close(pst);
            close(pstWithoutMembers);
        }

        try {
            // A setter failure on the collection is reported as generic 22001.
            groups.setGroupArrayList(groupArrayList);
        } catch (InvalidParameterException ipe) {
            log.error("InvalidParameterException", ipe);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
        return groups;
    }

    // Return all users in UserInfoArrayList collection.
    protected UserInfoArrayList getAllUsers() throws DatabaseCoreException, SQLException, LocalizedGroupException {
        UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
        Statement st = null;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            // No filter is applied, so every passwd row becomes a member, whatever its
            // externalAccount or blocked values.
            ResultSet rs = conn.executeQuery(st, "SELECT P.loginName, P.fullName, P.description, P.email FROM passwd P");
            while (rs.next()) {
                UserInfo userInfo = null;
                try {
                    userInfo = new UserInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
                } catch (InvalidParameterException ipe) {
                    log.error("InvalidParameterException", ipe);
                    throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
                } 
                userInfoArrayList.add(userInfo);
            }
        } finally {
            close(st);
        }

        return userInfoArrayList;
    }

    /**
     * The caller must exist as a passwd login, otherwise 22006 is thrown before anything is
     * written; then each group gets an owner if it has none and is saved with the owner check
     * enabled.
     */
    protected Groups saveGroupInternal(GroupArrayList groupArrayList, String loginName) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        // Check object who calls the group save operation.
        Statement st = null;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            // This checks the passwd table directly, not the account API used for member checks.
            ResultSet rs = conn.executeQuery(st, "SELECT 'x' FROM passwd WHERE loginName = " + quote(loginName));
            if (!rs.next()) {
                throw new LocalizedGroupException(22006, new L10nUserManagement("ERROR_22006_InvalidUserName_P1", loginName));
            }

            // save every group in input GroupArrayList
            for (int i = 0; i < groupArrayList.size(); i++) {
                Group group = groupArrayList.get(i);
                GroupInfo groupInfo = group.getGroupInfo();
                // For administrators assignOwner leaves the owner as sent, so a null owner is
                // filled here with the caller's login; for non-administrators the owner is already
                // the caller.
                if (groupInfo.getOwner() == null) {
                    try {
                        // If owner is null set it to loginName.
                        groupInfo.setOwner(loginName);
                    } catch (InvalidParameterException ipe) {
                        log.error("InvalidParameterException", ipe);
                        throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
                    }
                }

                // checkOwner is passed as true from this call site, so saving over an existing
                // group requires the owner on the request to match the stored owner.
                saveGroup(group, conn, true);
            }
        } finally {
            close(st);
        }

        Groups groups = new Groups();
        try {
            groups.setGroupArrayList(groupArrayList);
        } catch (InvalidParameterException e) {
            // Unlike other setter failures in this class, this one is reported with code 22003 and
            // keeps the cause.
            throw new LocalizedGroupException(
                    22003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
        }
        return groups;
    }

    /**
     * Decides between update and insert by looking up the stored owner; member duplication through
     * the account backend runs before that decision, for new and existing groups alike.
     */
    protected void saveGroup(Group group, ConnectionMonitor conn, boolean checkOwner) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Statement st = null;
        try {
            st = conn.createStatement();
            // The lookup uses exact name equality, so a name differing only in case is treated as
            // a new group.
            ResultSet rs = conn.executeQuery(st, "SELECT ownerName FROM groups WHERE groupName = " + quote(group.getGroupInfo().getName()));

            // Duplicate the group's members as external accounts where needed.
            duplicateAccounts(group, accountDBBackend);

            if (rs.next()) {
                // Group already exists in database.
                if (checkOwner && !group.getGroupInfo().getOwner().equals(rs.getString(1))) {
                    throw new LocalizedGroupException(22003,
                            new L10nUserManagement("ERROR_22003_GroupCannotBeEdited_P1", group.getGroupInfo().getName()));
                }
                // Update already existing group in database.
                updateGroup(group, conn);
            } else {
                // Insert new group to database.
                insertGroup(group, conn);
            }

        } finally {
            close(st);
        }
    }

    /**
     * Writes the groups row and then, unless brief is TRUE, one groupMembers row per member; a
     * null private flag is stored as "y" and a null external flag as "n".
     */
    protected void insertGroup(Group group, ConnectionMonitor conn) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        GroupInfo groupInfo = group.getGroupInfo();
        String groupName = groupInfo.getName();
        UserInfoArrayList members = group.getUserInfoArrayList();

        conn.executeUpdate("INSERT INTO groups(groupName, ownerName, description, private, externalGroup) VALUES (" +
                quote(groupName) + ", " +
                quote(groupInfo.getOwner()) + ", " +
                quote(groupInfo.getDescription(), true) + ", " +
                quote((groupInfo.getPrivateGroup() == null || groupInfo.getPrivateGroup().booleanValue()) ? "y" : "n") +
                ", " +
                quote((groupInfo.getExternal() != null && groupInfo.getExternal().booleanValue()) ? "y" : "n") +
                ')');

        Boolean brief = group.getBrief();
        // Members are written only when brief is null or FALSE, mirroring how getGroupInternal
        // loads them.
        if (brief == null || Boolean.FALSE.equals(brief)) {
            // Members will not be saved in brief mode.
            insertMembers(members, groupName, conn);
        }
    }

    /**
     * Rewrites description, private and external flags but never the owner or name; in non-brief
     * mode the member set is replaced wholesale.
     */
    protected void updateGroup(Group group, ConnectionMonitor conn) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        GroupInfo groupInfo = group.getGroupInfo();
        String groupName = groupInfo.getName();
        UserInfoArrayList members = group.getUserInfoArrayList();

        conn.executeUpdate("UPDATE groups SET " +
                "description = " +
                quote(groupInfo.getDescription(), true) + ", private = " +
                quote((groupInfo.getPrivateGroup() == null || groupInfo.getPrivateGroup().booleanValue()) ? "y" : "n") +
                ", externalGroup = " +
                quote((groupInfo.getExternal() != null && groupInfo.getExternal().booleanValue()) ? "y" : "n") +
                " WHERE groupName = " + quote(groupName));

        Boolean brief = group.getBrief();
        if (brief == null || Boolean.FALSE.equals(brief)) {
            // Members will not be saved in brief mode.
            conn.executeUpdate("DELETE FROM groupMembers WHERE groupName = " + quote(groupName));
            insertMembers(members, groupName, conn);
        }
    }

    /**
     * A null list inserts nothing; the group name is placed in the SQL text once while each login
     * name is bound as the parameter.
     */
    protected void insertMembers(UserInfoArrayList members, String groupName, ConnectionMonitor conn) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        // Save members; each of them has to exist as a user.
        if (members != null) {
            PreparedStatement pst = null;
            try {
                pst = conn.prepareStatement("INSERT INTO groupMembers(groupName, memberName) VALUES(" + quote(groupName) + ", ?)");
                // For every UserInfo in UserInfoArrayList create relation to the group.
                for (int i = 0; i < members.size(); i++) {
                    UserInfo userInfo = members.get(i);
                    String loginName = userInfo.getLoginName();
                    // Every member must be known to the account core API; the first unknown login
                    // throws 22006 and the enclosing transaction is rolled back by its caller.
                    checkUserExistence(loginName);

                    pst.setString(1, loginName);
                    conn.executeUpdate(pst);
                }
            } finally {
                close(pst);
            }
        }
    }

    /**
     * Existence is decided by accountCoreApi, not by the passwd table that saveGroupInternal
     * checks for the caller.
     */
    protected void checkUserExistence(String loginName) throws LocalizedGroupException {
        if (!accountCoreApi.checkUserExistence(loginName)) {
            throw new LocalizedGroupException(22006, new L10nUserManagement("ERROR_22006_InvalidUserName_P1", loginName));
        }
    }

    /**
     * Reads all named groups in brief form first, which raises 22005 for an unknown name before
     * anything is deleted and captures the data to return; then deletes each groups row by name.
     */
    protected Groups deleteGroupInternal(StringArrayList names, String loginName, boolean isAdmin) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        Groups result = getGroupInternal(names, Boolean.TRUE, loginName, isAdmin);

        PreparedStatement pst = null;
        int rows = 0;
        try {
            ConnectionMonitor conn = getConnection();
            pst = conn.prepareStatement("DELETE FROM groups WHERE groupName = ?");
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                pst.setString(1, name);
                rows = conn.executeUpdate(pst);
                // Zero affected rows means the row was gone at delete time; this throws 22003 and
                // the caller rolls back the earlier deletions.
                if (rows == 0) {
                    // Delete was not executed successfully.
                    throw new LocalizedGroupException(22003,
                            new L10nUserManagement("ERROR_22003_GroupDoesNotExistAndSoCannotBeDeleted_P1", name));
                }
            }
        } finally {
            close(pst);
        }
        return result;
    }

    /**
     * Same five-column layout as the group search so fetchGroupInfo can read it; results are
     * ordered by group name ascending.
     */
    protected String whereAmIQuery(String loginName) throws DatabaseCoreException {
        return "SELECT DISTINCT G.groupName, G.ownerName, G.description, " +
                "G.private, G.externalGroup FROM groups G, groupMembers GM WHERE GM.memberName = " + quote(loginName) + " AND" +
                // join grouMembers with group
                " GM.groupName = G.groupName ORDER BY G.groupName";
    }

    /**
     * Lists every group the login is a direct member of, without privacy filtering or paging.
     */
    protected GroupList whereAmIInternal(String loginName) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        GroupList groupList = new GroupList();
        GroupInfoArrayList groupInfoArrayList = new GroupInfoArrayList();
        Statement st = null;
        ResultSet rs = null;
        
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            rs = conn.executeQuery(st, whereAmIQuery(loginName));

            while (rs.next()) {
                groupInfoArrayList.add(fetchGroupInfo(rs));
            }
        } finally {
            close(st);
        }

        // The info list is always attached, even when empty, unlike findGroupInternal.
        groupList.setGroupInfoArrayList(groupInfoArrayList);
        return groupList;
    }

    /**
     * Expects the cursor on the first row of the member join: columns 1 to 4 hold group data and
     * columns 5 to 8 the member. It consumes all remaining rows, one member per row.
     */
    private Group fetchGroup(ResultSet rs, String name, String loginName, boolean isAdmin) throws LocalizedGroupException, SQLException {
        Group group = new Group();
        boolean privateGroup = "y".equals(rs.getString(3));
        String ownerName = rs.getString(1);

        // A private group is readable by non-administrators only when they own it. Example:
        // private group owned by alice requested by bob, not admin, gives 22004; the same request
        // by alice or any administrator succeeds.
        if (!isAdmin && privateGroup && (!ownerName.equals(loginName))) {
            throw new LocalizedGroupException(
                    22004, new L10nUserManagement(
                    "ERROR_22004_InvalidPermissionForGettingGroup_P2", new Object[]{loginName, name}));
        }

        GroupInfo groupInfo = new GroupInfo();

        try {
            groupInfo.setName(name);
            groupInfo.setOwner(ownerName);

            String description = rs.getString(2);
            // wasNull leaves the description unset when the column is SQL NULL, instead of passing
            // null to the setter.
            if (!rs.wasNull()) {
                groupInfo.setDescription(description);
            }

            groupInfo.setPrivateGroup(privateGroup);
            groupInfo.setExternal("y".equals(rs.getString(4)) ? Boolean.TRUE : Boolean.FALSE);
        } catch (InvalidParameterException ipe) {
            log.error("InvalidParameterException", ipe);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }

        UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
        // The first member comes from the row already current, because the caller's rs.next()
        // consumed it.
        userInfoArrayList.add(fetchUserInfo(rs));

        while (rs.next()) {
            userInfoArrayList.add(fetchUserInfo(rs));
        }

        try {
            group.setGroupInfo(groupInfo);
        } catch (InvalidParameterException ipe) {
            log.error("InvalidParameterException", ipe);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
        group.setUserInfoArrayList(userInfoArrayList);

        return group;
    }

    /**
     * Reads login name, full name, description and email from four consecutive columns starting at
     * columnIndex.
     */
    protected UserInfo fetchUserInfo(ResultSet rs, int columnIndex) throws SQLException, LocalizedGroupException {
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setLoginName(rs.getString(columnIndex));
            userInfo.setFullName(rs.getString(columnIndex + 1));
            userInfo.setDescription(rs.getString(columnIndex + 2));
            userInfo.setEmail(rs.getString(columnIndex + 3));
            return userInfo;
        } catch (InvalidParameterException ipe) {
            log.error("InvalidParameterException", ipe);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
    }

    /**
     * Position 5 matches the member columns of the join in getGroupInternal; findInternalMembers
     * uses position 1 instead.
     */
    protected UserInfo fetchUserInfo(ResultSet rs) throws SQLException, LocalizedGroupException {
        return fetchUserInfo(rs, 5);
    }

    /**
     * Concatenates the fixed column list with the qualifier-driven WHERE condition and ORDER BY
     * clause.
     */
    protected String findGroupQuery(Find_group find_group, String loginName, boolean isAdmin, boolean caseSensitiveGroupName) throws DatabaseCoreException {
        return FIND_GROUP_QUERY_BEGINNING + findQualifiersCondition(find_group.getFindQualifierArrayList(), find_group.getName(), loginName, isAdmin, caseSensitiveGroupName);
    }

    /**
     * Builds the name condition, optional owner and privacy filters, and the ordering. A null
     * qualifier list or name is not handled here.
     */
    protected String findQualifiersCondition(FindQualifierArrayList findQualifierArrayList, String name, String loginName, boolean isAdmin, boolean caseSensitiveGroupName) throws DatabaseCoreException {
        StringBuffer query = new StringBuffer(64);        
        // With approximateMatch an empty name becomes "%", a name without "*" or "%" is wrapped,
        // e.g. "dev" becomes "%dev%", and a name already containing either character is used as
        // given.
        if (findQualifierArrayList.contains(FindQualifier.approximateMatch)) {
            if( name.length()==0) {
                // just add wildcard for empty string
                name = name + "%";
            } else if (name.indexOf("*")==-1 && 
                       name.indexOf("%")==-1) {
                // add wildcard at the beginning and end
                name = "%" + name + "%";
            }
            // Case-insensitive matching lowers both the column and the pattern, so "Dev" finds
            // "dev-team".
            if(caseSensitiveGroupName) {
                query.append(" G.groupName LIKE ").append(quote(name));
            } else {
                query.append(" lower(G.groupName) LIKE lower(").append(quote(name)).append(")");
            }
        } else if(caseSensitiveGroupName) {
            query.append(" G.groupName = ").append(quote(name));
        } else {
            query.append(" lower(G.groupName) = lower(").append(quote(name)).append(")");
        }

        if (findQualifierArrayList.contains(FindQualifier.findMyGroups)) {
            // findMyGroups limits results to groups owned by the caller, on top of any privacy
            // filter.
            query.append(" AND G.ownerName = " + quote(loginName));
        }

        // Both private and public: administrators get no privacy filter, others get public groups
        // plus their own private ones. Private only: administrators get all private groups, others
        // only their own. Public only: public groups. Neither: no privacy filter at all.
        if (findQualifierArrayList.contains(FindQualifier.findPrivateGroups)) {
            if (findQualifierArrayList.contains(FindQualifier.findPublicGroups)) {
                if (!isAdmin) {
                    query.append(" AND (G.private = ").append(quote("n"));
                    query.append(" OR (G.private = ").append(quote("y")).append(" AND G.ownerName = ").append(quote(loginName)).append("))");
                }
            } else {
                if (isAdmin) {
                    query.append(" AND G.private = ").append(quote("y"));
                } else {
                    query.append(" AND G.private = ").append(quote("y")).append(" AND G.ownerName = ").append(quote(loginName));
                }
            }
        } else if (findQualifierArrayList.contains(FindQualifier.findPublicGroups)) {
            query.append(" AND G.private = ").append(quote("n"));
        }

        // Without sortByNameAsc the order is descending by group name.
        if (findQualifierArrayList.contains(FindQualifier.sortByNameAsc)) {
            query.append(" ORDER BY G.groupName ASC");
        } else {
            query.append(" ORDER BY G.groupName DESC");
        }

        return query.toString();
    }

    /**
     * Reads name, owner, description, private and external from columns 1 to 5; only "y" sets the
     * flags, so NULL or any other value yields FALSE.
     */
    protected GroupInfo fetchGroupInfo(ResultSet rs) throws SQLException, LocalizedGroupException {
        GroupInfo groupInfo = new GroupInfo();

        try {
            String groupName = rs.getString(1);
            groupInfo.setName(groupName);
            groupInfo.setOwner(rs.getString(2));

            String description = rs.getString(3);
            if (!rs.wasNull()) {
                groupInfo.setDescription(description);
            }

            groupInfo.setPrivateGroup("y".equals(rs.getString(4)) ? Boolean.TRUE : Boolean.FALSE);
            groupInfo.setExternal("y".equals(rs.getString(5)) ? Boolean.TRUE : Boolean.FALSE);
        } catch (InvalidParameterException ipe) {
            log.error("InvalidParameterException", ipe);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }

        return groupInfo;
    }

    /**
     * Removes the login from all groups and deletes the groups it owns, in one read-write
     * transaction.
     */
    public void deleteAccount(String loginName) throws LocalizedGroupException {
        boolean ok = false;
        try {
            beginReadWrite();
            deleteAccountInternal(loginName);
            commit();
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("RdbmsCoreException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * Uses the connection of the transaction begun by deleteAccount; both statements commit or
     * roll back together.
     */
    private void deleteAccountInternal(String loginName) throws DatabaseCoreException, SQLException {
        ConnectionMonitor conn = getConnection();

        String qLoginName = quote(loginName);

        // delete list of groups which contains user account which is to be deleted
        conn.executeUpdate("DELETE FROM groupMembers WHERE memberName = " + qLoginName);
        // delete groups for which the user account is an owner
        conn.executeUpdate("DELETE FROM groups WHERE ownerName = " + qLoginName);
    }

    /**
     * Checks that the group exists, then adds the listed users; any rejected user rolls back the
     * users added before it in the same call.
     */
    public void add_user(String name, UserInfoArrayList userInfoArrayList, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        try {
            beginReadWrite();
            checkGroupExistence(name);
            add_userInternal(name, userInfoArrayList);
            commit();
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("RdbmsCoreException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * For each user, confirms the account exists, rejects a login already in the group with 22003,
     * and inserts a membership row; a null list does nothing.
     */
    protected void add_userInternal(String groupName, UserInfoArrayList userInfoArrayList) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        if (userInfoArrayList != null) {
            PreparedStatement pstSelect = null;
            PreparedStatement pstInsert = null;
            ConnectionMonitor conn = getConnection();
            try {

                // Both statements carry the group name as literal text and bind only the member
                // login, so they are prepared once and reused for every user.
                pstSelect = conn.prepareStatement("SELECT 'x' from groupMembers WHERE groupName = " + quote(groupName) +
                    " AND memberName = ?");
                pstInsert = conn.prepareStatement("INSERT INTO groupMembers(groupName, memberName) VALUES(" + quote(groupName) + ", ?)");

                // For every UserInfo in UserInfoArrayList create relation to the group.
                for (int i = 0; i < userInfoArrayList.size(); i++) {
                    UserInfo userInfo = userInfoArrayList.get(i);
                    String loginName = userInfo.getLoginName();
                    checkUserExistence(loginName);

                    pstSelect.setString(1, loginName);
                    ResultSet rs = conn.executeQuery(pstSelect);
                    // A duplicate within the request itself is caught too: the second occurrence
                    // sees the row inserted for the first and throws.
                    if (rs.next()) {
                        // user already exists
                        throw new LocalizedGroupException(22003, new L10nUserManagement(
                                "ERROR_22003_UserAllreadyExistInGroup_P2", new Object[]{userInfo.getLoginName(), groupName}));
                    }
                    pstInsert.setString(1, loginName);
                    conn.executeUpdate(pstInsert);
                }
            } finally {
                close(pstSelect);
                close(pstInsert);
            }
        }
    }

    /**
     * Checks group existence, then removes the listed members in one transaction that rolls back
     * if any of them is not a member.
     */
    public void remove_user(String name, UserInfoArrayList userInfoArrayList, String loginName, boolean admin) throws LocalizedGroupException {
        boolean ok = false;
        try {
            beginReadWrite();
            checkGroupExistence(name);
            remove_userInternal(name, userInfoArrayList);
            commit();
            ok = true;
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("RdbmsCoreException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * Only membership is checked, not account existence, so a member whose account has gone can
     * still be removed; the first login not in the group throws 22003.
     */
    protected void remove_userInternal(String groupName, UserInfoArrayList userInfoArrayList) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        if (userInfoArrayList != null) {
            PreparedStatement pstSelect = null;
            PreparedStatement pstDelete = null;
            ConnectionMonitor conn = getConnection();
            try {
                pstSelect = conn.prepareStatement("SELECT 'x' from groupMembers WHERE groupName = " + quote(groupName) +
                        " AND memberName = ?");
                pstDelete = conn.prepareStatement("DELETE FROM groupMembers WHERE groupName = " + quote(groupName) +
                        " AND memberName = ?");
                // For every UserInfo in UserInfoArrayList remove relation to the group.
                for (int i = 0; i < userInfoArrayList.size(); i++) {
                    UserInfo userInfo = userInfoArrayList.get(i);
                    String loginName = userInfo.getLoginName();
                    pstSelect.setString(1, loginName);
                    ResultSet rs = conn.executeQuery(pstSelect);
                    if (!rs.next()) {
                        // user does not exist in the group
                        throw new LocalizedGroupException(22003, new L10nUserManagement(
                                "ERROR_22003_UserNotExistInGroup_P2", new Object[]{userInfo.getLoginName(), groupName}));
                    }
                    pstDelete.setString(1, loginName);
                    conn.executeUpdate(pstDelete);
                }
            } finally {
                close(pstSelect);
                close(pstDelete);
            }
        }
    }

    /**
     * The group name must match a groups row, so system#everyone and system#registered need stored
     * rows for this call to reach find_userInternal.
     */
    public UserList find_user(Find_user find_user, String loginName, boolean admin) throws LocalizedGroupException {
        UserList retVal = null;
        try {
            beginReadOnly();
            checkGroupExistence(find_user.getGroupName());
            retVal = find_userInternal(find_user);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException rdbmsce) {
                log.warn(rdbmsce.getMessage());
            }
        }

        return retVal;
    }

    /**
     * Returns one page of members. system#registered is delegated whole to the account core API,
     * system#everyone comes from the account backend plus the anonymous user, and other groups
     * combine internal and external members before sorting and paging.
     */
    protected UserList find_userInternal(Find_user find_user) throws DatabaseCoreException, SQLException, LocalizedGroupException {
        String groupName = find_user.getGroupName();
        if("system#registered".equals(groupName)) {
            // try to find registered users in account api
            try {
                // The account API result is returned as is, so its own paging and sorting apply
                // for this group.
                return accountCoreApi.findUserAccount(find_user);
            } catch (LocalizedAccountException e) {
                log.error("LocalizedAccountException", e);
                throw new LocalizedGroupException(22001, 
                        new L10nUserManagement("ERROR_22010_AccountApiFailed"), e);
            }
        } else {
            UserList userList = new UserList();
            UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
            
            if ("system#everyone".equals(groupName)) {
                // internal
                try {
                    // A null second argument is passed to findAllAccounts; the returned list then
                    // gets the anonymous entry at the front before sorting.
                    userInfoArrayList = accountDBBackend.findAllAccounts(find_user, null);
                    // with anonymous user
                    userInfoArrayList.add(0,AccountConstants.ANONYMOUS_USER_INFO);
                } catch (LocalizedAccountException e) {
                    log.error("LocalizedAccountException", e);
                    throw new LocalizedGroupException(22001, 
                            new L10nUserManagement("ERROR_22010_AccountApiFailed"), e);
                }    
            } else {
                // collect internal and external group users
                UserInfoArrayList userInfoArray;
                // get internal users
                userInfoArray = findInternalMembers(find_user);
                if (userInfoArray != null && userInfoArray.size() > 0) {
                    userInfoArrayList.addAll(userInfoArray);
                }

                // get external users 
                userInfoArray = findExternalMembers(find_user);
                if (userInfoArray != null && userInfoArray.size() > 0) {
                    userInfoArrayList.addAll(userInfoArray);
                }
            }
            
            // sort array
            UserInfo[] userInfoArray = userInfoArrayList.toArray();
            org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifierArrayList =
                find_user.getFindQualifierArrayList();
            Arrays.sort(userInfoArray, new UserInfoComparator(
                    findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName),
                    findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameAsc)));
            userInfoArrayList = new UserInfoArrayList(userInfoArray);
            // calculate listDescription actualCount, listHead and includeCount
            int actualCount = userInfoArrayList.size();
            // list head is 1-based
            int listHead = 1;
            if (find_user.getListHead() != null) {
                listHead = find_user.getListHead().intValue();
            }
            int maxRows = GroupConstants.DEFAULT_RESULT_SIZE;
            if (find_user.getMaxRows() != null) {
                maxRows = find_user.getMaxRows().intValue();
            }
            UserInfoArrayList resultUserInfoArrayList = new UserInfoArrayList();
            // Collect fetched users from UserInfoArrayList from current 
            // proposition.
            for (int i = listHead - 1, indexOfMaxRow = i + maxRows;
                 i < actualCount && i < indexOfMaxRow; i++) {
                resultUserInfoArrayList.add(userInfoArrayList.get(i));
            }
            
            // create resulting data
            if (userInfoArrayList.size() > 0) {
                userList.setUserInfoArrayList(resultUserInfoArrayList);
            }
            ListDescription listDescription = new ListDescription();
            listDescription.setActualCount(actualCount);
            listDescription.setIncludeCount(resultUserInfoArrayList.size());
            listDescription.setListHead(listHead);
            userList.setListDescription(listDescription);

            return userList;                       
        }
    }
    
    /**
     * Runs the internal-member query and reads login name, full name, description and email from
     * columns 1 to 4 of each row.
     */
    protected UserInfoArrayList findInternalMembers(Find_user find_user) throws SQLException, 
            DatabaseCoreException, LocalizedGroupException {
        UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
        Statement st = null;
        
        String query = findUserQuery(find_user, true);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createScrollableStatement();
            ResultSet rs = conn.executeQuery(st, query);

            while (rs.next()) {
                userInfoArrayList.add(fetchUserInfo(rs, 1));
            }
        } finally {
            close(st);
        }
        
        return userInfoArrayList;
    }
    
    /**
     * Lists the group's external member names and keeps those matching the search name in memory,
     * resolving each through the account API. Returns null, not an empty list, when the group has
     * no external member names.
     */
    protected UserInfoArrayList findExternalMembers(Find_user find_user) throws SQLException, 
            DatabaseCoreException, LocalizedGroupException {
        UserInfoArrayList userInfoArrayList = null;        
        Statement st = null;
        
        String query = findUserQuery(find_user, false);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createScrollableStatement();
            ResultSet rs = conn.executeQuery(st, query);
            // filter the external members by the searched login name
            if (rs.next()) {
                userInfoArrayList = new UserInfoArrayList();
                org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifierArrayList =
                        find_user.getFindQualifierArrayList();
                
                // Blocked-account and full-name searches cannot be answered for external members,
                // so 22009 is thrown, but only when at least one external name exists.
                if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findBlockedAccount) ||
                        findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findByFullName)) {
                    throw new LocalizedGroupException(22009, new L10nUserManagement("ERROR_22009_Unsupported"));
                }

                boolean exactMatch =
                        findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.exactMatch);
                boolean caseInsensitive = findQualifierArrayList.contains(
                        org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch);
                String groupName = find_user.getGroupName();
                String searchLoginName = find_user.getName();
                // In non-exact mode one trailing and then one leading "%" are stripped and the
                // rest is matched as a substring. Example: "%ab%" becomes "ab" and matches "xaby".
                if (!exactMatch) {
                    // perform *like* search using indexOf - trim '%' wildcard
                    if (searchLoginName.length() > 0) {
                      if (searchLoginName.charAt(searchLoginName.length()-1) == '%') {
                        searchLoginName = searchLoginName.substring( 0, searchLoginName.length()-1);
                      }
                    }

                    if (searchLoginName.length() > 0) {
                      if (searchLoginName.charAt(0) == '%') {
                        searchLoginName = searchLoginName.substring( 1, searchLoginName.length());
                      }
                    }
                }
                // Only the search text is lowered here; each candidate login is lowered at
                // comparison time.
                if(caseInsensitive) {
                    searchLoginName = searchLoginName.toLowerCase();
                }

                // The first row is handled before the loop because rs.next() above already moved
                // onto it.
                String loginName = rs.getString(1);
                if (match(caseInsensitive ? loginName.toLowerCase() : loginName, searchLoginName, exactMatch)) {
                    UserInfo externalMemberInfo = fetchExternalMemberInfo(loginName, groupName);
                    if (externalMemberInfo != null) {
                        userInfoArrayList.add(externalMemberInfo);
                    }
                }
                while (rs.next()) {
                    loginName = rs.getString(1);
                    if (match(caseInsensitive ? loginName.toLowerCase() : loginName, searchLoginName, exactMatch)) {
                        UserInfo externalMemberInfo = fetchExternalMemberInfo(loginName, groupName);
                        if (externalMemberInfo != null) {
                            userInfoArrayList.add(externalMemberInfo);
                        }
                    }
                }
            }
        } finally {
            close(st);
        }
        
        return userInfoArrayList;
    }
    
    /**
     * Looks up the member through the account core API; when the lookup fails or returns null, a
     * warning is logged and a UserInfo with only the login name is returned, so the member still
     * appears in results.
     */
    protected UserInfo fetchExternalMemberInfo(String memberLoginName, 
            String groupName) throws LocalizedGroupException {
        UserInfo userInfo;
       
        // get additional info from account api
        UserAccount userAccount = null;
        try {
            userAccount = accountCoreApi.getUserAccount(memberLoginName);
        } catch (LocalizedAccountException e) {
            // external user doesn't exist 
        }
        if (userAccount == null) {
            logWarning(GroupBundle.getSystemString("ERROR_22006_InvalidUserNameInGroup_P2", new Object[]{
                    memberLoginName, groupName}));
            userInfo = createNotExistingUserInfo(memberLoginName);
        } else {
            userInfo = createUserInfo(userAccount);
        }            
        
        return userInfo;
    }
    
    /**
     * Wraps the bare login name; a rejected name becomes generic 22001.
     */
    private UserInfo createNotExistingUserInfo(String memberLoginName) throws LocalizedGroupException {
        try {
            return new UserInfo(memberLoginName);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
    }

    /**
     * Exact mode uses equals; otherwise any occurrence of the search text counts, so an empty
     * search text matches every login.
     */
    protected boolean match( String loginName, String searchLoginName, boolean exactMatch) {
        if( exactMatch) {
            return loginName.equals( searchLoginName);
        }
        return (loginName.indexOf(searchLoginName)!=-1);
    }
    
    /**
     * The full name is set as description first and replaced only when the account has its own
     * description. Example: full name "Ann Lee", description null gives description "Ann Lee".
     */
    protected UserInfo createUserInfo(UserAccount userAccount) 
            throws LocalizedGroupException {
        try {
            UserInfo userInfo = new UserInfo(userAccount.getLoginName());
            userInfo.setDescription(userAccount.getFullName());
            if (userAccount.getDescription() != null) {
                userInfo.setDescription(userAccount.getDescription());
            }
            userInfo.setEmail(userAccount.getEmail());
            userInfo.setFullName(userAccount.getFullName());
            return userInfo;
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }        
    }

    /**
     * The internal branch joins members to passwd rows with externalAccount "n" and appends the
     * name filter. The external branch returns member names minus those internal accounts, so it
     * also includes names with a passwd row flagged otherwise; that branch has no name filter.
     */
    protected String findUserQuery(Find_user find_user, boolean internal) throws DatabaseCoreException {
        if (internal) {
            return "SELECT DISTINCT P.loginName, P.fullName, P.description, P.email FROM " +
                    "passwd P, groupMembers GM WHERE GM.groupName = " + quote(find_user.getGroupName()) + " AND " +
                    // join groupMembers with passwd
                    "GM.memberName = P.loginName" + " AND P.externalAccount = " +
                    quote("n") + findQualifiersCondition(find_user.getFindQualifierArrayList(), find_user.getName());
        } else {
            return "SELECT DISTINCT GM.memberName FROM " +
                    // get all memberNames
                    "groupMembers GM WHERE GM.groupName = " + 
                    quote(find_user.getGroupName()) + 
                    " AND GM.memberName NOT IN " +
                    // that don't belong to internal users
                    "(SELECT GM1.memberName " +
                    // sub table of all internal accounts
                    " FROM groupMembers GM1, passwd P " +
                    // join groupMembers with account info
                    " WHERE" +
                    // group name condition 
                    " GM1.groupName = " +
                    quote(find_user.getGroupName()) + 
                    " AND GM1.memberName = P.loginName " + 
                    // exclude all non-external users
                    " AND P.externalAccount = " +
                    quote("n") + ")";
        }    
    }
    
    /**
     * Builds the filter on login name or full name with optional case folding, wildcard and
     * blocked-account check. The name must be non-null.
     */
    protected String findQualifiersCondition(org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifierArrayList,
                                             String name) throws DatabaseCoreException {
        StringBuffer query = new StringBuffer(32);
        // approximateMatch appends "%" unless the name already ends with it. Example: "jo" becomes
        // "jo%", a prefix match, and "" becomes "%", which matches everything.
        if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.approximateMatch) &&
           (name.length()==0 || 
             name.charAt(name.length() - 1) != '%')) {
             // just add wildcard at the end
             name = name + "%";
        }
        String quotedName;
        // Without findByLoginName the full name is searched, and that path quotes with the extra
        // true argument, as descriptions are quoted elsewhere.
        if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName)) {            
            if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch)) {
                query.append(" AND LOWER(P.loginName)");
                quotedName = quote(name.toLowerCase());
            } else {
                query.append(" AND P.loginName");
                quotedName = quote(name);
            }
        } else {
            if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch)) {
                query.append(" AND LOWER(P.fullName)");
                quotedName = quote(name.toLowerCase(), true);
            } else {
                query.append(" AND P.fullName");
                quotedName = quote(name, true);
            }
        }
        // LIKE is used only with approximateMatch; otherwise the comparison is equality on the
        // possibly lowered value.
        if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.approximateMatch)) {
            query.append(" LIKE ").append(quotedName);
        } else {
            query.append(" = ").append(quotedName);
        }
        // findBlockedAccount narrows the search to passwd rows whose blocked flag is "y".
        if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findBlockedAccount)) {
            query.append(" AND P.blocked = ").append(quote("y"));
        }

        return query.toString();
    }
    
    /**
     * GroupConfiguration can silence these warnings, for example the ones for external members
     * whose account lookup failed.
     */
    protected void logWarning(String msg) {
        if (!GroupConfiguration.getSuppressWarnings()) {
            log.warn(msg);
        }
    }

    // Groups saved by a non-administrator are always owned by that user.
    private void assignOwner(GroupArrayList groups, String loginName, boolean isAdmin) throws LocalizedGroupException {
        // Administrators keep the owner given on each group, and saveGroupInternal later fills a
        // null owner with their login; a null list is ignored.
        if (isAdmin || groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            try {
                groups.get(i).getGroupInfo().setOwner(loginName);
            } catch (InvalidParameterException ipe) {
                log.error("InvalidParameterException", ipe);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }


	/**
	 * In one read-write transaction: checks the group exists, stores the status, removes the
	 * primary-owner property that points at this group from every member account, sends a
	 * notification to the affected members, and commits. Any failure rolls back the status update.
	 */
	protected void setRetirementStatusInternal(String groupName, char status) throws LocalizedGroupException {
		boolean ok = false;
        try {
            beginReadWrite();
            // The internal check is used because a transaction is already open here; an unknown
            // group throws 22005.
            checkGroupExistenceInternal(groupName);
            ConnectionMonitor conn = getConnection();
            // The status char is turned into a one-character string literal: 'y' for retired and
            // 'n' otherwise.
            conn.executeUpdate(
            		"update groups set retirementStatus = " + quote("" + status) + " where groupName = " + quote(groupName));

		   Find_user findUser = new Find_user();
		   findUser.setGroupName(groupName);
		   // "%" with approximateMatch and findByLoginName lists every member: the internal filter
		   // becomes LIKE '%', and for external members the stripped search text is empty, which
		   // matches any login.
		   findUser.setName("%");
		   findUser.setFindQualifierArrayList(
				   new org.ixretia.uddi.account.struct.FindQualifierArrayList(
						   org.ixretia.uddi.account.struct.FindQualifier.approximateMatch));
		   // every member by login name (a full name may be empty), not the default page of find_user
		   findUser.getFindQualifierArrayList().add(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName);
		   // Integer.MAX_VALUE combined with the default list head of 1 returns every member in
		   // one page.
		   findUser.setMaxRows(Integer.MAX_VALUE);
		   // Called as an administrator with no login name, since membership listing should not be
		   // limited by the caller.
		   final UserList list = find_user(findUser, null, true);
		   UserInfoArrayList userInfoArrayList = null;
			if(list != null) {
				userInfoArrayList = list.getUserInfoArrayList();
			}
			final List<MailAddress> modifiedMembers = new ArrayList<MailAddress> ();
			if (userInfoArrayList!=null) {
				// Primary-owner properties refer to groups by this prefixed form of the group
				// name.
				String encodedGroupName = "_sstntgrp:" + groupName;
				for (int i=0; i < userInfoArrayList.size(); i++) {
					UserInfo info = userInfoArrayList.get(i);
					String loginName = info.getLoginName();
					UserAccount userAccount = accountCoreApi.getUserAccount(loginName);
					PropertyArrayList properties = userAccount.getPropertyArrayList();
					if (properties != null) {
						PropertyArrayList keptProperties = new PropertyArrayList();
						boolean found = false;
						for (int j=0; j < properties.size(); j++) {
							Property property = properties.get(j);
							// Only a "user.primary.owner" property whose value equals the prefixed
							// name is dropped; every other entry, including null entries, is
							// copied to keptProperties.
							if (property != null && "user.primary.owner".equals(property.getName())
									&& encodedGroupName.equals(property.getValue())) {
								found = true;
							} else {
								keptProperties.add(property);
							}
						}
						// Accounts are saved only when a property was actually removed, so
						// unrelated members are not rewritten or notified.
						if (found) {
							userAccount.setPropertyArrayList(keptProperties);
							accountCoreApi.saveUserAccount(userAccount, true, null);
							// Each changed member is addressed as a direct TO recipient by login
							// name.
							modifiedMembers.add(new MailAddress(loginName, MailRecipientType.USER, MailAddressType.TO));
						}
					}
				}
			}
			if (modifiedMembers.size() > 0) {
				// use() and release() bracket the bean lookup; the NotificationApi instance is
				// kept and used after release.
				BeanFactoryHelper.use();
				final NotificationApi notificationApi = (NotificationApi) 
					BeanFactoryHelper.getBean("notificationApi");
				BeanFactoryHelper.release();
				// One mail notification built from the "UmPrimaryGroupRemoved" template goes to
				// all changed members, with the group name as its single parameter.
				notificationApi.notify(new Notification[] {
						new MailNotification(
								"UmPrimaryGroupRemoved", modifiedMembers, null, new String[0],
								new String[] { groupName }, null) }); 
			}
            commit();
            ok = true;
        } catch (InvalidParameterException e) {
            // These two failures are reported without a numeric code and keep the cause; no
            // rollback is skipped, since ok is still false.
            throw new LocalizedGroupException(new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
		} catch (LocalizedAccountException e) {
			throw new LocalizedGroupException(new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
        } catch (DatabaseCoreException rdbmse) {
            log.error("RdbmsCoreException", rdbmse);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException sqle) {
            log.error("SQLException", sqle);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException rdbmse) {
                log.error("RdbmsCoreException", rdbmse);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }        
	}

    /**
     * Duplicate users from given group as external.
     *
     * @param group
     * @param backendApi
     */
    public static void duplicateAccounts(Group group, AccountBackendApi backendApi) throws LocalizedGroupException {
        // Static and outside any transaction: for each member login, asks the given backend to
        // duplicate it as an external user; a null member list does nothing.
        UserInfoArrayList list = group.getUserInfoArrayList();
        if (list == null) {
            return;
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            UserInfo userInfo = (UserInfo) iterator.next();
            try {
                backendApi.duplicateExternalUser(userInfo.getLoginName());
            } catch (LocalizedAccountException e) {
                // The first backend failure stops the loop and is rethrown with the generic 22001
                // message and the original cause.
                throw new LocalizedGroupException(new L10nUserManagement("ERROR_22001"), e);
            }
        }
    }
}
