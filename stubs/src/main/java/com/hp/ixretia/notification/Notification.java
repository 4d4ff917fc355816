/*
 * Stand-in for the maker's notification base (outside code that can't be had here): one message of
 * a named type, delivered by send().
 */
package com.hp.ixretia.notification;

public abstract class Notification {

    private final String notificationType;

    protected Notification(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    /** composes the message and hands it on */
    public abstract void send() throws NotificationException;
}
