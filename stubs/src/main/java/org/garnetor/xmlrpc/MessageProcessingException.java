/*
 * Stand-in for the maker's "message could not be read" exception (outside code that can't be had here).
 */
package org.garnetor.xmlrpc;

public class MessageProcessingException extends Exception {

    public MessageProcessingException(String message) {
        super(message);
    }

    public MessageProcessingException(Throwable cause) {
        super(cause);
    }

    /** The innermost cause of this exception, null when it has none. */
    public Throwable getRootException() {
        Throwable root = getCause();
        while (root != null && root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
