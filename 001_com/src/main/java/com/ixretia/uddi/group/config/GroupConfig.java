/*
 * Root of the group_core configuration; GroupConfiguration rejects it when getGroup returns null.
 */
package com.ixretia.uddi.group.config;

public interface GroupConfig {
  Group getGroup();

  Group newGroup();

  void setGroup(Group group);
}
