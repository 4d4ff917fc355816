/*
 * Reads and writes user accounts in the passwd table, with their extra name/value properties in
 * passwdProperty. Each public method opens a transaction through the inherited beginReadOnly or
 * beginReadWrite, hands off to a protected *Internal method, and turns DatabaseCoreException and
 * SQLException into a LocalizedAccountException with code 13001. Read-only paths always call end()
 * in finally. Write paths call commit() and set an ok flag; if that flag is still false in
 * finally, they roll back. The *Internal methods obtain their connection from getConnection(), so
 * they must run inside one of those begin calls. Search queries are built by findUserAccountQuery
 * and findQualifiersCondition from the caller's find qualifiers, then paged over a scrollable
 * result set.
 */
package com.ixretia.uddi.account.database;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.DBAccountApi;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.struct.Find_userAccountExt;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.util.UUID;
import com.ixretia.uddi.database.DatabaseApi;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.ConnectionMonitor;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.DomainList;
import org.ixretia.uddi.account.struct.Enable_userAccount;
import org.ixretia.uddi.account.struct.FindQualifier;
import org.ixretia.uddi.account.struct.FindQualifierArrayList;
import org.ixretia.uddi.account.struct.Find_domain;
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
 * Database backend for the account API. It inherits transaction handling, getConnection(), quote()
 * and close() from DatabaseApi. The class declares no instance fields, so every call depends only
 * on its arguments and on the transaction state kept by the superclass.
 */
public class DBAccountApiImpl extends DatabaseApi implements DBAccountApi {

    /**
     * Shared by all instances; every failure is logged here before being replaced by a localized
     * exception, so the original stack trace survives only in the log.
     */
    private static Log log = LogFactory.getLog(DBAccountApiImpl.class);
    
    /**
     * Ends with "WHERE " so findUserAccountQuery can append its first condition without AND; every
     * condition from findQualifiersCondition then starts with " AND". fetchUserInfo reads these
     * five columns by name, so a column renamed here must also be renamed there.
     */
    private static String FIND_USER_ACCOUNT_QUERY_BEGINNING = "SELECT P.loginName, P.fullName, P.email, P.description, P.blocked FROM passwd P WHERE ";

    /**
     * Find external user accounts.
     */
    public UserList findExternalUserAccount(Find_userAccount find_userAccount, List<String> loginNames) throws LocalizedAccountException {
        // Passes externalUsers=true, so only rows whose externalAccount is 'y' can match.
        return findUserAccount(find_userAccount, loginNames, true);
    }

    public void duplicateExternalUser(String loginName) {
        // nothing to do
    }

    /**
     * Find local user accounts.
     */
    public UserList findUserAccount(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException {
        // Passes externalUsers=false, so only rows whose externalAccount is 'n' can match.
        return findUserAccount(findUserAccount, loginNames, false);
    }

    /**
     * Template used by both find variants. It opens a read-only transaction and always ends it in
     * finally. A failure in end() is only logged as a warning, so it neither hides the result nor
     * replaces an exception already propagating. A LocalizedAccountException raised inside passes
     * through unchanged; only the two low-level exception types are turned into 13001.
     */
    protected UserList findUserAccount(Find_userAccount findUserAccount, List<String> loginNames, boolean externalUsers) throws LocalizedAccountException {
        UserList result = null;
        try {
            beginReadOnly();
            result = findUserAccountInternal(findUserAccount, loginNames, externalUsers);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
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
     * Ignores its argument and touches no database.
     */
    public DomainList findDomain(Find_domain find_domain) throws LocalizedAccountException {
        // no domains: always an empty list
        DomainList domainList = new DomainList();
        // A description is still attached with zero counts and list head 1, so callers reading it
        // never meet a null description.
        ListDescription listDescription = new ListDescription();
        listDescription.setActualCount(0);
        listDescription.setIncludeCount(0);
        listDescription.setListHead(1);
        domainList.setListDescription(listDescription);
        return domainList;
    }

    /**
     * Reads every matching local account in one pass with no paging, then ends the read-only
     * transaction the same way findUserAccount does.
     */
    public UserInfoArrayList findAllAccounts(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException {
        UserInfoArrayList result = null;
        try {
            beginReadOnly();
            result = findAllAccountsInternal(findUserAccount);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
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
     * Reads a user account.
     */
    public UserAccount getUserAccount(Get_userAccount getUserAccount) throws LocalizedAccountException {
        UserAccount result = null;
        try {
            beginReadOnly();
            // An unknown login name is reported by getUserAccountInternal as a 13005
            // LocalizedAccountException, which is not caught here and reaches the caller as it is.
            result = getUserAccountInternal(getUserAccount.getLoginName());
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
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
     * Reads a user account.
     */
    public UserAccount getUserAccount(String loginName) throws LocalizedAccountException {
        UserAccount result = null;
        try {
            beginReadOnly();
            // Same flow as the Get_userAccount overload, but takes the login name directly;
            // deleteUserAccountInternal calls this overload to read an account before deleting it.
            result = getUserAccountInternal(loginName);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }
        return result;
    }

    public List<UserAccount> getUserAccounts(List<String> loginNames) throws LocalizedAccountException {
        // A null list is rejected before any transaction is opened, so no end() is needed on this
        // path.
        if (loginNames == null) {
            throw new LocalizedAccountException(new L10nUserManagement("ERROR_NullParameter"));
        }
        
        List<UserAccount> results;
        try {
            beginReadOnly();
            // An empty list must not reach getUserAccountsInternal, because getLoginNamesQueryList
            // would then render "IN ()", which is not valid SQL; an empty list of results is
            // returned instead.
            if (loginNames.size() > 0) {
                results = getUserAccountsInternal(loginNames);
            } else {
                results = new ArrayList<UserAccount>();
            }
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }
        
        return results;
    }

    /**
     * Write template. ok becomes true only after commit() returns, so a failure anywhere before
     * that, including in commit itself, leads to rollback() in finally. RuntimeExceptions are not
     * mapped here but still trigger the rollback. If rollback() fails, its 13001 exception
     * replaces whatever exception was propagating.
     */
    public UserAccount updateUserAccount(UserAccount userAccount, boolean enableMoreBackends) throws LocalizedAccountException {
        UserAccount result = null;
        boolean ok = false;
        try {
            beginReadWrite();
            result = updateUserAccountInternal(userAccount);
            commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
        return result;
    }

    /**
     * Same write template as updateUserAccount, but RuntimeException is also logged and mapped to
     * 13001. An unchecked failure while the insert is being built, such as a NullPointerException
     * from a missing expiration date, therefore reaches the caller as a localized error after the
     * rollback.
     */
    public UserAccountExt createUserAccount(UserAccount userAccount, boolean enableMoreBackends) throws LocalizedAccountException {
        UserAccountExt result = null;
        boolean ok = false;
        try {
            beginReadWrite();
            result = createUserAccountInternal(userAccount);
            commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (RuntimeException e) {
            log.error("RuntimeException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
        return result;
    }

    public UserAccount deleteUserAccount(String loginName) throws LocalizedAccountException {
        UserAccount result = null;
        boolean ok = false;
        try {
            beginReadWrite();
            // Any unknown login fails inside deleteUserAccountInternal before the DELETE runs, and
            // the ok flag then makes finally roll back.
            result = deleteUserAccountInternal(loginName);
            commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
        return result;
    }

    public void enableUserAccount(Enable_userAccount enable_userAccount) throws LocalizedAccountException {
        boolean ok = false;
        try {
            beginReadWrite();
            // The account stays blocked unless enableUserAccountInternal finds the row with the
            // given enable code; its exception leaves ok false, so the transaction is rolled back.
            enableUserAccountInternal(enable_userAccount);
            commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Hashing happens before the transaction opens, so an encoding failure never leaves a
     * transaction to roll back. A read-write transaction is needed because a successful login
     * updates the login timestamps.
     */
    public void login(String loginName, String password, boolean enableMoreBackends) throws LocalizedAccountException {
        boolean ok = false;
        try {
            // the password field in database stores hashes, so hash the password before comparing
            password = AccountHelper.toMD5(password);
        } catch (UnsupportedEncodingException e) {
            log.error("UnsupportedEncodingException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
        try {
            beginReadWrite();
            // Receives the hashed password, so every comparison and the WHERE clauses inside
            // loginInternal work on hashes, never on the plain text.
            loginInternal(loginName, password);
            commit();
            ok = true;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (!ok) {
                    rollback();
                }
            } catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * One query checks login name, password hash and blocked='n' together, and most logins need
     * only that. When it returns nothing, a second query tells the three failure causes apart. The
     * order matters: unknown user first, then wrong password. A user whose name and hash both
     * match can only have failed the blocked test. Example: a user with blocked='y' and the right
     * password gets an empty rs1, rs2 holds a matching hash, and the result is the Blocked error.
     */
    protected void loginInternal(String loginName, String password) throws DatabaseCoreException, SQLException, LocalizedAccountException {
        Statement st = null;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            
            // all checks are done by one query. if it returns no row then some condition isn't fulfilled,
            // so next queries test which condition is false (wrong login name, wrong password, account blocked)

            ResultSet rs1 = conn.executeQuery(st,
                "SELECT currentLoginTime FROM passwd WHERE loginName = " + quote(loginName) + " AND password = " + quote(password) + " AND blocked = " + quote("n"));
            
            if (!rs1.next()) {
                // Reuses st, which under JDBC closes rs1. That is harmless because rs1 is read
                // again only on the success path, where this branch is skipped.
                ResultSet rs2 = conn.executeQuery(st, "SELECT password FROM passwd WHERE loginName = " + quote(loginName));

                //if user doesn't exist
                if (!rs2.next()) {
                    throw new LocalizedAccountException(13005, new L10nUserManagement(
                            "ERROR_13005_UnknownUser"));
                }
                else {
                    // test for the problem: wrong password
                    if (!password.equals(rs2.getString(1))) {
                        throw new LocalizedAccountException(13005, new L10nUserManagement(
                                "ERROR_13005_UnknownUserPassword"));

                    } else {//blocked account
                        throw new LocalizedAccountException(13005, new L10nUserManagement(
                                "ERROR_13005_UnknownUserBlocked_P1", loginName));
                    }
                }
            }
            // Holds the time of the previous successful login. After this update it becomes
            // lastLoginTime, and currentLoginTime is set to now. Example: a previous login at T1
            // and this one at T2 leave currentLoginTime=T2 and lastLoginTime=T1.
            long currentLoginTime = rs1.getLong(1);
            //if not successfully logged in before
            if (currentLoginTime == 0) {
                currentLoginTime = System.currentTimeMillis();
            }
            //user provided his/her correct password. update current login time and set last login time to currentLoginTime (time of last successful login)
            conn.executeUpdate("UPDATE passwd SET currentLoginTime = "
                    + System.currentTimeMillis() + ", lastLoginTime = "
                    + currentLoginTime + " WHERE loginName = " + quote(loginName)
                    + " AND password = " + quote(password));
        } finally {
            close(st);
        }
    }

    /**
     * The initial true is always overwritten on success; on failure an exception is thrown
     * instead, so that value is never returned.
     */
    public boolean checkExistence(String loginName) throws LocalizedAccountException {
        boolean result = true;
        try {
            beginReadOnly();
            result = checkExistenceInternal(loginName);
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException e) {
                log.warn("RdbmsCoreException", e);
            }
        }
        return result;
    }

    /**
     * Returns true when at least one passwd row has this login name. The constant 'x' avoids
     * reading any real column.
     */
    protected boolean checkExistenceInternal(String loginName) throws DatabaseCoreException, SQLException {
        Statement st = null;
        String query = "SELECT 'x' FROM passwd WHERE loginName = " + quote(loginName);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, query);
            return rs.next();
        } finally {
            close(st);
        }
    }

    protected void enableUserAccountInternal(Enable_userAccount enable_userAccount) throws SQLException, DatabaseCoreException, LocalizedAccountException {
        Statement st = null;
        
        String loginName = enable_userAccount.getLoginName();
        String enableCode = enable_userAccount.getEnableCode();
        // A fresh code is generated before the update and stored only when the given code matched.
        // After one successful enable, the old code no longer matches, so the same link cannot be
        // reused.
        String newEnableCode = UUID.uuidgen();

        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            
            int rows = conn.executeUpdate(
                    "UPDATE passwd SET blocked = 'n', enableCode = " + quote(newEnableCode) +
                    " WHERE loginName = " + quote(loginName) + " AND enableCode = " + quote(enableCode));
            // No row was updated, so the login name and code pair is looked up again; if it does
            // not exist, the attempt is rejected with 13003, carrying both values for the message.
            if (rows == 0) {
                ResultSet rs = conn.executeQuery(st,
                        "SELECT 'x' from passwd P WHERE P.loginName = " + quote(loginName) + " AND P.enableCode = " + quote(enableCode));

                if (!rs.next()) {
                    throw new LocalizedAccountException(13003, new L10nUserManagement(
                            "ERROR_13003_InvalidAttemptToEnableAccount_P2", new Object[] {
                                    loginName, enableCode }));
                }
            }
        } finally {
            close(st);
        }
    }
    
    /**
     * Existence probe used by createUserAccountInternal before inserting. It is protected, so a
     * subclass can change how duplicates are detected.
     */
    protected String containsUserAccountQuery(UserAccount userAccount) throws DatabaseCoreException {
        return "SELECT 'x' FROM passwd WHERE loginName = " + quote(userAccount.getLoginName());
    }

    /**
     * Reads user infos of all accounts matching the query.
     */
    protected UserInfoArrayList findAllAccountsInternal(Find_userAccount findUserAccount) throws DatabaseCoreException, SQLException,
            LocalizedAccountException {
        UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
        Statement st = null;
        // Null login names and externalUsers=false select the name-based search over local
        // accounts; the order comes from the ORDER BY that findQualifiersCondition appends.
        String query = findUserAccountQuery(findUserAccount, null, false);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, query);
            while (rs.next()) {
                userInfoArrayList.add(fetchUserInfo(rs));
            }
        } finally {
            close(st);
        }
        return userInfoArrayList;
    }

    /**
     * Pages over the full result. listHead is a 1-based row number, defaulting to 1; maxRows
     * defaults to the configured result size. Example: 5 matches, listHead=3, maxRows=2.
     * absolute(3) adds row 3, the loop adds row 4 with count=2, then stops at row 5 because 2>2
     * fails. last() then gives actualCount=5, so the description reads listHead 3, includeCount 2,
     * actualCount 5.
     */
    protected UserList findUserAccountInternal(Find_userAccount findUserAccount, List<String> loginNames, boolean externalUsers) throws DatabaseCoreException,
            SQLException, LocalizedAccountException {
        UserList userList = new UserList();
        UserInfoArrayList userInfoArrayList =  new UserInfoArrayList();
        
        Statement st = null;

        int count = 0;
        int actualCount = 0;
        
        int listHead = 1;
        if (findUserAccount.getListHead() != null) {
            listHead = findUserAccount.getListHead();
        }

        int maxRows = AccountConfiguration.getDefaultResultSize();
        if (findUserAccount.getMaxRows() != null) {
            maxRows = findUserAccount.getMaxRows();
        }

        String query = findUserAccountQuery(findUserAccount, loginNames, externalUsers);
        try {
            ConnectionMonitor conn = getConnection();
            // A scrollable statement is required here because absolute() and last() move the
            // cursor backwards and forwards, which a forward-only result set does not allow.
            st = conn.createScrollableStatement();
            
            ResultSet rs = conn.executeQuery(st, query);
            // If listHead lies beyond the last row, absolute() returns false and count stays 0.
            // The same happens when maxRows is 0 or negative, so the page is empty but actualCount
            // is still computed.
            if (rs.absolute(listHead) && maxRows > 0) {
                userInfoArrayList.add(fetchUserInfo(rs));
                // rs.next() is evaluated before the maxRows test, so the cursor moves one row past
                // the page before the loop stops; this does not matter because last() repositions
                // it.
                for (count = 1; rs.next() && maxRows > count; count++) {
                    userInfoArrayList.add(fetchUserInfo(rs));
                }
            }
            rs.last();
            // On an empty result, last() finds no row and getRow() returns 0, giving actualCount
            // 0.
            actualCount = rs.getRow();
        } finally {
            close(st);
        }

        // For an empty page the info list is left unset on the UserList rather than set to an
        // empty list.
        if (userInfoArrayList.size() > 0) {
            userList.setUserInfoArrayList(userInfoArrayList);
        }
        ListDescription listDescription = new ListDescription();
        listDescription.setActualCount(actualCount);
        listDescription.setIncludeCount(count);
        listDescription.setListHead(listHead);
        userList.setListDescription(listDescription);
        return userList;
    }

    /**
     * create user like query to find a user
     */
    protected String findUserAccountQuery(Find_userAccount findUserAccount, List<String> loginNames, boolean externalUsers) throws DatabaseCoreException {
        boolean findOnlyActiveAccounts = false;
        
        if (findUserAccount instanceof Find_userAccountExt) {
            Find_userAccountExt find_userAccountExt = (Find_userAccountExt)findUserAccount;
            findOnlyActiveAccounts = find_userAccountExt.findOnlyActiveAccounts();
        }
        
        StringBuffer query = new StringBuffer(320);
        query.append(FIND_USER_ACCOUNT_QUERY_BEGINNING);
        query.append(" P.externalAccount = ").append(externalUsers ? quote("y") : quote("n"));
        query.append(findQualifiersCondition(findUserAccount.getFindQualifierArrayList(),
                loginNames,
                findOnlyActiveAccounts,
                findUserAccount.getName()));
        return query.toString();
    }
    
    /**
     * Works in two modes. With no login names, it searches one column, loginName when
     * findByLoginName is present and fullName otherwise, by equality or by LIKE. With login names,
     * it matches loginName against an IN list. In both modes caseInsensitiveMatch wraps the column
     * in LOWER and lowercases the name, and the ORDER BY uses the same expression as the filter,
     * so sorting follows the matched column.
     */
    protected String findQualifiersCondition(FindQualifierArrayList findQualifierArrayList, List<String> loginNames, boolean findOnlyActiveAccounts, String name) throws DatabaseCoreException {
        StringBuffer query = new StringBuffer(32);
        
        StringBuffer orderBy = new StringBuffer(" ORDER BY");
        String quotedName;

        if (loginNames == null) {
            // approximateMatch needs a trailing wildcard character '%'
            if (findQualifierArrayList.contains(FindQualifier.approximateMatch)
                && (name.length() == 0 || name.charAt(name.length() - 1) != '%')) {
                name += '%';
            }
    
            if (findQualifierArrayList.contains(FindQualifier.findByLoginName)) {
                if (findQualifierArrayList.contains(FindQualifier.caseInsensitiveMatch)) {
                    query.append(" AND LOWER(").append("P.loginName").append(')');
                    orderBy.append(" LOWER(").append("P.loginName").append(')');
                    quotedName = quote(name.toLowerCase());
                } else {
                    query.append(" AND ").append("P.loginName");
                    orderBy.append(" ").append("P.loginName");
                    quotedName = quote(name);
                }
            } else if (findQualifierArrayList.contains(FindQualifier.caseInsensitiveMatch)) {
                query.append(" AND LOWER(").append("P.fullName").append(')');
                orderBy.append(" LOWER(").append("P.fullName").append(')');
                // fullName values go through the two-argument quote(..., true), the same form used
                // when fullName is written in update and insert; loginName values use the
                // one-argument form.
                quotedName = quote(name.toLowerCase(), true);
            } else {
                query.append(" AND ").append("P.fullName");
                orderBy.append(" ").append("P.fullName");
                quotedName = quote(name, true);
            }
    
            if (findQualifierArrayList.contains(FindQualifier.approximateMatch)) {
                query.append(" LIKE ").append(quotedName);
            } else {
                query.append(" = ").append(quotedName);
            }
        } else {
            if (findQualifierArrayList.contains(FindQualifier.caseInsensitiveMatch)) {
                query.append(" AND LOWER(").append("P.loginName").append(')');
                orderBy.append(" LOWER(").append("P.loginName").append(')');
                quotedName = quote(name.toLowerCase());
            } else {
                query.append(" AND ").append("P.loginName");
                orderBy.append(" ").append("P.loginName");
                quotedName = quote(name);
            }
            
            // the name and all given login names are matched in one (loginName IN (name, name1, ...))

            query.append(" IN (").append(quotedName);
            // the name is already the first item, so every login name needs its comma
            boolean firstObject = false;
            // Example: name "x" with login names [a, b] gives IN (quote(x),quote(a),quote(b)). An
            // empty list gives IN (quote(x)). Login names from the list are not lowercased, even
            // when caseInsensitiveMatch lowercases the column.
            for (String login : loginNames) {
                if (firstObject) {
                    firstObject = false;
                } else {
                    query.append(",");
                }
                query.append(quote(login));
            }
            query.append(")");
        }
        // Both blocked filters can be appended together; with findBlockedAccount and
        // findOnlyActiveAccounts both set, no row can satisfy the conditions.
        if (findQualifierArrayList.contains(FindQualifier.findBlockedAccount)) {
            query.append(" AND P.blocked = ").append(quote("y"));
        }

        if (findOnlyActiveAccounts) {
            query.append(" AND P.blocked <> ").append(quote("y"));
        }

        // Without sortByNameAsc, results come in descending order of the matched column.
        if (findQualifierArrayList.contains(FindQualifier.sortByNameAsc)) {
            query.append(orderBy).append(" ASC"); 
        }
        else {
            query.append(orderBy).append(" DESC"); 
        }
        return query.toString();
    }

    /**
     * Reads user info from the current row.
     */
    protected UserInfo fetchUserInfo(ResultSet rs) throws SQLException, LocalizedAccountException {
        UserInfoExt userInfo = new UserInfoExt();
        try {
            userInfo.setLoginName(rs.getString("loginName"));
            userInfo.setFullName(rs.getString("fullName"));
            userInfo.setEmail(rs.getString("email"));
            userInfo.setDescription(rs.getString("description"));
            userInfo.setBlocked("y".equals(rs.getString("blocked")));
            return userInfo;
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
    }

    /*
     *  implementation methods
     */
    
    protected UserAccount getUserAccountInternal(String loginName) throws DatabaseCoreException, SQLException, LocalizedAccountException {
        UserAccount userAccount = null;
        Statement st = null;
        String queryAccount = getUserAccountQuery(loginName);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, queryAccount);
            if (rs.next()) {
                userAccount = fetchUserAccount(rs);
                rs = conn.executeQuery(st, getUserAccountPropertiesQuery(loginName));

                while (rs.next()) {
                    Property property;
                    try {
                        property = new Property(rs.getString(1), rs.getString(2));
                    } catch (InvalidParameterException e) {
                        log.error("InvalidParameterException", e);
                        throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
                    }
                    userAccount.addProperty(property);
                }
            } else {
                throw new LocalizedAccountException(13005, new L10nUserManagement("ERROR_13005_InvalidLoginName_P1", loginName));
            }
        } finally {
            close(st);
        }
        return userAccount;
    }
    
    /**
     * Loads many accounts with two IN queries instead of two queries per account. Accounts are
     * keyed by login name so that each property row, which carries its login name in column 1, can
     * be attached to its account. Login names with no passwd row are simply absent from the
     * result. The returned order follows HashMap iteration, not the input list.
     */
    protected List<UserAccount> getUserAccountsInternal(List<String> loginNames) throws DatabaseCoreException, SQLException, LocalizedAccountException {
        List<UserAccount> userAccounts = new ArrayList<UserAccount>();
        Statement st = null;
        Map<String,UserAccount> userAccountsProperties = new HashMap<String,UserAccount>();
        
        String queryAccounts = getUserAccountsQuery(loginNames);
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, queryAccounts);
            while (rs.next()) {
                UserAccount userAccount = fetchUserAccount(rs);
                userAccountsProperties.put(userAccount.getLoginName(), userAccount);
            }
            
            rs = conn.executeQuery(st, getUserAccountsPropertiesQuery(loginNames));
            while (rs.next()) {
                try {
                    String login = rs.getString(1);
                    Property property = new Property(rs.getString(2), rs.getString(3));
                    userAccountsProperties.get(login).addProperty(property);
                } catch (InvalidParameterException e) {
                    // Unlike getUserAccountInternal, an invalid property is logged and skipped
                    // here, and the account is still returned without it.
                    log.warn("InvalidParameterException", e);
                }
            }

        } finally {
            close(st);
        }
        
        userAccounts.addAll(userAccountsProperties.values());
        return userAccounts;
    }
    
    /**
     * SQL query to read user account data
     */
    protected String getUserAccountQuery(String loginName) throws DatabaseCoreException {
        StringBuffer sqlBuf = new StringBuffer(1024);
        
        sqlBuf.append("SELECT loginName, password, email, fullName, description, languageCode, businessName, phone, alternatePhone, address, city, stateProvince, country, zip, enableCode, expiration, expires, externalAccount, blocked, tModelsLimit, entitiesLimit, servicesLimit, bindingsLimit, assertionsLimit, subscriptionsLimit, lastLoginTime");
        sqlBuf.append(" FROM passwd P WHERE P.loginName = ").append(quote(loginName));
        
        return sqlBuf.toString();
    }
    
    protected String getUserAccountsQuery(List<String> loginNames) throws DatabaseCoreException {
        StringBuffer sqlBuf = new StringBuffer(1024);
        
        // Must keep exactly the same column list and order as getUserAccountQuery, because both
        // results are read by fetchUserAccount by index.
        sqlBuf.append("SELECT loginName, password, email, fullName, description, languageCode, businessName, phone, alternatePhone, address, city, stateProvince, country, zip, enableCode, expiration, expires, externalAccount, blocked, tModelsLimit, entitiesLimit, servicesLimit, bindingsLimit, assertionsLimit, subscriptionsLimit, lastLoginTime");
        sqlBuf.append(" FROM passwd P WHERE P.loginName IN ").append(getLoginNamesQueryList(loginNames));
        
        return sqlBuf.toString();
    }
    
    /**
     * Builds a parenthesized, comma-separated list of quoted names, for example [a, b] gives
     * (quote(a),quote(b)). An empty list gives "()", which is why getUserAccounts never calls this
     * path with no names.
     */
    private String getLoginNamesQueryList(List<String> loginNames) throws DatabaseCoreException {
        StringBuffer loginBuffer = new StringBuffer("(");
        
        boolean firstElement = true;
        for (String loginName: loginNames) {
            if (firstElement) {
                loginBuffer.append(quote(loginName));
                firstElement = false;
            } else {
                loginBuffer.append(",").append(quote(loginName));
            }
        }
        loginBuffer.append(")");
        
        return loginBuffer.toString();
    }

    /**
     * SQL query to read user account properties
     */
    protected String getUserAccountPropertiesQuery(String loginName) throws DatabaseCoreException {
        StringBuffer sqlBuf = new StringBuffer(512);
        
        // Column order is name then value, matching the Property(name, value) constructor call in
        // getUserAccountInternal.
        sqlBuf.append("SELECT PP.name, PP.value FROM passwdProperty PP WHERE PP.loginName = ").append(quote(loginName));
        
        return sqlBuf.toString();
    }
    
    protected String getUserAccountsPropertiesQuery(List<String> loginNames) throws DatabaseCoreException {
        StringBuffer sqlBuf = new StringBuffer(512);
        // Login name comes first so getUserAccountsInternal can route each property to its
        // account; name and value follow at indexes 2 and 3.
        sqlBuf.append("SELECT PP.loginName, PP.name, PP.value");
        sqlBuf.append(" FROM passwdProperty PP WHERE PP.loginName IN ").append(getLoginNamesQueryList(loginNames));
        
        return sqlBuf.toString();
    }
    
    /**
     * Builds a UserAccountExt from one row of the account query by column index. Optional text
     * columns are checked with wasNull() so a SQL NULL leaves the setter uncalled and the object's
     * default in place. fullName and languageCode are always set. The three flag columns count as
     * true only when they equal "y".
     */
    protected UserAccount fetchUserAccount(ResultSet rs) throws SQLException, LocalizedAccountException {
        UserAccount userAccount = new UserAccountExt();
        try {
            userAccount.setLoginName(rs.getString(1));

            String email = rs.getString(3);
            if (!rs.wasNull()) {
                userAccount.setEmail(email);
            }
            
            userAccount.setFullName(rs.getString(4));

            String description = rs.getString(5);
            if (!rs.wasNull()) {
                userAccount.setDescription(description);
            }

            userAccount.setLanguageCode(rs.getString(6));
            
            String businessName = rs.getString(7);
            if (!rs.wasNull()) {
                userAccount.setBusinessName(businessName);
            }

            String phone = rs.getString(8);
            if (!rs.wasNull()) {
                userAccount.setPhone(phone);
            }

            String alternatePhone = rs.getString(9);
            if (!rs.wasNull()) {
                userAccount.setAlternatePhone(alternatePhone);
            }
            
            String address = rs.getString(10);
            if (!rs.wasNull()) {
                userAccount.setAddress(address);
            }

            String city = rs.getString(11);
            if (!rs.wasNull()) {
                userAccount.setCity(city);
            }

            String stateProvince = rs.getString(12);
            if (!rs.wasNull()) {
                userAccount.setStateProvince(stateProvince);
            }

            String country = rs.getString(13);
            if (!rs.wasNull()) {
                userAccount.setCountry(country);
            }

            String zip = rs.getString(14);
            if (!rs.wasNull()) {
                userAccount.setZip(zip);
            }

            // Expiration is stored as epoch milliseconds. getLong returns 0 for SQL NULL, so a
            // missing value would become the epoch date.
            userAccount.setExpiration(new Date(rs.getLong(16)));
            
            userAccount.setExpires(rs.getString(17).equals("y") ? Boolean.TRUE : Boolean.FALSE);
            
            userAccount.setExternal(rs.getString(18).equals("y") ? Boolean.TRUE : Boolean.FALSE);
    
            userAccount.setBlocked(rs.getString(19).equals("y") ? Boolean.TRUE : Boolean.FALSE);

            userAccount.setTModelsLimit(rs.getInt(20));
            
            userAccount.setBusinessesLimit(rs.getInt(21));
            
            userAccount.setServicesLimit(rs.getInt(22));
            
            userAccount.setBindingsLimit(rs.getInt(23));
            
            userAccount.setAssertionsLimit(rs.getInt(24));
            
            userAccount.setSubscriptionsLimit(rs.getInt(25));
            
            // Unlike expiration, lastLoginTime is left unset when the column is NULL, because
            // wasNull() is checked after getLong.
            long lastLoginTime = rs.getLong(26);
            if (!rs.wasNull()) {
                userAccount.setLastLoginTime(new Date(lastLoginTime));
            }
            
            return userAccount;
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
    }

    /**
     * Overwrites every stored column except loginName, enableCode and the login times. The two
     * branches differ only in the password column, so a null or blank password leaves the stored
     * password unchanged. Missing flags are resolved as in createUserAccountInternal: blocked
     * defaults to 'y', while expires and externalAccount default to 'n'.
     */
    protected UserAccount updateUserAccountInternal(UserAccount userAccount) throws DatabaseCoreException, SQLException, LocalizedAccountException {
        String loginName = userAccount.getLoginName();
        ConnectionMonitor conn = getConnection();
        int rows;
        if (userAccount.getPassword() == null || "".equals(userAccount.getPassword().trim())){
            rows = conn.executeUpdate(new StringBuilder()
                    .append("UPDATE passwd SET ")
                    .append(" email = ").append(quote(userAccount.getEmail())).append(',')
                    .append(" fullName = ").append(quote(userAccount.getFullName(), true)).append(',')
                    .append(" description = ").append(quote(userAccount.getDescription(), true)).append(',')
                    .append(" languageCode = ").append(quote(userAccount.getLanguageCode())).append(',')
                    .append(" businessName = ").append(quote(userAccount.getBusinessName(), true)).append(',')
                    .append(" phone = ").append(quote(userAccount.getPhone())).append(',')
                    .append(" alternatePhone = ").append(quote(userAccount.getAlternatePhone())).append(',')
                    .append(" address = ").append(quote(userAccount.getAddress(), true)).append(',')
                    .append(" city = ").append(quote(userAccount.getCity(), true)).append(',')
                    .append(" stateProvince = ").append(quote(userAccount.getStateProvince(), true)).append(',')
                    .append(" country = ").append(quote(userAccount.getCountry(), true)).append(',')
                    .append(" zip = ").append(quote(userAccount.getZip())).append(',')
                    .append(" expiration = ").append(userAccount.getExpiration().getTime()).append(',')
                    .append(" expires = ").append(quote(userAccount.getExpires()!=null && userAccount.getExpires() ? "y":"n")).append(',')
                    .append(" externalAccount = ").append(quote(userAccount.getExternal()!=null && userAccount.getExternal() ? "y":"n")).append(',')
                    .append(" blocked = ").append(quote(userAccount.getBlocked()==null || userAccount.getBlocked() ? "y":"n")).append(',')
                    .append(" tModelsLimit = ").append(userAccount.getTModelsLimit()).append(',')
                    .append(" entitiesLimit = ").append(userAccount.getBusinessesLimit()).append(',')
                    .append(" servicesLimit = ").append(userAccount.getServicesLimit()).append(',')
                    .append(" bindingsLimit = ").append(userAccount.getBindingsLimit()).append(',')
                    .append(" assertionsLimit = ").append(userAccount.getAssertionsLimit()).append(',')
                    .append(" subscriptionsLimit = ").append(userAccount.getSubscriptionsLimit()).append(' ')
                    .append("WHERE loginName = ").append(quote(loginName)).toString()
                    );
        }else{
            rows = conn.executeUpdate(new StringBuilder()
                    .append("UPDATE passwd SET ")
                    .append(" password = ").append(quote(userAccount.getPassword())).append(',')
                    .append(" email = ").append(quote(userAccount.getEmail())).append(',')
                    .append(" fullName = ").append(quote(userAccount.getFullName(), true)).append(',')
                    .append(" description = ").append(quote(userAccount.getDescription(), true)).append(',')
                    .append(" languageCode = ").append(quote(userAccount.getLanguageCode())).append(',')
                    .append(" businessName = ").append(quote(userAccount.getBusinessName(), true)).append(',')
                    .append(" phone = ").append(quote(userAccount.getPhone())).append(',')
                    .append(" alternatePhone = ").append(quote(userAccount.getAlternatePhone())).append(',')
                    .append(" address = ").append(quote(userAccount.getAddress(), true)).append(',')
                    .append(" city = ").append(quote(userAccount.getCity(), true)).append(',')
                    .append(" stateProvince = ").append(quote(userAccount.getStateProvince(), true)).append(',')
                    .append(" country = ").append(quote(userAccount.getCountry(), true)).append(',')
                    .append(" zip = ").append(quote(userAccount.getZip())).append(',')
                    .append(" expiration = ").append(userAccount.getExpiration().getTime()).append(',')
                    .append(" expires = ").append(quote(userAccount.getExpires()!=null && userAccount.getExpires() ? "y":"n")).append(',')
                    .append(" externalAccount = ").append(quote(userAccount.getExternal()!=null && userAccount.getExternal() ? "y":"n")).append(',')
                    .append(" blocked = ").append(quote(userAccount.getBlocked()==null || userAccount.getBlocked() ? "y":"n")).append(',')
                    .append(" tModelsLimit = ").append(userAccount.getTModelsLimit()).append(',')
                    .append(" entitiesLimit = ").append(userAccount.getBusinessesLimit()).append(',')
                    .append(" servicesLimit = ").append(userAccount.getServicesLimit()).append(',')
                    .append(" bindingsLimit = ").append(userAccount.getBindingsLimit()).append(',')
                    .append(" assertionsLimit = ").append(userAccount.getAssertionsLimit()).append(',')
                    .append(" subscriptionsLimit = ").append(userAccount.getSubscriptionsLimit()).append(' ')
                    .append("WHERE loginName = ").append(quote(loginName)).toString()
                    );
        }

        // Properties are replaced before the row count is checked. If the login did not exist, the
        // exception below makes the caller's finally roll back the property changes too.
        updateExtraAccountProperties(loginName, userAccount.getPropertyArrayList());

        // Zero updated rows means no passwd row has this login name; that is reported as the
        // generic 13001 error, not as an unknown-user error.
        if (rows == 0) {
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
        return userAccount;
    }

    /**
     * Delete-then-insert replacement: properties missing from the new list disappear, and a null
     * or empty list removes them all.
     */
    protected void updateExtraAccountProperties(String loginName, PropertyArrayList propertyArrayList) throws DatabaseCoreException, SQLException {
        deleteExtraAccountProperties(loginName);
        saveExtraAccountProperties(loginName, propertyArrayList);
    }

    // note: this method uses prepared statement
    protected void saveExtraAccountProperties(String loginName, PropertyArrayList propertyArrayList) throws DatabaseCoreException, SQLException {
        // A null or empty list inserts nothing and opens no statement.
        if (propertyArrayList != null && propertyArrayList.size() > 0) {
            PreparedStatement pst = null;
            try {
                ConnectionMonitor conn = getConnection();
                // The login name is quoted into the SQL text once; name and value are bound as
                // parameters, and the same prepared statement is reused for every property.
                pst = conn.prepareStatement("INSERT INTO passwdProperty(loginName, name, value) VALUES(" + quote(loginName) + ", ?, ?)");
                for (int i = 0; i < propertyArrayList.size(); i++) {
                    Property property = propertyArrayList.get(i);
                    pst.setString(1, property.getName());
                    pst.setString(2, property.getValue());
                    conn.executeUpdate(pst);
                }
            } finally {
                close(pst);
            }
        }
    }

    protected void deleteExtraAccountProperties(String loginName) throws DatabaseCoreException, SQLException {
        ConnectionMonitor conn = getConnection();
        // Removes every property row for the login in one statement, whether there are none or
        // many.
        conn.executeUpdate("DELETE FROM passwdProperty WHERE loginName = " + quote(loginName));
    }

    /**
     * Checks for an existing login first and fails with 13003 if one is found. Otherwise it copies
     * the input into a UserAccountExt, whose constructor may reject it, and adds a fresh enable
     * code. lastLoginTime is set to the creation time. It then inserts one passwd row and finally
     * the property rows, all in the caller's transaction. The passwd column list must stay aligned
     * with the VALUES order below.
     */
    protected UserAccountExt createUserAccountInternal(UserAccount userAccount) throws DatabaseCoreException, SQLException, LocalizedAccountException {
        UserAccountExt userAccountExt = null;
        Statement st = null;
        String query = containsUserAccountQuery(userAccount);
        
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, query);
            if (!rs.next()) {
                try {
                    userAccountExt = new UserAccountExt(userAccount);
                } catch (InvalidParameterException e) {
                    throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidParameter"), e);
                }
                String enableCode = UUID.uuidgen();
                userAccountExt.setEnableCode(enableCode);
                userAccountExt.setLastLoginTime(new Date(System.currentTimeMillis()));
                
                String password = null;
                
                // every caller hands over the password already hashed
                String pw = userAccountExt.getPassword();
                // The password is stored exactly as given, with no hashing here; a null password
                // is stored as fixed placeholder text instead of NULL.
                if (pw != null) {
                    password = pw;
                } else {
                    // placeholder for accounts without a password
                    password = "password-is-ignored";
                }
                
                // The three flags are read from the original userAccount, not the copy. A null
                // blocked flag stores 'y', so new accounts start blocked unless the caller says
                // otherwise; null expires and externalAccount store 'n'. getExpiration() must be
                // non-null, or the resulting NullPointerException is mapped to 13001 by
                // createUserAccount.
                conn.executeUpdate("INSERT INTO passwd(loginName, password, email, fullName, description, languageCode, businessName, phone, alternatePhone, address, city, stateProvince, country, zip, enableCode, expiration, expires, externalAccount, blocked, tModelsLimit, entitiesLimit, servicesLimit, bindingsLimit, assertionsLimit, subscriptionsLimit, lastLoginTime) VALUES ("
                    + quote(userAccountExt.getLoginName())
                    + ", "
                    + quote(password)
                    + ", "
                    + quote(userAccountExt.getEmail())
                    + ", "
                    + quote(userAccountExt.getFullName(), true)
                    + ", "
                    + quote(userAccountExt.getDescription(),true)
                    + ", "
                    + quote(userAccountExt.getLanguageCode())
                    + ", "
                    + quote(userAccountExt.getBusinessName(), true)
                    + ", "
                    + quote(userAccountExt.getPhone())
                    + ", "
                    + quote(userAccountExt.getAlternatePhone())
                    + ", "
                    + quote(userAccountExt.getAddress(), true)
                    + ", "
                    + quote(userAccountExt.getCity(),true)
                    + ", "
                    + quote(userAccountExt.getStateProvince(),true)
                    + ", "
                    + quote(userAccountExt.getCountry(),true)
                    + ", "
                    + quote(userAccountExt.getZip())
                    + ", "
                    + quote(userAccountExt.getEnableCode())
                    + ", "
                    + userAccountExt.getExpiration().getTime()
                    + ", "
                    + quote(userAccount.getExpires()!=null && userAccount.getExpires()? "y" : "n")
                    + ", "
                    + quote(userAccount.getExternal()!=null && userAccount.getExternal() ? "y" : "n")
                    + ", "
                    + quote(userAccount.getBlocked()==null || userAccount.getBlocked() ? "y" : "n")
                    + ", "
                    + userAccountExt.getTModelsLimit()
                    + ", "
                    + userAccountExt.getBusinessesLimit()
                    + ", "
                    + userAccountExt.getServicesLimit()
                    + ", "
                    + userAccountExt.getBindingsLimit()
                    + ", "
                    + userAccountExt.getAssertionsLimit()
                    + ", "
                    + userAccountExt.getSubscriptionsLimit()
                    + ", "
                    + userAccountExt.getLastLoginTime().getTime()
                    + ')');
              
                saveExtraAccountProperties(userAccountExt.getLoginName(), userAccountExt.getPropertyArrayList());
            } else {
                // Reached when containsUserAccountQuery found a row, so the existing account is
                // never overwritten.
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_AccountAllreadyExist_P1", userAccount.getLoginName()));
            }
        } finally {
            close(st);
        }
        return userAccountExt;
    }

    protected UserAccount deleteUserAccountInternal(String loginName) throws DatabaseCoreException, SQLException, LocalizedAccountException {
        // The account is read before deletion so it can be returned. An unknown login fails here
        // with 13005, so the 13003 branch below is reached only if the row disappears between the
        // read and the DELETE.
        UserAccount result = getUserAccount(loginName);

        ConnectionMonitor conn = getConnection();
        // Only the passwd row is deleted by this statement.
        int rows = conn.executeUpdate("DELETE FROM passwd WHERE loginName = " + quote(loginName));

        if (rows == 0) {
            throw new LocalizedAccountException(13003, new L10nUserManagement(
                    "ERROR_13003_UserDoesNotExistAndSoCannotBeDeleted_P1", loginName));
        }
        return result;
    }

    /**
     * Returns the external users.
     * 
     * @throws LocalizedAccountException
     */
    public StringArrayList getNonExistentExternalUsers() throws LocalizedAccountException {
        // Returns every external login name stored in passwd, loaded in its own read-only
        // transaction through getExternalUsers.
        return getExternalUsers();
    }

    public StringArrayList getNonExistingExternalUsers(StringArrayList users) throws LocalizedAccountException {
        // Returns the given list as it is, without any database access.
        return users;
    }

    /**
     * Read-only template like findUserAccount: it always calls end() in finally and only logs a
     * failure of end().
     */
    public StringArrayList getExternalUsers() throws LocalizedAccountException {
        StringArrayList result = null;
        try {
            beginReadOnly();
            result = getExternalUsersInternal();
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                end();
            } catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }
        return result;
    }

    protected StringArrayList getExternalUsersInternal() throws DatabaseCoreException, SQLException {
        StringArrayList result = new StringArrayList();
        Statement st = null;
        try {
            ConnectionMonitor conn = getConnection();

            st = conn.createStatement();
            // The filter value 'y' is written as a literal in the SQL, so no quoting is needed;
            // the names come back in whatever order the database returns them.
            ResultSet rs = st.executeQuery("SELECT loginName FROM passwd WHERE externalAccount = 'y'");
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } finally {
            close(st);
        }
        return result;
    }
    
    public UserAccountExt createExternalUserAccount(UserAccount userAccount) throws LocalizedAccountException {
        // Delegates to createUserAccount with enableMoreBackends=true. The stored externalAccount
        // flag still comes from the account's own getExternal() value; this method does not set
        // it.
        return createUserAccount(userAccount, true);
    }
}
