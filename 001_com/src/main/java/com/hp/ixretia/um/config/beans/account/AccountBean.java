package com.hp.ixretia.um.config.beans.account;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationRefreshable;
import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.account.config.Account;
import com.ixretia.uddi.account.config.UserAccount;

/** 
 * Configuration bean storing configuration of common settings.
 * This bean is storing configuration of different user backends,
 * its settings and common user settings.
 *
 * @see com.ixretia.uddi.account.config.Account Interface describing basic configuration parameters of Users
 *
 */
public class AccountBean implements Account, Configuration, ConfigurationRefreshable {

    /**
     * Null until setBackend is called, and getBackend returns it as is.
     */
    private Backend backend = null;
    private int defaultResultSize = 10;
    private String adminName = null;

    /**
     * Here the property name is annotated on the field, not on the setter. Volatile so that a
     * value changed at runtime is seen by other threads without locking.
     */
    @ConfigurationPropertyNameAware("shared.um.account.caseInsensitiveLoginName")
    private volatile boolean caseInsensitiveLoginName = false;

    /**
     * Defaults: mail confirmation and public registration are off, and accounts do not expire.
     */
    private boolean mailConfirmation = false;
    private String confirmUrl = null;
    private String backendType = null;

    private String externalBackendClassName = null;
    private boolean enableMoreBackends = false;

    private boolean expires = false;
    private long expiration = 0;
    private int userAccountBELimit = 1;
    private int userAccountBSLimit = 4;
    private int userAccountBTLimit = 2;

    private int userAccountTMLimit = 100;
    private int userAccountPALimit = 10;
    private int userAccountSUBLimit = 5;
    
    private UserAccount defaultAccount = null;
    private boolean publicRegistration = false;

    /**
     * Returns a fresh AccountBackendBean that is not attached. It takes effect only once passed to
     * setBackend.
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

    /**
     * Stored as given, with no unit or range check applied here.
     */
    public void setExpiration(long time) {
        this.expiration = time;
    }

    /**
     * Returns a new UserAccountBean without storing it. setDefaultAccount must be called to make
     * it the default.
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
