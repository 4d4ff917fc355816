/*
 * Opens JDBC connections to a MySQL server. init stores the settings through the base class and
 * loads com.mysql.jdbc.Driver unless an earlier init already did. getConnection then puts host,
 * port, database, user and password all into the URL itself and calls DriverManager with no
 * Properties.
 */
package com.ixretia.uddi.database.mysql;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.ConfigurableDriver;
import com.ixretia.uddi.database.DatabaseCoreBundle;
import com.ixretia.uddi.database.DatabaseCoreErrorCodes;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySqlDriver extends ConfigurableDriver {
    private static Category log = Category.getCategory("com.ixretia.uddi.database.mysql.MySqlDriver");

    private static final String jdbcDriverClassName = "com.mysql.jdbc.Driver";
    private static final String jdbcDriverName = "mysql";
    /**
     * Shared by all instances; null until a load succeeds.
     */
    private static Object jdbcDriver = null;
    private static final String MYSQL_DUMMY_QUERY = "SELECT 1";

    public synchronized void init(String hostName, int port, String dbName, String user, String password)
            throws DatabaseCoreException {
        super.init(hostName, port, dbName, user, password);
        try {
            if (jdbcDriver == null) {
                jdbcDriver = Class.forName(jdbcDriverClassName);
            }
        } catch (ClassNotFoundException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
                    DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[]{"MySQL", jdbcDriverClassName}), e);
        }
    }

    public Connection getConnection() throws SQLException {
        final String connectionAddress = "jdbc:" + jdbcDriverName + "://" + hostName + ":" + port + "/" + dbName +
                "?user=" + user + "&password=" + password;
        // Logs the same address without the password part.
        log.debug("jdbc:" + jdbcDriverName + "://" + hostName + ":" + port + "/" + dbName + "?user=" + user);

        return DriverManager.getConnection(connectionAddress);
    }

    public String getDummyQuery() {
        return MYSQL_DUMMY_QUERY;
    }
}
