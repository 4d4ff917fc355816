package com.ixretia.persistence;

import org.garnetor.util.WrappedException;

/**
 * Failure of the persistence layer; the subclasses wrap the SQL or database core cause.
 */
public class PersistenceException extends WrappedException {

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
