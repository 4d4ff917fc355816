/*
 * Declares the core group operations: finding groups and users, changing members, list-based get,
 * save and delete, finding a login name's groups, and retirement. Unlike GroupBackendApi,
 * checkGroupExistence answers with a boolean instead of relying on an exception, and where_amI
 * comes both with and without an ldapDn argument.
 */
package com.ixretia.uddi.group;

import com.hp.ixretia.um.group.LocalizedGroupException;

import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupList;
import org.ixretia.uddi.group.struct.Groups;

public interface GroupCoreApi {
  /**
   * Declares no checked exception, so the boolean result is its only checked signal.
   */
  boolean checkGroupExistence(String groupName);
  void deleteAccount(String loginName) throws LocalizedGroupException;
  GroupList find_group(Find_group find_group, String loginName, boolean admin) throws LocalizedGroupException;
  UserList find_user(Find_user find_user, String loginName, boolean admin) throws LocalizedGroupException;

  void add_user(String groupName, UserInfoArrayList userInfos, String loginName, boolean admin) throws LocalizedGroupException;

  void remove_user(String groupName, UserInfoArrayList userInfos, String loginName, boolean admin) throws LocalizedGroupException;
  /**
   * Only list forms of get, save and delete are declared here, taking and returning groups in
   * bulk.
   */
  Groups get_group(StringArrayList groupNames, Boolean brief, String loginName, boolean admin) throws LocalizedGroupException;

  Groups save_group(GroupArrayList groups, String loginName, boolean admin) throws LocalizedGroupException;
  Groups delete_group(StringArrayList groupNames, String loginName, boolean admin) throws LocalizedGroupException;

  /**
   * Neither where_amI overload declares LocalizedGroupException, so implementations must handle
   * that checked exception themselves.
   */
  GroupList where_amI(String loginName, boolean admin);
  GroupList where_amI(String loginName, boolean admin, String ldapDn);

  void retireGroup(String groupName) throws LocalizedGroupException;
  boolean isRetired(String groupName) throws LocalizedGroupException;
  void unretireGroup(String groupName) throws LocalizedGroupException;
}
