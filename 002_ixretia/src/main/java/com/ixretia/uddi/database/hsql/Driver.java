/*
 * Opens JDBC connections to an HSQL database, either a remote server or a local file. init loads
 * the HSQL driver class once, then rewrites the inherited dbName into its final location, and
 * getConnection prefixes that location with jdbc:hsqldb:. Both methods are synchronized on the
 * same instance, so a connection is never built from a half-rewritten name.
 */
package com.ixretia.uddi.database.hsql;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.ConfigurableDriver;
import com.ixretia.uddi.database.DatabaseCoreBundle;
import com.ixretia.uddi.database.DatabaseCoreErrorCodes;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.ixretia.wasp.Wasp;

public class Driver extends ConfigurableDriver {

    private static final String jdbcDriverClassName = "org.hsqldb.jdbcDriver";
    private static final String jdbcDriverName = "jdbc:hsqldb";
    private static Object jdbcDriver = null;
    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.hsql.Driver");
    private static final String HSQL_DATABASE_FILE_PROPERTY = "hsql.database.file";
    public static final String REMOTE_HSQL_URL_START = "hsql://";
    private static final String HSQL_DUMMY_QUERY = "CALL 1";

    public synchronized void init(String hostName, int port, String initDbName, String user, String password)
            throws DatabaseCoreException {
        super.init(hostName, port, initDbName, user, password);
        try {
            if (jdbcDriver == null) {
                jdbcDriver = Class.forName(jdbcDriverClassName);
            }
        } catch (ClassNotFoundException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_JDBC_DRIVER_NOT_FOUND,
                    DatabaseCoreBundle.getString("ERROR_12001_JdbcDriverNotFound_P2", new String[]{"Hsql", jdbcDriverClassName}), e);
        }

        // A value of the hsql.database.file system property replaces dbName outright and skips the
        // instance suffix; without it, dbName must be non-null.
        final String propertyDbFile = System.getProperty(HSQL_DATABASE_FILE_PROPERTY);
        if (propertyDbFile != null) {
            dbName = propertyDbFile;
        } else if (!dbName.startsWith(REMOTE_HSQL_URL_START)) {
            // append the instance name only when running inside a Wasp instance
            final Map args = Wasp.getInitialArguments();
            if (args != null) {
                final String instanceName = (String) args.get("wasp.instance.name");
                if (instanceName != null) {
                    // Gives each Wasp instance its own file: dbName uddi with instance name a
                    // becomes uddi-a.
                    dbName += '-' + instanceName;
                }
            }
        }

        if (!dbName.startsWith(REMOTE_HSQL_URL_START)) {
            final File dbFile = new File(dbName);
            if (!dbFile.isAbsolute()) {
                String waspLocation = Wasp.getWaspLocation();
                if (waspLocation == null) waspLocation = System.getProperty("wasp.location");
                if (waspLocation != null) {
                    // A file: prefix is stripped, so file:/opt/wasp with dbName uddi-a yields
                    // /opt/wasp/uddi-a where / is the separator; when no location is found, the
                    // relative name is kept.
                    if (waspLocation.startsWith("file:")) {
                        waspLocation = waspLocation.substring("file:".length());
                    }
                    dbName = waspLocation + File.separatorChar + dbName;
                }
            }
            log.debug("Using HSQL database: " + dbName);
        }
    }

    public synchronized Connection getConnection() throws SQLException {
        final String cs = "jdbc:hsqldb:" + dbName;
        final Properties ps = new Properties();
        ps.put("user", user);
        if (password != null) ps.put("password", password);
        ps.put("charSet", "UTF8");
        return DriverManager.getConnection(cs, ps);
    }

    public String getDummyQuery() {
        return HSQL_DUMMY_QUERY;
    }
}
