package com.ixretia.uddi.group.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.util.MultiResourceBundle;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Static access to the user-management message bundle. It is loaded once at class initialization
 * with the default locale and this class's loader.
 */
public class GroupBundle {

    //Group resource bundle
    private static MultiResourceBundle bundle = null;

    static {
        // The base name is derived from L10nUserManagement's package plus ".usermgmtmessages", so
        // the properties must stay in that package.
        bundle = MultiResourceBundle.getBundle(L10nUserManagement.class.getPackage().getName() + ".usermgmtmessages",
                Locale.getDefault(), GroupBundle.class.getClassLoader());
    }

    private GroupBundle() {
    }

    /**
     * Returns message identified by key string.
     *
     * @param key - message key
     * @return message string
     */
    public static String getString(String key) {
        return GroupBundle.bundle.getString(key);
    }

    /**
     * Returns parameterized message identified by key string.
     *
     * @param key      - message key
     * @param param    - message parameter
     * @return message string
     */
    public static String getString(String key, Object param) {
        // A single param becomes a one-element array that fills {0}; for example "Group {0} not
        // found" with "admins" gives "Group admins not found".
        return getString(key, new Object[]{param});
    }

    /**
     * Returns parameterized message identified by key string.
     *
     * @param key      - message key
     * @param paramets - message paremeters
     * @return message string
     */
    public static String getString(String key, Object[] paramets) {
        // MessageFormat treats single quotes as escapes, so a pattern needs '' for a literal
        // apostrophe.
        return MessageFormat.format(getString(key), paramets);
    }

    /**
     * Returns localized message identified by key string.
     *
     * @param key    - message key
     * @param locale - locale for localized resource
     * @return message string
     */
    public static String getString(String key, Locale locale) {
        return GroupBundle.bundle.getString(key, locale);
    }

    /**
     * Returns localized parameterized message identified by key string.
     *
     * @param key      - message key
     * @param locale   - locale for localized resource
     * @param param    - message parameter
     * @return message string
     */
    public static String getString(String key, Locale locale, Object param) {
        return getString(key, locale, new Object[]{param});

    }

    /**
     * Returns parameterized message identified by key string.
     *
     * @param key      - message key
     * @param locale   - locale for localized resource
     * @param paramets - message params
     * @return message string
     */
    public static String getString(String key, Locale locale, Object[] paramets) {
        return MessageFormat.format(getString(key, locale), paramets);
    }

    /**
     * Returns system localized message identified by key string.
     *
     * @param key - message key
     * @return message string
     */
    public static String getSystemString(String key) {
        // Uses the JVM default locale at call time, which can differ from the one the bundle was
        // loaded with.
        return getString(key, Locale.getDefault());
    }

    /**
     * Returns system localized parameterized message identified by key string.
     *
     * @param key   - message key
     * @param param - message parameter
     * @return localized parameterized message identified by key string
     */
    public static String getSystemString(String key, Object param) {
        return getString(key, Locale.getDefault(), new Object[]{param});
    }

    /**
     * Returns system localized parameterized message identified by key string.
     *
     * @param key   - message key
     * @param paramList - message parameter list
     * @return localized parameterized message identified by key string
     */
    public static String getSystemString(String key, Object[] paramList) {
        return getString(key, Locale.getDefault(), paramList);
    }

}
