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

/**
 * Unlike GroupBackendApi, checkGroupExistence returns a boolean and declares no checked exception.
 */
public interface GroupCoreApi {
  boolean checkGroupExistence(String groupKeyOrName);
  void deleteAccount(String loginName) throws LocalizedGroupException;
  GroupList find_group(Find_group find_group, String userKey, boolean getVersion) throws LocalizedGroupException;
  UserList find_user(Find_user find_user, String userKey, boolean getVersion) throws LocalizedGroupException;

  /**
   * Accepts either a group key or a name, as the parameter name says.
   */
  void add_user(String groupKeyOrName, UserInfoArrayList userInfos, String accessToken, boolean checkAccess) throws LocalizedGroupException;

  void remove_user(String groupKeyOrName, UserInfoArrayList userInfos, String accessToken, boolean checkAccess) throws LocalizedGroupException;
  Groups get_group(StringArrayList groups, Boolean checkPrivateGroup , String userKey, boolean getVersion) throws LocalizedGroupException;

  Groups save_group(GroupArrayList groups, String userKey, boolean getVersion) throws LocalizedGroupException;
  Groups delete_group(StringArrayList groupKeys, String userKey, boolean getVersion) throws LocalizedGroupException;

  /**
   * Neither where_amI overload declares LocalizedGroupException.
   */
  GroupList where_amI(String loginName, boolean isloginName);
  GroupList where_amI(String entityKey, boolean isEntityKey, String loginName);

  void retireGroup(String groupName) throws LocalizedGroupException;
  boolean isRetired(String accountName) throws LocalizedGroupException;
  void unretireGroup(String groupName) throws LocalizedGroupException;
}
