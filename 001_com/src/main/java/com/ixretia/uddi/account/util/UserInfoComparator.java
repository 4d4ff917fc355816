package com.ixretia.uddi.account.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.text.Collator;
import java.util.Comparator;

import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.account.struct.UserInfo;

/**
 * UserInfoComparator
 */
public class UserInfoComparator implements Comparator {

    /**
     * Sort by loginName?
     */
    private boolean loginName = true;
    /**
     * Sort ascending?
     */
    private boolean asc = true;

    /**
     * Constructor, sort by loginName or full name, ascending or descending
     */
    public UserInfoComparator(boolean loginName, boolean asc) {
        this.loginName = loginName;
        this.asc = asc;
    }

    /**
     * Comparator's compare method.
     * 
     * @param o1
     *            The first object to sort
     * @param o2
     *            The second object to sort
     * 
     * @return int The comparison result
     */
    public int compare(Object o1, Object o2) {
    	if( (o1 instanceof UserInfo) && (o2 instanceof UserInfo)) {
    		String name1 = null;
    		String name2 = null;
    		if(loginName) {
    			name1 = ((UserInfo)o1).getLoginName();
    			name2 = ((UserInfo)o2).getLoginName();
    		} else {
    			name1 = ((UserInfo)o1).getFullName();
    			name2 = ((UserInfo)o2).getFullName();
    		}
    		//use collator rather than name1.compareTo(name2) - sorts locale-specific letters correctly
    		final Collator collator = Collator.getInstance();
    		if(asc) {
    			return collator.compare(name1,name2);
    		} else {
    			return collator.compare(name2, name1); 
    		}
    		
    	}
        throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13003_CannotCompareObjects"));
    }


}
