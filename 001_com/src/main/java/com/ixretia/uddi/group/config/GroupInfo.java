/*
 * Configuration node for one group's name, description, owner, private flag and external flag,
 * which GroupConfiguration copies into the default group.
 */
package com.ixretia.uddi.group.config;

public interface GroupInfo {
  String getName();

  void setName(String name);

  String getDescription();

  void setDescription(String description);

  String getOwner();

  void setOwner(String owner);

  boolean getPrivateGroup();

  void setPrivateGroup(boolean privateGroup);

  boolean getExternal();

  void setExternal(boolean external);
}
