/*
 * Stand-in for the maker's checked exception with a localized message (outside code that can't be
 * had here). The message is the L10n's text.
 */
package org.hp.ixretia.localization;

import java.util.Locale;

public class LocalizedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final L10n l10n;

    public LocalizedException(L10n l10n) {
        super(l10n.getKey());
        this.l10n = l10n;
    }

    public LocalizedException(L10n l10n, Throwable cause) {
        super(l10n.getKey(), cause);
        this.l10n = l10n;
    }

    public String getMessage() {
        return l10n.getString();
    }

    public String getLocalizedMessage(Locale locale) {
        return l10n.getString(locale);
    }
}
