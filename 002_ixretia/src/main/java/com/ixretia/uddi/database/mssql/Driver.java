/*
 * Opens JDBC connections to Microsoft SQL Server. init stores the connection settings through the
 * base class and loads the SQL Server driver class unless an earlier init already did.
 * getConnection then combines jdbcDriverName with those settings into a URL and passes credentials
 * and charSet to DriverManager as Properties, so init must succeed first.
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

public class Driver extends ConfigurableDriver {

    private static final String jdbcDriverClassName = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
    private static final String jdbcDriverName = "microsoft:sqlserver";
    /**
     * Shared by all instances; after a failed load it stays null and a later init tries again.
     */
    private static Object jdbcDriver = null;
    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.mssql.Driver");
    private static final String MSSQL_DUMMY_QUERY = "SELECT 1";

    public synchronized void init(String hostName, int port, String dbName, String user, String password)
            throws DatabaseCoreException {
        super.init(hostName, port, dbName, user, password);
        try {
            if (jdbcDriver == null) {
                jdbcDriver = Class.forName(jdbcDriverClassName);
            }
        } catch (ClassNotFoundException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
                    DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[]{"MS SQL", jdbcDriverClassName}), e);
        }
    }

    public Connection getConnection() throws SQLException {
        final String cs = "jdbc:" + jdbcDriverName + "://" + hostName + ":" + port + ";DatabaseName=" + dbName+";SelectMethod=cursor";
        log.debug(cs + " user:" + user);
        final Properties ps = new Properties();
        ps.put("user", user);
        // A null password is omitted, since Properties rejects null values.
        if (password != null) ps.put("password", password);
        ps.put("charSet", "UTF8");
        return DriverManager.getConnection(cs, ps);
    }

    /**
     * SELECT 1 needs no table and returns a single row.
     */
    public String getDummyQuery() {
        return MSSQL_DUMMY_QUERY;
    }
}
