/*
 * Stand-in for the maker's "message could not be written" exception (outside code that can't be had here).
 */
package org.garnetor.xmlrpc;

public class MessageCreatingException extends Exception {

    public MessageCreatingException(Throwable cause) {
        super(cause);
    }
}
