/*
 * Reports a group client failure with a numeric error code, which getMessage puts in front of the
 * message.
 */
package org.ixretia.uddi.group;

import org.ixretia.uddi.ClientException;

/**
 * Failure of the group client API (export, import) with its error code (22001, 22003, ...).
 */
public class GroupException extends ClientException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public GroupException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public GroupException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        // For example, code 22003 with message "bad" reads "(22003) bad"; if the superclass
        // message is null, it reads "(22003) null".
        return "(" + errorCode + ") " + super.getMessage();
    }
}
