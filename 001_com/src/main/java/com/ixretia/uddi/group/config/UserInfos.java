/*
 * Holds an array of UserInfo entries, with methods to replace, add and create them.
 */
package com.ixretia.uddi.group.config;

public interface UserInfos {
  UserInfo[] getUserInfo();

  void setUserInfo(UserInfo[] userInfo);

  void addUserInfo(UserInfo userInfo);

  UserInfo newUserInfo();
}
