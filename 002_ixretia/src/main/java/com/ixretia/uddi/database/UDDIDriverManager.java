package com.ixretia.uddi.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This is a wrapper of the DriverManager class.
 * Its goal is to capture the DriverManager.getConnection
 * method call in order to initialize a new created connection
 * instance.
 * <p/>
 * <p/>
 */
public class UDDIDriverManager extends DriverManager
{
   /**
    * The connection initializer manager bellow this
    * driver manager.
    */
   private ConnectionInitializerManager connectionInitializer;

   /**
    * <p/>
    * Creates the UDDIDriverManager instance.
    * <p/>
    *
    * @param connectionInitializer The connection manager.
    */
   public UDDIDriverManager(ConnectionInitializerManager connectionInitializer) {
      this.connectionInitializer = connectionInitializer;
   }

   /**
    * <p/>
    * Overrides the DriverManager.getConnection method to
    * capture the new connection instance.
    * <p/>
    * The connection obtained from the parent DriverManager
    * is initialized by the connection initializer manager.
    * <p/>
    *
    * @return Connection A connection to the URL.
    * @throws SQLException          Thrown by the DriverManager.getConnection method.
    * @throws DatabaseCoreException Thrown by the DriverManager.getConnection method.
    * @see DriverManager.getConnection.
    */
   synchronized public Connection getConnection()
      throws SQLException, DatabaseCoreException {
      // The method is synchronized, so connections are obtained and initialised one at a time per
      // instance. Each connection passes through initConnection before any caller receives it. If
      // initConnection throws, the connection is closed and none is returned.
      Connection connection = super.getConnection();
      boolean initialized = false;
      try {
         connectionInitializer.initConnection(connection);
         initialized = true;
      } finally {
         if (!initialized)
            connection.close();
      }
      return connection;
   }
}
