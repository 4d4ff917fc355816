/*
 * Combines an external user directory (LDAP, or a class named in configuration) with the database
 * account store, so callers see one set of accounts. Each public method opens a read-only or
 * read-write transaction on the shared transaction manager and calls a protected ...Internal
 * method. It then ends, commits or rolls back the transaction, and turns database and SQL errors
 * into error 13001. The internal methods ask the external backend first and the database second.
 * External users get a database copy flagged external with a fixed marker password, and external
 * field values win over database or default-account values when records are merged. One instance
 * is kept, and it is rebuilt whenever the configuration marker reports a refresh.
 */
package com.ixretia.uddi.account;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.config.beans.ConfigurationRefreshedMarker;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.ldap.LdapBackendImpl;
import com.ixretia.uddi.account.struct.Find_userAccountExt;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.account.util.UserInfoComparator;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.ExternalBackendApi;
import org.ixretia.uddi.account.struct.Enable_userAccount;
import org.ixretia.uddi.account.struct.FindQualifier;
import org.ixretia.uddi.account.struct.FindQualifierArrayList;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.Get_userAccount;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.PropertyArrayList;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserInfoExt;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.struct.ListDescription;

/**
 * Java implementation of {@link AccountBackendApi}
 */
public class ExternalAccountApiImpl implements AccountBackendApi {

    private static final Log log = LogFactory.getLog(ExternalAccountApiImpl.class);

    /**
     * Instance shared by all callers of getApiInstance. It is replaced while the configuration
     * marker reports a refresh, so a caller still holding an older reference keeps the backends
     * that instance was built with.
     */
    private static AccountBackendApi instanceRef = null;

	/**
	 * Database account store, obtained from ApiManager in the constructor. Internal methods fall
	 * back to it for users the external backend does not know, and write the copies of external
	 * users through it.
	 */
	private DBAccountApi databaseBackend = null;
	/**
	 * External directory: LdapBackendImpl when the configured backend type is "ldap", otherwise an
	 * instance of the configured class. Every internal method consults it before the database.
	 */
	private ExternalBackendApi externalBackend = null;
    /**
     * Transaction manager of the same database. Each public wrapper begins a transaction on it
     * before calling an internal method, so the internal methods assume a transaction is already
     * open.
     */
    private TransactionManager tm = null;

    /**
     * Configuration bean that carries the refresh flag. It is loaded lazily and is static, so both
     * static accessors and every instance share it.
     */
    private static ConfigurationRefreshedMarker configInstance = null;

    /**
     * Synchronized on the class, so two threads cannot both see a refresh and build two instances
     * at once.
     */
    public static synchronized AccountBackendApi getApiInstance() {
		
        // As long as the marker keeps reporting true, every call builds a new instance. The flag
        // is cleared only by a call to setUserManagementConfigurationRefreshed(false).
        if (instanceRef == null || isUserManagementConfigurationRefreshed()) {
			instanceRef = new ExternalAccountApiImpl();
		}		
		return instanceRef;
	}
	
    /**
     * Private, so instances come only from getApiInstance. Both backends and the transaction
     * manager are fixed here for the life of the instance.
     */
    private ExternalAccountApiImpl() {
		try {
			// The object registered under the AccountBackendApi name is cast to DBAccountApi. Any
			// other type ends in a ClassCastException rather than the localized error below.
			databaseBackend = (DBAccountApi)ApiManager.getApiManager().getApiInstance(AccountBackendApi.class.getName());
            tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
		} catch(DatabaseCoreException e) {
			log.error(new L10nUserManagement("ERROR_13000_InvalidInitializationInDB"), e);
			throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13000_InvalidInitializationInDB"), e);
		}
		// The comparison is exact and null-tolerant: a null, "LDAP" or any other value takes the
		// reflection branch.
		if ("ldap".equals(AccountConfiguration.getBackendType())) {
			externalBackend = new LdapBackendImpl();
		} else {
			try {
				// Class.newInstance needs an accessible no-argument constructor. A missing class,
				// a constructor failure or a wrong type all end in ERROR_13002, which names the
				// configured class.
				externalBackend = (ExternalBackendApi) Class.forName(AccountConfiguration.getExternalBackendClassName()).newInstance();
			} catch(Exception e) {
                log.error("Exception", e);
			    throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13002_NotAllowedExternalBackendImplementation_P1", AccountConfiguration.getExternalBackendClassName()), e);
			}
		}
	}

	/**
	 * @see com.ixretia.uddi.account.AccountBackendApi#findAllAccounts(org.ixretia.uddi.account.struct.Find_userAccount, java.util.List)
	 */
	public UserInfoArrayList findAllAccounts(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException {
        UserInfoArrayList result = null;
        try {
            // Read-only transaction around the queries of both backends. A
            // LocalizedAccountException from the internal method passes through unchanged, and
            // end() still runs in the finally block.
            tm.beginReadOnly();
            result = findAllAccountsInternal(findUserAccount, loginNames);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                // If end() throws, the new 13001 exception replaces any exception already leaving
                // the try block.
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return result;
	}

	/**
	 * @see com.ixretia.uddi.account.AccountBackendApi#findUserAccount(org.ixretia.uddi.account.struct.Find_userAccount, java.util.List)
	 */
	public UserList findUserAccount(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException {
        UserList result = null;
        try {
            tm.beginReadOnly();
            // Same read-only pattern as findAllAccounts, but the internal method also applies
            // paging and returns a list description.
            result = findUserAccountInternal(findUserAccount, loginNames);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return result;
	}

	/**
	 * @see com.ixretia.uddi.account.AccountBackendApi#getUserAccount(org.ixretia.uddi.account.struct.Get_userAccount)
	 */
	public UserAccount getUserAccount(Get_userAccount getUserAccount) throws LocalizedAccountException {
		// Delegates to the String overload, so this call runs in that method's own read-only
		// transaction.
		return getUserAccount(getUserAccount.getLoginName());
	}

	/**
	 * @see com.ixretia.uddi.account.AccountBackendApi#updateUserAccount(org.ixretia.uddi.account.struct.UserAccount, boolean)
	 */
	public UserAccount updateUserAccount(UserAccount userAccount, boolean enableMoreBackends) throws LocalizedAccountException {
        UserAccount result = null;
        boolean ok = false;
        try {
            // Read-write, because the update may create or change a database copy of an external
            // user.
            tm.beginReadWrite();
            result = updateUserAccountInternal(userAccount,  enableMoreBackends);
            tm.commit();
            // ok is set only after commit returns, so a failing commit still leads to the rollback
            // in finally.
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                // Rolls back on any failure, including a LocalizedAccountException from the
                // internal method (for example a check() rejection), so partial database writes
                // are undone.
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return result;
	}

    /**
     * @see com.ixretia.uddi.account.AccountBackendApi#createUserAccount(org.ixretia.uddi.account.struct.UserAccount, boolean)
     */
    public UserAccountExt createUserAccount(UserAccount userAccount, boolean enableMoreBackends) throws LocalizedAccountException {
        UserAccountExt result = null;
        boolean ok = false;
        try {
            tm.beginReadWrite();
            // Same commit-or-rollback pattern as updateUserAccount. The internal method decides
            // whether the new record is flagged external.
            result = createUserAccountInternal(userAccount, enableMoreBackends);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return result;
    }

    /**
     * @see com.ixretia.uddi.account.AccountBackendApi#deleteUserAccount(java.lang.String)
     */
    public UserAccount deleteUserAccount(String loginName) throws LocalizedAccountException {
        UserAccount result = null;
        boolean ok = false;
        try {
            tm.beginReadWrite();
            // Same commit-or-rollback pattern. The internal method turns a failed database delete
            // of a name the external backend knows into error 13003.
            result = deleteUserAccountInternal(loginName);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return result;
    }

    /**
     * @see com.ixretia.uddi.account.AccountBackendApi#enableUserAccount(org.ixretia.uddi.account.struct.Enable_userAccount)
     */
    public void enableUserAccount(Enable_userAccount enableUserAccount) throws LocalizedAccountException {

        // Everything is performed in DB backend. LDAP users are handled as common one.
        databaseBackend.enableUserAccount(enableUserAccount);
    }

	/**
	 * @see com.ixretia.uddi.account.AccountBackendApi#checkExistence(java.lang.String)
	 */
	public boolean checkExistence(String loginName) throws LocalizedAccountException {
        boolean result = false;

        try {
            tm.beginReadOnly();
            // Read-only transaction around one external lookup and, where needed, one database
            // lookup.
            result = checkExistenceInternal(loginName);
        } catch (DatabaseCoreException e) {
             log.error("RdbmsCoreException", e);
             throw new LocalizedAccountException(13001,
                     new L10nUserManagement("ERROR_13001")
             );
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                 log.error("RdbmsCoreException", e);
                 throw new LocalizedAccountException(13001,
                         new L10nUserManagement("ERROR_13001")
                 );
            }
        }
	    return result;
    }

	/**
	 * The external backend is asked first. A returned account whose login name does not match by
	 * AccountHelper.equalLoginName gives false, and the database is consulted only when the
	 * external backend returns null.
	 */
	protected boolean checkExistenceInternal(String loginName) throws LocalizedAccountException {

        boolean result = false;

        UserAccount ldapAccount = externalBackend.getUserAccount(loginName);
        if (ldapAccount != null) {
            // AccountHelper.equalLoginName decides whether the external hit is really this user. A
            // hit under a different name gives false without asking the database.
            if (AccountHelper.equalLoginName(loginName, ldapAccount.getLoginName())) {
                result = true;
            }
        } else {
            result = databaseBackend.checkExistence(loginName);
        }

        return result;
    }

    /**
     * @see com.ixretia.uddi.account.AccountBackendApi#getUserAccount(java.lang.String)
     */
    public UserAccount getUserAccount(String loginName) throws LocalizedAccountException {
        UserAccount result = null;
        try {
            tm.beginReadOnly();
            // Read-only transaction. The internal method merges the external record with its
            // database copy, or with the default account when there is no copy.
            result = getUserAccountInternal(loginName);
        } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
        );
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return result;
    }

    public List<UserAccount> getUserAccounts(List<String> loginNames) throws LocalizedAccountException {
        List<UserAccount> results = new ArrayList<UserAccount>();
        // A null list is rejected before any transaction is opened, so no end() is needed on this
        // path.
        if (loginNames == null) {
            throw new LocalizedAccountException(new L10nUserManagement("ERROR_NullParameter"));
        }

        try {
            tm.beginReadOnly();
            results = getUserAccountsInternal(loginNames);
        } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
        );
        } finally {
            try {
                tm.end();
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
        return results;
    }

    /**
     * Log in some user with specified loginName and password.
     * @param loginName Login name
     * @param password User's plain text password
     * @param enableMoreBackends if true, users unknown to the external backend are checked in the database.
     * @throws LocalizedAccountException If failure
     */
    public void login(String loginName, String password, boolean enableMoreBackends) throws LocalizedAccountException {
        boolean ok = false;
        try {
            // Read-write, because the first successful external login of a user creates that
            // user's database copy inside this transaction.
            tm.beginReadWrite();
            loginInternal(loginName, password, enableMoreBackends);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
    }

    /**
     * Create a duplicate of external user into the database backend.
     * @param loginName User login
     * @throws LocalizedAccountException If failure
     */
    public void duplicateExternalUser(String loginName) throws LocalizedAccountException {
        boolean ok = false;
        try {
            tm.beginReadWrite();
            // Read-write, because the internal method may create the database copy. It does
            // nothing when the user is not external or already has a copy.
            duplicateExternalUserInternal(loginName);
            tm.commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("DatabaseCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        } finally {
            try {
                if (!ok) {
                    tm.rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("DatabaseCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
        }
    }

    //internal methods
	protected UserList findUserAccountInternal(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException{
	    UserList userList = new UserList();
        UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
		// The external search runs first with the same criteria. Its truncated flag is copied onto
		// the result at the end.
		UserList externalUserList = externalBackend.findAllAccounts(findUserAccount, loginNames);
        UserInfoArrayList externalUserInfoArrayList = externalUserList.getUserInfoArrayList();
        // A null external list skips the whole external part, and the result is then built from
        // database rows alone.
        if (externalUserInfoArrayList != null) { // fill in external users
            Map externalUsersFromDB = new HashMap();  // external users stored in DB
            // Copies the four search fields into a plain Find_userAccount, so no
            // Find_userAccountExt option reaches findExternalUserAccount.
            Find_userAccount fua = new Find_userAccount();
            try {
                fua.setFindQualifierArrayList(findUserAccount.getFindQualifierArrayList());
                fua.setListHead(findUserAccount.getListHead());
                fua.setMaxRows(findUserAccount.getMaxRows());
                fua.setName(findUserAccount.getName());
            } catch (InvalidParameterException e) {
               log.error("InvalidParameterException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
            // Database rows of external users that match the search. They are keyed by login name
            // so each external hit can be joined to its own database copy.
            UserList externalUsersInDBList = databaseBackend.findExternalUserAccount(fua, loginNames);
            if (externalUsersInDBList != null){
                UserInfoArrayList externalUsersInDB = externalUsersInDBList.getUserInfoArrayList();
                if (externalUsersInDB != null) {
                    for (int j=0; j<externalUsersInDB.size();j++) {
                        UserInfo externalUserInfoInDB = externalUsersInDB.get(j);
                        externalUsersFromDB.put(externalUserInfoInDB.getLoginName(), externalUserInfoInDB);
                    }
                }
            }
            // The active-only filter applies only when the request is a Find_userAccountExt. It is
            // checked only against external users that have a database copy.
            boolean onlyActive = false;
            if (findUserAccount instanceof Find_userAccountExt) {
               onlyActive = ((Find_userAccountExt)findUserAccount).findOnlyActiveAccounts();
            }
            for (int i=0; i<externalUserInfoArrayList.size();i++) {
                UserInfo userInfo = externalUserInfoArrayList.get(i);
                // The join uses exact string equality of login names between the external entry
                // and its database row.
                if (externalUsersFromDB.containsKey(userInfo.getLoginName())) {
                    UserInfoExt dbUi = (UserInfoExt)externalUsersFromDB.get(userInfo.getLoginName());
                    // A blocked database copy is left out when only active accounts are wanted.
                    // Otherwise the external values are merged over the database copy's values.
                    if (onlyActive && dbUi.isBlocked()) {
                       //Don't add to the result list
                    } else {
                        userInfoArrayList.add(merge(userInfo, dbUi));
                    }
                } else {
                    // An external user without a database copy gets any missing full name, email
                    // or description from the configured default account.
                    userInfoArrayList.add(merge(userInfo, AccountConfiguration.getDefaultAccount()));
                }
            }
        } // end of fill in external users

        // Collects the names already taken by external entries, so a database row with the same
        // name is skipped. Each external user therefore appears once, with external values first.
        Set<String> userNames = new HashSet<String>(); // fill in other users from DB
        for (int i=0; i<userInfoArrayList.size();i++) {
            userNames.add(userInfoArrayList.get(i).getLoginName());
        }

        // Full database search with the original request, including any Find_userAccountExt
        // options.
        UserInfoArrayList userInfoDBArrayList = databaseBackend.findAllAccounts(findUserAccount, loginNames);
        for (int i=0; i<userInfoDBArrayList.size();i++) {
            UserInfo userInfo = userInfoDBArrayList.get(i);
            if (!userNames.contains(userInfo.getLoginName())) {
                userInfoArrayList.add(userInfo);
            }
        } // end of fill in other users from DB

        FindQualifierArrayList findQualifierArrayList  =findUserAccount.getFindQualifierArrayList();
        UserInfo[] userInfoArray = userInfoArrayList.toArray();
        // Ordering depends on whether the request's qualifiers include findByLoginName and
        // sortByNameAsc. The qualifier list must be non-null here.
        Arrays.sort(userInfoArray,new UserInfoComparator(findQualifierArrayList.contains(FindQualifier.findByLoginName), findQualifierArrayList.contains(FindQualifier.sortByNameAsc)));
        userInfoArrayList = new UserInfoArrayList(userInfoArray);

        // create and set list description
        int actualCount = userInfoArrayList.size();
        // listHead is 1-based, so 1 means the first sorted entry.
        int listHead = 1; // default head = 1
        if (findUserAccount.getListHead() != null) {
            listHead = findUserAccount.getListHead();
        }
        // A request without maxRows gets AccountConstants.DEFAULT_RESULT_SIZE entries at most.
        int maxRows = AccountConstants.DEFAULT_RESULT_SIZE;
        if (findUserAccount.getMaxRows() != null) {
            maxRows = findUserAccount.getMaxRows();
        }
        UserInfoArrayList resultUserInfoArrayList = new UserInfoArrayList();
        // Example: with 10 merged users, listHead 3 and maxRows 2, i starts at 2 and stops before
        // 4. The page then holds the 3rd and 4th users, with includeCount 2 and actualCount 10.
        int i = listHead - 1;
        int indexOfMaxRow = i + maxRows;
        for (; (i < actualCount) && (i < indexOfMaxRow); i++) { // create result user info list
            resultUserInfoArrayList.add(userInfoArrayList.get(i));
        }
        // With no matches at all, no user info list is set on the UserList, but a list description
        // with zero counts is still attached.
        if (userInfoArrayList.size() > 0) {
            userList.setUserInfoArrayList(resultUserInfoArrayList);
        }
        ListDescription listDescription = new ListDescription();
        // actualCount is the total after merging and the active filter, before paging.
        listDescription.setActualCount(actualCount);
        listDescription.setIncludeCount(resultUserInfoArrayList.size());
        listDescription.setListHead(listHead);
        userList.setListDescription(listDescription);

        // The truncated flag reflects only the external backend's answer; the database search adds
        // none.
        userList.setTruncated(externalUserList.getTruncated());
	    return userList;
	}


    /**
     * Builds a new UserInfo under userInfo's login name. Full name, email and description come
     * from userInfo when non-null, otherwise from the account. Example: an external entry with no
     * email, merged with a default account whose email is set, takes the default email. No other
     * account field is copied.
     */
    protected UserInfo merge(UserInfo userInfo, UserAccount userAccount) throws LocalizedAccountException {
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
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        }
    }

    /**
     * Returns every match without paging. External entries are first completed from the default
     * account, then joined by login name with the database rows through the list merge, then
     * sorted by the request's qualifiers.
     */
    protected UserInfoArrayList findAllAccountsInternal(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException {

		// The external backend must return a non-null UserList here. Only its user list is used,
		// and the truncated flag is dropped.
		UserList userList = externalBackend.findAllAccounts(findUserAccount, loginNames);
        UserInfoArrayList ldapTempUserInfoArrayList = userList.getUserInfoArrayList();
        UserInfoArrayList ldapUserInfoArrayList = null;
        if (ldapTempUserInfoArrayList  != null) {
            ldapUserInfoArrayList = new UserInfoArrayList();
            for (int i=0; i<ldapTempUserInfoArrayList.size();i++) {
                UserInfo userInfo = ldapTempUserInfoArrayList.get(i);
                ldapUserInfoArrayList.add(merge(userInfo, AccountConfiguration.getDefaultAccount()));
            }
        }
        UserInfoArrayList dbUserInfoArrayList = databaseBackend.findAllAccounts(findUserAccount, loginNames);

        // Entries with equal login names become one entry, with external values preferred over
        // database values.
        UserInfoArrayList userInfoArrayList = merge(ldapUserInfoArrayList, dbUserInfoArrayList);
        FindQualifierArrayList findQualifierArrayList  =findUserAccount.getFindQualifierArrayList();
        UserInfo[] userInfoArray = userInfoArrayList.toArray();
        Arrays.sort(userInfoArray,new UserInfoComparator(findQualifierArrayList.contains(FindQualifier.findByLoginName), findQualifierArrayList.contains(FindQualifier.sortByNameAsc)));
        userInfoArrayList = new UserInfoArrayList(userInfoArray);
        return userInfoArrayList;
	}


    /**
     * Merges two lists.
     * @param ldapList users from LDAP
     * @param dbList user from DB
     * @return Merged list
     */
    protected UserInfoArrayList merge(UserInfoArrayList ldapList, UserInfoArrayList dbList) throws LocalizedAccountException {
        // handle null and empty lists
        if (ldapList != null && dbList == null) {
            // The early returns hand back the given list object itself, not a copy.
            return ldapList;
        }
        if (ldapList == null && dbList != null) {
            return dbList;
        }
        // Reached only when both lists are null.
        if (ldapList == null) {
            return new UserInfoArrayList();
        }
        if (ldapList.size() > 0 && dbList.size() == 0) {
            return ldapList;
        }
        if (dbList.size() > 0 && ldapList.size() == 0) {
            return dbList;
        }
        // Reached only when both lists are empty.
        if (ldapList.size() == 0) {
             return new UserInfoArrayList();
        }

        UserInfoArrayList result = new UserInfoArrayList();
        // Both arrays are sorted with the same comparator settings before the walk below.
        UserInfoComparator userInfoComparator = new UserInfoComparator(true, true);

        UserInfo[] ldapArray = ldapList.toArray();
        UserInfo[] dbArray = dbList.toArray();

        Arrays.sort(ldapArray, userInfoComparator);
        Arrays.sort(dbArray, userInfoComparator);                 

        // i and j index the external and database arrays. ldapInfo and dbInfo always hold the
        // current, not-yet-added element of each.
        int r = 0;
        int j = 0;
        int i = 0;
        // Both arrays are non-empty here, because the early returns above handled every null or
        // empty case.
        UserInfo dbInfo = dbArray[j];
        UserInfo ldapInfo = ldapArray[i];
        // merge
        while (i < ldapArray.length && j < dbArray.length) {
            // String.compareTo is case-sensitive and lexicographic. The walk pairs equal names
            // only if both arrays are in this order after the sort.
            r = ldapInfo.getLoginName().compareTo(dbInfo.getLoginName());
            // Equal names give one merged entry with external fields preferred, and both cursors
            // advance.
            if (r == 0) {
                UserInfo ui = merge(ldapInfo, dbInfo);
                result.add(ui);
                i++;
                if (i >= ldapArray.length) {
                    // dbInfo at j was just merged, so the remaining database entries start after
                    // j.
                    add(result, dbArray, j); // add remaining user-infos from DB
                    break;
                } else {
                    ldapInfo = ldapArray[i];
                }
                j++;
                if (j >= dbArray.length) {
                    // ldapInfo was already advanced to index i and not yet added, so the
                    // four-argument add writes it before the entries after i.
                    add(result, ldapArray, i, ldapInfo); // add remaining user-infos from LDAP
                    break;
                } else {
                    dbInfo = dbArray[j];
                }
            } else if (r < 0) {
                // The smaller external name has no database partner and goes in unchanged.
                result.add(ldapInfo);
                i++;
                if (i >= ldapArray.length) {
                    // The current database element has not been added yet, so it is written before
                    // those after j.
                    add(result, dbArray, j, dbInfo); // add remaining user-infos from DB
                    break;
                } else {
                    ldapInfo = ldapArray[i];
                }
            } else {
                // The smaller database name has no external partner and goes in unchanged.
                result.add(dbInfo);
                j++;
                if (j >= dbArray.length) {
                    add(result, ldapArray, i, ldapInfo); // add remaining user-infos from LDAP
                    break;
                } else {
                    dbInfo = dbArray[j];
                }
            }
        }

        return result;
    }

    /**
     * Writes the pending current element, then every element after index, so neither is lost when
     * one side runs out.
     */
    protected void add(UserInfoArrayList result, UserInfo[] userInfos, int index, UserInfo userInfo) {
        result.add(userInfo);
        add(result, userInfos, index);
    }

    /**
     * Add the user infos following the given index to the result.
     * @param result Result list
     * @param userInfos User info array
     * @param index Index of last processed item
     */
    protected void add(UserInfoArrayList result, UserInfo[] userInfos, int index) {
        // index is the last processed position, so copying starts at index + 1. An index equal to
        // the last position adds nothing.
        for(int k = index + 1 ; k<userInfos.length;k++) {
            result.add(userInfos[k]);    
        }
    }

    /**
     * The first argument wins field by field, as in the UserInfo/UserAccount overload. The result
     * is a plain UserInfo holding only login name, full name, email and description.
     */
    protected UserInfo merge(UserInfo info1, UserInfo info2) throws LocalizedAccountException {
        try {
            UserInfo userInfo = new UserInfo(info1.getLoginName());

            if (info1.getFullName() != null) {
                userInfo.setFullName(info1.getFullName());
            } else if (info2.getFullName() != null) {
                userInfo.setFullName(info2.getFullName());
            }

            if (info1.getEmail() != null) {
                userInfo.setEmail(info1.getEmail());
            } else if (info2.getEmail() != null) {
                userInfo.setEmail(info2.getEmail());
            }

            if (info1.getDescription() != null) {
                userInfo.setDescription(info1.getDescription());
            } else if (info2.getDescription() != null) {
                userInfo.setDescription(info2.getDescription());
            }

            return userInfo;
        } catch (InvalidParameterException e) {
           log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );        
        }
    }

    /**
     * Writes an update either as an external user's database copy or as an internal user, as
     * decided by the external backend. Requests for users the external backend does not know are
     * accepted only when enableMoreBackends is true.
     */
    protected UserAccount updateUserAccountInternal(UserAccount userAccount, boolean enableMoreBackends) throws LocalizedAccountException {
		String loginName = userAccount.getLoginName();
		UserAccount account = null;
        // A UserAccountExt flagged as duplicated is used as its own reference, without re-reading
        // the external backend. check() then finds every field equal, and only its password rule
        // can reject the request.
        if ((userAccount instanceof UserAccountExt) && (((UserAccountExt)userAccount).isDuplicatedAccount())) {
            account = userAccount;
        }
		if (account == null) {
			// Otherwise the external backend decides: any non-null record makes this an external
			// user.
			account = externalBackend.getUserAccount(loginName);
		}
		if (account != null) {
			// Validation runs before any write, so a rejection leaves the database untouched and
			// the wrapper rolls back.
			check(account, userAccount); //also throws LocalizedException
			try {
				// The caller's password is replaced by the marker hash. check() has already made
				// sure the caller supplied none, or only blanks.
				userAccount.setPassword(AccountHelper.toMD5("ldap"));
			} catch(InvalidParameterException e) {
                log.error("InvalidParameterException", e);
                throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
            } catch(java.io.UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingException", e);
                throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
            }
			userAccount.setExternal(Boolean.TRUE);
            try {
                // The lookup only probes for a database copy. The catch also covers
                // updateUserAccount, so an update failing with LocalizedAccountException is
                // followed by a create attempt.
                databaseBackend.getUserAccount(userAccount.getLoginName());
                userAccount = databaseBackend.updateUserAccount(userAccount, enableMoreBackends);
            } catch (LocalizedAccountException e) {
                userAccount = databaseBackend.createUserAccount(userAccount, enableMoreBackends);
            }
		} else { // account is not in the external backend
            // Users unknown to the external backend may be updated here only when other backends
            // are allowed.
            if (!enableMoreBackends) {
                throw new LocalizedAccountException(13003,
                        new L10nUserManagement("ERROR_13003_NoMoreBackendSave")
                );
            }
			// Stores the user as internal, so later logins check the password against the
			// database.
			userAccount.setExternal(Boolean.FALSE);
			userAccount = databaseBackend.updateUserAccount(userAccount, enableMoreBackends);	
		}
		return userAccount;		
	}

	/**
	 * Compares the external record (account) with the request (userAccount). An email difference
	 * only logs a warning. Full name and language code must match whenever the external value is
	 * set: external full name "A" against a null request gives "A".equals(null) false, so the
	 * request is rejected. A non-blank password is rejected. The remaining fields are compared
	 * only when both sides are non-null.
	 */
	protected void check(UserAccount account, UserAccount userAccount) throws LocalizedAccountException {
		// An email mismatch logs a warning and does not stop the update or create.
		if (account.getEmail() != null && !account.getEmail().equals(userAccount.getEmail())) {
			// log warning only
			log.warn(new L10nUserManagement("WARN_13003_InvalidRequestLdap_P1", "email").getString());
		}
		// A null requested full name also counts as a mismatch when the external full name is set.
		if (account.getFullName() != null && !account.getFullName().equals(userAccount.getFullName())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "fullName")
			);
		}
		// Same rule as full name: when set externally, the language code must be repeated exactly.
		if (account.getLanguageCode() != null && !account.getLanguageCode().equals(userAccount.getLanguageCode())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "languageCode")
			);
		}
		// A password of only spaces passes this rule. The callers then overwrite the password with
		// the marker hash.
		if (userAccount.getPassword() != null && !"".equals(userAccount.getPassword().trim())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdapPassword")
			);
		}
		// optional fields
		if (account.getDescription() != null && userAccount.getDescription() != null &&
										!account.getDescription().equals(userAccount.getDescription())) {
			// From here on, a field is compared only when both sides are non-null, so omitting an
			// optional field never triggers an error.
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "description")
			);
		}
		if (account.getBusinessName() != null && userAccount.getBusinessName() != null &&
										!account.getBusinessName().equals(userAccount.getBusinessName())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "businessName")
			);
		}
		if (account.getPhone() != null && userAccount.getPhone() != null &&
										!account.getPhone().equals(userAccount.getPhone())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "phone")
			);
		}
		if (account.getAlternatePhone() != null && userAccount.getAlternatePhone() != null &&
								!account.getAlternatePhone().equals(userAccount.getAlternatePhone())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "alternatePhone")
			);
		}
		if (account.getAddress() != null && userAccount.getAddress() != null &&
										!account.getAddress().equals(userAccount.getAddress())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "address")
			);
		}
		if (account.getCity() != null && userAccount.getCity() != null &&
										!account.getCity().equals(userAccount.getCity())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "city")
			);
		}
		if (account.getStateProvince() != null && userAccount.getStateProvince() != null &&
										!account.getStateProvince().equals(userAccount.getStateProvince())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "stateProvince")
			);
		}
		if (account.getCountry() != null && userAccount.getCountry() != null &&
										!account.getCountry().equals(userAccount.getCountry())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "country")
			);
		}
		if (account.getZip() != null && userAccount.getZip() != null &&
										!account.getZip().equals(userAccount.getZip())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "zip")
			);
		}
        if (account.getExpires() != null && userAccount.getExpires() != null &&
										!account.getExpires().equals(userAccount.getExpires())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "expires")
			);
		}
        if (account.getExpiration() != null && userAccount.getExpiration() != null &&
										!account.getExpiration().equals(userAccount.getExpiration())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "expiration")
			);
		}
        if (account.getBlocked() != null && userAccount.getBlocked() != null &&
										!account.getBlocked().equals(userAccount.getBlocked())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "blocked")
			);
		}
		if (account.getAssertionsLimit() != null && userAccount.getAssertionsLimit() != null &&
										!account.getAssertionsLimit().equals(userAccount.getAssertionsLimit())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "assertionsLimit")
			);
		}
		if (account.getBindingsLimit() != null && userAccount.getBindingsLimit() != null &&
										!account.getBindingsLimit().equals(userAccount.getBindingsLimit())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "bindingsLimit")
			);
		}
		if (account.getBusinessesLimit() != null && userAccount.getBusinessesLimit() != null &&
									!account.getBusinessesLimit().equals(userAccount.getBusinessesLimit())) {
			// A businessesLimit mismatch is reported under the name "entitiesLimit".
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "entitiesLimit")
			);
		}
		if (account.getServicesLimit() != null && userAccount.getServicesLimit() != null &&
									!account.getServicesLimit().equals(userAccount.getServicesLimit())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "servicesLimit")
			);
		}
		if (account.getSubscriptionsLimit() != null && userAccount.getSubscriptionsLimit() != null &&
								!account.getSubscriptionsLimit().equals(userAccount.getSubscriptionsLimit())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "subscriptionsLimit")
			);
		}
		if (account.getTModelsLimit() != null && userAccount.getTModelsLimit() != null &&
									!account.getTModelsLimit().equals(userAccount.getTModelsLimit())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "tModelsLimit")
			);
		}
		if (account.getPropertyArrayList() != null && userAccount.getPropertyArrayList() != null &&
									!account.getPropertyArrayList().equals(userAccount.getPropertyArrayList())) {
			throw new LocalizedAccountException(13003,
				new L10nUserManagement("ERROR_13003_InvalidRequestLdap_P1", "propertyArrayList")
			);
		}
	}

    /**
     * Creates the database record for a new account. It is flagged external, with the marker
     * password, when the external backend returns a record with the same login name. Otherwise it
     * is created as internal, and only when enableMoreBackends is true.
     */
    protected UserAccountExt createUserAccountInternal(UserAccount userAccount, boolean enableMoreBackends) throws LocalizedAccountException {
        UserAccountExt result = null;
		String loginName = userAccount.getLoginName();
		UserAccount account = externalBackend.getUserAccount(loginName);
		// Unlike the update path, the external record also needs a matching login name under
		// AccountHelper.equalLoginName to count as external.
		if (account != null && AccountHelper.equalLoginName(loginName, account.getLoginName())) {
			check(account, userAccount); //also throws LocalizedException
			try {
				userAccount.setPassword(AccountHelper.toMD5("ldap"));
			} catch(InvalidParameterException e) {
                log.error("InvalidParameterExcpetion", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            } catch(java.io.UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001")
                );
            }
			userAccount.setExternal(Boolean.TRUE);
			// The database backend performs the actual insert, so any duplicate-login handling
			// happens there.
			result = databaseBackend.createUserAccount(userAccount, enableMoreBackends);
		} else {
            if (!enableMoreBackends) {
                throw new LocalizedAccountException(13003,
                        new L10nUserManagement("ERROR_13003_NoMoreBackendSave")
                );
            }
            userAccount.setExternal(Boolean.FALSE);
			result = databaseBackend.createUserAccount(userAccount, enableMoreBackends);
		}
        return result;
    }

    /**
     * Only the database record is ever deleted; the external directory is not changed. The
     * external lookup runs first so that a failed delete can be reported more precisely.
     */
    protected UserAccount deleteUserAccountInternal(String loginName)  throws LocalizedAccountException{
        // find account in external backend
        UserAccount account = externalBackend.getUserAccount(loginName);
        try {
            return databaseBackend.deleteUserAccount(loginName);
        } catch (LocalizedAccountException e) {
            // A failed database delete of a name the external backend knows becomes error 13003,
            // naming the login. Any other failure is rethrown unchanged.
            if (account != null) {
               throw new LocalizedAccountException(13003,
                       new L10nUserManagement("ERROR_13003_LDAPUserCannotBeManaged_P1", loginName));
            } else {
               throw e;
            }
        }
    }

    /**
     * Returns an external user's record completed from its database copy or from the default
     * account, with the directory entry name and a flag telling whether a database copy exists.
     * For an internal user it returns the plain database record.
     */
    protected UserAccount getUserAccountInternal(String loginName) throws LocalizedAccountException {
        UserAccount result = null;
		// The cast requires the external backend to return UserAccountExt objects; any other type
		// throws ClassCastException.
		UserAccountExt ldapAccount = (UserAccountExt) externalBackend.getUserAccount(loginName);
		if (ldapAccount != null) { // external user
			UserAccount dbAccount = null;
            boolean existInDB = false;
            try {
                // Any LocalizedAccountException from the database lookup is taken to mean there is
                // no copy.
                dbAccount = databaseBackend.getUserAccount(loginName);
                existInDB = true;
            } catch (LocalizedAccountException lae) {
                // Ignore this exception.
            }
			if (existInDB) {
				// External values win, and the database copy fills the gaps, including the
				// external flag.
				result = merge(ldapAccount, dbAccount); // merge can throw LocalizedException
			} else { // external user has no DB record
                // Without a copy, the default account fills the gaps, and the external flag is
                // forced to TRUE.
                result = merge(ldapAccount, AccountConfiguration.getDefaultAccount());
				result.setExternal(Boolean.TRUE);
			}
            ((UserAccountExt)result).setLdapDn(ldapAccount.getLdapDn());
            ((UserAccountExt)result).setDuplicatedAccount(existInDB);
		} else {  // internal user
			// An internal user's database record is returned as stored, with no directory entry
			// name or duplicated flag set.
			result = databaseBackend.getUserAccount(loginName);
		}
        return result;
    }

    /**
     * Resolves many names with two database queries instead of one per name. Results come in three
     * groups: external users with a database copy, external users without one, and names the
     * external backend did not return, looked up in the database directly.
     */
    protected List<UserAccount> getUserAccountsInternal(List<String> loginNames) throws LocalizedAccountException {
        List<UserAccount> results = new ArrayList<UserAccount>();
        List<UserAccount> dbAccounts = new ArrayList<UserAccount>();
        // Using sets collapses repeated login names, so each name is resolved once.
        Set<String> notFoundLogins = new HashSet<String>(loginNames);
        Set<String> foundLogins = new HashSet<String>();
        Map<String, UserAccount> usersMap = new HashMap<String, UserAccount> ();

        // The external backend must return a non-null list. The names it returns become the keys
        // for the merge below.
        List<UserAccount> ldapAccounts = externalBackend.getUserAccounts(loginNames);
        for (UserAccount ldapAccount : ldapAccounts) {
            notFoundLogins.remove(ldapAccount.getLoginName());
            foundLogins.add(ldapAccount.getLoginName());
            usersMap.put(ldapAccount.getLoginName(), ldapAccount);
        }

        // The database is queried only for external names, to find their copies.
        dbAccounts.addAll(databaseBackend.getUserAccounts(new ArrayList<String>(foundLogins)));
        for (UserAccount dbAccount : dbAccounts) {
            // Only names that are both external and requested are merged. Removing them from
            // foundLogins leaves exactly the external users without a copy.
            if (foundLogins.contains(dbAccount.getLoginName())) {
                foundLogins.remove(dbAccount.getLoginName());
                UserAccount ua = merge(usersMap.get(dbAccount.getLoginName()), dbAccount);
                UserAccountExt uae = (UserAccountExt)usersMap.get(dbAccount.getLoginName());
                ((UserAccountExt)ua).setLdapDn(uae.getLdapDn());
                ((UserAccountExt)ua).setDuplicatedAccount(true);
                results.add(ua);
            }
        }

        // External users without a database copy get their missing fields from the default
        // account. The order within this group follows HashSet iteration and is unspecified.
        for (String foundLogin: foundLogins) {
            UserAccount ua = merge(usersMap.get(foundLogin), AccountConfiguration.getDefaultAccount());
            UserAccountExt uae = (UserAccountExt) usersMap.get(foundLogin);
            ((UserAccountExt)ua).setLdapDn(uae.getLdapDn());
            ((UserAccountExt)ua).setDuplicatedAccount(false);
            results.add(ua);
        }

        // Example: request [a, b, c], the external backend returns a and b, and the database holds
        // a and c. The result is a merged a (duplicated true), then b from defaults (duplicated
        // false), then c straight from the database.
        results.addAll(databaseBackend.getUserAccounts(new ArrayList<String>(notFoundLogins)));
        return results;
    }

    /**
	 * Merges two UserAccounts and return UserAccount. Example, two accounts produce one account with:
	 * account1.email or account2.email (prefer account1)
	 * 
	 * @param account1 first UserAccount to merge
	 * @param account2 second UserAccount to merge
	 * @return new UserAccount after merge
	 */
	protected UserAccount merge(UserAccount account1, UserAccount account2) throws LocalizedAccountException {
		// Creates a UserAccountExt so callers can cast the result and set the directory entry name
		// and duplicated flag. Neither of these, nor the password, is copied below.
		UserAccount userAccount = new UserAccountExt();
        try {
		
            // Each field takes account1's value when non-null, otherwise account2's value, which
            // may itself be null.
            if (account1.getLoginName() != null) {
                userAccount.setLoginName(account1.getLoginName());
            } else {
                userAccount.setLoginName(account2.getLoginName());
            }
            if (account1.getEmail() != null) {
                userAccount.setEmail(account1.getEmail());
            } else {
                userAccount.setEmail(account2.getEmail());
            }
            if (account1.getFullName() != null) {
                userAccount.setFullName(account1.getFullName());
            } else {
                userAccount.setFullName(account2.getFullName());
            }
            if (account1.getDescription() != null) {
                userAccount.setDescription(account1.getDescription());
            } else {
                userAccount.setDescription(account2.getDescription());
            }
        
            if (account1.getLanguageCode() != null) {
                userAccount.setLanguageCode(account1.getLanguageCode());
            } else {
                userAccount.setLanguageCode(account2.getLanguageCode());
            }
            if (account1.getBusinessName() != null) {
                userAccount.setBusinessName(account1.getBusinessName());
            } else {
                userAccount.setBusinessName(account2.getBusinessName());
            }
            if (account1.getPhone() != null) {
                userAccount.setPhone(account1.getPhone());
            } else {
                userAccount.setPhone(account2.getPhone());
            }
            if (account1.getAlternatePhone() != null) {
                userAccount.setAlternatePhone(account1.getAlternatePhone());
            } else {
                userAccount.setAlternatePhone(account2.getAlternatePhone());
            }
            if (account1.getAddress() != null) {
                userAccount.setAddress(account1.getAddress());
            } else {
                userAccount.setAddress(account2.getAddress());
            }
            if (account1.getCity() != null) {
                userAccount.setCity(account1.getCity());
            } else {
                userAccount.setCity(account2.getCity());
            }
            if (account1.getStateProvince() != null) {
                userAccount.setStateProvince(account1.getStateProvince());
            } else {
                userAccount.setStateProvince(account2.getStateProvince());
            }
            if (account1.getCountry() != null) {
                userAccount.setCountry(account1.getCountry());
            } else {
                userAccount.setCountry(account2.getCountry());
            }
            if (account1.getZip() != null) {
                userAccount.setZip(account1.getZip());
            } else {
                userAccount.setZip(account2.getZip());
            }
            if (account1.getExpiration() != null) {
                userAccount.setExpiration(account1.getExpiration());
            } else {
                userAccount.setExpiration(account2.getExpiration());
            }
            if (account1.getExpires() != null) {
                userAccount.setExpires(account1.getExpires());
            } else {
                userAccount.setExpires(account2.getExpires());
            }
            // The external flag follows the same rule, so a flag set on the first account
            // overrides the second account's flag.
            if (account1.getExternal() != null) {
                userAccount.setExternal(account1.getExternal());
            } else {
                userAccount.setExternal(account2.getExternal());
            }
            if (account1.getBlocked() != null) {
                userAccount.setBlocked(account1.getBlocked());
            } else {
                userAccount.setBlocked(account2.getBlocked());
            }
            if (account1.getTModelsLimit() != null) {
                userAccount.setTModelsLimit(account1.getTModelsLimit());
            } else {
                userAccount.setTModelsLimit(account2.getTModelsLimit());
            }
            if (account1.getBusinessesLimit() != null) {
                userAccount.setBusinessesLimit(account1.getBusinessesLimit());
            } else {
                userAccount.setBusinessesLimit(account2.getBusinessesLimit());
            }
            if (account1.getServicesLimit() != null) {
                userAccount.setServicesLimit(account1.getServicesLimit());
            } else {
                userAccount.setServicesLimit(account2.getServicesLimit());
            }
            if (account1.getBindingsLimit() != null) {
                userAccount.setBindingsLimit(account1.getBindingsLimit());
            } else {
                userAccount.setBindingsLimit(account2.getBindingsLimit());
            }
            if (account1.getAssertionsLimit() != null) {
                userAccount.setAssertionsLimit(account1.getAssertionsLimit());
            } else {
                userAccount.setAssertionsLimit(account2.getAssertionsLimit());
            }
            if (account1.getSubscriptionsLimit() != null) {
                userAccount.setSubscriptionsLimit(account1.getSubscriptionsLimit());
            } else {
                userAccount.setSubscriptionsLimit(account2.getSubscriptionsLimit());
            }
            if (account1.getLastLoginTime() != null) {
                userAccount.setLastLoginTime(account1.getLastLoginTime());
            } else {
                userAccount.setLastLoginTime(account2.getLastLoginTime());
            }
            // Properties are combined by name instead of one list replacing the other.
            PropertyArrayList propertyArrayList = merge(account1.getPropertyArrayList(), account2.getPropertyArrayList());
            // An empty combined list is not set, so the new account keeps its own default property
            // list.
            if (propertyArrayList != null && propertyArrayList.size() > 0) {
                userAccount.setPropertyArrayList(propertyArrayList);
            }

			return userAccount;
        } catch (InvalidParameterException e) {
           log.error("InvalidParameterException", e);
           throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001")
            );
        }
	}
	
	/**
	 * Merges two PropertyArrayLists and return concatenated PropertyArrayList without duplicity.
	 * 
	 * @param palA first PropertyArrayList to merge
	 * @param palB second PropertyArrayList to merge
	 * @return new PropertyArrayList after merge
	 */
	protected PropertyArrayList merge(PropertyArrayList palA, PropertyArrayList palB) {
		// Keeps every entry of palA and adds each palB entry whose name is not already present.
		// Example: palA [x=1] and palB [x=2, y=3] give [x=1, y=3].
		if (palA == null && palB == null) {
			return null;
		}
		if (palB == null) {
			return palA;
		}
		if (palA == null) {
			return palB;
		}
		// Builds a new list when both inputs are present. When one side is null, the other list
		// object is returned itself.
		PropertyArrayList result = new PropertyArrayList();
		result.addAll(palA);
		for (int i = 0; i < palB.size(); i++) {
			Property property = palB.get(i);
			String name = property.getName();
			// The check runs against the growing result, so a second palB entry with an
			// already-used name is also dropped.
			if (!contains(result, name)) {
				result.add(property);
			}
		}
		return result;
	}
	
	/**
	 * Check if propertyArrayList contains property with name = propertyName.
	 * 
	 * @param propertyArrayList List of Property
	 * @param propertyName Name of Property
	 * @return true if propertyArrayList contains property with name = propertyName, otherwise false
	 */
	protected boolean contains(PropertyArrayList propertyArrayList, String propertyName) {
		// A null list contains nothing. Otherwise the list is scanned in order, and names match
		// only by exact equals.
		if (propertyArrayList == null) {
			return false;
		}
		for (int i = 0; i < propertyArrayList.size(); i++) {
			if (propertyName.equals(propertyArrayList.get(i).getName())) {
				return true;
			}
		}
		return false;
	}

    /**
     * The external backend authenticates first. An external user who logs in for the first time
     * gets a database copy created. Everyone else is authenticated by the database, and only when
     * other backends are allowed.
     */
    protected void loginInternal(String loginName, String password, boolean enableMoreBackends) throws LocalizedAccountException {
        // False covers both an unknown user and a wrong password, so both fall through to the
        // database branch.
        boolean exists = externalBackend.login(loginName, password);
        if (exists) { // external user
            boolean userAllreadyExist = false;
            try {
                // Probes only for an existing database copy. Any LocalizedAccountException counts
                // as "no copy".
                databaseBackend.getUserAccount(loginName);
                userAllreadyExist = true;
            } catch (LocalizedAccountException lae) {
                // Ignore this exception.
            }
            if (userAllreadyExist) {
                // The password was already verified externally, so the database login receives the
                // marker value instead of the user's password.
                databaseBackend.login(loginName, "ldap", enableMoreBackends);
            } else {
                // A second external read fetches the full record that becomes the database copy.
                UserAccount ldapAccount = externalBackend.getUserAccount(loginName);
                UserAccount userAccount = merge(ldapAccount, AccountConfiguration.getDefaultAccount());
                try {
                    userAccount.setPassword(AccountHelper.toMD5("ldap"));
                    // The stored login name is the one AccountHelper.realLoginName derives from
                    // the external record's name.
                    String login = AccountHelper.realLoginName(userAccount.getLoginName());
                    userAccount.setLoginName(login);
                } catch(InvalidParameterException e) {
                    log.error("InvalidParameterExcpetion", e);
                    throw new LocalizedAccountException(13001,
                            new L10nUserManagement("ERROR_13001")
                    );
                } catch(java.io.UnsupportedEncodingException e) {
                    log.error("UnsupportedEncodingException", e);
                    throw new LocalizedAccountException(13001,
                            new L10nUserManagement("ERROR_13001")
                    );
                }
                userAccount.setExternal(Boolean.TRUE);
                // The copy is created through the AccountCoreApiImpl instance rather than directly
                // through databaseBackend.
                AccountCoreApiImpl.getApiInstance().createExternalUserAccount(userAccount);
            }
        } else { //internal user
            // With other backends disabled, a failed external login gives the same
            // unknown-user-or-password error as a wrong password.
            if (!enableMoreBackends) {
                throw new LocalizedAccountException(13005, 
                        new L10nUserManagement("ERROR_13005_UnknownUserPassword"));
            }
            // The DB copy of an external user holds only the marker password: such a user logs in
            // through the external backend alone.
            UserAccount copy = null;
            try {
                copy = databaseBackend.getUserAccount(loginName);
            } catch (LocalizedAccountException lae) {
                // An unknown user is refused by the DB login below.
            }
            // A database copy flagged external is refused here, so a database password can never
            // stand in for an external user's credentials.
            if (copy != null && Boolean.TRUE.equals(copy.getExternal())) {
                throw new LocalizedAccountException(13005,
                        new L10nUserManagement("ERROR_13005_UnknownUserPassword"));
            }
            // The database login always receives true, whatever enableMoreBackends the caller
            // passed.
            databaseBackend.login(loginName, password, true);
        }
    }

    /**
     * Creates the database copy of an external user the same way a first login does, but without
     * checking a password. Nothing happens when the external backend does not know the name or a
     * copy already exists.
     */
    protected void duplicateExternalUserInternal(String loginName) throws LocalizedAccountException {
        boolean exists = false;
        try {
            // An exception from the external lookup is treated the same as an unknown user.
            exists =  (externalBackend.getUserAccount(loginName) != null);
        } catch (LocalizedAccountException e) {
            exists = false; //there is no user with the same login;
        }
        if (exists) {
            boolean userAllreadyExist = false;
            try {
                databaseBackend.getUserAccount(loginName);
                userAllreadyExist = true;
            } catch (LocalizedAccountException lae) {
                // Ignore this exception.
            }
            if (!userAllreadyExist) { //there isn't a copy of user in db
                // The full external record is read again to build the copy.
                UserAccount ldapAccount = externalBackend.getUserAccount(loginName);
                UserAccount userAccount = merge(ldapAccount, AccountConfiguration.getDefaultAccount());
                try {
                    userAccount.setPassword(AccountHelper.toMD5("ldap"));
                    String login = AccountHelper.realLoginName(userAccount.getLoginName());
                    userAccount.setLoginName(login);
                } catch(InvalidParameterException e) {
                    log.error("InvalidParameterExcpetion", e);
                    throw new LocalizedAccountException(13001,
                            new L10nUserManagement("ERROR_13001")
                    );
                } catch(java.io.UnsupportedEncodingException e) {
                    log.error("UnsupportedEncodingException", e);
                    throw new LocalizedAccountException(13001,
                            new L10nUserManagement("ERROR_13001")
                    );
                }
                userAccount.setExternal(Boolean.TRUE);
                AccountCoreApiImpl.getApiInstance().createExternalUserAccount(userAccount);
            }
        }
    }

    /**
     * Lists the names stored in the database as external users that the external backend no longer
     * returns. No transaction is opened here. A null or empty stored list gives an empty result.
     */
    public StringArrayList getNonExistentExternalUsers () throws LocalizedAccountException {
        StringArrayList result = new StringArrayList();
        StringArrayList externalUsers = databaseBackend.getExternalUsers();
        if (externalUsers != null && externalUsers.size() > 0) {
            for (int i = 0; i<externalUsers.size(); i++) {
                String loginName = externalUsers.get(i);
                UserAccount ldapAccount = externalBackend.getUserAccount(loginName);
                if (ldapAccount == null) { //user doesn't exist
                    result.add(loginName);
                }
            }
        }
        return result;
    }

    /**
     * Applies the same existence test to a caller-supplied list. A null or empty input gives an
     * empty result.
     */
    public StringArrayList getNonExistingExternalUsers (StringArrayList users) throws LocalizedAccountException {
        StringArrayList result = new StringArrayList();
        if (users != null && users.size() > 0) {
            for (int i = 0; i<users.size(); i++) {
                String loginName = users.get(i);
                UserAccount ldapAccount = externalBackend.getUserAccount(loginName);
                if (ldapAccount == null) { //user doesn't exist
                    result.add(loginName);
                }
            }
        }
        return result;
    }

    /**
     * @see com.ixretia.uddi.account.AccountBackendApi#createExternalUserAccount
     */
    public UserAccountExt createExternalUserAccount(UserAccount userAccount) throws LocalizedAccountException {
        // Delegates directly to the database backend, with no transaction opened here and no
        // external lookup.
        return databaseBackend.createExternalUserAccount(userAccount);
    }

    /**
     * Loads the marker bean on first use under the configuration key shown. It is not synchronized
     * itself, but getApiInstance calls it while holding the class lock.
     */
    public static boolean isUserManagementConfigurationRefreshed() {
        if (configInstance == null) {
             configInstance = (ConfigurationRefreshedMarker) ConfigManager.getInstance().getConfiguration("accountApi.configration.refreshedMarker");
        }
        return configInstance.isUserManagementConfigurationRefreshed();
    }

    public static void setUserManagementConfigurationRefreshed(boolean refreshed) {
        if (configInstance == null) {
             configInstance = (ConfigurationRefreshedMarker) ConfigManager.getInstance().getConfiguration("accountApi.configration.refreshedMarker");
        }
        // Unlike the getter, this checks for a missing bean, so setting the flag without a
        // configured marker does nothing.
        if (configInstance != null) {
            configInstance.setUserManagementConfigurationRefreshed(refreshed);
        }
    }

}
