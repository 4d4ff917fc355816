/*
 * Static facade over one message bundle, loaded once at class initialization from the package of
 * L10nUserManagement plus ".usermgmtmessages". Lookups go by key, can pass a locale, and fill
 * {0}-style placeholders through MessageFormat.
 */
package com.ixretia.uddi.account.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.util.MultiResourceBundle;

import java.text.MessageFormat;
import java.util.Locale;

public class AccountBundle {

    private static MultiResourceBundle bundle = null;

    static {
        Locale locale = Locale.getDefault();
        bundle = MultiResourceBundle.getBundle(
          L10nUserManagement.class.getPackage().getName() + ".usermgmtmessages",
          locale,
          AccountBundle.class.getClassLoader()
        );
    }

    private AccountBundle() {
    }

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static String getString(String key, Object p1) {
        return getString(key, new Object[] {p1});
    }

    /**
     * The pattern is looked up first and then formatted, so "Too long: {0}" with 255 yields "Too
     * long: 255". A single quote in a pattern starts a quoted section in MessageFormat.
     */
    public static String getString(String key, Object[] params) {
        return MessageFormat.format(getString(key), params);
    }

    public static String getString(String key, Locale locale) {
        return bundle.getString(key, locale);
    }

    public static String getString(String key, Locale locale, Object p1) {
        return getString(key, locale, new Object[] {p1});
    }

    public static String getString(String key, Locale locale, Object[] params) {
        return MessageFormat.format(getString(key, locale), params);
    }

    /**
     * Unlike getString(key), this passes an explicit locale: the default one current at the time
     * of the call.
     */
    public static String getSystemString(String key) {
        return getString(key, Locale.getDefault());
    }

    public static String getSystemString(String key, Object p1) {
        return getString(key, Locale.getDefault(), new Object[] {p1});
    }

    public static String getSystemString(String key, Object[] params) {
        return getString(key, Locale.getDefault(), params);
    }
}
