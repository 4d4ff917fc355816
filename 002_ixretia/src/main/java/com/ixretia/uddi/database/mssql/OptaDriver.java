/*
 * Opens JDBC connections to Microsoft SQL Server through the com.inet.pool.PoolDriver class. init
 * stores the settings through the base class and loads that class unless an earlier init already
 * did. getConnection builds an inetpool:inetdae7 URL carrying the database name as a query
 * parameter and hands the credentials to DriverManager as Properties.
 */
package com.ixretia.uddi.database.mssql;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.ConfigurableDriver;
import com.ixretia.uddi.database.DatabaseCoreBundle;
import com.ixretia.uddi.database.DatabaseCoreErrorCodes;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class OptaDriver extends ConfigurableDriver {
        private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.mssql.OptaDriver");

    private static final String jdbcDriverClassName = "com.inet.pool.PoolDriver";
    private static final String jdbcDriverName = "inetpool:inetdae7";
    /**
     * Stays null after a failed load, so the next init tries again.
     */
    private static Object jdbcDriver = null;

    private static final String MSSQL_DUMMY_QUERY = "SELECT 1";

    public synchronized void init(String hostName, int port, String dbName, String user, String password) throws DatabaseCoreException {
        super.init(hostName, port, dbName, user, password);
        try {
            if (jdbcDriver == null) {
                jdbcDriver = Class.forName(jdbcDriverClassName);
            }
        } catch (ClassNotFoundException e) {
            // super.init has already run, so the settings stay stored even when this is thrown.
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
                    DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[]{"MS SQL", jdbcDriverClassName}), e);
        }
    }

    public Connection getConnection() throws SQLException {
        // Host h, port 1433 and database d give
        // jdbc:inetpool:inetdae7:h:1433?database=d&sql7=true.
        final String connectionAddress = "jdbc:" + jdbcDriverName + ':' + hostName + ':' + port + "?database=" + dbName + "&sql7=true";
        log.debug(connectionAddress + " user:" + user);

        Properties p = new Properties();
        p.put("user", user);
        // A null password is simply not sent.
        if (password != null) p.put("password", password);
        p.put("charSet", "UTF8");

        return DriverManager.getConnection(connectionAddress, p);
    }

    public String getDummyQuery() {
        return MSSQL_DUMMY_QUERY;
    }
}
