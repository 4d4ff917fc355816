package com.ixretia.uddi.account;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.ixretia.uddi.account.struct.UserAccountExt;

import java.util.List;

import org.ixretia.uddi.account.struct.Enable_userAccount;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.Get_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;

/**
 * Backend Account API
 */
public interface AccountBackendApi {

    /**
     * Get information about user accounts
     *
     * @param find command
     * @param loginNames
     * @return userList
     * @throws LocalizedAccountException
     */
    public UserList findUserAccount(Find_userAccount find, List<String> loginNames) throws LocalizedAccountException;

    /**
     * Get information about all user (including external ones) accounts
     *
     * @param command
     * @param loginNames used by external users
     * @return information about user accounts
     * @throws LocalizedAccountException
     */
    UserInfoArrayList findAllAccounts(Find_userAccount command, List<String> loginNames) throws LocalizedAccountException;

    /**
     * This looks up one account from a Get_userAccount command. An overload below takes a plain
     * user name instead. Both signal failure through LocalizedAccountException.
     */
    public UserAccount getUserAccount(Get_userAccount get) throws LocalizedAccountException;

    /**
     * @param userAccount
     * @param enableMoreBackends
     * @return old user account
     * @throws LocalizedAccountException
     */
    UserAccount updateUserAccount(UserAccount userAccount, boolean enableMoreBackends)
            throws LocalizedAccountException;

    /**
     * @param userAccount
     * @param enableMoreBackends
     * @return created user with assigned key
     * @throws LocalizedAccountException
     */
    public UserAccountExt createUserAccount(UserAccount userAccount, boolean enableMoreBackends)
            throws LocalizedAccountException;

    /**
     * @param userName user to be deleted
     * @return old user
     * @throws LocalizedAccountException
     */
    public UserAccount deleteUserAccount(String userName) throws LocalizedAccountException;

    /**
     * @param enableUserAccount
     * @throws LocalizedAccountException
     */
    public void enableUserAccount(Enable_userAccount enableUserAccount) throws LocalizedAccountException;

    /**
     * Get information about user account
     *
     * @param userName user name
     * @return information about user account
     * @throws LocalizedAccountException
     */
    UserAccount getUserAccount(String userName) throws LocalizedAccountException;

    /**
     * Get information about user accounts
     *
     * @param usernames usernames identifying users
     * @return information about user accounts
     * @throws LocalizedAccountException
     */
    List<UserAccount> getUserAccounts(List<String> usernames) throws LocalizedAccountException;

    /**
     * login - update successful/failed logins statistics
     *
     * @param username
     * @param password
     * @param enableMoreBackends
     * @throws LocalizedAccountException
     */
    void login(String username, String password, boolean enableMoreBackends) throws LocalizedAccountException;

    /**
     * Duplicate external user.
     *
     * @throws LocalizedAccountException
     */
    void duplicateExternalUser(String username) throws LocalizedAccountException;

    /**
     * Checks whether account exists.
     *
     * @param username
     * @return true if the account exists; otherwise - false.
     * @throws LocalizedAccountException
     */
    boolean checkExistence(String username) throws LocalizedAccountException;

    /**
     * Get non-existent external users
     *
     * @return array list of usernames
     * @throws LocalizedAccountException
     */
    StringArrayList getNonExistentExternalUsers() throws LocalizedAccountException;

    /**
     * Unlike getNonExistentExternalUsers(), which takes no arguments, this variant takes the user
     * names to test. It returns a StringArrayList of names and can throw
     * LocalizedAccountException.
     */
    StringArrayList getNonExistingExternalUsers(StringArrayList usernames) throws LocalizedAccountException;

    /**
     * @param account
     * @return created user with assigned key
     * @throws LocalizedAccountException
     */
    public UserAccountExt createExternalUserAccount(UserAccount account) throws LocalizedAccountException;
}
