/*
 * Configuration record for one user's login name, full name, description and email, each with a
 * getter and setter.
 */
package com.ixretia.uddi.group.config;

public interface UserInfo {
  void setLoginName(String loginName);

  String getLoginName();

  void setFullName(String fullName);

  String getFullName();

  void setDescription(String description);

  String getDescription();

  void setEmail(String email);

  String getEmail();
}
