package com.ixretia.uddi.database.config;

/*
* Represents the jdbc driver configuration.
*/
public interface DriverProperty {
  /**
  * Returns the value of the 'type' attribute.
  *
  * The type of the Driver.
  *
  */
  String getType();
  /**
  * Sets the value of the 'type' attribute.
  *
  * The type of the Driver.
  *
  */
  void setType(String type);
  /**
  * Returns the value of the 'hostname' attribute.
  *
  * The name of the host where the database is located
  */
  String getHostname();
  /**
  * Sets the value of the 'hostname' attribute.
  *
  * The name of the host where the database is located
  */
  void setHostname(String hostname);
  /**
  * Returns the value of the 'port' attribute.
  *
  * The port of the database server.
  */
  int getPort();
  /**
  * Sets the value of the 'port' attribute.
  *
  * The port of the database server.
  */
  void setPort(int port);
  /**
  * Returns the value of the 'userName' attribute.
  *
  * The user name used to access to the database.
  */
  String getUserName();
  /**
  * Sets the value of the 'userName' attribute.
  *
  * The user name used to access to the database.
  */
  void setUserName(String userName);
  /**
  * Returns the value of the 'userPassword' attribute.
  *
  * The user password used to access to the database.
  */
  String getUserPassword();
  /**
  * Sets the value of the 'userPassword' attribute.
  *
  * The user password used to access to the database.
  */
  void setUserPassword(String userPassword);
  /**
  * Returns the value of the 'dbName' attribute.
  *
  */
  String getDbName();
  /**
  * Sets the value of the 'dbName' attribute.
  *
  */
  void setDbName(String dbName);
}
