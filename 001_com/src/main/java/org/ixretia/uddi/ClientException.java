package org.ixretia.uddi;

import org.ixretia.uddi.client.UDDIException;

/**
 * Failure reported by a client API (export, import, ...). Callers that catch UDDIException catch it
 * too.
 */
public class ClientException extends UDDIException {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
