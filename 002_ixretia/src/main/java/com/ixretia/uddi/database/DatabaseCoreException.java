package com.ixretia.uddi.database;

import com.ixretia.uddi.ApplicationCoreException;

/**
 * This exception wraps errors from lower layers.
 *
 */
public class DatabaseCoreException extends ApplicationCoreException {

    /**
     * Creates new DatabaseCoreException with given error code and error message.
     *
     * @param aErrorCode error code
     * @param aMessage error message
     */
    public DatabaseCoreException(int aErrorCode, String aMessage) {
        // Callers pair a DatabaseCoreErrorCodes constant with a message from DatabaseCoreBundle.
        super(aErrorCode, aMessage);
    }

    /**
     * Creates new DatabaseCoreException with given error code, error message, and
     * throwable.
     *
     * @param aErrorCode error code
     * @param aMessage error message
     * @param aException throwable which caused the DatabaseCoreException. (for stack)
     */
    public DatabaseCoreException(int aErrorCode, String aMessage, Throwable aException) {
        // Keeps the lower-layer exception as the cause, so its stack trace is retained.
        super(aErrorCode, aMessage, aException);
    }


}
