/*
 * Holds a group's user accounts as an array behind AccountList. setUserAccount replaces the whole
 * array. addUserAccount appends one entry by copying into a list and building a new array.
 * newUserAccount only creates an empty UserAccountBean.
 */
package com.hp.ixretia.um.config.beans.account;

import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.account.config.AccountList;
import com.ixretia.uddi.account.config.UserAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuration bean for group specific set of user accounts.
 */
public class AccountListBean implements AccountList, Configuration {
    private UserAccount[] userAccounts = null;

    public UserAccount[] getUserAccount() {
        return userAccounts;
    }

    public void setUserAccount(UserAccount[] userAccount) {
        this.userAccounts = userAccount;
    }

    public void addUserAccount(final UserAccount userAccount) {
        List<UserAccount> userAccountList;
        // A null array starts an empty list, so the first add yields a one-element array. Null or
        // duplicate entries are appended without checks.
        if (userAccounts != null) {
            userAccountList = new ArrayList<UserAccount>(Arrays.asList(userAccounts));
        } else {
            userAccountList = new ArrayList<UserAccount>();
        }

        userAccountList.add(userAccount);

        // A fresh array replaces the old one, so an array obtained earlier from getUserAccount
        // does not show the new entry.
        userAccounts = userAccountList.toArray(new UserAccount[userAccountList.size()]);
    }

    public UserAccount newUserAccount() {
        return new UserAccountBean();
    }
}
