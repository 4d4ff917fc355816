/*
 * Stand-in for the maker's mail message (outside code that can't be had here). The subject and body
 * are the messages MAIL_<type>_Subject and MAIL_<type>_Body, each resolved through
 * resolveMessageRef with its parameters; subclasses choose the bundle by overriding that hook.
 */
package com.hp.ixretia.notification.email;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.ixretia.localization.L10n;

public class MailMessage {

    private final String notificationType;
    private final Object[] subjectParameters;
    private final Object[] bodyParameters;

    public MailMessage(String notificationType, Object[] subjectParameters, Object[] bodyParameters) {
        this.notificationType = notificationType;
        this.subjectParameters = subjectParameters;
        this.bodyParameters = bodyParameters;
    }

    /** without a bundle of the subclass the text is the message id followed by its parameters */
    protected L10n resolveMessageRef(String msgId, Object[] parameters) {
        return new L10n(msgId, parameters) {
            protected ResourceBundle getBundle(Locale locale) {
                return new ListResourceBundle() {
                    protected Object[][] getContents() {
                        return new Object[0][];
                    }
                };
            }
        };
    }

    public String getSubject() {
        return resolveMessageRef("MAIL_" + notificationType + "_Subject", subjectParameters).getString();
    }

    public String getBody() {
        return resolveMessageRef("MAIL_" + notificationType + "_Body", bodyParameters).getString();
    }
}
