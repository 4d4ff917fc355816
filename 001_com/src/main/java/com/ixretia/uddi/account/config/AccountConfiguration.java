/*
 * Static holder for the account settings, filled once by reload() when the class is initialized
 * and refilled on any later call to reload(). reload() looks up the configuration named
 * CONFIG_NAME, casts it to AccountConfig and copies its scalar values into static fields. It then
 * calls initLimits, initDefaultAccount and initBackend, in that order, on the nested elements. A
 * null element, an unsupported backend type or an invalid default account raises
 * LocalizedAccountException. reload() catches that, like any other exception, logs it and rethrows
 * it as LocalizedRuntimeException. The public static getters only read the fields, so callers see
 * whatever the last reload (or one of the two limit setters) left there.
 */
package com.ixretia.uddi.account.config;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.AccountHelper;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;

public class AccountConfiguration {

	/* Log */
	private static final Log log = LogFactory
			.getLog(AccountConfiguration.class);
	
	/*Configuration name */
	public static final String CONFIG_NAME="account_core";
	
	/*Default registry Result Size*/
	private static int defaultResultSize = AccountConstants.DEFAULT_RESULT_SIZE;
	
	/**
	 * Set only by initBackend; after a successful reload it is exactly "database", "ldap" or
	 * "external".
	 */
	private static String backendType = null;
	
	/**
	 * Holds "" for the database and ldap backends; for "external" it holds the configured class
	 * name, which is not checked and may be null.
	 */
	private static String externalBackendClassName = null;
	
	private static boolean enableMoreBackends = false;

	//Case sensitive/insensitive login name
	private static boolean caseInsensitiveLoginName = false;
	
	private static boolean mailConfirmation = false;

	private static boolean expires = false;

	/**
	 * Copied unchanged from the configuration; no unit conversion happens here, unlike the default
	 * account's expiration, which is wrapped in a Date.
	 */
	private static long expiration = 0;
	
	private static String confirmUrl = null;
	
	/**
	 * Each limit starts at its AccountConstants default, and initLimits overwrites it. A limit
	 * that initLimits cannot read keeps its value from before that reload, not necessarily the
	 * constant.
	 */
	private static int userAccountBELimit = AccountConstants.LIMIT_BE;
	private static int userAccountBSLimit = AccountConstants.LIMIT_BS;
	private static int userAccountBTLimit = AccountConstants.LIMIT_BT;
	private static int userAccountTMLimit = AccountConstants.LIMIT_TM;
	private static int userAccountPALimit = AccountConstants.LIMIT_PA;
	private static int userAccountSUBLimit = AccountConstants.LIMIT_SUB;
	
	/**
	 * This is the struct UserAccount, a different type from the config UserAccount that
	 * initDefaultAccount takes as input and copies from.
	 */
	private static org.ixretia.uddi.account.struct.UserAccount defaultAccount = null;
	private static String adminName = null;
	
	static {
		// Runs reload() once at class initialization. If it throws, the LocalizedRuntimeException
		// escapes the initializer, so class initialization fails with ExceptionInInitializerError
		// and later uses of the class fail too.
		reload();
	 }
	
	/**
	 * Fields are assigned one at a time without synchronization, so a reader during a reload may
	 * see a mix of old and new values. A reload that fails keeps every field already written: if
	 * initBackend rejects the type, the new admin name, limits and default account stay in place.
	 */
	public static void reload() {
		
		try {
			//Get the local user management configuration
			AccountConfig mConfig = (AccountConfig) ConfigManager
					.getInstance().getConfiguration(CONFIG_NAME);

			// The cast above throws ClassCastException if the named configuration is not an
			// AccountConfig; the catch below reports that like any other initialization error.
			Account config = mConfig.getAccount();
			
			/* get default configuration parameters */
			if (config == null)
				throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", "account"));
			
			// Must run before the adminName line, which reads this flag through
			// isCaseInsensitiveLoginName().
			caseInsensitiveLoginName = config.getCaseInsensitiveLoginName();
			defaultResultSize = config.getDefaultResultSize();
			expiration = config.getExpiration();
			setExpires(config.getExpires());
			confirmUrl = config.getConfirmUrl();
			mailConfirmation = config.getMailConfirmation();
			// With the case-insensitive flag on, "Admin" is stored as "admin". A null admin name
			// makes toLowerCase throw NullPointerException, which the catch turns into the
			// initialization error.
			adminName = isCaseInsensitiveLoginName() ? config.getAdminName().toLowerCase() : config.getAdminName();
			
			// Both init calls receive the same element. Because initLimits runs first, a missing
			// default account is reported as "defaultAccount" by initLimits.
			initLimits(config.getDefaultAccount());
			
			// initialize default account
			initDefaultAccount(config.getDefaultAccount());

			// Runs last, so an invalid backend is found only after every other field has already
			// been updated.
			initBackend(config.getBackend());

		} catch (Exception e) {
			// Every failure ends up as error 13000; the original exception, including a
			// LocalizedAccountException with code 13001 or 13002, is kept as the cause.
			log.error(new L10nUserManagement("ERROR_13000_InvalidInitialization"), e);
			throw new LocalizedRuntimeException (new L10nUserManagement("ERROR_13000_InvalidInitialization"), e);
		}
	}
	
	/**
	 * Copies the six limits from the default-account element into the static limit fields; a null
	 * element is treated as missing configuration.
	 */
	private static void initLimits(UserAccount defaultAccountSettings) throws LocalizedAccountException {
		// all limits are set to default limits from local configuration
		if (defaultAccountSettings!=null) {
			// Assignments stop at the first NotImplementedException. For example, if
			// getBindingsLimit throws, the BE and BS limits are updated while BT, TM, PA and SUB
			// keep their previous values.
			try { 
				userAccountBELimit = defaultAccountSettings.getBusinessesLimit();
				userAccountBSLimit = defaultAccountSettings.getServicesLimit();
				userAccountBTLimit = defaultAccountSettings.getBindingsLimit();
				setUserAccountTMLimit(defaultAccountSettings.getTmodelsLimit());
				userAccountPALimit = defaultAccountSettings.getAssertionsLimit();
				setUserAccountSUBLimit(defaultAccountSettings.getSubscriptionsLimit());
			} catch (NotImplementedException e){
				// some limits are not set up in local configuration, default values are used
			}
		} else {
			throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", "defaultAccount"));
		}
	}

	/**
	 * Builds a new struct account from the configured default account, copying the profile fields,
	 * flags and limits, and publishes it through getDefaultAccount().
	 */
	private static void initDefaultAccount(UserAccount defaultAccountSettings) throws LocalizedAccountException {
		// set default account on the value in configuration file
		if (defaultAccountSettings!=null) {
			try {
				// A new object is created on every reload and stored in the field before it is
				// filled, since every setter below reaches it through getDefaultAccount().
				defaultAccount = new UserAccountExt();
				// Of all the copied fields, only the login name passes through
				// AccountHelper.realLoginName; the rest are copied as they are.
				getDefaultAccount().setLoginName(
					AccountHelper.realLoginName(defaultAccountSettings.getLoginName()));
			
				getDefaultAccount().setPassword(defaultAccountSettings.getPassword());
				getDefaultAccount().setEmail(defaultAccountSettings.getEmail());
				
				getDefaultAccount().setFullName(defaultAccountSettings.getFullName());
				getDefaultAccount().setDescription(defaultAccountSettings.getDescription());
				getDefaultAccount().setLanguageCode(defaultAccountSettings.getLanguageCode());
				getDefaultAccount().setBusinessName(defaultAccountSettings.getBusinessName());
				getDefaultAccount().setPhone(defaultAccountSettings.getPhone());
				getDefaultAccount().setAlternatePhone(defaultAccountSettings.getAlternatePhone());
				getDefaultAccount().setAddress(defaultAccountSettings.getAddress());
				getDefaultAccount().setCity(defaultAccountSettings.getCity());
				getDefaultAccount().setCountry(defaultAccountSettings.getCountry());
				getDefaultAccount().setZip(defaultAccountSettings.getZip());
				
				// Date(long) reads the configured value as milliseconds since the epoch.
				getDefaultAccount().setExpiration(new Date(defaultAccountSettings.getExpiration()));
				getDefaultAccount().setExpires(defaultAccountSettings.getExpires());
				getDefaultAccount().setExternal(defaultAccountSettings.getExternal());
				getDefaultAccount().setBlocked(defaultAccountSettings.getBlocked());
				
				// Uses the same stop-at-first-NotImplementedException rule as initLimits, but the
				// limits it does not reach are simply not set on the new object by this method.
				try {
					getDefaultAccount().setBusinessesLimit(defaultAccountSettings.getBusinessesLimit());
					getDefaultAccount().setServicesLimit(defaultAccountSettings.getServicesLimit());
					getDefaultAccount().setBindingsLimit(defaultAccountSettings.getBindingsLimit());
					getDefaultAccount().setTModelsLimit(defaultAccountSettings.getTmodelsLimit());
					getDefaultAccount().setAssertionsLimit(defaultAccountSettings.getAssertionsLimit());
					getDefaultAccount().setSubscriptionsLimit(defaultAccountSettings.getSubscriptionsLimit());
				} catch (NotImplementedException e) {
					// some limits are not set up in local configuration, default values are used
				}
			} catch (InvalidParameterException e) {
				// An InvalidParameterException from any call in the outer try is logged and
				// replaced by error 13001; reload then wraps that as error 13000.
				log.error(new L10nUserManagement("ERROR_13002_InvalidConfigurationDefaultAccount"));
				throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
			}
		} else {
			throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", "defaultAccount"));
		}
	}

	/**
	 * Validates the backend element and stores its type, its multi-backend flag and, for external
	 * backends, its class name.
	 */
	private static void initBackend(Account.Backend backendSettings) throws LocalizedAccountException {
		// check configuration of backend store
		if (backendSettings!=null) {
			backendType = backendSettings.getType();
			if (getBackendType()!=null) {
				// The comparison is exact and case-sensitive, so "LDAP" or "Database" is rejected
				// with NotAllowedBackendConfiguration.
				if (!"database".equals(getBackendType())
					&& !"ldap".equals(getBackendType())
					&& !"external".equals(getBackendType())) {
						// invalid backend type in local configuration
						throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_NotAllowedBackendConfiguration_P1", getBackendType()));
					}
				enableMoreBackends = backendSettings.getEnableMoreBackends();
				// Resetting the name to "" first means a reload that switches away from "external"
				// clears the class name left by the earlier configuration.
				externalBackendClassName = "";
				if ("external".equals(getBackendType())) {
					externalBackendClassName = backendSettings.getClassName();
				}
			} else {
				throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", "type"));
			}
		} else {
			throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", "backend"));
		}
	}

	/**
	 * @return Returns the adminName.
	 */
	public static String getAdminName() {
		return adminName;
	}

	/**
	 * @return Returns the backendType.
	 */
	public static String getBackendType() {
		return backendType;
	}

	/**
	 * @return Returns the confirmUrl.
	 */
	public static String getConfirmUrl() {
		return confirmUrl;
	}

	/**
	 * @return Returns the defaultAccount.
	 */
	public static org.ixretia.uddi.account.struct.UserAccount getDefaultAccount() {
		return defaultAccount;
	}

	/**
	 * @return Returns the defaultResultSize.
	 */
	public static int getDefaultResultSize() {
		return defaultResultSize;
	}
	/**
	 * @return Returns the enableMoreBackends.
	 */
	public static boolean isEnableMoreBackends() {
		return enableMoreBackends;
	}
	/**
	 * @return Returns the expiration.
	 */
	public static long getExpiration() {
		return expiration;
	}
	/**
	 * @return Returns the expires.
	 */
	public static boolean isExpires() {
		return expires;
	}

	/**
	 * Sets expiration policy.
	 * @see #expires
	 * @param expires The expires to set.
	 */
	public static void setExpires(boolean expires) {
		AccountConfiguration.expires = expires;
	}

	/**
	 * Returns "" for the database and ldap backends. For external it returns the configured class
	 * name as stored by initBackend, which may be null.
	 */
	public static String getExternalBackendClassName() {
		return externalBackendClassName;
	}

	/**
	 * @return Returns the mailConfirmation.
	 */
	public static boolean isMailConfirmation() {
		return mailConfirmation;
	}

	/**
	 * @return Returns the caseInsensitiveLoginName.
	 */
	public static boolean isCaseInsensitiveLoginName() {
		return caseInsensitiveLoginName;
	}

	/**
	 * @return Returns the userAccountBELimit.
	 */
	public static int getUserAccountBELimit() {
		return userAccountBELimit;
	}

	/**
	 * @return Returns the userAccountBSLimit.
	 */
	public static int getUserAccountBSLimit() {
		return userAccountBSLimit;
	}

	/**
	 * @return Returns the userAccountBTLimit.
	 */
	public static int getUserAccountBTLimit() {
		return userAccountBTLimit;
	}

	/**
	 * @return Returns the userAccountPALimit.
	 */
	public static int getUserAccountPALimit() {
		return userAccountPALimit;
	}

	/**
	 * @return Returns the userAccountSUBLimit.
	 */
	public static int getUserAccountSUBLimit() {
		return userAccountSUBLimit;
	}
	/**
	 * @param userAccountSUBLimit The userAccountSUBLimit to set.
	 */
	public static void setUserAccountSUBLimit(int userAccountSUBLimit) {
		AccountConfiguration.userAccountSUBLimit = userAccountSUBLimit;
	}
	/**
	 * @return Returns the userAccountTMLimit.
	 */
	public static int getUserAccountTMLimit() {
		return userAccountTMLimit;
	}
	/**
	 * @param userAccountTMLimit The userAccountTMLimit to set.
	 */
	public static void setUserAccountTMLimit(int userAccountTMLimit) {
		AccountConfiguration.userAccountTMLimit = userAccountTMLimit;
	}
}
