/*
 * Root configuration element that wraps the single Account which AccountConfiguration.reload
 * obtains by name.
 */
package com.ixretia.uddi.account.config;

public interface AccountConfig
{
	Account getAccount();
	
	Account newAccount();

	void setAccount(Account account);
}
