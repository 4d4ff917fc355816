/*
 * Stand-in for the maker's notification failure (outside code that can't be had here).
 */
package com.hp.ixretia.notification;

public class NotificationException extends Exception {
}
