/*
 * Wraps a DatabaseCoreException as a PersistenceException so that database-core failures, such as
 * the one in DatabaseSchemaHelper.getInstance, surface through the persistence layer.
 */
package com.ixretia.persistence;

import com.ixretia.uddi.database.DatabaseCoreException;

/**
 * Class which represents database operation failing.
 */

public class PersistenceDbCoreException extends PersistenceException {

    public PersistenceDbCoreException(String message, DatabaseCoreException cause) {
        super(message, cause);
    }

    /**
     * Uses the fixed message "SQLException" when the caller supplies only the cause.
     */
    public PersistenceDbCoreException(DatabaseCoreException cause) {
        super("SQLException", cause);
    }

    /**
     * Casts getCause to DatabaseCoreException, the only cause type either constructor accepts.
     */
    public DatabaseCoreException causeDatabaseCoreException() {
        return (DatabaseCoreException)getCause();
    }

}
