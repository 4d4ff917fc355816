package com.ixretia.uddi.database.hsql;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.ConnectionPool;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class Shutdown extends com.ixretia.uddi.database.Shutdown {
    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.hsql.Shutdown");

    /**
     * Errors are logged and not rethrown. If SHUTDOWN fails, the statement is closed and the
     * connection released, and super.shutdown is skipped.
     */
    public void shutdown(ConnectionPool connectionPool) throws SQLException {
        log.debug("shutdown-hsql");
        try {
            final Connection conn = connectionPool.getConnection();
            final Statement stmt = conn.createStatement();
            try {
                stmt.executeUpdate("SHUTDOWN COMPACT");   // Shutdown the database engine after rebuild the database file (and log file).
            } finally {
                stmt.close();
                // The pool connection is returned before the base shutdown runs on the same pool.
                connectionPool.releaseConnection(conn);
            }
            super.shutdown(connectionPool);
        } catch (SQLException e) {
            log.error("SQLException:", e);
        } catch (DatabaseCoreException e) {
            log.error("DatabaseCoreException:", e);
        }
    }
}
