/*
 * Signals a failed user-management operation with a localized message, optionally with a cause and
 * a numeric error code. Constructors taking errNo write the code into the passed
 * L10nUserManagement, and getErrno reads it back from that same object.
 */
package com.hp.ixretia.um.account;

import com.hp.ixretia.um.l10n.L10nUserManagement;

import org.hp.ixretia.localization.LocalizedException;

/**
 * Thrown if some operation failed in user-management subsystem. It contains localized message.
 */
public class LocalizedAccountException extends LocalizedException {
    /**
     * Kept with its concrete type because getErrNo and setErrNo are reached through
     * L10nUserManagement.
     */
    L10nUserManagement umMessage;

    public LocalizedAccountException(L10nUserManagement l10n) {
        super(l10n);
        umMessage = l10n;
    }

    public LocalizedAccountException(L10nUserManagement l10n, Throwable throwable) {
        super(l10n, throwable);
        umMessage = l10n;
    }

    public LocalizedAccountException(int errNo, L10nUserManagement l10n) {
        super(l10n);
        // The code is set on the caller's message object itself, so a message shared by two
        // exceptions carries whichever code was set last.
        l10n.setErrNo(errNo);
        umMessage = l10n;
    }

    public LocalizedAccountException(int errNo, L10nUserManagement l10n, Throwable throwable) {
        super(l10n, throwable);
        l10n.setErrNo(errNo);
        umMessage = l10n;
    }

    public int getErrno() {
        return umMessage.getErrNo();
    }
}
