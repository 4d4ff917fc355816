package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Default connection initializer
 */
public class DefaultConnectionInitializer implements ConnectionInitializer {

    /**
     * Applied only when the driver reports support for it.
     */
    private static final int TRANSACTION_ISOLATION_LEVEL = Connection.TRANSACTION_READ_COMMITTED;

    /**
     * Intitializer function initialize database connection with starting important flags.
     *
     * @param c Database connection to be initialized.
     */
    public void initConnection(Connection c) throws SQLException {

        // Set transaction isolation (read committed)
        DatabaseMetaData dbMetaData = c.getMetaData();
        // A driver without read committed keeps its default isolation. This is logged at debug
        // level only and is not an error.
        if (dbMetaData.supportsTransactionIsolationLevel(TRANSACTION_ISOLATION_LEVEL)) {
            c.setTransactionIsolation(TRANSACTION_ISOLATION_LEVEL);
        } else {
            log.debug("setConnectionProperties: Connection doesn't support given transaction isolation level!");
        }

        //
        // Setting autocommit to false. Later, database mechanizm on top of JDBC can
        // (use it for commit/rollback transaction) or (to prevent commiting
        // changes with closing connection)
        //

        c.setAutoCommit(false);
    }

    private static final Category log = Category.getCategory("database_core.com.ixretia.uddi.database.DefaultConnectionInitializer");
}
