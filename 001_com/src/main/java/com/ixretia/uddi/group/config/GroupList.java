/*
 * Configuration list of groups, each pairing a GroupInfo with its UserInfos members, with array
 * access, addGroup and newGroup.
 */
package com.ixretia.uddi.group.config;

public interface GroupList {
  Group[] getGroup();

  void setGroup(Group[] group);

  void addGroup(Group group);

  Group newGroup();

  interface Group {
    void setGroupInfo(GroupInfo groupInfo);

    GroupInfo getGroupInfo();

    void setUserInfos(UserInfos userInfos);

    UserInfos getUserInfos();
  }
}
