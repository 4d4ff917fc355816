/*
 * Extends the account backend with bulk access for export and import: listing all login names,
 * loading one account's extended record by login name, and saving such a record.
 */
package com.ixretia.uddi.account.ei;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.ixretia.uddi.account.AccountBackendApi;
import com.ixretia.uddi.account.ei.struct.UserAccountExt;

import org.ixretia.uddi.client.base.StringArrayList;

public interface AccountBackendExtApi extends AccountBackendApi {

    public StringArrayList getLoginNames() throws LocalizedAccountException;

    public UserAccountExt getUserAccountExt(String loginName) throws LocalizedAccountException;

    public void saveUserAccountExt(UserAccountExt userAccountExt) throws LocalizedAccountException;
}
