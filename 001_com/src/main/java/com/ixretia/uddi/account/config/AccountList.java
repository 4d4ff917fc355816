/*
 * Configuration element holding an array of UserAccount entries, with add and factory methods for
 * single entries.
 */
package com.ixretia.uddi.account.config;

public interface AccountList
{
	UserAccount[] getUserAccount();

	void setUserAccount(UserAccount[] userAccount);
	
	void addUserAccount(UserAccount userAccount);
	
	UserAccount newUserAccount();
}
