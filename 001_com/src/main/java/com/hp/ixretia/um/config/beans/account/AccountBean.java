/*
 * Holds the account-wide user-management settings behind the Account interface: backend, result
 * size, admin name, login-name case rule, mail confirmation, public registration, expiry and a
 * default user account. Fields start at the values in their initializers and change only through
 * the setters. newBackend and newDefaultAccount create empty AccountBackendBean and
 * UserAccountBean instances. These are not stored until passed to setBackend or setDefaultAccount.
 */
package com.hp.ixretia.um.config.beans.account;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationRefreshable;
import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.account.config.Account;
import com.ixretia.uddi.account.config.UserAccount;
import com.ixretia.uddi.account.util.AccountConstants;

/** 
 * Configuration bean storing configuration of common settings.
 * This bean is storing configuration of different user backends,
 * its settings and common user settings.
 *
 * @see com.ixretia.uddi.account.config.Account Interface describing basic configuration parameters of Users
 *
 */
public class AccountBean implements Account, Configuration, ConfigurationRefreshable {

    private Backend backend = null;
    /**
     * The setter accepts any int, zero or negative included, without checking.
     */
    private int defaultResultSize = AccountConstants.DEFAULT_RESULT_SIZE;
    private String adminName = null;

    /**
     * This is the only field here bound to a property name and the only volatile one. A value
     * changed after startup is therefore seen by threads calling getCaseInsensitiveLoginName
     * without locking.
     */
    @ConfigurationPropertyNameAware("shared.um.account.caseInsensitiveLoginName")
    private volatile boolean caseInsensitiveLoginName = false;

    private boolean mailConfirmation = false;
    private String confirmUrl = null;
    private String backendType = null;

    private String externalBackendClassName = null;
    private boolean enableMoreBackends = false;

    private boolean expires = false;
    /**
     * Stored exactly as passed to setExpiration. Nothing here converts units or relates it to the
     * expires flag.
     */
    private long expiration = 0;
    /**
     * Per-account limits, each defaulting to its matching AccountConstants value.
     */
    private int userAccountBELimit = AccountConstants.LIMIT_BE;
    private int userAccountBSLimit = AccountConstants.LIMIT_BS;
    private int userAccountBTLimit = AccountConstants.LIMIT_BT;

    private int userAccountTMLimit = AccountConstants.LIMIT_TM;
    private int userAccountPALimit = AccountConstants.LIMIT_PA;
    private int userAccountSUBLimit = AccountConstants.LIMIT_SUB;
    
    /**
     * Stays null until setDefaultAccount is called, so getDefaultAccount may return null.
     */
    private UserAccount defaultAccount = null;
    private boolean publicRegistration = false;

    /**
     * Each call returns a new instance. getBackend is unchanged until setBackend receives it.
     */
    public Backend newBackend() {
        return new AccountBackendBean();
    }

    public Backend getBackend() {
        return backend;
    }

    public void setBackend(Backend backend) {
        this.backend = backend;
    }

    public int getDefaultResultSize() {
        return defaultResultSize;
    }

    public void setDefaultResultSize(int defaultResultSize) {
        this.defaultResultSize = defaultResultSize;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public boolean getCaseInsensitiveLoginName() {
        return caseInsensitiveLoginName;
    }

    public void setCaseInsensitiveLoginName(boolean caseInsensitiveLoginName) {
        this.caseInsensitiveLoginName = caseInsensitiveLoginName;
    }

    public boolean getMailConfirmation() {
        return mailConfirmation;
    }

    public void setMailConfirmation(boolean mailConfirmation) {
        this.mailConfirmation = mailConfirmation;
    }

    public String getConfirmUrl() {
        return confirmUrl;
    }

    public void setConfirmUrl(String confirmUrl) {
        this.confirmUrl = confirmUrl;
    }

    public boolean getPublicRegistration() {
        return publicRegistration;
    }

    public void setPublicRegistration(boolean publicRegistration) {
        this.publicRegistration = publicRegistration;
    }

    public boolean getExpires() {
        return expires;
    }

    public void setExpires(boolean expires) {
        this.expires = expires;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long time) {
        this.expiration = time;
    }

    /**
     * Like newBackend, each call returns a new, unstored UserAccountBean.
     */
    public UserAccount newDefaultAccount() {
        return new UserAccountBean();
    }

    public UserAccount getDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(UserAccount defaultAccount) {
        this.defaultAccount = defaultAccount;
    }


}
