package com.ixretia.uddi.database;

import java.sql.SQLException;

/**
 * Shuts the database down when the layer stops. The implementation is mapped to this class's name
 * in the databaseMappings; this default closes the pool's connections, and a database that needs
 * more (e.g. hsql.Shutdown) does that first.
 */
public class Shutdown extends DatabaseApi {

    public void shutdown(ConnectionPool connectionPool) throws SQLException {
        connectionPool.destroy();
    }
}
