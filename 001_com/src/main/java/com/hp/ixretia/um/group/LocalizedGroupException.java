/*
 * Signals a user-management group error with a localized message, keeping the L10nUserManagement
 * instance so its error number can be read back.
 */
package com.hp.ixretia.um.group;

import com.hp.ixretia.um.l10n.L10nUserManagement;

import org.hp.ixretia.localization.LocalizedException;

/**
 * Localized group exception supplies localized messages to clients.
 */
public class LocalizedGroupException extends LocalizedException {

    L10nUserManagement umMessage;

    public LocalizedGroupException(L10nUserManagement umMessage) {
        super(umMessage);
        this.umMessage = umMessage;

    }

    public LocalizedGroupException(L10nUserManagement umMessage, Throwable cause) {
        super(umMessage, cause);
        this.umMessage = umMessage;
    }

    /**
     * setErrNo changes the caller's own message object, so its getString then puts the number in
     * front, e.g. errNo 7 gives "[7] " before the text.
     */
    public LocalizedGroupException(int errNo, L10nUserManagement umMessage) {
        super(umMessage);
        umMessage.setErrNo(errNo);
        this.umMessage = umMessage;
    }

    public LocalizedGroupException(int errNo, L10nUserManagement umMessage, Throwable cause) {
        super(umMessage, cause);
        umMessage.setErrNo(errNo);
        this.umMessage = umMessage;
    }

    /**
     * Returns -1 unless an error number was set on the message, either by these constructors or
     * earlier by the caller.
     */
    public int getErrno() {
        return umMessage.getErrNo();
    }
}
