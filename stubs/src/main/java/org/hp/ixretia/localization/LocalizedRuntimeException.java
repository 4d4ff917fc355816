/*
 * Stand-in for the maker's unchecked exception with a localized message (outside code that can't
 * be had here). The message is the L10n's text.
 */
package org.hp.ixretia.localization;

public class LocalizedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final L10n l10n;

    public LocalizedRuntimeException(L10n l10n) {
        super(l10n.getKey());
        this.l10n = l10n;
    }

    public LocalizedRuntimeException(L10n l10n, Throwable cause) {
        super(l10n.getKey(), cause);
        this.l10n = l10n;
    }

    public String getMessage() {
        return l10n.getString();
    }
}
