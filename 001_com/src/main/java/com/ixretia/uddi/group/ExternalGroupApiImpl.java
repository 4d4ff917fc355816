/*
 * Presents one group API over two stores, an external group backend and a database-backed group
 * backend, as a lazily created shared instance. Each transactional public method opens a
 * transaction on the shared transaction manager, read-only for lookups and read-write with commit
 * or rollback for changes, then calls a protected Internal method and turns DatabaseCoreException
 * or SQLException into error 22001. Lookups ask the external backend first and then the database,
 * and combine hits by name with external values taking precedence. Saves and member changes are
 * refused for groups the external backend knows, and deletes remove only their database copy.
 * Other saves and member changes reach the database only when more backends are enabled. Group and
 * member lists from the two stores are combined by sorted merge-joins, and find results are paged
 * by list head and max rows.
 */
package com.ixretia.uddi.group;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.config.beans.ConfigurationRefreshedMarker;
import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.AccountBackendApi;
import com.ixretia.uddi.account.ExternalAccountApiImpl;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.UserInfoComparator;
import com.ixretia.uddi.group.config.GroupConfiguration;
import com.ixretia.uddi.group.database.DBGroupApiImpl;
import com.ixretia.uddi.group.ldap.LdapBackendImpl;
import com.ixretia.uddi.group.util.GroupConstants;
import com.ixretia.uddi.group.util.GroupInfoComparator;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.sql.SQLException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.struct.ListDescription;
import org.ixretia.uddi.group.ExternalBackendApi;
import org.ixretia.uddi.group.struct.FindQualifier;
import org.ixretia.uddi.group.struct.FindQualifierArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfo;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;
import org.ixretia.uddi.group.struct.GroupList;
import org.ixretia.uddi.group.struct.Groups;

/**
 * Implements GroupBackendApi over two stores: the database implementation of the same interface,
 * fetched from ApiManager, and an ExternalBackendApi. The account backend is used only to
 * duplicate accounts before a save and to list members of the two system groups.
 */
public class ExternalGroupApiImpl implements GroupBackendApi {
    private static final Log log = LogFactory.getLog(ExternalGroupApiImpl.class);

    /**
     * Single shared instance, created on the first getApiInstance call and never replaced
     * afterwards.
     */
    private static GroupBackendApi instanceRef = null;

    /**
     * Database implementation of the same interface, looked up by interface name. Every save,
     * delete, member change and account deletion that this class allows is sent to it.
     */
    private GroupBackendApi databaseBackend = null;
    private AccountBackendApi accountBackend = null;
    /**
     * Store of groups not kept in the database, chosen once in the constructor. A group name it
     * knows is refused by the save, add-user and remove-user paths, and delete touches only the
     * database copy.
     */
    private ExternalBackendApi externalBackend = null;
    /**
     * Transaction manager shared by the public wrappers. Read-only work runs between beginReadOnly
     * and end. Writes run between beginReadWrite and commit, with rollback whenever commit was not
     * reached.
     */
    private TransactionManager tm = null;

    //configuration refresing
    private static ConfigurationRefreshedMarker configInstance = null;


    /**
     * Synchronized so that concurrent first callers build only one instance. If the constructor
     * throws, instanceRef stays null and the next call tries again from scratch.
     */
    public synchronized static GroupBackendApi getApiInstance() {
        if (instanceRef == null) {
            instanceRef = new ExternalGroupApiImpl();
        }
        return instanceRef;
    }

    /**
     * The steps run in a fixed order. The database backend and transaction manager must resolve
     * first, and a DatabaseCoreException there aborts construction with runtime error 22000 before
     * any external backend is created. The account backend is fetched last.
     */
    private ExternalGroupApiImpl() {
        try {
            databaseBackend = (GroupBackendApi) ApiManager.getApiManager().getApiInstance(GroupBackendApi.class.getName());
            tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        } catch (DatabaseCoreException e) {
            log.error(new L10nUserManagement("ERROR_22000_InvalidInitializationInDB"), e);
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22000_InvalidInitializationInDB"), e);
        }
        // Any backend type other than exactly "ldap" loads the configured class by reflection, and
        // that includes a missing type, because the literal is the receiver of equals. The class
        // needs an accessible no-argument constructor and must implement ExternalBackendApi.
        if ("ldap".equals(GroupConfiguration.getBackendType())) {
            externalBackend = new LdapBackendImpl();
        } else {
            try {
                externalBackend = (ExternalBackendApi)
                        Class.forName(GroupConfiguration.getExternalBackendClassName()).newInstance();
            } catch (Exception e) {
                // Catching Exception covers a missing class, a failing constructor and a
                // ClassCastException alike. Each is reported as error 22002 naming the configured
                // class.
                log.error("Exception", e);
                throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22002_NotAllowedExternalBackendImplementation_P1", GroupConfiguration.getExternalBackendClassName()), e);
            }
        }
        accountBackend = ExternalAccountApiImpl.getApiInstance();

    }

    /**
     * Read-only wrapper. Only DatabaseCoreException is mapped to error 22001; a
     * LocalizedGroupException from the lookup passes through unchanged. tm.end() runs in finally
     * on every path, and if end itself fails, its 22001 replaces whatever exception was already
     * leaving the method.
     */
    public Group get_group(String groupName, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Group result = null;
        try {
            tm.beginReadOnly();
            result = getGroupInternal(groupName, brief, loginName, isAdmin);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Write wrapper. ok becomes true only after commit returns, so finally rolls back whenever
     * saveGroupInternal or commit throws, including a LocalizedGroupException that is not caught
     * here. SQLException is checked and saveGroupInternal does not declare it, so it can only come
     * from the transaction calls.
     */
    public Group save_group(Group group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Group result = null;
        boolean ok = false;
        try {
            tm.beginReadWrite();
            result = saveGroupInternal(group, loginName, isAdmin);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Returns the external member names that the database backend records for groupName, inside a
     * read-only transaction.
     */
    public StringArrayList getExternalMembers(String groupName) throws LocalizedGroupException {
        StringArrayList result = null;
        try {
            tm.beginReadOnly();
            result = getExternalMembersInternal(groupName);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Same commit-or-rollback pattern as save_group. For a group the external backend knows, only
     * its database copy can be removed; see deleteGroupInternal.
     */
    public Group delete_group(String groupName, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Group result = null;
        boolean ok = false;
        try {
            tm.beginReadWrite();
            result = deleteGroupInternal(groupName, loginName, isAdmin);
            tm.commit();
            ok = true;

        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Read-only wrapper around the paged search that combines both stores.
     */
    public GroupList find_group(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        GroupList result = null;
        try {
            tm.beginReadOnly();
            result = find_groupInternal(find_group, loginName, isAdmin);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }


    /**
     * Read-only wrapper around the unpaged search. Unlike find_group, a name found in both stores
     * is merged into one entry rather than the database copy being dropped.
     */
    public GroupInfoArrayList findAllGroups(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        GroupInfoArrayList result = null;
        try {
            tm.beginReadOnly();
            result = findAllGroupsInternal(find_group, loginName, isAdmin);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Batch lookup in one read-only transaction; names that resolve to null are left out of the
     * result.
     */
    public Groups get_group(StringArrayList groupNames, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Groups result = null;
        try {
            tm.beginReadOnly();
            result = getGroupInternal(groupNames, brief, loginName, isAdmin);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * The whole batch runs in one read-write transaction. A failure on, say, the third of five
     * groups therefore also rolls back the database saves of the first two.
     */
    public Groups save_group(GroupArrayList groups, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Groups result = null;
        boolean ok = false;
        try {
            tm.beginReadWrite();
            result = saveGroupInternal(groups, loginName, isAdmin);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Batch delete in one transaction. As with the batch save, a failure on any name rolls back
     * every earlier deletion in the batch.
     */
    public Groups delete_group(StringArrayList groupNames, String loginName, boolean isAdmin) throws LocalizedGroupException {
        Groups result = null;
        boolean ok = false;
        try {
            tm.beginReadWrite();
            result = deleteGroupInternal(groupNames, loginName, isAdmin);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Read-only wrapper that lists the groups containing loginName in either store.
     */
    public GroupList where_amI(String loginName, boolean isAdmin, String ldapDn) throws LocalizedGroupException {
        GroupList result = null;
        try {
            tm.beginReadOnly();
            result = whereAmIInternal(loginName, isAdmin, ldapDn);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Returns normally when the group exists in either store. Absence is signalled only by the
     * exception the database backend throws.
     */
    public void checkGroupExistence(String groupName) throws LocalizedGroupException {
        try {
            tm.beginReadOnly();
            checkGroupExistenceInternal(groupName);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * Removes the account's data from the database backend in a read-write transaction; the
     * external backend is not involved.
     */
    public void deleteAccount(String loginName) throws LocalizedGroupException {
        boolean ok = false;
        try {
            tm.beginReadWrite();
            deleteAccountInternal(loginName);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * Plain delegation used by the getExternalMembers wrapper, which supplies the transaction.
     */
    protected StringArrayList getExternalMembersInternal(String groupName)
        throws LocalizedGroupException {
        return databaseBackend.getExternalMembers(groupName);
    }

    /**
     * This method and the two that follow call the database backend directly, without beginning
     * anything on tm here.
     */
    public void retireGroup(String groupName)
            throws LocalizedGroupException {
        databaseBackend.retireGroup(groupName);
    }

    public boolean isRetired(String groupName)
            throws LocalizedGroupException {
        return databaseBackend.isRetired(groupName);
    }

    public void unretireGroup(String groupName)
            throws LocalizedGroupException {
        databaseBackend.unretireGroup(groupName);
    }

    /**
     * Paged search over both stores. External hits are first completed from the configured default
     * group info. Database hits are then added, except that a database entry with a name already
     * returned by the external backend is dropped with a warning. The combined list is sorted, cut
     * by list head and max rows, and returned with counts and the truncated flag. find_group must
     * carry a non-null find-qualifier list, because contains is called on it directly.
     */
    protected GroupList find_groupInternal(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        GroupList groupList = new GroupList();
        GroupInfoArrayList groupInfoArrayList = new GroupInfoArrayList();

        //find in external backend
        boolean [] truncated = new boolean[1];
        // truncated is a one-element out-parameter that the external backend can set; truncated[0]
        // is copied into the result at the end, and the database search has no such flag.
        GroupInfoArrayList externalGroupInfoArrayList = externalBackend.findAllGroups(find_group, truncated);
        if (externalGroupInfoArrayList != null) {
            if (externalGroupInfoArrayList.size() > 0) {
                for (int i = 0; i < externalGroupInfoArrayList.size(); i++) {
                    GroupInfo groupInfo = externalGroupInfoArrayList.get(i);
                    //merging with default group info
                    groupInfoArrayList.add(merge(groupInfo, GroupConfiguration.getDefaultGroupInfo()));
                }
            }
        }

        //find in database backend
        GroupInfoArrayList dbGroupInfoArrayList = databaseBackend.findAllGroups(find_group, loginName, isAdmin);
        if (dbGroupInfoArrayList != null) {
            if (dbGroupInfoArrayList.size() > 0) {
                for (int i = 0; i < dbGroupInfoArrayList.size(); i++) {
                    GroupInfo groupInfo = dbGroupInfoArrayList.get(i);
                    // The check runs against the raw external list, not the merged one; the names
                    // agree because merging keeps the first info's name.
                    if (!isContained(externalGroupInfoArrayList, groupInfo.getName())) {
                        groupInfoArrayList.add(groupInfo);
                    } else {
                        logWarning(new L10nUserManagement("ERROR_22009_DuplicateGroup_P1", groupInfo.getName()));
                    }
                }
            }
        }

        //sorting
        FindQualifierArrayList findQualifierArrayList = find_group.getFindQualifierArrayList();
        // The comparator flag is true only when sortByNameAsc is among the qualifiers, so the
        // requested order applies to the combined list from both stores.
        GroupInfo [] groupInfoArray = groupInfoArrayList.toArray();
        Arrays.sort(groupInfoArray, new GroupInfoComparator(findQualifierArrayList.contains(FindQualifier.sortByNameAsc)));
        groupInfoArrayList = new GroupInfoArrayList(groupInfoArray);

        // actualCount is taken before paging, so it counts every match from both stores, not only
        // the page returned.
        int actualCount = groupInfoArrayList.size();

        //find by listhead & maxrows
        int listHead = 1;
        // listHead is 1-based and defaults to 1; maxRows defaults to
        // GroupConstants.DEFAULT_RESULT_SIZE when absent.
        if (find_group.getListHead() != null) {
           listHead = find_group.getListHead().intValue();
        }
        int maxRows = GroupConstants.DEFAULT_RESULT_SIZE;
        if (find_group.getMaxRows() != null) {
           maxRows = find_group.getMaxRows().intValue();
        }
        GroupInfoArrayList resultGroupInfoArrayList = new GroupInfoArrayList();
        // Converts the 1-based head to a 0-based start. With 25 matches, listHead 21 and maxRows
        // 10, i runs from 20 to 24 and stops at actualCount, which gives includeCount 5.
        int i = listHead - 1;
        int indexOfMaxRow = i + maxRows;
        for (; i < actualCount && i < indexOfMaxRow; i++) {
            resultGroupInfoArrayList.add(groupInfoArrayList.get(i));
        }
        // add groups to result
        if (groupInfoArrayList.size() > 0) {
            // The page is attached only when something matched, and a listHead past the end
            // attaches an empty page. With zero matches the GroupList gets no info list, though
            // its description still reports counts of zero.
            groupList.setGroupInfoArrayList(resultGroupInfoArrayList);
        }
        // set listDescription
        ListDescription listDescription = new ListDescription();
        listDescription.setActualCount(actualCount);
        listDescription.setIncludeCount(resultGroupInfoArrayList.size());
        listDescription.setListHead(listHead);
        groupList.setListDescription(listDescription);
        // set truncated
        groupList.setTruncated(truncated[0]);

        return groupList;
    }

    /**
     * Linear, case-sensitive scan by exact name; a null list counts as containing nothing.
     */
    protected boolean isContained(GroupInfoArrayList groupInfoArrayList, String groupName) {
        if (groupInfoArrayList != null) {
            int size = groupInfoArrayList.size();
            for (int i = 0; i < size; i++) {
                GroupInfo groupInfo = groupInfoArrayList.get(i);
                if (groupName.equals(groupInfo.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Warnings such as the duplicate-group one are dropped entirely when the configuration asks to
     * suppress them.
     */
    protected void logWarning(L10nUserManagement msg) {
        if (!GroupConfiguration.getSuppressWarnings()) {
            log.warn(msg);
        }
    }

    /**
     * Unpaged variant. null is passed for the truncated holder, both result lists are combined by
     * the sorted merge below, and the merged list is then re-sorted in the requested order.
     */
    protected GroupInfoArrayList findAllGroupsInternal(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        GroupInfoArrayList externalGroupInfos = externalBackend.findAllGroups(find_group, null);
        GroupInfoArrayList dbGroupInfos = databaseBackend.findAllGroups(find_group, loginName, isAdmin);
        GroupInfoArrayList groupInfoArrayList = merge(externalGroupInfos, dbGroupInfos);

        //sorting
        FindQualifierArrayList findQualifierArrayList = find_group.getFindQualifierArrayList();
        GroupInfo [] groupInfoArray = groupInfoArrayList.toArray();
        Arrays.sort(groupInfoArray, new GroupInfoComparator(findQualifierArrayList.contains(FindQualifier.sortByNameAsc)));

        return new GroupInfoArrayList(groupInfoArray);
    }

    /**
     * Combines two group lists by name. The early returns hand back one input list as-is when the
     * other is null or empty, and an empty list when both are null or both are empty. Otherwise
     * copies of both lists are sorted with the comparator in its true mode and walked together,
     * comparing names with String.compareTo. The smaller name is emitted; equal names are emitted
     * once as merge(external, db), so external fields win and the entry is marked external. When
     * either array runs out, the add helpers copy the rest of the other.
     */
    protected GroupInfoArrayList merge(GroupInfoArrayList externalGroups, GroupInfoArrayList dbGroups) throws LocalizedGroupException {
        GroupInfoArrayList result = new GroupInfoArrayList();
        if ((externalGroups == null) && (dbGroups == null)) {
            return result;
        }
        if (dbGroups == null) {
            return externalGroups;
        }
        if (externalGroups == null) {
            return dbGroups;
        }
        if ((externalGroups.size() > 0) && (dbGroups.size() == 0)) {
            return externalGroups;
        }
        if ((dbGroups.size() > 0) && (externalGroups.size() == 0)) {
            return dbGroups;
        }
        // Reached only when both lists are empty, since every other null or empty combination has
        // already returned.
        if (externalGroups.size() == 0) {
            return result;
        }

        GroupInfoComparator groupInfoComparator = new GroupInfoComparator(true);
        GroupInfo [] externalArray = externalGroups.toArray();
        GroupInfo [] dbArray = dbGroups.toArray();
        Arrays.sort(externalArray, groupInfoComparator);
        Arrays.sort(dbArray, groupInfoComparator);
        int i = 0;
        int j = 0;
        int r = 0;
        // Worked example: external [a, c] and db [b, c]. a < b emits a; c > b emits b; c = c emits
        // the merged c. Then i reaches the end and db is copied from j + 1, which adds nothing, so
        // the result is [a, b, c].
        GroupInfo externalInfo = externalArray[i];
        GroupInfo dbInfo = dbArray[j];

        // Each branch breaks as soon as one array is exhausted and hands the remainder to add, so
        // the loop never ends by its own condition.
        while ((i < externalArray.length) && (j < dbArray.length))  {
            r = externalInfo.getName().compareTo(dbInfo.getName());
            if (r == 0) {
                result.add(merge(externalInfo, dbInfo));
                i++;
                //read from external array
                if (i < externalArray.length) {
                    externalInfo = externalArray[i];
                } else {
                    //copy from db array
                    add(result, dbArray, j);
                    // dbArray[j] was just consumed by the merge, so add copies only from j + 1
                    // onward.
                    break;
                }
                //read from db array
                j++;
                if(j < dbArray.length) {
                    dbInfo = dbArray[j];
                } else {
                    //copy from external array
                    add(result, externalArray, i, externalInfo);
                    // externalInfo already holds externalArray[i], which is not yet emitted, so
                    // the four-argument add appends it before copying the entries after i.
                    break;
                }
            } else if (r < 0) {
                result.add(externalInfo);
                i++;
                //read from external array
                if (i < externalArray.length) {
                    externalInfo = externalArray[i];
                } else {
                    //copy from db array
                    add(result, dbArray, j, dbInfo);
                    // dbInfo is still pending here, so it is appended first, followed by the
                    // entries after j.
                    break;
                }
            } else {
                result.add(dbInfo);
                j++;
                //read from db array
                if(j < dbArray.length) {
                    dbInfo = dbArray[j];
                } else {
                    //copy from external array
                    add(result, externalArray, i, externalInfo);
                    // The current externalInfo has been read but not emitted, so it goes in before
                    // the rest of the external array.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Appends the pending current element, then every element after index. It is used when the
     * current element of the surviving array has been read but not emitted.
     */
    protected void add(GroupInfoArrayList result, GroupInfo [] groupInfos, int index, GroupInfo groupInfo) {
        result.add(groupInfo);
        add(result, groupInfos, index);
    }

    /**
     * Copies from index + 1, because the element at index has already been emitted or merged; an
     * index at the last position copies nothing.
     */
    protected void add(GroupInfoArrayList result, GroupInfo [] groupInfos, int index) {
        for (int i = index + 1; i < groupInfos.length; i++) {
            result.add(groupInfos[i]);
        }
    }

    /**
     * Resolves each name in turn. A null list gives null, names that resolve to null are skipped,
     * and the first exception aborts the whole batch.
     */
    protected Groups getGroupInternal(StringArrayList groupNames, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException {
        if (groupNames != null) {
            Groups groups = new Groups();
            for (int i = 0; i < groupNames.size(); i++) {
                String groupName = groupNames.get(i);
                Group group = getGroupInternal(groupName, brief, loginName, isAdmin);
                if (group != null) {
                    groups.addGroup(group);
                }
            }
            return groups;
        }
        return null;
    }

    /**
     * Looks in the external backend first. An external hit is merged with its database copy if one
     * exists, or otherwise with the configured default group, and is therefore always marked
     * external. Otherwise the group comes from the database, and its recorded external member
     * names are resolved through the external backend and appended after the database members.
     */
    protected Group getGroupInternal(String groupName, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException {
        if (groupName == null) {
            return null;
        }
        Group result = null;
        Group externalGroup = externalBackend.get_group(groupName, brief);
        if(externalGroup != null) {
            Group dbGroup = null;
            try {
                dbGroup = databaseBackend.get_group(groupName, brief, loginName, isAdmin);
            } catch(LocalizedGroupException e) {
                // Error 22005 from the database lookup is tolerated and leaves dbGroup null, so
                // the default group is used instead. Any other group error is logged and rethrown.
                if (e.getErrno() != 22005) {
                    log.error("GroupException", e);
                    throw e;
                }
            }
            if (dbGroup != null) {
                result = merge(externalGroup, dbGroup);
            } else {
                result = merge(externalGroup, GroupConfiguration.getDefaultGroup());
            }
        } else {
            result = databaseBackend.get_group(groupName, brief, loginName, isAdmin);
            //set external user info
            StringArrayList externalMembers = databaseBackend.getExternalMembers(groupName);
            // The combined list starts with the database members and then adds each external name
            // that getUserInfo resolves; unresolved names are skipped. If no external names are
            // recorded, the list stays empty and the group keeps the user list it came with.
            UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
            if (externalMembers != null) {
                UserInfoArrayList dbUserInfoArrayList = result.getUserInfoArrayList();
                if (dbUserInfoArrayList != null) {
                    userInfoArrayList.addAll(dbUserInfoArrayList);
                }
                for (int i = 0; i < externalMembers.size(); i++) {
                    String externalMember = externalMembers.get(i);
                    UserInfo userInfo = externalBackend.getUserInfo(externalMember);
                    if (userInfo != null) {
                        userInfoArrayList.add(userInfo);
                    }
                }
            }
            if (userInfoArrayList.size() > 0) {
                result.setUserInfoArrayList(userInfoArrayList);
            }
        }
        return result;
    }


    /**
     * The group info and the user list are merged with group1 taking precedence, and the brief
     * flag comes from group1. An InvalidParameterException from building the Group becomes error
     * 22001.
     */
    protected Group merge(Group group1, Group group2) throws LocalizedGroupException {
        try {
            GroupInfo groupInfo = merge(group1.getGroupInfo(), group2.getGroupInfo());
            UserInfoArrayList userInfoArrayList = merge(group1.getUserInfoArrayList(), group2.getUserInfoArrayList());
            return new Group(groupInfo, userInfoArrayList, group1.getBrief());
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
    }

    /**
     * The name always comes from the first info, and description and owner each take the first
     * non-null of the two. For example, a first info with no description and owner x, merged with
     * a default holding description d and owner y, yields description d and owner x. The result is
     * always marked external.
     */
    protected GroupInfo merge(GroupInfo groupInfo1, GroupInfo groupInfo2) throws LocalizedGroupException {
        try {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setName(groupInfo1.getName());
                
            //description - taken from the first group when set, otherwise from the second
            if (groupInfo1.getDescription() != null) {
                groupInfo.setDescription(groupInfo1.getDescription());
            } else if (groupInfo2.getDescription() != null) {
                groupInfo.setDescription(groupInfo2.getDescription());
            }

            //owner
            if (groupInfo1.getOwner() != null) {
                groupInfo.setOwner(groupInfo1.getOwner());
            } else if (groupInfo2.getOwner() != null) {
                groupInfo.setOwner(groupInfo2.getOwner());
            }
            //privateGroup
            if (groupInfo1.getPrivateGroup() != null) {
                groupInfo.setPrivateGroup(groupInfo1.getPrivateGroup());
            } else {
                // Only the first info's privateGroup is consulted; when it is null the result is
                // FALSE, whatever the second info holds.
                groupInfo.setPrivateGroup(Boolean.FALSE);
            }
            //external
            groupInfo.setExternal(Boolean.TRUE);

            return groupInfo;
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
    }

    /**
     * Merges member lists by login name. A null external list gives null even when database
     * members exist. A null or empty database list makes each external member be completed from
     * the default account. Otherwise copies of both lists are sorted with UserInfoComparator(true,
     * true) and walked together like the group merge, emitting a matched login name once with
     * external fields first and unmatched entries unchanged.
     */
    protected UserInfoArrayList merge(UserInfoArrayList externalUsers, UserInfoArrayList dbUsers) throws LocalizedGroupException {
        if (externalUsers == null) {
            return null;
        }
        UserInfoArrayList result = new UserInfoArrayList();
        if (dbUsers == null || dbUsers.size() == 0) {
            for (int i = 0; i < externalUsers.size(); i++) {
                UserInfo userInfo = externalUsers.get(i);
                result.add(merge(userInfo, AccountConfiguration.getDefaultAccount()));
            }
            return result;
        }

        // Unlike the branch above, unmatched external users on this path are not filled from the
        // default account; they are added as they came.
        UserInfoComparator userInfoComparator = new UserInfoComparator(true, true);
        UserInfo [] externalArray = externalUsers.toArray();
        UserInfo [] dbArray = dbUsers.toArray();
        Arrays.sort(externalArray, userInfoComparator);
        Arrays.sort(dbArray, userInfoComparator);
        int i = 0;
        int j = 0;
        int r = 0;
        UserInfo ldapInfo = externalArray[i];
        UserInfo dbInfo = dbArray[j];
        // Worked example: external [ann, bob] and db [bob, cy]. ann < bob emits ann; bob = bob
        // emits the merged bob. Then i reaches the end and db is copied from index 1, which adds
        // cy.
        while ((i < externalArray.length) && (j < dbArray.length))  {
            r = ldapInfo.getLoginName().compareTo(dbInfo.getLoginName());
            if (r == 0) {
                result.add(merge(ldapInfo, dbInfo));
                i++;
                //read from external array
                if (i < externalArray.length) {
                    ldapInfo = externalArray[i];
                } else {
                    //copy from db array
                    add(result, dbArray, j);
                    // The matched database entry sits at j, so copying starts at j + 1.
                    break;
                }
                //read from db array
                j++;
                if(j < dbArray.length) {
                    dbInfo = dbArray[j];
                } else {
                    //copy from external array
                    add(result, externalArray, i, ldapInfo);
                    break;
                }
            } else if (r < 0) {
                result.add(ldapInfo);
                i++;
                //read from external array
                if (i < externalArray.length) {
                    ldapInfo = externalArray[i];
                } else {
                    //copy from db array
                    add(result, dbArray, j, dbInfo);
                    break;
                }
            } else {
                result.add(dbInfo);
                j++;
                //read from db array
                if(j < dbArray.length) {
                    dbInfo = dbArray[j];
                } else {
                    //copy from external array
                    add(result, externalArray, i, ldapInfo);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * User-list twin of the group helper: appends the pending element, then every element after
     * index.
     */
    protected void add(UserInfoArrayList result, UserInfo [] userInfos, int index, UserInfo userInfo) {
        result.add(userInfo);
        add(result, userInfos, index);
    }

    /**
     * Copies from index + 1 because the element at index has already been emitted.
     */
    protected void add(UserInfoArrayList result, UserInfo [] userInfos, int index) {
        for (int i = index + 1; i < userInfos.length; i++) {
            result.add(userInfos[i]);
        }
    }

    /**
     * Completes an external user from an account. The login name comes from the user info, and
     * full name, email and description each come from the info when set, otherwise from the
     * account. An InvalidParameterException from building the result becomes error 22001.
     */
    protected UserInfo merge(UserInfo userInfo, UserAccount userAccount) throws LocalizedGroupException {
        try {
            UserInfo result = new UserInfo(userInfo.getLoginName());
            if (userInfo.getFullName() != null) {
               result.setFullName(userInfo.getFullName());
            } else if (userAccount.getFullName() != null) {
               result.setFullName(userAccount.getFullName());
            }
            if (userInfo.getEmail() != null) {
               result.setEmail(userInfo.getEmail());
            } else if (userAccount.getEmail() != null) {
               result.setEmail(userAccount.getEmail());
            }
            if (userInfo.getDescription() != null) {
               result.setDescription(userInfo.getDescription());
            } else if (userAccount.getDescription() != null) {
               result.setDescription(userAccount.getDescription());
            }
            return result;
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
    }

    /**
     * Called only for equal login names, so the name taken from externalInfo matches dbInfo. Each
     * of full name, email and description falls back to the database value only when the external
     * one is null.
     */
    protected UserInfo merge(UserInfo externalInfo, UserInfo dbInfo) throws LocalizedGroupException {
        try {
            UserInfo userInfo = new UserInfo(externalInfo.getLoginName());
            // external first
            if (externalInfo.getFullName() != null) {
               userInfo.setFullName(externalInfo.getFullName());
            } else if (dbInfo.getFullName() != null) {
               userInfo.setFullName(dbInfo.getFullName());
            }
            if (externalInfo.getEmail() != null) {
               userInfo.setEmail(externalInfo.getEmail());
            } else if (dbInfo.getEmail() != null) {
               userInfo.setEmail(dbInfo.getEmail());
            }
            if (externalInfo.getDescription() != null) {
               userInfo.setDescription(externalInfo.getDescription());
            } else if (dbInfo.getDescription() != null) {
               userInfo.setDescription(dbInfo.getDescription());
            }
            return userInfo;
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }
    }

    /**
     * A null list gives null. Each group is saved in order, null results are skipped, and the
     * first exception stops the batch, which the wrapper then rolls back.
     */
    protected Groups saveGroupInternal(GroupArrayList groups, String loginName, boolean isAdmin) throws LocalizedGroupException {
        if (groups != null) {
            Groups result = new Groups();
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                Group g = saveGroupInternal(group, loginName, isAdmin);
                if (g != null) {
                    result.addGroup(g);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * A null group, or a group without info, is returned as passed without any save. A name the
     * external backend knows is refused with error 22003, and this check runs before the backend
     * switch, so that message appears even when saving is disabled.
     */
    protected Group saveGroupInternal(Group group, String loginName, boolean isAdmin) throws LocalizedGroupException {
        if (group != null) {
            GroupInfo groupInfo = group.getGroupInfo();
            if (groupInfo != null) {
                String groupName = groupInfo.getName();

                Group externalGroup = externalBackend.get_group(groupName, Boolean.TRUE);
                if(externalGroup != null) {
                    throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_LDAPGroupCannotBeManaged_P1", groupName));
                }
                if (GroupConfiguration.isEnableMoreBackends()) {
                    // Marks the caller's own GroupInfo object as not external before saving, so
                    // the input group is changed as a side effect.
                    groupInfo.setExternal(Boolean.FALSE);

                    //create accounts in database backend
                    DBGroupApiImpl.duplicateAccounts(group, accountBackend);

                    return databaseBackend.save_group(group, loginName, isAdmin);

                } else {
                    // When more backends are disabled, no group can be saved through this class,
                    // external or not.
                    throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_NoMoreBackendSave"));
                }
            }
        }
        return group;
    }

    /**
     * Deletes each name in turn. A null list gives null, null results are skipped, and the first
     * exception stops the batch.
     */
    protected Groups deleteGroupInternal(StringArrayList groupNames, String loginName, boolean isAdmin) throws LocalizedGroupException {
        if (groupNames != null) {
            Groups groups = new Groups();
            for (int i = 0; i < groupNames.size(); i++) {
                String groupName = groupNames.get(i);
                Group group = deleteGroupInternal(groupName, loginName, isAdmin);
                if (group != null) {
                    groups.addGroup(group);
                }
            }
            return groups;
        }
        return null;
    }

    /**
     * For a group the external backend knows, only the database copy is touched: it is read and,
     * if present, deleted. The result is the external group merged with that copy, or the external
     * group alone. Any group error during that read or delete is reported as error 22003 for the
     * name, without the original cause attached. A name unknown to the external backend is deleted
     * from the database directly, and its errors pass through unchanged.
     */
    protected Group deleteGroupInternal(String groupName, String loginName, boolean isAdmin) throws LocalizedGroupException {
        if (groupName == null) {
            return null;
        }
        Group result = null;
        Group ldapGroup = externalBackend.get_group(groupName, Boolean.TRUE);
        if (ldapGroup != null) {
            Group dbGroup = null;
            try {
                Group tmpGroup = databaseBackend.get_group(groupName, Boolean.TRUE, loginName, isAdmin);
                if (tmpGroup != null) {
                    dbGroup = databaseBackend.delete_group(groupName, loginName, isAdmin);
                }
            } catch(LocalizedGroupException e) {
               throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_LDAPGroupCannotBeManaged_P1", groupName));
            }
            if (dbGroup != null) {
               result = merge(ldapGroup, dbGroup);
            } else {
               result = ldapGroup;
            }
        } else {
            result = databaseBackend.delete_group(groupName, loginName, isAdmin);
        }
        return result;
    }

    /**
     * External groups are completed from the default group info. Database groups are appended as
     * they came, with no duplicate-name check and no sorting, unlike find_groupInternal. ldapDn is
     * passed to both backends.
     */
    protected GroupList whereAmIInternal(String loginName, boolean isAdmin, String ldapDn) throws LocalizedGroupException {
        GroupList groupList = new GroupList();
        GroupInfoArrayList groupInfoArrayList = new GroupInfoArrayList();

        //find in external backend
        GroupInfoArrayList externalGroupInfoArrayList = externalBackend.where_amI(loginName, ldapDn);
        if (externalGroupInfoArrayList != null) {
            if (externalGroupInfoArrayList.size() > 0) {
                for (int i = 0; i < externalGroupInfoArrayList.size(); i++) {
                    GroupInfo groupInfo = externalGroupInfoArrayList.get(i);
                    //merging with default group info
                    groupInfoArrayList.add(merge(groupInfo, GroupConfiguration.getDefaultGroupInfo()));
                }
            }
        }

        //find in database backend
        GroupList dbGroupList = databaseBackend.where_amI(loginName, isAdmin, ldapDn);
        if (dbGroupList != null) {
            GroupInfoArrayList dbGroupInfoArrayList = dbGroupList.getGroupInfoArrayList();
            if (dbGroupInfoArrayList != null) {
                if (dbGroupInfoArrayList.size() > 0) {
                    groupInfoArrayList.addAll(dbGroupList.getGroupInfoArrayList());
                }
            }
        }
        // As in the find path, the info list is attached only when at least one group was found.
        if (groupInfoArrayList.size() > 0) {
            groupList.setGroupInfoArrayList(groupInfoArrayList);
        }
        return groupList;
    }

    /**
     * Any exception from the external check, runtime ones included, is taken to mean the group is
     * not external. The database check then either returns or throws, and its exception is what
     * the caller sees.
     */
    protected void checkGroupExistenceInternal(String groupName) throws LocalizedGroupException {
        boolean inExternalStorage = false;
        try {
            externalBackend.checkGroupExistence(groupName);
            inExternalStorage = true;
        } catch (Exception e) {
            //not in external storage - check the database backend
        }
        if (!inExternalStorage) {
            databaseBackend.checkGroupExistence(groupName);
        }
    }

    /**
     * Only the database backend is told about the account deletion.
     */
    protected void deleteAccountInternal(String loginName) throws LocalizedGroupException {
        databaseBackend.deleteAccount(loginName);
    }

    /**
     * Write wrapper with the same commit-or-rollback pattern as save_group.
     */
    public void add_user(String groupName, UserInfoArrayList userInfoArrayList, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        try {
            tm.beginReadWrite();
            add_userInternal(groupName, userInfoArrayList, loginName, isAdmin);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * A successful external existence check means the group belongs to the external store, which
     * this class does not change, so error 22003 follows. Only LocalizedGroupException is taken as
     * absence here. Other exceptions from the check propagate, unlike in
     * checkGroupExistenceInternal, which catches every Exception.
     */
    protected void add_userInternal(String groupName, UserInfoArrayList userInfoArrayList, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean externalGroup = false;
        try {
            externalBackend.checkGroupExistence(groupName);
            externalGroup = true;
        } catch(LocalizedGroupException e) {
            //group is in database backend - use databaseBackend for adding user accounts
        }
        if (externalGroup) {
            throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_LDAPGroupCannotBeManaged_P1", groupName));
        }
        // Database groups accept new members only when more backends are enabled; otherwise error
        // 22003 is raised.
        if (GroupConfiguration.isEnableMoreBackends()) {
                databaseBackend.add_user(groupName, userInfoArrayList, loginName, isAdmin);
        } else {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_NoMoreBackendSave"));
        }
    }

    /**
     * Write wrapper for member removal, with the same transaction pattern as add_user.
     */
    public void remove_user(String groupName, UserInfoArrayList userInfoArrayList, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean ok = false;
        try {
            tm.beginReadWrite();
            remove_userInternal(groupName, userInfoArrayList, loginName, isAdmin);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * Same gatekeeping as add_userInternal: external groups are refused, and the database backend
     * is used only when more backends are enabled.
     */
    protected void remove_userInternal(String groupName, UserInfoArrayList userInfoArrayList, String loginName, boolean isAdmin) throws LocalizedGroupException {
        boolean externalGroup = false;
        try {
            externalBackend.checkGroupExistence(groupName);
            externalGroup = true;
        } catch(LocalizedGroupException e) {
            //group is in database backend - use databaseBackend for removing user accounts
        }
        if (externalGroup) {
            throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_LDAPGroupCannotBeManaged_P1", groupName));
        }
        if (GroupConfiguration.isEnableMoreBackends()) {
                databaseBackend.remove_user(groupName, userInfoArrayList, loginName, isAdmin);
        } else {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_NoMoreBackendSave"));
        }
    }

    /**
     * Read-only wrapper around the member search.
     */
    public UserList find_user(Find_user find_user, String loginName, boolean isAdmin) throws LocalizedGroupException {
        UserList result = null;
        try {
            tm.beginReadOnly();
            result = find_userInternal(find_user, loginName, isAdmin);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
        return result;
    }

    /**
     * Lists the members of the two system groups from the account store. Queries for blocked
     * accounts or by full name are refused with error 22009 before any lookup. The accounts are
     * sorted and paged as in find_groupInternal, but the result carries no truncated flag.
     * find_user must carry a non-null find-qualifier list.
     */
    protected UserList find_users4SystemGroups(Find_user find_user) throws LocalizedGroupException {
        org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifierArrayList = find_user.getFindQualifierArrayList();
        if (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findBlockedAccount) ||
            findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findByFullName)) {
                throw new LocalizedGroupException(22009, new L10nUserManagement("ERROR_22009_Unsupported"));
        }

        UserInfoArrayList userInfoArrayList = null;
        try {
            // A LocalizedAccountException is wrapped as error 22001 with its cause kept, unlike
            // the other LocalizedGroupException conversions in this class.
            userInfoArrayList = accountBackend.findAllAccounts(find_user, null);
        } catch(LocalizedAccountException e) {
            log.error("LocalizedAccountException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        }

        // For the everyone group, the anonymous user info is added to the registered accounts;
        // with three accounts the list then holds four entries before sorting.
        if ("system#everyone".equals(find_user.getGroupName())) {
           userInfoArrayList.add(AccountConstants.ANONYMOUS_USER_INFO);
        }

        UserInfo [] userInfoArray = userInfoArrayList.toArray();
        // The first comparator argument is fixed at true; the second is true only when
        // sortByNameAsc was requested.
        Arrays.sort(userInfoArray, new UserInfoComparator(true,
            findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameAsc)));
        userInfoArrayList = new UserInfoArrayList(userInfoArray);

        int actualCount = userInfoArrayList.size();

        int listHead = 1;
        if (find_user.getListHead() != null) {
            listHead = find_user.getListHead().intValue();
        }

        int maxRows = GroupConstants.DEFAULT_RESULT_SIZE;
        if (find_user.getMaxRows() != null) {
            maxRows = find_user.getMaxRows().intValue();
        }

        UserInfoArrayList resultUserInfoArrayList = new UserInfoArrayList();
        // Paging works as for groups. With four entries, listHead 3 and maxRows 10, the entries at
        // indexes 2 and 3 are returned and includeCount is 2.
        int i = listHead - 1;
        int indexOfMaxRow = i + maxRows;
        for (; i < actualCount && i < indexOfMaxRow; i++) {
            resultUserInfoArrayList.add(userInfoArrayList.get(i));
        }

        UserList userList = new UserList();
        // An empty page is still attached when entries exist but listHead lies past them; with no
        // entries at all, no list is attached.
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

    /**
     * Routes the query. The two system groups go to the account store, a group the external
     * backend knows goes to that backend's own find_user, and anything else goes to the database
     * backend only when more backends are enabled, otherwise error 22003.
     */
    protected UserList find_userInternal(Find_user find_user, String loginName, boolean isAdmin) throws LocalizedGroupException {
        String groupName = find_user.getGroupName();
        if ("system#everyone".equals(groupName) || "system#registered".equals(groupName)) {
            return find_users4SystemGroups(find_user);
        }

        //is external?
        Group externalGroup = externalBackend.get_group(find_user.getGroupName(), Boolean.TRUE);
        if (externalGroup != null) {
            return externalBackend.find_user(find_user);
        } else {
            if(GroupConfiguration.isEnableMoreBackends()) {
                return databaseBackend.find_user(find_user, loginName, isAdmin);
            }
            throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_NoMoreBackendFind"));
        }
    }

    /**
     * Checks whether the user management configuration was refreshed.
     */    
    public static boolean isUserManagementConfigurationRefreshed() {
        // The marker is fetched by its configuration key on the first call and cached in the
        // static field; later calls only ask the cached marker.
        if(configInstance == null){
          configInstance = (ConfigurationRefreshedMarker)ConfigManager.getInstance().getConfiguration("groupApi.configration.refreshedMarker");
        }
        return configInstance.isUserManagementConfigurationRefreshed();
    }
}
