/*
 * Delegates connection set-up to a ConnectionInitializer chosen at runtime by class name, and
 * falls back to DefaultConnectionInitializer when no name is given. init must succeed before
 * initConnection is called. If it fails, the error code and message are kept so that each later
 * initConnection call fails with the same error.
 */
package com.ixretia.uddi.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The manager of the connection initializer component selected
 * by its class name.
 */
public class ConnectionInitializerManager implements ConnectionInitializer {

    private ConnectionInitializer connectionInit = null;
    private boolean initialized = false;
    private int errorCode;
    private String errorMessage;

    public void init(String connectionInitializerClassName) throws DatabaseCoreException {
        // Cleared first, so a failed re-init leaves the manager unusable rather than keeping the
        // previously loaded initializer active.
        initialized = false;
        if (connectionInitializerClassName == null) {
            connectionInit = new DefaultConnectionInitializer();
        } else {
            try {
                // The class needs an accessible no-argument constructor. Loading, instantiation
                // and access failures become DatabaseCoreExceptions carrying the matching
                // component error code.
                connectionInit = (ConnectionInitializer)Class.forName(connectionInitializerClassName).newInstance();
            } catch (ClassNotFoundException cnfe) {
                errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_NOT_FOUND;
                errorMessage =  DatabaseCoreBundle.getString("ERROR_12051_ComponentNotFound_P1",
                        connectionInitializerClassName);
                throw new DatabaseCoreException(errorCode,
                        errorMessage, cnfe);
            } catch (InstantiationException ie) {
                errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_INSTANTIATION;
                errorMessage =  DatabaseCoreBundle.getString("ERROR_12052_ComponentInstantiation_P1",
                connectionInitializerClassName);
                throw new DatabaseCoreException(errorCode,
                    errorMessage, ie);
            } catch (IllegalAccessException iae) {
                errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_ILLEGAL_ACCESS;
                errorMessage = DatabaseCoreBundle.getString("ERROR_12053_ComponentIllegalAccess_P1",
                connectionInitializerClassName);
                throw new DatabaseCoreException(errorCode,
                        errorMessage, iae);
            }
        }
        initialized = true;
    }

    public void initConnection(Connection con) throws SQLException, DatabaseCoreException{
        // Before any init call errorCode is 0 and errorMessage is null, so the exception thrown
        // then carries only those defaults.
        if (!initialized) throw new DatabaseCoreException(errorCode, errorMessage);
        connectionInit.initConnection(con);
    }


}
