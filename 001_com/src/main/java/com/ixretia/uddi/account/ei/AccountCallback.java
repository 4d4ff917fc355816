package com.ixretia.uddi.account.ei;

import com.hp.ixretia.annotation.NotNull;

import org.ixretia.uddi.account.struct.UserAccount;

/**
 * Hook run by ImportImpl.importDataNonTransactional for each parsed account. Any callback
 * returning false keeps that account from being saved.
 */
public interface AccountCallback {
    /**
     * Called with every imported account. Modifications of supplied UserAccount object will synchronize changes with the database.
     *
     * @param account Account that is going to be import.
     * @return Return <code>true</code> if the account should be imported. Return <code>false</code> to skip the account.
     */
    boolean onAccount(@NotNull UserAccount account);
}
