package com.ixretia.uddi;

import com.hp.ixretia.um.l10n.L10nUserManagement;

/**
 * This is a checked exception carrying a numeric code. The code is prepended to every message read
 * through getMessage.
 */
public class ApplicationCoreException extends Exception {

    protected static final String ERROR_PREFIX = "ERROR_";

    /**
     * Every constructor assigns this, so it stays 0 only when 0 is passed.
     */
    protected int errorCode = 0;

    /**
     * Returns error code for this exception.
     *
     * @return error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Constructor for exceptions without description.
     * Localized exception message is looked up based on error code.
     *
     * @param errorCode code of this exception
     */
    public ApplicationCoreException(int errorCode) {
        // The message key is built from the code, so code 11002 reads "ERROR_11002".
        this(errorCode, new L10nUserManagement(ERROR_PREFIX + errorCode).getString());
    }

    /**
     * Constructor with explicit message for exception.
     *
     * @param errorCode code of this exception
     * @param message   message with further information
     */
    public ApplicationCoreException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Constructor with nested throwable for exceptions without description.
     * Localized exception message is looked up based on error code.
     *
     * @param errorCode code of this exception
     * @param reason    reason of this exception
     */
    public ApplicationCoreException(int errorCode, Throwable reason) {
        // This uses the same key lookup as the single-argument constructor and keeps the reason as
        // the cause.
        this(errorCode, new L10nUserManagement(ERROR_PREFIX + errorCode).getString(), reason);
    }

    /**
     * Constructor with nested throwable and throwable message
     *
     * @param errorCode code of this exception
     * @param message   message of this exception
     * @param reason    reason of this exception
     */
    public ApplicationCoreException(int errorCode, String message, Throwable reason) {
        super(message, reason);
        this.errorCode = errorCode;
    }

    /**
     * The message of an exception is overridden to prepend the error code.
     *
     * @return message of the exception prefixed with the error code.
     */
    @Override
    public String getMessage() {
        // The prefix is added on each read and not stored. A message "Configuration not found"
        // with code 11001 reads "(11001) Configuration not found", and a null message reads
        // "(11001) null".
        return "(" + errorCode + ") " + super.getMessage();
    }

}
