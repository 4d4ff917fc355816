/*
 * Stand-in for the SOAP runtime's internal failure (outside code that can't be had here).
 */
package org.garnetor.wasp;

public class WaspInternalException extends Exception {

    public WaspInternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
