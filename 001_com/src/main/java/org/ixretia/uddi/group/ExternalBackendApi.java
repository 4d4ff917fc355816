package org.ixretia.uddi.group;

import com.hp.ixretia.um.group.LocalizedGroupException;

import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;

/** Interface to communicate with external group backends. */
public interface ExternalBackendApi {	
	
	/**
	 * Finds all management domain groups matching the find qualifier.
	 *
	 * @param find_group The group search: name and find qualifiers.
	 * @param truncated Where the backend tells in [0] whether it cut the result short; may be null.
	 *
	 * @return An array list containing information
     *  for each group matching the search criterion.
	 */
    public org.ixretia.uddi.group.struct.GroupInfoArrayList
	    findAllGroups(
	            org.ixretia.uddi.group.struct.Find_group find_group,
                boolean[] truncated) throws LocalizedGroupException;

	/**
	 * Returns groups as saved in the external backend.
	 *
	 * @param groupName The name of the requested group.
	 * @param brief Whether the group is read without its members.
	 *
	 * @return The group details for the requested management domain group.
	 */
    public org.ixretia.uddi.group.struct.Group get_group(String groupName, Boolean brief) throws LocalizedGroupException;

    /**
     * Returns nothing; callers learn of a problem only through LocalizedGroupException.
     */
    public void checkGroupExistence(String groupName) throws LocalizedGroupException;

    public org.ixretia.uddi.group.struct.GroupInfoArrayList where_amI(String loginName, String ldapDn) throws LocalizedGroupException;

    /**
     * Unlike the other methods, this declares no checked exception, so implementations must report
     * backend failures in some other way.
     */
    public org.ixretia.uddi.account.struct.UserInfo getUserInfo(String loginName);

    /**
     * Takes a group-side query but returns the account-side UserList, the same type the account
     * backend's findAllAccounts returns.
     */
    public org.ixretia.uddi.account.struct.UserList find_user(org.ixretia.uddi.group.struct.Find_user find_user) throws LocalizedGroupException;
}
