/*
 * Attaches a numeric error code to a client failure, kept apart for getErrorCode and shown in
 * front of the message text.
 */
package org.ixretia.uddi.account;

import org.ixretia.uddi.ClientException;

/**
 * Failure of the account client API with its error code (13001, 13003, ...).
 */
public class AccountException extends ClientException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AccountException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AccountException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Prefixes the code in parentheses: code 13001 with the message "no such user" gives "(13001)
     * no such user".
     */
    public String getMessage() {
        return "(" + errorCode + ") " + super.getMessage();
    }
}
