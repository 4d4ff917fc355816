/*
 * Makes user-management mail notifications resolve their subject and body texts through the
 * user-management localization messages. The constructor passes every argument to the parent
 * unchanged. The createMailMessage override builds a MailMessage whose message references are
 * resolved by this class.
 */
package com.hp.ixretia.um;

import com.hp.ixretia.notification.NotificationException;
import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailMessage;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.util.List;

import org.hp.ixretia.localization.L10n;

/**
 * Default mail notification
 */
public class MailNotification extends com.hp.ixretia.notification.email.MailNotification {
    public MailNotification(String notificationType,
            List<MailAddress> userRecepients, MailAddress from,
            Object[] subjectParameters, Object[] bodyParameters,
            String notificationDomainId) {
        super(notificationType, userRecepients, from, subjectParameters,
                bodyParameters, notificationDomainId);
    }

    @Override
    protected MailMessage createMailMessage(String notificationType,
            Object[] subjectParameters, Object[] bodyParameters) throws NotificationException {
        return new MailMessage(notificationType, subjectParameters, bodyParameters) {
            // Wraps each message id with its parameters in an L10nUserManagement, so the text is
            // looked up among the user-management messages rather than by the parent's default
            // resolution.
            protected L10n resolveMessageRef(String msgId, Object[] parameters) {
                return new L10nUserManagement(msgId, parameters);
            }
        };        
    }
}
