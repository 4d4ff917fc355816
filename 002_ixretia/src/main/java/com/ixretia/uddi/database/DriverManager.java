/*
 * Loads a Driver implementation by class name and forwards connection and dummy-query calls to it.
 * init must run before getConnection. A failed init stores an error code and message, which
 * getConnection then throws and getDummyQuery returns instead of a query.
 */
package com.ixretia.uddi.database;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.config.DriverProperty;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Factory class for the JDBC driver and configurator class.
 */
public class DriverManager implements Driver {

    private Driver driver = null;
    /**
     * Set only after the driver is created and configured, so a failed re-init leaves the manager
     * unusable even if an earlier init succeeded.
     */
    private boolean initialized = false;
    private String errorMessage = null;
    /**
     * Stays 0 and errorMessage stays null if getConnection is called before any init.
     */
    private int errorCode;

    /**
     * Returns open connection to database.
     *
     * @return open connection to database.
     */
    public synchronized Connection getConnection() throws SQLException, DatabaseCoreException {
        if (!initialized) {
            throw new DatabaseCoreException(errorCode, errorMessage);
        } else {
            return driver.getConnection();
        }
    }

    public synchronized String getDummyQuery() {
        // On failure the error message comes back in place of a query string, so callers cannot
        // tell the two apart by type.
        return initialized ? driver.getDummyQuery() : errorMessage;
    }

    /**
     * Initialize factory with given driver class and driver properties.
     *
     * @param  driverClass   driver class name.
     * @param  dp            driver properties.
     * @exception DatabaseCoreException
     */
    public void init(String driverClass, DriverProperty dp) throws DatabaseCoreException {
        // Unpacks the driver properties into the explicit overload; a null dp throws
        // NullPointerException.
        init(driverClass, dp.getHostname(), dp.getPort(), dp.getDbName(), dp.getUserName(), dp.getUserPassword());
    }

    public synchronized void init(String driverClass, String hostname, int port, String dbName, String userName, String userPassword) throws DatabaseCoreException {
        try {
            initialized = false;
            driver = (Driver) Class.forName(driverClass).newInstance();
            // Only ConfigurableDriver implementations receive the connection parameters; other
            // drivers are created with their no-argument constructor and the parameters are
            // ignored.
            if (driver instanceof ConfigurableDriver) {
                ((ConfigurableDriver) driver).init(hostname, port, dbName, userName, userPassword);
            }
            initialized = true;
        } catch (ClassNotFoundException e) {
            errorCode = DatabaseCoreErrorCodes.ERROR_DRIVER_NOT_FOUND;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12011_DriverNotFound_P1", driverClass);
            log.error("( " + errorCode + " ) " + errorMessage, e);
            throw new DatabaseCoreException(errorCode, errorMessage, e);
        } catch (InstantiationException | ClassCastException e) {
            errorCode = DatabaseCoreErrorCodes.ERROR_DRIVER_INSTANTIATION;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12012_DriverInstantiation_P1", driverClass);
            log.error("( " + errorCode + " ) " + errorMessage, e);
            throw new DatabaseCoreException(errorCode, errorMessage, e);
        } catch (IllegalAccessException e) {
            errorCode = DatabaseCoreErrorCodes.ERROR_DRIVER_ILLEGAL_ACCESS;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12013_DriverIllegalAccess_P1", driverClass);
            log.error("( " + errorCode + " ) " + errorMessage, e);
            throw new DatabaseCoreException(errorCode, errorMessage, e);
        }
    }

    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.DriverManager");
}
