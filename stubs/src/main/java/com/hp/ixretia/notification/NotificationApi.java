/*
 * Stand-in for the host's notification service (outside code that can't be had here): notify sends
 * each notification in turn. There is no mail server here: a MailNotification composes its message
 * (recipients, subject, body) and writes it to the log. A notification that fails is logged and
 * the others still go.
 */
package com.hp.ixretia.notification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationApi {

    private static final Log log = LogFactory.getLog(NotificationApi.class);

    public void notify(Notification[] notifications) {
        for (Notification notification : notifications) {
            try {
                notification.send();
            } catch (NotificationException e) {
                log.error("Notification " + notification.getNotificationType() + " not sent", e);
            }
        }
    }
}
