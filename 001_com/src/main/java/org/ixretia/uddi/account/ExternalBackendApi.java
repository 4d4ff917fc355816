package org.ixretia.uddi.account;

import com.hp.ixretia.um.account.LocalizedAccountException;

import java.util.List;

import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;

/** Interface to communicate with external account backends. */
public interface ExternalBackendApi {
	
	/**
	 * Login method.
	 *
	 * @param login The login of the user (authorization info).
	 * @param password The password of the user (authorization info).
	 * @return The boolean result indicating if login was successful.
	 */
    boolean login(String login, String password) throws LocalizedAccountException;

	/**
	 * Gets the user account form the external account backend.
	 *
	 * @param loginName The login of the user whose user account is retrieved.
	 * @return The retrieved user account.
	 */
    public UserAccount getUserAccount(String loginName) throws LocalizedAccountException;

	/**
	 * Retrieves the user accounts of the given users from the external account backend.
	 *
	 * @param users The login names of the users whose accounts are retrieved.
	 * @return The retrieved user accounts.
	 */

    public List<UserAccount> getUserAccounts(List<String> users) throws LocalizedAccountException;

	/**
	 * Retrieves all user accounts from the external account backend.
	 *
	 * @param findQualifier The find qualifier for the operation.
	 * @param names The names to restrict the search to.
	 * @return The list of user accounts that matched the find qualifier.
	 */
    public UserList findAllAccounts(Find_userAccount findQualifier, List<String> names) throws LocalizedAccountException;

	/**
	 * Gets the domain this external account backend serves.
	 *
	 * @return The domain this external account backend serves.
	 */
    public StringArrayList findDomain() throws LocalizedAccountException;
}
