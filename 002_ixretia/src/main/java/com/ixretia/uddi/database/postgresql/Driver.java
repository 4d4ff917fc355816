/*
 * Opens JDBC connections to a PostgreSQL server. init passes host, port, database name and
 * credentials to ConfigurableDriver and loads the PostgreSQL JDBC driver class, so it must run
 * before getConnection. getConnection builds a URL from the inherited fields and opens the
 * connection through DriverManager.
 */
package com.ixretia.uddi.database.postgresql;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.ConfigurableDriver;
import com.ixretia.uddi.database.DatabaseCoreBundle;
import com.ixretia.uddi.database.DatabaseCoreErrorCodes;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Driver extends ConfigurableDriver {

  private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.postgresql.Driver");

  private final static String jdbcDriverClassName = "org.postgresql.Driver";
  private final static String jdbcDriverName      = "postgresql";

  /**
   * Static cache of the loaded driver class, shared by all instances, so only the first init does
   * the lookup.
   */
  private static Object jdbcDriver = null;

  private static final String POSTGRESQL_DUMMY_QUERY = "SELECT 1"; // dummy query for PostgreSQL server

  public synchronized void init(String hostName, int port, String dbName, String user, String password) throws DatabaseCoreException {
    super.init(hostName, port, dbName, user, password);

    try {
      if (jdbcDriver==null) {
        // Loading the class lets the driver register itself with DriverManager.
        jdbcDriver = Class.forName(jdbcDriverClassName);
      }
    } catch (ClassNotFoundException e) {
      // The message bundle fills its two parameters with the database name and the missing class
      // name.
      throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
             DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[] {"Postgresql", jdbcDriverClassName}), e);
    }
  }

  public Connection getConnection() throws SQLException {
    String connectionAddress = "jdbc:"+jdbcDriverName+"://" + hostName + ":" +port+"/"+ dbName;

    log.debug(connectionAddress+" user:"+user);

    Properties properties = new Properties();
    properties.put("user", user);
    // The password property is set only when a password was given; otherwise only the user is
    // sent.
    if (password!=null) {
      properties.put("password", password);
    }
    properties.put("charSet","utf-8"); // needed to allow utf8 characters

    return DriverManager.getConnection(connectionAddress, properties);
  }

  public String getDummyQuery() {
    return POSTGRESQL_DUMMY_QUERY;
  }
}
