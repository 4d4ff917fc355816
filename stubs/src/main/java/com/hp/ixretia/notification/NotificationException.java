/*
 * Stand-in for the maker's notification failure (outside code that can't be had here).
 */
package com.hp.ixretia.notification;

public class NotificationException extends Exception {

    public NotificationException(String message) {
        super(message);
    }

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
