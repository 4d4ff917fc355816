/*
 * Opens JDBC connections to a DB2 server. init stores the host, port, database and credentials
 * through the base class and loads the DB2 network driver class, which lets DriverManager resolve
 * the jdbc:db2 URL that getConnection builds from those stored values, so init must run first.
 */
package com.ixretia.uddi.database.db2;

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

    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.db2.Driver");
    private static final String jdbcDriverClassName = "COM.ibm.db2.jdbc.net.DB2Driver";
    private static final String jdbcDriverName = "db2";
    /**
     * Shared by all instances; a failed load leaves it null, so a later init tries again.
     */
    private static Object jdbcDriver = null;
    private static final String DB2_DUMMY_QUERY = "SELECT 1 FROM (values 1) AS dummy WHERE 0=1";

    public synchronized void init(String hostName, int port, String dbName, String user, String password)
            throws DatabaseCoreException {
        super.init(hostName, port, dbName, user, password);
        try {
            if (jdbcDriver == null) {
                jdbcDriver = Class.forName(jdbcDriverClassName);
            }
        } catch (ClassNotFoundException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
                    DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[]{"DB2", jdbcDriverClassName}), e);
        }
    }

    public Connection getConnection() throws SQLException {
        final String cs = "jdbc:db2://" + hostName + ":" + port + "/" + dbName;
        log.debug(cs + " user:" + user);
        final Properties ps = new Properties();
        ps.put("user", user);
        // A null password is left out rather than stored, because Properties rejects null values;
        // user has no such guard and must be set.
        if (password != null) ps.put("password", password);
        ps.put("charSet", "UTF8");
        return DriverManager.getConnection(cs, ps);
    }

    public String getDummyQuery() {
        return DB2_DUMMY_QUERY;
    }
}
