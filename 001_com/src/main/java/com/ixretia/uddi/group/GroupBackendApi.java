/*
 * Declares the group operations a backend implements: finding, reading, saving and deleting
 * groups, changing their members, looking up a caller's groups, and retiring and restoring groups.
 * Most calls take the caller's login name and an admin flag, and every method declares
 * LocalizedGroupException. Compared with GroupCoreApi it adds findAllGroups, getExternalMembers
 * and single-name forms of get_group, save_group and delete_group, and its checkGroupExistence
 * returns nothing.
 */
package com.ixretia.uddi.group;

import com.hp.ixretia.um.group.LocalizedGroupException;

import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;
import org.ixretia.uddi.group.struct.GroupList;
import org.ixretia.uddi.group.struct.Groups;

public interface GroupBackendApi {
  GroupList find_group(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException;
  GroupInfoArrayList findAllGroups(Find_group find_group, String loginName, boolean isAdmin) throws LocalizedGroupException;
  /**
   * brief is a boxed Boolean, so callers can pass null as well as true or false.
   */
  Groups get_group(StringArrayList groupNames, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException;
  Group get_group(String groupName, Boolean brief, String loginName, boolean isAdmin) throws LocalizedGroupException;
  StringArrayList getExternalMembers(String groupName) throws LocalizedGroupException;
  Groups save_group(GroupArrayList groups, String loginName, boolean isAdmin) throws LocalizedGroupException;
  Group save_group(Group group, String loginName, boolean isAdmin) throws LocalizedGroupException;
  Groups delete_group(StringArrayList groupNames, String loginName, boolean isAdmin) throws LocalizedGroupException;
  Group delete_group(String groupName, String loginName, boolean isAdmin) throws LocalizedGroupException;
  /**
   * The only where_amI form here, it always takes ldapDn alongside the login name and admin flag.
   */
  GroupList where_amI(String loginName, boolean isAdmin, String ldapDn) throws LocalizedGroupException;
  /**
   * Returns nothing, so any outcome a caller needs must come through the declared exception.
   */
  void checkGroupExistence(String groupName) throws LocalizedGroupException;
  /**
   * Takes only the account name, with no caller login or admin flag.
   */
  void deleteAccount(String accountName) throws LocalizedGroupException;

  /**
   * add_user and remove_user act on one group named by groupName and take the users as a list.
   */
  void add_user(String groupName,UserInfoArrayList users, String loginName, boolean isAdmin) throws LocalizedGroupException;
  void remove_user(String groupName, UserInfoArrayList users, String loginName, boolean isAdmin) throws LocalizedGroupException;
  UserList find_user(Find_user findUser, String loginName, boolean isAdmin) throws LocalizedGroupException;

  /**
   * retireGroup, isRetired and unretireGroup carry no login name or admin flag to check against.
   */
  void retireGroup(String groupName) throws LocalizedGroupException;
  boolean isRetired(String groupName) throws LocalizedGroupException;
  void unretireGroup(String groupName) throws LocalizedGroupException;
}
