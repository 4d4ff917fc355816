package org.ixretia.uddi;

/**
 * A structure got a value it can't take, e.g. null for a required one. The code is one of
 * InvalidParameterErrorCodes.
 */
public class InvalidParameterException extends Exception {

    private final int errorCode;

    public InvalidParameterException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
