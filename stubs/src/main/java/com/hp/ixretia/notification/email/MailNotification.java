/*
 * Stand-in for the maker's mail notification (outside code that can't be had here). There is no
 * mail server here: send() composes the message through createMailMessage (the subclass's hook)
 * and writes it to the log of this class.
 */
package com.hp.ixretia.notification.email;

import com.hp.ixretia.notification.Notification;
import com.hp.ixretia.notification.NotificationException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailNotification extends Notification {

    private static final Log log = LogFactory.getLog(MailNotification.class);

    private final List<MailAddress> recipients;
    private final MailAddress from;
    private final Object[] subjectParameters;
    private final Object[] bodyParameters;
    private final String notificationDomainId;

    public MailNotification(String notificationType, List<MailAddress> recipients, MailAddress from,
            Object[] subjectParameters, Object[] bodyParameters, String notificationDomainId) {
        super(notificationType);
        this.recipients = recipients;
        this.from = from;
        this.subjectParameters = subjectParameters;
        this.bodyParameters = bodyParameters;
        this.notificationDomainId = notificationDomainId;
    }

    protected MailMessage createMailMessage(String notificationType, Object[] subjectParameters,
            Object[] bodyParameters) throws NotificationException {
        return new MailMessage(notificationType, subjectParameters, bodyParameters);
    }

    public void send() throws NotificationException {
        MailMessage message = createMailMessage(getNotificationType(), subjectParameters, bodyParameters);
        log.info("MAIL to " + recipients + (from == null ? "" : " from " + from)
                + (notificationDomainId == null ? "" : " domain " + notificationDomainId)
                + "\nSubject: " + message.getSubject() + "\n" + message.getBody());
    }
}
