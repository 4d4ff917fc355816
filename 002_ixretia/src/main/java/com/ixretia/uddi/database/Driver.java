package com.ixretia.uddi.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Driver interface. Implementation give us new ways how connect to database.
 */
public interface Driver {
    /**
     * Gets new SQL connection.
     *
     * @return   new SQL connection.
     * @exception   SQLException   if a database access error occurs.
     * @exception DatabaseCoreException
     */
    public Connection getConnection() throws SQLException, DatabaseCoreException;

    /**
     * Gets the dummy query. Dummy query is used to provide testing connection.
     *
     * @return   dummy query.
     */
    public String getDummyQuery();
}
