package com.ixretia.uddi.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The interface defining how to initialize a JDBC Connection.
 */
public interface ConnectionInitializer {

    /**
     * Applies setup to a freshly supplied JDBC connection. Any failure is thrown to the caller.
     */
    public void initConnection(Connection con) throws SQLException, DatabaseCoreException;

}
