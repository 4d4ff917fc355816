package com.ixretia.uddi.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Prepares a pooled connection for a new transaction: a connection lent out before without
 * transactions may still be in auto-commit mode, so it is switched off.
 */
public class TransactionInitializerHelper {

    public void initTransaction(Connection conn) throws DatabaseCoreException {
        try {
            if (conn.getAutoCommit()) {
                conn.setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION,
                DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"), e);
        }
    }
}
