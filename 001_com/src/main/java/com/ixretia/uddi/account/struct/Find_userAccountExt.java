package com.ixretia.uddi.account.struct;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.FindQualifierArrayList;
import org.ixretia.uddi.account.struct.Find_userAccount;

/**
 * This struct is used as parameter of find_userAccount object. It is extension
 * of find_userAccount by additional parameters.
 * 
 * @see Find_userAccount
 */

public class Find_userAccountExt extends Find_userAccount {

    private boolean activeAccounts = false;

    /** Constructor. */
    public Find_userAccountExt() {
        super();
    }

    public Find_userAccountExt(String name) throws InvalidParameterException {
        super(name);
    }

    public Find_userAccountExt(String name, String authInfo, FindQualifierArrayList findQualifierArrayList, Integer maxRows,
                               Integer listHead) throws InvalidParameterException {
        super(name, authInfo, findQualifierArrayList, maxRows, listHead);
    }

    /**
     * setter method for findOnlyActiveAccounts property
     * 
     * @param activeAccounts
     */
    public void setFindOnlyActiveAccounts(boolean activeAccounts) {
        this.activeAccounts = activeAccounts;
    }

    /**
     * getter method for findOnlyActiveAccounts property
     * 
     * @return boolean
     */
    public boolean findOnlyActiveAccounts() {
        return activeAccounts;
    }

}
