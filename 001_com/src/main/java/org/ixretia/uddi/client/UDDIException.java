package org.ixretia.uddi.client;

/**
 * Checked failure of a client call of the registry APIs.
 */
public class UDDIException extends Exception {

    private static final long serialVersionUID = 1L;

    public UDDIException(String message) {
        super(message);
    }

    public UDDIException(Throwable cause) {
        super(cause);
    }
}
