/*
 * Top-level account configuration holding a single Account. newAccount returns a fresh AccountBean
 * without storing it, and getAccount returns null until setAccount is called.
 */
package com.hp.ixretia.um.config.beans.account;

import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.account.config.Account;
import com.ixretia.uddi.account.config.AccountConfig;

/**
 * Proxy configuration to uddi-account API
 *
 */
public class AccountConfigBean implements AccountConfig, Configuration {

    private Account account = null;

    public Account getAccount() {
        return account;
    }

    public Account newAccount() {
        return new AccountBean();
    }

    public void setAccount(Account account) {
        this.account = account;
    }

}
