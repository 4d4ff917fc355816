package com.ixretia.uddi.account;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.ixretia.uddi.account.struct.UserAccountExt;

import java.util.List;

import org.ixretia.uddi.account.struct.Enable_userAccount;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;

/**
 * Account API available for core.
 */
public interface AccountCoreApi {

    /**
     * Load user info matching the find command.
     *
     * @param findUserAccount
     * @return
     */
    UserList findUserAccount(Find_userAccount findUserAccount) throws LocalizedAccountException;

    /**
     * Load user info matching the find command.
     *
     * @param findUserAccount
     * @return
     */
    UserList findUserAccount(Find_userAccount findUserAccount, List<String> loginNames)
            throws LocalizedAccountException;

    /**
     * Saves the user account.
     *
     * @param userAccount
     * @param isAdmin
     * @return
     */
    UserAccount saveUserAccount(UserAccount userAccount, boolean isAdmin, String loginName)
            throws LocalizedAccountException;


    /**
     * This deletes by user name and returns the account object.
     */
    UserAccount deleteUserAccount(String user) throws LocalizedAccountException;


    void enableUserAccount(Enable_userAccount enableUserAccount) throws LocalizedAccountException;

    /**
     * Load the passed user info
     *
     * @param user
     * @return
     * @throws LocalizedAccountException
     */
    UserAccount getUserAccount(String user) throws LocalizedAccountException;

    /**
     * This is the bulk counterpart of getUserAccount(String), taking a list of user names.
     */
    List<UserAccount> getUserAccounts(List<String> usernames) throws LocalizedAccountException;

    /**
     * This is the only method here with no checked exception. Implementations therefore report
     * problems either as a boolean result or as an unchecked exception.
     */
    boolean checkUserExistence(String user);

    /**
     * Unlike AccountBackendApi.login, this takes no enableMoreBackends flag.
     */
    void login(String username, String password) throws LocalizedAccountException;

    void duplicateExternalUser(String username) throws LocalizedAccountException;

    StringArrayList getNonExistentExternalUsers() throws LocalizedAccountException;

    /**
     * Unlike the no-argument variant above, this takes the user names to check.
     */
    StringArrayList getNonExistingExternalUsers(StringArrayList usernames) throws LocalizedAccountException;

    /**
     * @param account
     * @return created user with assigned key
     * @throws LocalizedAccountException
     */
    public UserAccountExt createExternalUserAccount(UserAccount account) throws LocalizedAccountException;

}
