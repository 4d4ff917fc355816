/*
 * Group operations are handled here on top of a pluggable backend that is chosen from the
 * configured backend type when the instance is built. Login names are normalized through
 * AccountHelper and duplicate users are dropped before anything reaches the backend. Search
 * qualifiers are checked for contradictions and then filled with defaults. Read results
 * (get_group, find_group, find_user, where_amI) go into a short-term cache under a string key
 * built from the request, and every write clears that cache. getApiInstance keeps one shared
 * instance and rebuilds it whenever the shared refresh marker reports changed configuration; init
 * clears that marker again.
 */
package com.ixretia.uddi.group;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.cache.CacheManager;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.config.beans.ConfigurationRefreshedMarker;
import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.group.config.GroupConfiguration;
import com.ixretia.uddi.database.ApiManager;

import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.group.struct.FindQualifier;
import org.ixretia.uddi.group.struct.FindQualifierArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_groupExt;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;
import org.ixretia.uddi.group.struct.GroupList;
import org.ixretia.uddi.group.struct.Groups;

/**
 * The core API implementation, which delegates calls to the specific backend,
 * wraps up all configuration settings and implements the final logic.
 *
 */
public class GroupCoreApiImpl implements GroupCoreApi {
    private static final Log log = LogFactory.getLog(GroupCoreApiImpl.class);

    public static final String GROUP_LIST_CONFIG_NAME = "group_list";
    public static final String PROPERTY_USER_PRIMARY_OWNER = "user.primary.owner";

    public static final String GROUP_PREFIX = "_sstntgrp:";

    /**
     * Refresh marker shared by all instances. It is fetched lazily on first use, read by
     * getApiInstance to decide whether to rebuild, and reset to false at the end of every init.
     */
    private static ConfigurationRefreshedMarker configInstance = null;
    /**
     * Fetched lazily and fetched again whenever the held manager reports itself disposed; see
     * getUMCacheManager.
     */
    private CacheManager cacheManager = null;

                                // Instance of GroupCoreApi
    private static GroupCoreApi instanceRef = null;
                                // instance of AccountCoreApi
    private AccountCoreApi accountCoreApi = null;
                                // instance of GroupBackendApi depending on certain configuration
    private GroupBackendApi backend = null;
                                // flag if GroupCoreApi is initialized or not
    private boolean isInitialized = false;

    /**
     * Only getApiInstance constructs instances. Construction runs init, so a failing backend setup
     * surfaces here as a LocalizedRuntimeException and no instance is stored.
     */
    private GroupCoreApiImpl() {
        init();
    }

    /**
     * Synchronized on the class, so two threads cannot build instances at once. A rebuild replaces
     * the stored reference only; callers that kept the earlier instance go on using its backend.
     */
    public synchronized static GroupCoreApi getApiInstance() {
        if (instanceRef == null || isUserManagementConfigurationRefreshed()) {
            instanceRef = new GroupCoreApiImpl();
        }
        return instanceRef;
    }

                                // initialize all necessary variables
    private synchronized void init() {
        // The account API is used by checkPermissions to confirm that a group owner's account can
        // be loaded.
        accountCoreApi = AccountCoreApiImpl.getApiInstance();

        // Configuration is reloaded before the backend type is read, so a refreshed configuration
        // decides which backend is picked.
        GroupConfiguration.reload();

        try {
            // The type string must match one of the three literals exactly; for any other value
            // none of the branches runs.
            if ("database".equals(GroupConfiguration.getBackendType())) {
                initDatabaseBackend();
            } else if ("ldap".equals(GroupConfiguration.getBackendType())) {
                // LDAP and external configurations both use the same ExternalGroupApiImpl
                // instance.
                initLdapBackend();
            } else if ("external".equals(GroupConfiguration.getBackendType())) {
                initExternalBackend();
            }

            // Set only after backend selection finished without an exception; checkInit and isInit
            // read this flag.
            isInitialized = true;
        }
        catch (Exception e) {
            // Any failure keeps isInitialized false and propagates out of the constructor, so
            // getApiInstance does not assign instanceRef.
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22000_InvalidInitialization"), e);
        } finally {
            // Runs on success and on failure. Clearing the marker stops getApiInstance from
            // rebuilding on every call, and cleaning all caches drops results computed under the
            // previous configuration.
            setUserManagementConfigurationRefreshed(false);
            cleanCaches();
        }
    }

    /**
     * Used by methods that must refuse to run uninitialized. isInit below is used where the method
     * supplies its own fallback instead of throwing.
     */
    private synchronized void checkInit() throws LocalizedGroupException {
        if (!isInitialized) {
            throw new LocalizedGroupException(new L10nUserManagement("ERROR_22000_InvalidInitialization"));
        }
    }

    private synchronized boolean isInit() {
        return isInitialized;
    }

    /**
     * The database backend is looked up by its interface name through ApiManager; a lookup failure
     * gets its own message key, which init then wraps again.
     */
    private void initDatabaseBackend() {
        try {
            backend = (GroupBackendApi) ApiManager.getApiManager().getApiInstance(GroupBackendApi.class.getName());
        } catch (Exception e) {
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22000_InvalidInitializationInDB"), e);
        }
    }

    private void initLdapBackend() {
        initExternalBackend();
    }

    private void initExternalBackend() {
        backend = ExternalGroupApiImpl.getApiInstance();
    }


    /**
     * @see GroupCoreApi#checkGroupExistence(java.lang.String)
     */
    public boolean checkGroupExistence(String groupName) {
        // Looks the name up with brief=true, a null login and admin=true, so ownership does not
        // filter the answer; the result may come from the cache. Any exception, including an
        // uninitialized instance, yields false, so an error reads the same as a missing group.
        try {
            Groups groups = get_group(new StringArrayList(groupName), Boolean.TRUE, null, true);
            GroupArrayList list = groups.getGroupArrayList();
            if (list == null || list.size() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * @see GroupCoreApi#retireGroup(java.lang.String)
      */
    public void retireGroup(String groupName) throws LocalizedGroupException {
        checkInit();

        backend.retireGroup(groupName);
        // Cached get_group, find_group and where_amI results could still show the group's old
        // retirement state, so the short-term cache is cleared after the change.
        getUMCacheManager().cleanShortTermCache();
    }


    /**
     * @see GroupCoreApi#isRetired(java.lang.String)
     */
    public boolean isRetired(String groupName) throws LocalizedGroupException {
        checkInit();
        // Not cached, so each call reaches the backend.
        return backend.isRetired(groupName);
    }


    /**
     * @see GroupCoreApi#unretireGroup(java.lang.String)
     */
    public void unretireGroup(String groupName) throws LocalizedGroupException {
        checkInit();

        backend.unretireGroup(groupName);
        getUMCacheManager().cleanShortTermCache();
    }

    /**
     * @see GroupCoreApi#deleteAccount(java.lang.String)
     */
    public void deleteAccount(String loginName) throws LocalizedGroupException {
        checkInit();

        // Checked before normalization because realLoginName passes null through unchanged.
        if (loginName == null) {
            throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_EmptyRequest"));
        }
        // Normalized so the backend receives the login name in the same form AccountHelper gives
        // for stored accounts.
        loginName = realLoginName(loginName);

        backend.deleteAccount(loginName);
        getUMCacheManager().cleanShortTermCache();
    }

    /**
     * @see GroupCoreApi#find_group
     */
    public GroupList find_group(Find_group find_group, String loginName, boolean admin) throws LocalizedGroupException {
        checkInit();
        loginName = realLoginName(loginName);

        GroupList result;
        // The lookup key is built from the request exactly as the caller sent it. The steps below
        // change find_group in place by filling in qualifiers and maxRows, and the key at the put
        // is built again from the changed object.
        result = getObjectFromShortTermCache(getCacheIdentifier("find_group", loginName, admin, null, null, null, null, find_group));
        if (result != null) {
            return result;
        }

        // check qualifiers

        FindQualifierArrayList findQualifierArrayList = find_group.getFindQualifierArrayList();

        // Validation runs before defaults are added, so only contradictions in the caller's input
        // are reported; the defaults add an option only when neither side of its pair is present.
        checkFindQualifiers(findQualifierArrayList);

        // set default behavior

        if (findQualifierArrayList == null) {
            // A null list becomes an empty one, which setDefaultFindQualifiers then fills with its
            // four defaults.
            findQualifierArrayList = new FindQualifierArrayList();
        }

        setDefaultFindQualifiers(findQualifierArrayList);
        try {
            // Writes the completed list back into the caller's Find_group; the setter's
            // InvalidParameterException is reported as 22001.
            find_group.setFindQualifierArrayList(findQualifierArrayList);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }

        if (find_group.getMaxRows() == null) {
            // The configured default applies only when maxRows is absent; any supplied value,
            // including 0, is kept.
            find_group.setMaxRows(GroupConfiguration.getDefaultResultSize());
        }
        
        result = backend.find_group(find_group, loginName, admin);

        putObjectToShortTermCache(getCacheIdentifier("find_group", loginName, admin, null, null, null, null, find_group), result);
        return result;

    }

    /**
     * Rejects contradictory pairs: both sort directions, exact together with approximate matching,
     * or findMyGroups together with findPrivateGroups or findPublicGroups. For example
     * [exactMatch, approximateMatch] throws 22003. A null list passes.
     */
    protected void checkFindQualifiers(FindQualifierArrayList findQualifiers) throws LocalizedGroupException {
        if (findQualifiers != null) {

            if (         (findQualifiers.contains(FindQualifier.sortByNameAsc)
                                    && findQualifiers.contains(FindQualifier.sortByNameDesc))
                    ||   (findQualifiers.contains(FindQualifier.approximateMatch)
                                    && findQualifiers.contains(FindQualifier.exactMatch))
                    ||   (findQualifiers.contains(FindQualifier.findMyGroups)
                                    && (findQualifiers.contains(FindQualifier.findPrivateGroups)
                                    || findQualifiers.contains(FindQualifier.findPublicGroups)))) {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_InvalidFindQualifiers"));
            }

        }
    }

    /**
     * An empty list receives approximateMatch, findPrivateGroups, findPublicGroups and
     * sortByNameAsc. A non-empty list only gets a missing match mode or sort order, never
     * visibility qualifiers; for example [findMyGroups] becomes [findMyGroups, approximateMatch,
     * sortByNameAsc], which keeps findMyGroups free of the conflict checked above.
     */
    protected void setDefaultFindQualifiers(FindQualifierArrayList findQualifierArrayList) {
        if (findQualifierArrayList.size() == 0) {

            findQualifierArrayList.add(FindQualifier.approximateMatch);
            findQualifierArrayList.add(FindQualifier.findPrivateGroups);
            findQualifierArrayList.add(FindQualifier.findPublicGroups);
            findQualifierArrayList.add(FindQualifier.sortByNameAsc);

        } else {

            // exactMatch vs. approximateMatch

            if (!findQualifierArrayList.contains(FindQualifier.exactMatch)
                    && !findQualifierArrayList.contains(FindQualifier.approximateMatch)) {
                findQualifierArrayList.add(FindQualifier.approximateMatch);
            }

            // sortByNameAsc sortByNameDesc

            if (!findQualifierArrayList.contains(FindQualifier.sortByNameAsc)
                    && !findQualifierArrayList.contains(FindQualifier.sortByNameDesc)) {
                findQualifierArrayList.add(FindQualifier.sortByNameAsc);
            }

        }
    }
    
    /**
     * Unlike find_group, the caller's request is left untouched: the backend gets a fresh
     * Find_user carrying the processed qualifiers, and both cache lookups use the caller's
     * original object, so the get and put keys match.
     */
    public UserList find_user(Find_user find_user, String loginName, boolean admin) throws LocalizedGroupException {
        checkInit();
        loginName = realLoginName(loginName);

        UserList userList = getObjectFromShortTermCache(getCacheIdentifier("find_user", loginName, admin, null, null, null, find_user, null));
        if (userList != null) {
            return userList;
        }

        // processFindQualifiers returns a cloned or freshly built list, so the caller's list,
        // which also feeds the cache key, is not changed.
        org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifierArrayList =  processFindQualifiers(find_user.getFindQualifierArrayList());

        Find_user request = new Find_user();
        try {
            // Each setter can throw InvalidParameterException; any such failure while copying is
            // reported as 22001.
            request.setAuthInfo(find_user.getAuthInfo());
            request.setFindQualifierArrayList(findQualifierArrayList);
            request.setGroupName(find_user.getGroupName());
            request.setListHead(find_user.getListHead());
            request.setMaxRows(find_user.getMaxRows());
            request.setName(find_user.getName());
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
        }

        userList = backend.find_user(request, loginName, admin);

        putObjectToShortTermCache(getCacheIdentifier("find_user", loginName, admin, null, null, null, find_user, null), userList);

        log.debug("result of find_user(" + userList + ')');
        return userList;
    }

    /**
     * Rejects four contradictory pairs (sort direction, match mode, full name versus login name,
     * case mode) with 22003, then adds one default for each pair that has neither side. A null
     * list gets all four defaults. For example [findByFullName] with case-insensitive login names
     * configured becomes [findByFullName, approximateMatch, sortByNameAsc, caseInsensitiveMatch].
     */
    protected org.ixretia.uddi.account.struct.FindQualifierArrayList processFindQualifiers(org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifierArrayList) throws LocalizedGroupException {
        org.ixretia.uddi.account.struct.FindQualifierArrayList findQualifiers = null;
        if (findQualifierArrayList != null) {

            if (   (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameAsc)
                            && findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameDesc))
                    || (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.approximateMatch)
                            && findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.exactMatch))
                    || (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findByFullName)
                            && findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName))
                    || (findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch)
                            && findQualifierArrayList.contains(org.ixretia.uddi.account.struct.FindQualifier.caseSensitiveMatch))) {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_InvalidFindQualifiers"));
            }

            try {
                // The defaults below are added to this clone, not to the caller's list.
                findQualifiers = (org.ixretia.uddi.account.struct.FindQualifierArrayList) findQualifierArrayList.clone();
            } catch (CloneNotSupportedException e) {
                log.error("CloneNotSupportedException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }

            // exactMatch vs. approximateMatch
            if (   !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.exactMatch)
                    && !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.approximateMatch)) {
                findQualifiers.add(org.ixretia.uddi.account.struct.FindQualifier.approximateMatch);
            }

            // findByFullName vs. findByLoginName
            if (   !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName)
                    && !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.findByFullName)) {
                findQualifiers.add(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName);
            }
            
            // sortByNameAsc sortByNameDesc
            if (   !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameAsc)
                    && !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameDesc)) {
                findQualifiers.add(org.ixretia.uddi.account.struct.FindQualifier.sortByNameAsc);
            }
            
            // caseInsensitiveMatch vs. caseSensitiveMatch
            if (   !findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch)
                    && (!findQualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.caseSensitiveMatch))) {
                // The case default follows the account configuration, so searches use the same
                // case rule as login names.
                findQualifiers.add(AccountConfiguration.isCaseInsensitiveLoginName() ? org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch : org.ixretia.uddi.account.struct.FindQualifier.caseSensitiveMatch);
            }
        } else {
            findQualifiers = new org.ixretia.uddi.account.struct.FindQualifierArrayList();

            findQualifiers.add(org.ixretia.uddi.account.struct.FindQualifier.approximateMatch);
            findQualifiers.add(org.ixretia.uddi.account.struct.FindQualifier.findByLoginName);
            findQualifiers.add(org.ixretia.uddi.account.struct.FindQualifier.sortByNameAsc);
            findQualifiers.add(AccountConfiguration.isCaseInsensitiveLoginName() ? org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch : org.ixretia.uddi.account.struct.FindQualifier.caseSensitiveMatch);
        }
        return findQualifiers;
    }

    /**
     * Overwrites each entry's login name in place, so the caller's UserInfo objects change. A null
     * list is a no-op, and a setter failure is reported as 22001.
     */
    protected void realLoginNames(UserInfoArrayList userInfoArrayList) throws LocalizedGroupException {
        if (userInfoArrayList != null) {
            try {
                for (int i = 0; i < userInfoArrayList.size(); i++) {
                    UserInfo userInfo = userInfoArrayList.get(i);
                    userInfo.setLoginName(AccountHelper.realLoginName(userInfo.getLoginName()));
                }
            } catch (InvalidParameterException e) {
                log.error("InvalidParameterException", e);
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"));
            }
        }
    }

    /**
     * A null name is returned as null; any other name is normalized by AccountHelper.
     */
    protected String realLoginName(String loginName) {
        if (loginName != null) {
            loginName = AccountHelper.realLoginName(loginName);
        }
        return loginName;
    }

    /**
     * @see GroupCoreApi#add_user
     */
    public void add_user(String groupName, UserInfoArrayList userInfoArrayList, String loginName, boolean admin) throws LocalizedGroupException {
        // Names are normalized before de-duplication, so two spellings that normalize to the same
        // login collapse into one entry. There is no checkInit here: when uninitialized the
        // backend call is skipped without an error, but the cache is still cleared.
        realLoginNames(userInfoArrayList);
        loginName = realLoginName(loginName);
        UserInfoArrayList uniqueUsers = reduceDuplicities(userInfoArrayList);

        if (isInit()) {
            backend.add_user(groupName, uniqueUsers, loginName, admin);
        }

        getUMCacheManager().cleanShortTermCache();
    }

    /**
     * @see GroupCoreApi#remove_user
     */
    public void remove_user(String groupName, UserInfoArrayList userInfoArrayList, String loginName, boolean admin) throws LocalizedGroupException {
        // Same order as add_user: normalize, de-duplicate, then call the backend only if
        // initialized.
        realLoginNames(userInfoArrayList);
        loginName = realLoginName(loginName);
        UserInfoArrayList uniqueUsers = reduceDuplicities(userInfoArrayList);

        if (isInit()) {
            backend.remove_user(groupName, uniqueUsers, loginName, admin);
        }

        getUMCacheManager().cleanShortTermCache();
    }

    /**
     * @see GroupCoreApi#get_group
     */
    public Groups get_group(StringArrayList groupNames, Boolean brief, String loginName, boolean admin) throws LocalizedGroupException {
        Groups result = null;
        loginName = realLoginName(loginName);

        // The key lists every requested name in order, so the same names in a different order form
        // a separate entry. A cached hit is returned even when the instance is not initialized;
        // only a miss reaches the 22005 error below.
        result = getObjectFromShortTermCache(getCacheIdentifier("get_group", loginName, admin, brief, null, groupNames, null, null));
        if (result != null) {
            return result;
        }
        if (isInit()) {
            result = backend.get_group(groupNames, brief, loginName, admin);
            putObjectToShortTermCache(getCacheIdentifier("get_group", loginName, admin, brief, null, groupNames, null, null), result);
            return result;
        } else {
            throw new LocalizedGroupException(22005, new L10nUserManagement("ERROR_22000_InvalidInitialization"));
        }
    }

    /**
     * @see GroupCoreApi#save_group
     */
    public Groups save_group(GroupArrayList groupArrayList, String loginName, boolean admin) throws LocalizedGroupException {
        // Permissions are checked against the login name as passed, before save_groupInternal
        // normalizes it. The cache is cleared only after the backend save returns.
        checkInit();
        checkPermissions(groupArrayList, loginName, admin);
        Groups result  = save_groupInternal(groupArrayList, loginName, admin);
        getUMCacheManager().cleanShortTermCache();

        return result;
    }

    /**
     * Performs neither the init check, the permission check nor the cache clearing; save_group
     * wraps it with all three. It rewrites the user lists of the passed groups in place before
     * saving.
     */
    public Groups save_groupInternal(GroupArrayList groupArrayList, String loginName, boolean admin) throws LocalizedGroupException {
        realLoginNames(groupArrayList);
        if (loginName != null) {
            loginName = AccountHelper.realLoginName(loginName);
        }
        reduceDuplicities(groupArrayList);

        return backend.save_group(groupArrayList, loginName, admin);
    }

    /**
     * Applies the UserInfoArrayList overload to each group; a group with a null user list is left
     * alone by that overload.
     */
    protected void realLoginNames(GroupArrayList groupArrayList) throws LocalizedGroupException {
        if (groupArrayList != null) {
            for (int i = 0; i < groupArrayList.size(); i++) {
                Group group = groupArrayList.get(i);
                realLoginNames(group.getUserInfoArrayList());
            }
        }
    }

    /**
     * Replaces each group's user list with a de-duplicated copy; a null list stays null.
     */
    protected void reduceDuplicities(GroupArrayList groupArrayList) {
        if (groupArrayList != null) {
            for (int i = 0; i < groupArrayList.size(); i++) {
                Group group = groupArrayList.get(i);
                group.setUserInfoArrayList(reduceDuplicities(group.getUserInfoArrayList()));
            }
        }
    }

    /**
     * Keeps the first entry for each login name and drops later ones, preserving order: [alice,
     * bob, alice] gives [alice, bob]. Matching is exact string equality, which is why callers
     * normalize names first. Null gives null; empty gives a new empty list.
     */
    protected UserInfoArrayList reduceDuplicities(UserInfoArrayList userInfoArrayList) {
        UserInfoArrayList result = null;

        if (userInfoArrayList != null) {
            result = new UserInfoArrayList();

            HashSet<String> names = new HashSet<String>();
            for (int i = 0; i < userInfoArrayList.size(); i++) {
                UserInfo userInfo = userInfoArrayList.get(i);
                if (!names.contains(userInfo.getLoginName())) {
                    result.add(userInfo);
                    names.add(userInfo.getLoginName());
                }
            }
        }

        return result;
    }

    /**
     * Each group passes three checks in order: protected names are refused even for admins,
     * non-admins must be the owner, and the owner's account must load. The first failing group
     * aborts the whole save with 22003.
     */
    protected void checkPermissions(GroupArrayList groupArrayList, String loginName, boolean isAdmin) throws LocalizedGroupException {
        for (int i = 0; i < groupArrayList.size(); i++) {
            Group group = groupArrayList.get(i);

            String name = group.getGroupInfo().getName();

            if (AccountConstants.GROUPS_NOT_ALLOWED_TO_EDIT.contains(name)) {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_GroupCannotBeEdited_P1", name));
            }

            String ownerName = group.getGroupInfo().getOwner();

            if (!isAdmin && !AccountHelper.equalLoginName(ownerName, loginName)) {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_GroupCannotBeEdited_P1", name));
            }

            try {
                accountCoreApi.getUserAccount(ownerName);
            } catch (LocalizedAccountException cause) {
                // An account lookup failure is reported with code 22003 but with the 22010 message
                // key, and the cause is kept.
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22010_AccountApiFailed"), cause);
            }
        }
    }

    /**
     * @see GroupCoreApi#delete_group
     */
    public Groups delete_group(StringArrayList groupNames, String loginName, boolean admin) throws LocalizedGroupException {
        // For non-admins, ownership is checked against the groups get_group returns, which may
        // come from the cache. Protected names are then refused for every caller. A null list
        // skips both checks and goes straight to the backend.
        checkInit();
        loginName = realLoginName(loginName);

        if (groupNames != null) {
            if (!admin) {
                Groups groups = get_group(groupNames, Boolean.TRUE, loginName, admin);
                if (groups != null) {
                    GroupArrayList groupArrayList = groups.getGroupArrayList();
                    for (int i = 0; i < groupArrayList.size(); i++) {
                        Group group = groupArrayList.get(i);
                        if (!AccountHelper.equalLoginName(loginName, group.getGroupInfo().getOwner())) {
                            throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_GroupCannotBeDeleted_P1", group.getGroupInfo().getName()));
                        }
                    }
                }
            }

            for (int i = 0; i < groupNames.size(); i++) {
                String groupName = groupNames.get(i);
                if (AccountConstants.GROUPS_NOT_ALLOWED_TO_EDIT.contains(groupName)) {
                    throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22003_GroupCannotBeEdited_P1", groupName));
                }
            }
        }

        Groups result = backend.delete_group(groupNames, loginName, admin);
        getUMCacheManager().cleanShortTermCache();

        return result;
    }

    /**
     * @see GroupCoreApi#where_amI
     */
    public GroupList where_amI(String loginName, boolean admin) {
        // Passes a null directory name, so the cache key carries no ldapDn part.
        return where_amI(loginName, admin, null);
    }

    /**
     * @see GroupCoreApi#where_amI
     */
    public GroupList where_amI(String loginName, boolean admin, String ldapDn) {
        // A null login raises a runtime exception rather than LocalizedGroupException. Every
        // returned list ends with the system "everyone" and "authenticated" groups. When
        // uninitialized, a list with just those two is built and cached.
        GroupList result = null;

        if (loginName == null) {
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13003_NullLoginName"));
        }
        loginName = realLoginName(loginName);
        try {
            result = getObjectFromShortTermCache(getCacheIdentifier("where_amI", loginName, admin, null, ldapDn, null, null, null));
        } catch (LocalizedGroupException e) {
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22001_CloneResultProblem_P1", result), e);
        }
        if (result != null) {
            return result;
        }

        if (isInit()) {
            try {
                // A backend failure is logged and becomes an empty membership list, which is not
                // cached, so the next call asks the backend again.
                result = backend.where_amI(loginName, admin, ldapDn);
            } catch (LocalizedGroupException e) {
                log.error("LocalizedGroupException", e);
                result = new GroupList();
                GroupInfoArrayList groupInfoArrayList = new GroupInfoArrayList();
                result.setGroupInfoArrayList(groupInfoArrayList);
                addSpecialGroup(result);
                return result;
            }
        } else {
            result = new GroupList();
        }

        // The system groups are added before caching, so a cache hit already contains them and is
        // returned without adding them again.
        addSpecialGroup(result);
        try {
            putObjectToShortTermCache(getCacheIdentifier("where_amI", loginName, admin, null, ldapDn, null, null, null), result);
        } catch (LocalizedGroupException e) {
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22001_CloneResultProblem_P1", result), e);
        }
        return result;
    }

    /**
     * Appends the two system group constants after whatever the backend returned.
     */
    protected void addSpecialGroup(GroupList result) {
        result.addGroupInfo(AccountConstants.SYSTEM_EVERYONE_GROUP_INFO);
        result.addGroupInfo(AccountConstants.SYSTEM_AUTHENTICATED_GROUP_INFO);
    }

    /**
     * Provide information about refreshing configuration
     * @return true if configuration has been refreshed, otherwise false
     */
    public static boolean isUserManagementConfigurationRefreshed() {
        // The marker is looked up once under its configuration key and reused by both static
        // methods; callers reach this from the synchronized getApiInstance and init.
        if (configInstance == null) {
            configInstance = (ConfigurationRefreshedMarker) ConfigManager.getInstance().getConfiguration("groupApi.configration.refreshedMarker");
        }
        return configInstance.isUserManagementConfigurationRefreshed();
    }

    /**
     * Sets the value of configuration refreshed flag
     * @param refreshed the value of flag (true if configuration has been refreshed, otherwise false)
     */
    public static void setUserManagementConfigurationRefreshed(boolean refreshed) {
        // If the lookup yields null, setting the flag is skipped.
        if (configInstance == null) {
            configInstance = (ConfigurationRefreshedMarker) ConfigManager.getInstance().getConfiguration("groupApi.configration.refreshedMarker");
        }
        if (configInstance != null) {
            configInstance.setUserManagementConfigurationRefreshed(refreshed);
        }
    }


    /**
     * Fetches the bean again when the held manager has been disposed, so a replaced cache manager
     * is used from then on.
     */
    private CacheManager getUMCacheManager() {
        if (cacheManager == null || cacheManager.isDisposed()) {
            cacheManager = ConfigManager.getInstance().getBean("usermanagement.cacheManager");
        }

        return cacheManager;
    }

    /**
     * Returns a clone, so callers may modify the result without changing the cached entry. Each
     * key begins with the calling method's name, so a key always holds the result type that method
     * stores. A null key yields null.
     */
    private <T extends UDDIObject> T getObjectFromShortTermCache(String key) throws LocalizedGroupException{
        if (key == null) {
            return null;
        }
        
        T objectFromCache = getUMCacheManager().getFromShortTermCache(key);
        if (objectFromCache != null) {
            try {
                return (T) objectFromCache.clone();
            } catch (CloneNotSupportedException cnse) {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22001_CloneResultProblem_P1", new String[]{objectFromCache.toString()}), cnse);
            }
        }

        return null;
    }

    /**
     * Stores a clone, so later changes the caller makes to the returned object do not reach the
     * cache. A null value is passed to the cache as null.
     */
    private <T extends UDDIObject> void putObjectToShortTermCache(String key, T value) throws LocalizedGroupException {
        T valueForCache = null;

        if (value != null) {
            try {
                valueForCache = (T) value.clone();
            } catch (CloneNotSupportedException cnse) {
                throw new LocalizedGroupException(22003, new L10nUserManagement("ERROR_22001_CloneResultProblem_P1", new String[]{value.toString()}), cnse);
            }
        }
        
        getUMCacheManager().putToShortTermCache(key, valueForCache);
    }

    /**
     * Clears every cache held by the manager, not only the short-term one; called from init.
     */
    private void cleanCaches() {
        getUMCacheManager().cleanCaches();
    }

    /**
     * Joins the caller name with each non-null field, separated by dots and short tags. For
     * example ("get_group", "alice", false, true, null, [g1, g2], null, null) gives
     * "get_group.alice.isAdmin-false.brief-true.g1.g2". The boolean admin flag is autoboxed, so
     * the isAdmin part is always present; group names carry no tag.
     */
    private String getCacheIdentifier(String caller, String loginName, Boolean isAdmin, Boolean brief, String ldapDn, StringArrayList groupNames, Find_user findUser, Find_group findGroup) {
        String identifier = caller;

        if (loginName != null) {
            identifier += "." + loginName;
        }

        if (isAdmin != null) {
            identifier += ".isAdmin-" + isAdmin;
        }

        if (brief != null) {
            identifier += ".brief-" + brief;
        }

        if (ldapDn != null) {
            identifier += ".ldapDn-" + ldapDn;
        }


        if (groupNames != null && !groupNames.isEmpty()) {
            for (int index = 0; index < groupNames.size(); index++) {
                identifier += "." + groupNames.get(index);
            }
        }

        if (findUser != null) {
            if (findUser.getName() != null) {
                identifier += ".fun-" + findUser.getName();
            }
            if (findUser.getGroupName() != null) {
                identifier += ".fugn-" + findUser.getGroupName();
            }
            if (findUser.getAuthInfo() != null) {
                identifier += ".fuai-" + findUser.getAuthInfo();
            }
            if (findUser.getListHead() != null) {
                identifier += ".fulh-" + findUser.getListHead();
            }
            if (findUser.getMaxRows() != null) {
                identifier += ".fumr-" + findUser.getMaxRows();
            }
            if (findUser.getFindQualifierArrayList() != null && !findUser.getFindQualifierArrayList().isEmpty()) {
                for (int i = 0; i < findUser.getFindQualifierArrayList().size(); ++i) {
                    // identifier starts from the caller name and is never null here, so each
                    // qualifier appends ".fufq-" and its value, in list order.
                    identifier += (identifier == null ? "" : ".fufq-") + findUser.getFindQualifierArrayList().get(i).getValue();
                }
            }
        }

        if (findGroup != null) {
            if (findGroup.getName() != null) {
                identifier += ".fgn-" + findGroup.getName();
            }
            if (findGroup.getAuthInfo() != null) {
                identifier += ".fgai-" + findGroup.getAuthInfo();
            }
            if (findGroup.getListHead() != null) {
                identifier += ".fglh-" + findGroup.getListHead();
            }
            if (findGroup.getMaxRows() != null) {
                identifier += ".fgmr-" + findGroup.getMaxRows();
            }

            if (findGroup instanceof Find_groupExt) {
                // Keeps case-sensitive and case-insensitive searches for the same name in separate
                // entries.
                identifier += ".fgcs-" + ((Find_groupExt)findGroup).isCaseSensitiveGroupName();
            }
            
            if (findGroup.getFindQualifierArrayList() != null && !findGroup.getFindQualifierArrayList().isEmpty()) {
                for (int i = 0; i < findGroup.getFindQualifierArrayList().size(); ++i) {
                    // As for find_user, each qualifier value is appended in list order, so the
                    // same qualifiers in a different order give a different key.
                    identifier += (identifier == null ? "" : ".fgfq-") + findGroup.getFindQualifierArrayList().get(i).getValue();
                }
            }
        }
        
        return identifier;
    }
}
