/*
 * Opens JDBC connections to an Oracle server through the thin driver. init passes the connection
 * settings to ConfigurableDriver and loads the JDBC driver class, so it has to run before
 * getConnection. getConnection builds the URL from the inherited hostName, port, dbName, user and
 * password fields.
 */
package com.ixretia.uddi.database.oracle;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.ConfigurableDriver;
import com.ixretia.uddi.database.DatabaseCoreBundle;
import com.ixretia.uddi.database.DatabaseCoreErrorCodes;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Database driver for Oracle.
 */
public class Driver extends ConfigurableDriver {

  private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.oracle.Driver");

  protected static final String jdbcDriverClassName = "oracle.jdbc.driver.OracleDriver";
  protected static final String jdbcDriverName = "oracle:thin";

  /**
   * Static, so once one instance has loaded the class, init on any instance skips the lookup.
   */
  private static Object jdbcDriver = null;

  /**
   * Oracle requires a FROM clause, so the constant select reads from the one-row dual table.
   */
  private static final String ORACLE_DUMMY_QUERY = "SELECT 1 FROM dual"; // dummy query for oracle server

  public synchronized void init(String hostName, int port, String dbName, String user, String password)
          throws DatabaseCoreException {
    super.init(hostName, port, dbName, user, password);

    try {
      if (jdbcDriver==null) {
        // Loading the class lets the JDBC driver register itself with DriverManager, which
        // getConnection depends on.
        jdbcDriver = Class.forName(jdbcDriverClassName);
      }
    } catch (ClassNotFoundException e) {
      throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
             DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[] {"Oracle", jdbcDriverClassName}), e);
    }
  }

  public Connection getConnection() throws SQLException {
    // Host db, port 1521 and database ORCL give jdbc:oracle:thin:@db:1521:ORCL.
    String connectionAddress = "jdbc:"+jdbcDriverName+":@" + hostName + ":" + port + ":" + dbName;

    // Only the URL and user name are logged; the password is not.
    log.debug(connectionAddress+" user:"+user);

    Properties properties = new Properties();
    properties.put("user", user);
    // A null password is left out of the properties, because Properties rejects null values.
    if (password != null) {
      properties.put("password", password);
    }
    properties.put("charSet", "UTF8");// needed to allow utf8 characters

    return DriverManager.getConnection(connectionAddress, properties);
  }

  public String getDummyQuery() {
    return ORACLE_DUMMY_QUERY;
  }
}
