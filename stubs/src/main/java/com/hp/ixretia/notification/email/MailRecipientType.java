/*
 * Stand-in for the maker's kind of mail recipient (outside code that can't be had here): USER when
 * the address is a login name, EMAIL when it is a mail address.
 */
package com.hp.ixretia.notification.email;

public enum MailRecipientType {
    USER,
    EMAIL
}
