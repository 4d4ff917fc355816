/*
 * Base for drivers that get their connection settings through init: init only stores host, port,
 * database name, user and password in protected fields, which subclasses read in getConnection;
 * subclasses also supply a query text through getDummyQuery.
 */
package com.ixretia.uddi.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * ConfigurableDriver implements Driver and adds a configuration
 * init method for it.
 */
public abstract class ConfigurableDriver implements Driver {

    protected String dbName, hostName, user, password;
    protected int port;

    public abstract Connection getConnection() throws SQLException;

    public synchronized void init(String hostName, int port,
        String dbName, String user, String password) throws DatabaseCoreException {
        this.dbName = dbName;
        this.hostName= hostName;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public abstract String getDummyQuery();

}
