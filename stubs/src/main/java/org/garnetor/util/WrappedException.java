/*
 * Stand-in for the maker's checked exception that wraps a cause (outside code that can't be had here).
 */
package org.garnetor.util;

public class WrappedException extends Exception {

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
