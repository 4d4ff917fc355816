/*
 * Looks up a message pattern by key and fills its numbered placeholders with the given values
 * through MessageFormat.
 */
package org.ixretia.uddi;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Messages of the client structures, from the bundle org.ixretia.uddi.clientmessages.
 */
public class ResourceBundle {

    private static final String BUNDLE = "org.ixretia.uddi.clientmessages";

    public static String getString(String key, Object param) {
        return getString(key, new Object[] {param});
    }

    public static String getString(String key, Object[] params) {
        String pattern;
        try {
            pattern = java.util.ResourceBundle.getBundle(BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return MessageFormat.format(pattern, params);
    }
}
