/*
 * Stand-in for the maker's mail header an address goes to (outside code that can't be had here).
 */
package com.hp.ixretia.notification.email;

public enum MailAddressType {
    TO,
    CC,
    BCC
}
