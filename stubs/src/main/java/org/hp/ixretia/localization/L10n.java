/*
 * Stand-in for the maker's localized message (outside code that can't be had here).
 * A message is a key and its parameters; the subclass names the bundle. The text is the bundle's
 * value for the key, formatted with MessageFormat when there are parameters. toString() is the
 * text in the default locale.
 */
package org.hp.ixretia.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class L10n implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final Object[] parameters;

    protected L10n(String key) {
        this(key, null);
    }

    protected L10n(String key, Object[] parameters) {
        this.key = key;
        this.parameters = parameters;
    }

    /** The bundle that holds this message's key. */
    protected abstract ResourceBundle getBundle(Locale locale);

    String getKey() {
        return key;
    }

    /**
     * The text in the given locale. A key the bundle lacks gives the key itself followed by the
     * parameters, so the message is never lost.
     */
    public String getString(Locale locale) {
        String text;
        try {
            text = getBundle(locale).getString(key);
        } catch (MissingResourceException e) {
            return parameters == null || parameters.length == 0 ? key : key + " " + Arrays.asList(parameters);
        }
        if (parameters == null || parameters.length == 0) {
            return text;
        }
        return new MessageFormat(text, locale).format(parameters);
    }

    public String getString() {
        return getString(Locale.getDefault());
    }

    public String toString() {
        return getString();
    }
}
