package com.ixretia.uddi.account;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.cache.CacheManager;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.config.beans.ConfigurationRefreshedMarker;
import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.audit.UserAccountEvent;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.config.AccountList;
import com.ixretia.uddi.account.struct.Find_userAccountExt;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.database.ApiManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.Enable_userAccount;
import org.ixretia.uddi.account.struct.FindQualifier;
import org.ixretia.uddi.account.struct.FindQualifierArrayList;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.Get_userAccount;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.PropertyArrayList;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserAccountArrayList;
import org.ixretia.uddi.account.struct.UserAccountArrayListIterator;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Account management API is used for user account manipulation.
 *
 */
public class AccountCoreApiImpl implements AccountCoreApi {
    /** Commons logging instance */
    private static final Log log = LogFactory.getLog(AccountCoreApiImpl.class);
    /** reference to singleton */
    private static AccountCoreApi instanceRef = null;
    /** accountbackend implementation */
    private AccountBackendApi backend = null;
    /** readonly users from configuration */
    private HashMap<String, UserAccount> usersFromConfig = new HashMap<String, UserAccount>();
    /** isInitialized - it is true when initialized process was succesful*/
    private boolean isInitialized = false;
    /** name of config */
    public static final String ACCOUNT_LIST_CONFIG_NAME = "account_list";
    /** configuration marker */
    private static ConfigurationRefreshedMarker configInstance = null;
    /** cache manager instance (points the UM, or manually set cache manager) - changes if the UM configuration is refreshed */
    private CacheManager cacheManager = null;

    /** Private constructor - part of singleton pattern */
    private AccountCoreApiImpl() {
        init();
    }

    /**
     *
     * @return the AccountCoreApi instance, recreated when the UM configuration was refreshed
     */
    public static synchronized AccountCoreApi getApiInstance() {
        if (instanceRef == null || isUserManagementConfigurationRefreshed()) {
            instanceRef = new AccountCoreApiImpl();
        }
        return instanceRef;
    }

    /** init backend implementation */
    private synchronized void init() {
        AccountConfiguration.reload();
        this.isInitialized = false;
        try {
            // handle with database and ldap backend - configuration
            if ("database".equals(AccountConfiguration.getBackendType())) {
                initDatabaseBackend();
            } else if ("ldap".equals(AccountConfiguration.getBackendType())) {
                initLdapBackend();
            } else if ("external".equals(AccountConfiguration.getBackendType())) {
                initExternalBackend();
            }
            // import readonly users from configuration
            this.isInitialized = addUsersFromConfig();
        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13000_InvalidInitialization"), e);
            throw new LocalizedRuntimeException(
                    new L10nUserManagement("ERROR_13000_InvalidInitialization"), e);
        } finally {
            setUserManagementConfigurationRefreshed(false);
            this.cleanCaches();
        }
    }

    /**
     * checkInit - method checks whether backend implementation is initialized. If initialization was not succesfull,
     * this method throws an exception. Otherwise (isInit() returns true) this method do nothing.
     * @throws LocalizedAccountException - if backend implementation is not initialized succesfull
     */
    private synchronized void checkInit() throws LocalizedAccountException {
        if (!this.isInitialized) {
            throw new LocalizedAccountException(new L10nUserManagement("ERROR_13000_InvalidInitialization"));
        }
    }

    /**
     *
     * @return true when initialized process was succesful
     */
    private synchronized boolean isInit() {
        return this.isInitialized;
    }

    private void initDatabaseBackend() {
        // init backend implementation
        try {
            this.backend = (AccountBackendApi) ApiManager.getApiManager().getApiInstance(AccountBackendApi.class.getName());
        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13000_InvalidInitializationInDB"), e);
            throw new LocalizedRuntimeException(
                    new L10nUserManagement("ERROR_13000_InvalidInitializationInDB"), e);
        }
    }

    /**
     * Checks the existence of user account with name or return false.
     * @param loginName user name
     */
    public boolean checkUserExistence(String loginName) {
        try {
            UserAccount ua = getUserAccount(loginName);
            if (ua == null) {
                return false;
            } else {
                return true;
            }
        } catch (LocalizedAccountException e) {
            return false;
        }
    }

    /**
     * method for import user accounts from config to database.
     * @return true when import was succesfull
     */
    protected boolean addUsersFromConfig() throws LocalizedAccountException {
        try {
            // get account list from configration
            AccountList accountList = (AccountList) ConfigManager.getInstance().getConfiguration(ACCOUNT_LIST_CONFIG_NAME);
            // add user accounts
            addUsersFromConfig(accountList);
            return true;
        } catch (InvalidParameterException e) {
            log.error(new L10nUserManagement("ERROR_13000_InvalidConfigAccount"), e);
            return false;
        } catch (LocalizedAccountException e) {
            if (13010 == e.getErrno()) {
                log.error(new L10nUserManagement("ERROR_13000_InvalidDatabase"));
            } else {
                log.error(new L10nUserManagement("ERROR_13000_InvalidConfigAccount"), e);
            }
            throw e;
        }
    }

    /**
     * method for import user accounts from config to database.
     * @param accountList list of account for import
     */
    protected void addUsersFromConfig(AccountList accountList) throws InvalidParameterException, LocalizedAccountException {
        // clear HashMap for readonly users
        usersFromConfig.clear();
        // get Useraccounts from AccountList
        com.ixretia.uddi.account.config.UserAccount[] userAccountArray = accountList.getUserAccount();
        if (userAccountArray != null) {
            // import readonly users
            UserAccountArrayList userAccountArrayList = new UserAccountArrayList();
            for (com.ixretia.uddi.account.config.UserAccount userAccount : userAccountArray) {
                // Fill Account
                UserAccount account = fillAccount(userAccount);
                usersFromConfig.put(account.getLoginName(), account);
                userAccountArrayList.add(account);
            }
            // save user accounts from UserAccountArrayList into database
            UserAccountArrayListIterator iter = userAccountArrayList.userAccountArrayListIterator();
            while (iter.hasNext()) {
                UserAccount account = iter.next();
                saveUserAccountInternal(account, true, null, true);
            }
        }
    }

    /**
     * method for filling of UserAccount object from configuration
     * @param userAccount account of configuration
     * @return filled UserAccount object
     * @throws InvalidParameterException when some value is not valid
     */
    protected UserAccount fillAccount(com.ixretia.uddi.account.config.UserAccount userAccount)
            throws InvalidParameterException {
        UserAccount account = new UserAccountExt();
        // user name is not case sensitive
        account.setLoginName(AccountHelper.realLoginName(userAccount.getLoginName()));
        account.setPassword(userAccount.getPassword());
        account.setEmail(userAccount.getEmail());
        account.setFullName(userAccount.getFullName());
        account.setDescription(userAccount.getDescription());
        account.setLanguageCode(userAccount.getLanguageCode());
        account.setBusinessName(userAccount.getBusinessName());
        account.setPhone(userAccount.getPhone());
        account.setAlternatePhone(userAccount.getAlternatePhone());
        account.setAddress(userAccount.getAddress());
        account.setCity(userAccount.getCity());
        account.setCountry(userAccount.getCountry());
        account.setZip(userAccount.getZip());
        account.setExpiration(new Date(userAccount.getExpiration()));
        account.setExpires(userAccount.getExpires());
        account.setExternal(userAccount.getExternal());
        account.setBlocked(userAccount.getBlocked());
        // businesses limit
        try {
            account.setBusinessesLimit(userAccount.getBusinessesLimit());
        } catch (NotImplementedException e) {
        }
        // services limit
        try {
            account.setServicesLimit(userAccount.getServicesLimit());
        } catch (NotImplementedException e) {
        }
        // bindings limit
        try {
            account.setBindingsLimit(userAccount.getBindingsLimit());
        } catch (NotImplementedException e) {
        }
        // tmodels limit
        try {
            account.setTModelsLimit(userAccount.getTmodelsLimit());
        } catch (NotImplementedException e) {
        }
        // assertions limit
        try {
            account.setAssertionsLimit(userAccount.getAssertionsLimit());
        } catch (NotImplementedException e) {
        }
        // subscriptions limit
        try {
            account.setSubscriptionsLimit(userAccount.getSubscriptionsLimit());
        } catch (NotImplementedException e) {
        }
        // properties
        com.ixretia.uddi.account.config.UserAccount.Property[] properties = userAccount.getProperty();
        if (properties != null && properties.length > 0) {
            PropertyArrayList propertyArrayList = new PropertyArrayList();
            for (com.ixretia.uddi.account.config.UserAccount.Property propertyConfig : properties) {
                propertyArrayList.add(new Property(propertyConfig.getPropertyName(), propertyConfig.getPropertyValue()));
            }
            account.setPropertyArrayList(propertyArrayList);
        }
        return account;
    }

    /** init backend implementation for ldap */
    private void initLdapBackend() {
        initExternalBackend();
    }

    /** init backend implementation for external */
    private void initExternalBackend() {
        backend = ExternalAccountApiImpl.getApiInstance();
    }

    /**
     * Retrieves the list of user accounts matching the search criteria.
     * @param findUserAccount  Main search criteria are contained in this structure.
     * @param loginNames login names passed to the backend search (optional - null allowed)
     * @return list of found user accounts
     * @throws LocalizedAccountException - Improper configuration or
     * some input parameters are not valid.
     */
    public UserList findUserAccount(Find_userAccount findUserAccount, List<String> loginNames)
            throws LocalizedAccountException {
        UserList results;
        // try to get result from cache
        results = getObjectFromShortTermCache(getCacheIdentifier("findUserAccount", loginNames, findUserAccount));
        if (results != null) {
            // return a clone of cached result
            return cloneUDDIObject(results);
        } else {
            // not found in cache -> use original code
            checkInit();
            // get find qualifiers and perform correctness check
            FindQualifierArrayList findQualifierArrayList = findUserAccount.getFindQualifierArrayList();
            this.checkFindQualifiers(findQualifierArrayList);
            // set default values for find qualifieres
            if (findQualifierArrayList == null) {
                // allocate findQualifiers list
                findQualifierArrayList = new FindQualifierArrayList();
            } else {
                // create necessary list of find qualifiers
                findQualifierArrayList = createFindQualifiers(findQualifierArrayList);
            }
            setDefaultFindQualifiers(findQualifierArrayList);
            // create find_userAccount object
            Find_userAccount fua = createFindUserAccount(findUserAccount, findQualifierArrayList);
            // get default result size
            if (fua.getMaxRows() == null) {
                fua.setMaxRows(AccountConfiguration.getDefaultResultSize());
            }
            // find user accounts
            results = backend.findUserAccount(fua, loginNames);
            // add to cache
            putObjectToShortTermCache(getCacheIdentifier("findUserAccount", loginNames, findUserAccount), cloneUDDIObject(results));
            return results;
        }
    }

    /**
     * Overloaded find_userAccount method.
     * @param findUserAccount
     * @return list of found user accounts
     * @throws LocalizedAccountException - Improper configuration or some input parameters are not valid.
     */
    public UserList findUserAccount(Find_userAccount findUserAccount) throws LocalizedAccountException {
        return findUserAccount(findUserAccount, null);
    }

    /**
     * method creates find_userAccount for search in backend implementation
     * @param findUserAccount find_userAccount object created by user
     * @param findQualifierArrayList find qualifiers
     * @throws LocalizedAccountException when findUserAccount is not valid
     * @return find_userAccount object
     */
    protected Find_userAccount createFindUserAccount(Find_userAccount findUserAccount,
            FindQualifierArrayList findQualifierArrayList) throws LocalizedAccountException {
        try {
            String name = findUserAccount.getName();
            if (!findQualifierArrayList.contains(FindQualifier.caseSensitiveMatch)) {
                name = AccountHelper.realLoginName(name);
            }
            Find_userAccountExt findUserAccountExt = new Find_userAccountExt(name,
                    findUserAccount.getAuthInfo(),
                    findQualifierArrayList,
                    findUserAccount.getMaxRows(),
                    findUserAccount.getListHead());
            if (findUserAccount instanceof Find_userAccountExt) {
                findUserAccountExt.setFindOnlyActiveAccounts(((Find_userAccountExt) findUserAccount).findOnlyActiveAccounts());
            }
            return findUserAccountExt;
        } catch (InvalidParameterException e) {
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
        }
    }

    /**
     * The method creates necessary find qualifiers for backend implementation.
     * When any additional find qualifiers are added it should be 
     * also added in this method.
     * @param findQualifierArrayList find qualifiers which is correct and not null
     * @return list of find qualifieres
     */
    private FindQualifierArrayList createFindQualifiers(FindQualifierArrayList findQualifierArrayList) {
        FindQualifierArrayList result = new FindQualifierArrayList();
        if (findQualifierArrayList.contains(FindQualifier.approximateMatch)) {
            result.add(FindQualifier.approximateMatch);
        }
        if (findQualifierArrayList.contains(FindQualifier.exactMatch)) {
            result.add(FindQualifier.exactMatch);
        }
        if (findQualifierArrayList.contains(FindQualifier.findBlockedAccount)) {
            result.add(FindQualifier.findBlockedAccount);
        }
        if (findQualifierArrayList.contains(FindQualifier.findByFullName)) {
            result.add(FindQualifier.findByFullName);
        }
        if (findQualifierArrayList.contains(FindQualifier.findByLoginName)) {
            result.add(FindQualifier.findByLoginName);
        }
        if (findQualifierArrayList.contains(FindQualifier.sortByNameAsc)) {
            result.add(FindQualifier.sortByNameAsc);
        }
        if (findQualifierArrayList.contains(FindQualifier.sortByNameDesc)) {
            result.add(FindQualifier.sortByNameDesc);
        }
        if (findQualifierArrayList.contains(FindQualifier.caseInsensitiveMatch)) {
            result.add(FindQualifier.caseInsensitiveMatch);
        }
        if (findQualifierArrayList.contains(FindQualifier.caseSensitiveMatch)) {
            result.add(FindQualifier.caseSensitiveMatch);
        }
        return result;
    }

    /**
     * Saves the user account.
     * If the account is already exist, it is updated.
     * @param userAccount Container for user account details.
     * @param isAdmin whether the caller is an administrator.
     * @param loginName login name of the caller
     * @return stored (created or updated) {@link org.ixretia.uddi.account.struct.UserAccount user account}.
     * @throws LocalizedAccountException - Improper configuration, some input parameters are not valid or
     * inappropriate rights to perform operation for the caller.
     */
    public UserAccount saveUserAccount(UserAccount userAccount, boolean isAdmin, String loginName)
            throws LocalizedAccountException {
        checkInit();
        // convert password to md5 and set it
        if (userAccount.getPassword() != null && !userAccount.getPassword().trim().equals("")) {
            String password;
            try {
                password = AccountHelper.toMD5(userAccount.getPassword());
            } catch (UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
            try {
                userAccount.setPassword(password);
            } catch (InvalidParameterException e) {
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
            }
        }
        // call saveUserAccountInternal
        UserAccount retVal = saveUserAccountInternal(userAccount, isAdmin, loginName, AccountConfiguration.isEnableMoreBackends());
        // add retVal to account cache
        putAccountToCache(userAccount.getLoginName(), retVal);
        return retVal;
    }

    /**
     * Saves the user account.
     * If the account is already exist, it is updated.
     * @param userAccount Container for user account details.
     * @param isAdmin whether the caller is an administrator.
     * @param loginName login name of the caller
     * @param enableMoreBackends is true there is lookup for user account also in secondary backends
     * @return stored (created or updated) {@link org.ixretia.uddi.account.struct.UserAccount user account}.
     * @throws LocalizedAccountException - Improper configuration, some input parameters are not valid or
     * inappropriate rights to perform operation for the caller.
     */
    protected UserAccount saveUserAccountInternal(UserAccount userAccount, boolean isAdmin, String loginName, boolean enableMoreBackends)
            throws LocalizedAccountException {
        UserAccount result;
        // user is always internal
        userAccount.setExternal(Boolean.FALSE);
        // user name is not case sensitive
        String ln = AccountHelper.realLoginName(userAccount.getLoginName());
        try {
            userAccount.setLoginName(ln);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
        // save account
        boolean exist = false;
        // duplicated accounts are known to exist
        if (userAccount instanceof UserAccountExt) {
            exist = ((UserAccountExt) userAccount).isDuplicatedAccount();
        }
        if (!exist) {
            exist = backend.checkExistence(userAccount.getLoginName());
        }
        if (exist) {
            // UserAccount is updated
            if (loginName == null && !isAdmin) {
                throw new LocalizedAccountException(13006, new L10nUserManagement("ERROR_13006_InvalidUpdatePermission_P1", new String[]{userAccount.getLoginName()}));
            }
            result = updateUserAccount(userAccount, isAdmin, enableMoreBackends);
        } else {
            // UserAccount is inserted
            result = createUserAccount(userAccount, isAdmin, enableMoreBackends);
        }
        return result;
    }

    /**
     * Deletes the user from the database.
     * @param loginName
     * @return deleted {@link org.ixretia.uddi.account.struct.UserAccount user account}.
     * @throws LocalizedAccountException - Unknown user or inappropriate rights to perform operation for the caller.
     */
    public UserAccount deleteUserAccount(String loginName) throws LocalizedAccountException {
        try {
            checkInit();
            // user name is not case sensitive
            loginName = AccountHelper.realLoginName(loginName);
            // UserAccount deletion
            UserAccount retVal = backend.deleteUserAccount(loginName);
            // fire deleted event
            UserAccountEvent.fireDeleted(loginName);
            // remove loginName from cache
            removeAccountFromCache(loginName);
            return retVal;
        } catch (LocalizedAccountException ex) {
            // fire failed event
            UserAccountEvent.fireDeleteFailed(loginName, ex);
            // rethrow exception
            throw ex;
        }
    }

    /**
     * Enables the user account based on code and user name. 
     * @param enable_userAccount  Enable user account structure - containes user name and verification string.
     * @throws LocalizedAccountException - Unknown user, invalid verify string or 
     * inappropriate rights to perform operation for the caller.
     */
    public void enableUserAccount(Enable_userAccount enable_userAccount) throws LocalizedAccountException {
        checkInit();

        // user name is not case sensitive
        String loginName = AccountHelper.realLoginName(enable_userAccount.getLoginName());
        try {
            enable_userAccount.setLoginName(loginName);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
        // enable user account
        backend.enableUserAccount(enable_userAccount);
        // remove user account from the cache
        removeAccountFromCache(loginName);
    }

    /**
     * Retrieves the user account.
     * @param loginName
     * @return found user account.
     * @throws LocalizedAccountException - Unknown user, invalid verify string or
     * inappropriate rights to perform operation for the caller.
     */
    public UserAccount getUserAccount(String loginName) throws LocalizedAccountException {
        // user name is not case sensitive
        loginName = AccountHelper.realLoginName(loginName);
        // first, try to get the result from cache
        UserAccount result = getAccountFromCache(loginName);
        if (result != null) {
            // return a copy of result (if we don't do that, cache becomes corrupted)
            return result;
        }
        // no result found in cache, use original code
        if (isInit()) {
            // get account from database
            result = backend.getUserAccount(loginName);
        } else {
            // get account from configuration
            result = usersFromConfig.get(loginName);
            if (result == null) {
                throw new LocalizedAccountException(13005, new L10nUserManagement("ERROR_13005_UnknownUser"));
            }
        }
        // add result to cache and return it
        putAccountToCache(loginName, result);
        return result;
    }

    /**
     * Retrieves user accounts.
     *
     * @param loginNames list of loginNames of required accounts
     * @return list of found user accounts
     * @throws LocalizedAccountException - throws, when loginNames is null
     */
    public List<UserAccount> getUserAccounts(List<String> loginNames) throws LocalizedAccountException {
        if (loginNames == null) {
            throw new LocalizedAccountException(new L10nUserManagement("ERROR_NullParameter"));
        }
        List<UserAccount> results = null;
        // first, try to get the result from cache
        results = getObjectFromShortTermCache(getCacheIdentifier("getUserAccounts", loginNames, null));
        if (results != null) {
            // if there's result found in cache, get a copy of it and return
            return cloneListOfAccount(results);
        }
        // no result found in cache, use original code
        results = new ArrayList<UserAccount>();
        // user name is not case sensitive
        loginNames = AccountHelper.realLoginNames(loginNames);
        if (isInit()) {
            // get user accounts from database
            results = backend.getUserAccounts(loginNames);
        } else {
            UserAccount ua;
            // get user accounts from configuration
            for (String loginName : loginNames) {
                ua = usersFromConfig.get(loginName);
                results.add(ua);
            }
        }
        // add result to short term cache and return it
        // NOTE: There is no check on existence of nulls in list, since it is suggested that backend will return just proper data.
        putObjectToShortTermCache(getCacheIdentifier("getUserAccounts", loginNames, null), cloneListOfAccount(results));
        return results;
    }

    /**
     * Authenticates the user.
     *
     * @param loginName Login name 
     * @param password Password of the user. This parameter is required.
     * @throws LocalizedAccountException - Unknown user or invalid password.
     */
    public void login(String loginName, String password) throws LocalizedAccountException {
        if (loginName == null || password == null) {
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_EmptyRequest"));
        }
        // user name is not case sensitive
        loginName = AccountHelper.realLoginName(loginName);
        if (isInit()) {
            boolean enableMoreBackends = (usersFromConfig.containsKey(loginName) || AccountConfiguration.isEnableMoreBackends());
            // login by backend
            backend.login(loginName, password, enableMoreBackends);
        } else {
            UserAccount userAccount = usersFromConfig.get(loginName);
            if (userAccount == null) {
                throw new LocalizedAccountException(13005, new L10nUserManagement("ERROR_13005_UnknownUser"));
            }
            // compare the stored password with the md5 hash of the given password
            try {
                if (!userAccount.getPassword().equals(AccountHelper.toMD5(password))) {
                    throw new LocalizedAccountException(13005, new L10nUserManagement("ERROR_13005_UnknownUserPassword"));
                }
            } catch (UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * method for duplication external user accounts to database
     * @param loginName user name
     * @throws LocalizedAccountException
     */
    public void duplicateExternalUser(String loginName) throws LocalizedAccountException {
        if (loginName == null) {
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_EmptyRequest"));
        }
        // user name is not case sensitive
        loginName = AccountHelper.realLoginName(loginName);
        if (isInit()) {
            // import user account from external backends to database
            backend.duplicateExternalUser(loginName);
        }
        // remove the duplicated account from cache
        removeAccountFromCache(loginName);
    }

    /**
     * creating UserAccount on DB implementation
     *
     * @param userAccount
     * @return stored (created) {@link org.ixretia.uddi.account.struct.UserAccount user account}.
     * @throws LocalizedAccountException
     */
    protected UserAccount createUserAccount(UserAccount userAccount, boolean isAdmin, boolean enableMoreBackends)
            throws LocalizedAccountException {
        try {
            // Password cannot be empty
            if (userAccount.getPassword() == null || "".equals(userAccount.getPassword().trim())) {
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_EmptyPassword"));
            }
            // missing or negative limits are replaced by configured defaults
            regulateSaveUserAccount(userAccount, isAdmin);
            // create account
            UserAccountExt userAccountExt = backend.createUserAccount(userAccount, enableMoreBackends);
            String loginName = userAccountExt.getLoginName();
            String enableCode = userAccountExt.getEnableCode();
            // enable user account if it is done by an admin
            if (isAdmin && (userAccount.getBlocked() == null || !userAccount.getBlocked().booleanValue())) {
                userAccountExt.setBlocked(Boolean.FALSE);
                // enabling Account
                Enable_userAccount enable_userAccount;
                try {
                    enable_userAccount = new Enable_userAccount(loginName, enableCode);
                } catch (InvalidParameterException e) {
                    throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
                }
                backend.enableUserAccount(enable_userAccount);
            }
            // fire creation event
            UserAccountEvent.fireCreated(userAccountExt.getLoginName());
            return userAccountExt;
        } catch (LocalizedAccountException ex) {
            // fire the failed event
            UserAccountEvent.fireCreateFailed(userAccount.getLoginName(), ex);
            throw ex;
        }
    }

    /**
     * updating UserAccount on DB implementation
     *
     * @param userAccount
     * @param isAdmin 
     * @param enableMoreBackends is true there is lookup for user account also in secondary backends
     * @return stored (updated) {@link org.ixretia.uddi.account.struct.UserAccount user account}.
     * @throws LocalizedAccountException
     */
    protected UserAccount updateUserAccount(UserAccount userAccount, boolean isAdmin, boolean enableMoreBackends)
            throws LocalizedAccountException {
        Get_userAccount getUserAccount = new Get_userAccount();
        try {
            getUserAccount.setLoginName(userAccount.getLoginName());
        } catch (InvalidParameterException e) {
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
        }
        // get UserAccount to fill null values for limits
        boolean isComplete = false;
        if (userAccount instanceof UserAccountExt) {
            isComplete = ((UserAccountExt) userAccount).isDuplicatedAccount();
        }
        if (!isComplete) {
            UserAccount account = backend.getUserAccount(getUserAccount);
            // not admin can only update info about user account
            if (!isAdmin) {
                // limits cannot be changed
                userAccount.setBusinessesLimit(account.getBusinessesLimit());
                userAccount.setServicesLimit(account.getServicesLimit());
                userAccount.setBindingsLimit(account.getBindingsLimit());
                userAccount.setTModelsLimit(account.getTModelsLimit());
                userAccount.setAssertionsLimit(account.getAssertionsLimit());
                userAccount.setSubscriptionsLimit(account.getSubscriptionsLimit());
                // account cannot be blocked
                userAccount.setBlocked(Boolean.FALSE);
                // set same info about expire
                userAccount.setExpires(account.getExpires());
                userAccount.setExpiration(account.getExpiration());
            } else {
                // null limit is replaced by the limit of the stored account
                if (userAccount.getBusinessesLimit() == null) {
                    userAccount.setBusinessesLimit(account.getBusinessesLimit());
                }
                if (userAccount.getServicesLimit() == null) {
                    userAccount.setServicesLimit(account.getServicesLimit());
                }
                if (userAccount.getBindingsLimit() == null) {
                    userAccount.setBindingsLimit(account.getBindingsLimit());
                }
                if (userAccount.getTModelsLimit() == null) {
                    userAccount.setTModelsLimit(account.getTModelsLimit());
                }
                if (userAccount.getAssertionsLimit() == null) {
                    userAccount.setAssertionsLimit(account.getAssertionsLimit());
                }
                if (userAccount.getSubscriptionsLimit() == null) {
                    userAccount.setSubscriptionsLimit(account.getSubscriptionsLimit());
                }
                // when account is going to have expiration and expiration is actually null, set it to default
                if ((userAccount.getExpires() != null) && (userAccount.getExpires().booleanValue() == true) && (userAccount.getExpiration() == null)) {
                    userAccount.setExpiration(new Date(System.currentTimeMillis() + AccountConfiguration.getExpiration()));
                }
                if (userAccount.getExpiration() == null) {
                    userAccount.setExpiration(new Date(0));
                }
                // when property list has not been set, ensure it is copied into the new object
                try {
                    if (userAccount.getPropertyArrayList() == null) {
                        userAccount.setPropertyArrayList(account.getPropertyArrayList());
                    }
                } catch (InvalidParameterException e) {
                    throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
                }
            }
            // external user account cannot be changed to internal
            userAccount.setExternal(account.getExternal());
        }
        try {
            // update account
            return backend.updateUserAccount(userAccount, enableMoreBackends);
        } catch (LocalizedAccountException aux) {
            // log the backend failure and rethrow it
            log.debug("Unable to update user account!", aux);
            throw aux;
        }
    }

    /**
     * The method replaces missing or negative limits by configured defaults for an admin,
     * and always sets limits and expiration from the config otherwise.
     * @param userAccount
     * @param isAdmin
     */
    protected void regulateSaveUserAccount(UserAccount userAccount, boolean isAdmin) {
        if (isAdmin) {
            // replace missing or negative limits by configured defaults
            if (userAccount.getBusinessesLimit() == null || userAccount.getBusinessesLimit().intValue() < 0) {
                userAccount.setBusinessesLimit(AccountConfiguration.getUserAccountBELimit());
            }
            if (userAccount.getServicesLimit() == null || userAccount.getServicesLimit().intValue() < 0) {
                userAccount.setServicesLimit(AccountConfiguration.getUserAccountBSLimit());
            }
            if (userAccount.getBindingsLimit() == null || userAccount.getBindingsLimit().intValue() < 0) {
                userAccount.setBindingsLimit(AccountConfiguration.getUserAccountBTLimit());
            }
            if (userAccount.getTModelsLimit() == null || userAccount.getTModelsLimit().intValue() < 0) {
                userAccount.setTModelsLimit(AccountConfiguration.getUserAccountTMLimit());
            }
            if (userAccount.getAssertionsLimit() == null || userAccount.getAssertionsLimit().intValue() < 0) {
                userAccount.setAssertionsLimit(AccountConfiguration.getUserAccountPALimit());
            }
            if (userAccount.getSubscriptionsLimit() == null || userAccount.getSubscriptionsLimit().intValue() < 0) {
                userAccount.setSubscriptionsLimit(AccountConfiguration.getUserAccountSUBLimit());
            }
            // expiring account without expiration date gets the default one
            if ((userAccount.getExpires() != null) && (userAccount.getExpires().booleanValue() == true) && (userAccount.getExpiration() == null)) {
                userAccount.setExpiration(new Date(System.currentTimeMillis() + AccountConfiguration.getExpiration()));
            }
            if (userAccount.getExpiration() == null) {
                userAccount.setExpiration(new Date(0));
            }
        } else {
            // for non-amdin always sets limits and expires from config
            userAccount.setBusinessesLimit(AccountConfiguration.getUserAccountBELimit());
            userAccount.setServicesLimit(AccountConfiguration.getUserAccountBSLimit());
            userAccount.setBindingsLimit(AccountConfiguration.getUserAccountBTLimit());
            userAccount.setTModelsLimit(AccountConfiguration.getUserAccountTMLimit());
            userAccount.setAssertionsLimit(AccountConfiguration.getUserAccountPALimit());
            userAccount.setSubscriptionsLimit(AccountConfiguration.getUserAccountSUBLimit());
            userAccount.setExpires(AccountConfiguration.isExpires());
            userAccount.setExpiration(new Date(System.currentTimeMillis() + AccountConfiguration.getExpiration()));
        }
    }

    /**
     * method gets external users which don't have UserAccount in database implementation
     * @return user names of external user accounts which don't exists in database
     */
    public StringArrayList getNonExistentExternalUsers() throws LocalizedAccountException {
        checkInit();
        return backend.getNonExistentExternalUsers();
    }

    /**
     * method gets external users which not exists in external user accounts from database
     * @param users user names
     * @return user names which don't have external user account
     */
    public StringArrayList getNonExistingExternalUsers(StringArrayList users) throws LocalizedAccountException {
        checkInit();
        return backend.getNonExistingExternalUsers(users);
    }

    /**
     * method checks find qualifiers
     * @param findQualifiers
     */
    protected void checkFindQualifiers(FindQualifierArrayList findQualifiers) throws LocalizedAccountException {
        if (findQualifiers != null &&
                ((findQualifiers.contains(FindQualifier.sortByNameAsc) && findQualifiers.contains(FindQualifier.sortByNameDesc)) ||
                (findQualifiers.contains(FindQualifier.approximateMatch) && findQualifiers.contains(FindQualifier.exactMatch)) ||
                (findQualifiers.contains(FindQualifier.findByFullName) && findQualifiers.contains(FindQualifier.findByLoginName)) ||
                (findQualifiers.contains(FindQualifier.caseInsensitiveMatch) && findQualifiers.contains(FindQualifier.caseSensitiveMatch)))) {
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_InvalidFindQualifiers"));
        }
    }

    /**
     * set default find qualifieres
     *
     * @param findQualifierArrayList
     */
    protected void setDefaultFindQualifiers(FindQualifierArrayList findQualifierArrayList) {
        // set default values
        if (findQualifierArrayList.size() == 0) {
            findQualifierArrayList.add(FindQualifier.approximateMatch);
            findQualifierArrayList.add(FindQualifier.findByLoginName);
            findQualifierArrayList.add(FindQualifier.sortByNameAsc);
            findQualifierArrayList.add(AccountConfiguration.isCaseInsensitiveLoginName()
                    ? FindQualifier.caseInsensitiveMatch
                    : FindQualifier.caseSensitiveMatch);
        // otherwise add defaults only for groups with no qualifier set
        } else {
            if (!findQualifierArrayList.contains(FindQualifier.exactMatch) && !findQualifierArrayList.contains(FindQualifier.approximateMatch)) {
                findQualifierArrayList.add(FindQualifier.approximateMatch);
            }
            if (!findQualifierArrayList.contains(FindQualifier.findByLoginName) && !findQualifierArrayList.contains(FindQualifier.findByFullName)) {
                findQualifierArrayList.add(FindQualifier.findByLoginName);
            }
            if (!findQualifierArrayList.contains(FindQualifier.sortByNameAsc) && !findQualifierArrayList.contains(FindQualifier.sortByNameDesc)) {
                findQualifierArrayList.add(FindQualifier.sortByNameAsc);
            }

            if (!findQualifierArrayList.contains(FindQualifier.caseInsensitiveMatch) && !findQualifierArrayList.contains(FindQualifier.caseSensitiveMatch)) {
                findQualifierArrayList.add(AccountConfiguration.isCaseInsensitiveLoginName()
                        ? FindQualifier.caseInsensitiveMatch
                        : FindQualifier.caseSensitiveMatch);
            }
        }
    }

    /**
     * createExternalUserAccount (not stored)
     * in backend implementation.
     * @param userAccount 
     * @return UserAccountExt
     * @throws LocalizedAccountException
     */
    public UserAccountExt createExternalUserAccount(UserAccount userAccount) throws LocalizedAccountException {
        // user name is not case sensitive
        String ln = AccountHelper.realLoginName(userAccount.getLoginName());
        try {
            userAccount.setLoginName(ln);
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
        // missing or negative limits are replaced by configured defaults
        regulateSaveUserAccount(userAccount, true);
        // create account
        UserAccountExt account = backend.createExternalUserAccount(userAccount);
        // add result to cache and return it
        putAccountToCache(ln, account);
        return account;
    }

    /** static method check if user management configuration was refreshed
     * @return whether UM configuration was refreshed
     */
    public static boolean isUserManagementConfigurationRefreshed() {
        if (configInstance == null) {
            configInstance = (ConfigurationRefreshedMarker) ConfigManager.getInstance().getConfiguration("accountApi.configration.refreshedMarker");
        }
        return (configInstance.isUserManagementConfigurationRefreshed());
    }

    /** static method which sets status of whether UM configuration was refreshed
     * @param refreshed value to set refreshed status for
     */
    public static void setUserManagementConfigurationRefreshed(boolean refreshed) {
        if (configInstance == null) {
            configInstance = (ConfigurationRefreshedMarker) ConfigManager.getInstance().getConfiguration("accountApi.configration.refreshedMarker");
        }
        if (configInstance != null) {
            configInstance.setUserManagementConfigurationRefreshed(refreshed);
        }
    }

    /** gets the instance of UM cache manager and returns it */
    private CacheManager getUMCacheManager() {
        if (this.cacheManager == null || this.cacheManager.isDisposed()) {
            this.cacheManager = ConfigManager.getInstance().getBean("usermanagement.cacheManager");
        }
        return this.cacheManager;
    }

    /**
     * save user account with cloned userAccount to cache
     * method removes password from cloned UserAccount
     * @param key String key value - in case that value is not specified, using value (loginName) from value
     * @param value user account
     */
    private void putAccountToCache(String key, UserAccount value) throws LocalizedAccountException {
        String storeKey = key;
        if (key == null) {
            if (value != null) {
                storeKey = value.getLoginName();
            }
        }
        // create view of account without password
        UserAccount userAccount = null;
        if (value != null) {
            try {
                if (instanceRef == null) {
                    new CacheManager();
                }
                userAccount = (UserAccount) value.clone();
            } catch (CloneNotSupportedException cnse) {
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13001_CloneResultProblem_P1", new String[]{value.getLoginName()}), cnse);
            } // clone of cache item/result has to be done to allow fully independent cache functionality
            try {
				userAccount.setPassword(null);
			} catch (InvalidParameterException e) {
				log.error("InvalidParameterException", e);
				throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
			}
        }
        // store under the case-normalized login name
        getUMCacheManager().putToCache(AccountHelper.realLoginName(storeKey), userAccount);
        getUMCacheManager().cleanShortTermCache();
    }

    /**
     * remove user account from cache
     * @param key user name of removed user account
     * @return true - if the objectId is found in cache
     */
    private boolean removeAccountFromCache(String key) {
        if (key == null) {
            return false;
        }
        return getUMCacheManager().removeFromCache(AccountHelper.realLoginName(key));
    }

    /**
     * clean whole cache
     */
    private void cleanCaches() {
        getUMCacheManager().cleanCaches();
    }

    /**
     * get user account from cache
     * @param key user name
     * @return user account, null when user account matching given key name was not found in cache (or key is null)
     */
    private UserAccount getAccountFromCache(String key) throws LocalizedAccountException {
        if (key == null) {
            return null;
        }
        UserAccount userAccount = getUMCacheManager().getFromCache(AccountHelper.realLoginName(key));
        // create clone of cached item to ensure safety and full cache independence (of other objects in application)
        if (userAccount != null) {
            try {
                return (UserAccount) userAccount.clone();
            } catch (CloneNotSupportedException cnse) {
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13001_CloneResultProblem_P1", new String[]{userAccount.getLoginName()}), cnse);
            }
        }
        return null;
    }

    /**
     * Get an object from short term cache.
     *
     * @param key unique key in hierarchy of long-term and short-term caches (not same as key in ordinary caches)
     * @return object, null when object matching given key name was not found in cache (or key is null)
     */
    private <T> T getObjectFromShortTermCache(String key) {
        if (key == null) {
            return null;
        }
        return getUMCacheManager().getFromShortTermCache(key);
    }

    /**
     * Save an object to short term cache.
     *
     * @param key unique key in hierarchy of long-term and short-term caches (not same as key in ordinary caches)
     * @param value object to add to cache
     */
    private <T> void putObjectToShortTermCache(String key, T value) throws LocalizedAccountException {
        /* put it to cache */
        getUMCacheManager().putToShortTermCache(key, value);
    }

    /**
     * Clone a given UDDIObject, use it only in circumstances when cloning is really in need.
     * 
     * @param objectToClone UDDIObject to clone
     * @return a clone of given objectToClone
     */
    private <T extends UDDIObject> T cloneUDDIObject(T objectToClone) throws LocalizedAccountException {
        try {
            return (T) objectToClone.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13001_CloneResultProblem_P1", new String[]{objectToClone.toString()}), cnse);
        }
    }

    /**
     * Clone a given List of UserAccount objects, use it only in circumstances when cloning is really in need.
     * 
     * @param listToClone List of UserAccount objects to clone
     * @return a new list of cloned elements, null when listToClone is null or empty
     */
    private List<UserAccount> cloneListOfAccount(List<UserAccount> listToClone) throws LocalizedAccountException {
        if (listToClone == null || listToClone.isEmpty()) {
            return null;
        }
        List<UserAccount> clonedList = new ArrayList<UserAccount>();
        for (UserAccount userAccount : listToClone) {
            try {
                clonedList.add((UserAccount) userAccount.clone());
            } catch (CloneNotSupportedException cnse) {
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13001_CloneResultProblem_P1", new String[]{clonedList.toString()}), cnse);
            }
        }
        return clonedList;
    }

    /**
     * Create a String identifier for short-term cache based on caller, given loginNames and parameters of findUserAccount object
     * (NOTE: Contents/parameters of findUserAccount have to be included in creation of the returned identifier to avoid mismatch when 
     * and filter-options change in findUserAccount.)
     * (NOTE: Contents/parameters of loginNames have to be included in creation of the returned identifier to avoid mismatch when 
     * and different loginNames occur in findUserAccount.)
     * @param caller caller identifier
     * @param loginNames list of login names (optional - null allowed)
     * @param findUserAccount findUserAccount object (optional - null allowed)
     * @return cache identifier usable in short term cache
     */
    private String getCacheIdentifier(String caller, List<String> loginNames, Find_userAccount findUserAccount) {
        /* at first assign start of result */
        String identifier = caller;
        /* if there are login names, add their values */
        if (loginNames != null && !loginNames.isEmpty()) {
            for (String loginName : loginNames) {
                identifier += "." + loginName;
            }
        }
        /* if there is findUserAccount object provided, add contents of findUserAccount object */
        /* NOTE this requires that Find_userAccount has attributes name, authInfo, listHead, maxRows and findQualifiers
           and has to be changed when attributes in Find_userAccount change */
        if (findUserAccount != null) {
            // add name value
            if (findUserAccount.getName() != null) {
                identifier += ".n-" + findUserAccount.getName();
            }
            // add auth info
            if (findUserAccount.getAuthInfo() != null) {
                identifier += ".ai-" + findUserAccount.getAuthInfo();
            }
            // add listHead
            if (findUserAccount.getListHead() != null) {
                identifier += ".lh-" + findUserAccount.getListHead();
            }
            // add maxRows
            if (findUserAccount.getMaxRows() != null) {
                identifier += ".mr-" + findUserAccount.getMaxRows();
            }
            // add findOnlyActiveAccounts (if available from find_userAccountExt)
            if (findUserAccount instanceof Find_userAccountExt) {
                identifier += ".foa-" + ((Find_userAccountExt) findUserAccount).findOnlyActiveAccounts();
            }
            // add find qualifiers
            if (findUserAccount.getFindQualifierArrayList() != null && !findUserAccount.getFindQualifierArrayList().isEmpty()) {
                for (int i = 0; i < findUserAccount.getFindQualifierArrayList().size(); i++) {
                    identifier += (identifier == null ? "" : ".fq-") + findUserAccount.getFindQualifierArrayList().get(i).getValue();
                }
            }
        }
        return identifier;
    }
}
