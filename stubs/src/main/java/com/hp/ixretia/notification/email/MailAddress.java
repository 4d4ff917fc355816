/*
 * Stand-in for the maker's mail address (outside code that can't be had here).
 */
package com.hp.ixretia.notification.email;

public class MailAddress {

    private final String address;
    private final MailRecipientType recipientType;
    private final MailAddressType addressType;

    public MailAddress(String address, MailRecipientType recipientType, MailAddressType addressType) {
        this.address = address;
        this.recipientType = recipientType;
        this.addressType = addressType;
    }

    public String toString() {
        return addressType + ":" + (recipientType == MailRecipientType.USER ? "user " : "") + address;
    }
}
