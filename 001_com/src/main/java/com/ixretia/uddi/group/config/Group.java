/*
 * Describes the group_core configuration node GroupConfiguration reads: a backend entry with type,
 * class name and a more-backends flag, a default group wrapping one GroupInfo, a default result
 * size and a suppress-warnings flag.
 */
package com.ixretia.uddi.group.config;

public interface Group {
  Backend newBackend();

  Backend getBackend();

  void setBackend(Backend backend);

  DefaultGroup newDefaultGroup();

  DefaultGroup getDefaultGroup();

  void setDefaultGroup(DefaultGroup defaultGroup);

  public int getDefaultResultSize();

  public void setDefaultResultSize(int defaultResultSize);

  boolean getSuppressWarnings();

  void setSuppressWarnings(boolean suppressWarnings);

  interface DefaultGroup {

    GroupInfo newGroupInfo();

    GroupInfo getGroupInfo();

    void setGroupInfo(GroupInfo groupInfo);
  }

  /**
   * GroupConfiguration accepts only the types database, ldap and external, and reads the class
   * name only for external.
   */
  interface Backend {
    String getType();

    void setType(String type);

    String getClassName();

    void setClassName(String className);

    boolean getEnableMoreBackends();

    void setEnableMoreBackends(boolean enableMoreBackends);
  }

}
