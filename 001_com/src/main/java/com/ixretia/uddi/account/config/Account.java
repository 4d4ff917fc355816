/*
 * Interface for the account section of the configuration. It holds the backend choice, the default
 * result size, the admin name, the login-name case rule, mail confirmation, the confirm URL,
 * public registration, account expiration and a default user account. AccountConfiguration.reload
 * reads these values through the getters, and each newX method creates the matching nested
 * element.
 */
package com.ixretia.uddi.account.config;

public interface Account
{
	Backend newBackend();
	
	Backend getBackend();

	void setBackend(Backend backend);

	int getDefaultResultSize();

	void setDefaultResultSize(int defaultResultSize);

	String getAdminName();

	void setAdminName(String adminName);

	boolean getCaseInsensitiveLoginName();

	void setCaseInsensitiveLoginName(
		boolean caseInsensitiveLoginName);

	boolean getMailConfirmation();

	void setMailConfirmation(boolean mailConfirmation);

	String getConfirmUrl();

	void setConfirmUrl(String confirmUrl);

	boolean getPublicRegistration();

	void setPublicRegistration(boolean publicRegistration);

	boolean getExpires();

	void setExpires(boolean expires);

	long getExpiration();

	void setExpiration(long expiration);
	
	UserAccount newDefaultAccount();

	UserAccount getDefaultAccount();

	void setDefaultAccount(UserAccount defaultAccount);

	
	/**
	 * Backend settings that AccountConfiguration.initBackend validates: the type is required, and
	 * the class name is read only when the type is "external".
	 */
	interface Backend
	{
		String getType();
	
		void setType(String type);
		
		String getClassName();
		
		void setClassName(String className);
	
		boolean getEnableMoreBackends();

		void setEnableMoreBackends(boolean enableMoreBackends);
	}
}
