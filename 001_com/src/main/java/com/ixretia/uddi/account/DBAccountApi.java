/*
 * Extends the backend account contract with two queries limited to external users: listing their
 * names and finding their accounts by a find command and login-name list.
 */
package com.ixretia.uddi.account;

import com.hp.ixretia.um.account.LocalizedAccountException;

import java.util.List;

import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;

public interface DBAccountApi extends AccountBackendApi {
    StringArrayList getExternalUsers() throws LocalizedAccountException;

    UserList findExternalUserAccount(Find_userAccount find, List<String> loginNames) throws LocalizedAccountException;
}
