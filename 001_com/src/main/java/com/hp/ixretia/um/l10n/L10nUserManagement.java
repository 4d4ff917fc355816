package com.hp.ixretia.um.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.ixretia.localization.L10n;

/**
 * Client for the localization. This localization is specifically meant for usermanagement bundle.
 */
public class L10nUserManagement extends L10n {
    /**
     * generated serial version UID
     */
    private static final long serialVersionUID = 2908741836850973127L;

    /**
     * The bundle base name comes from this package, giving
     * "com.hp.ixretia.um.l10n.usermgmtmessages".
     */
    private static final String BUNDLE_NAME = L10nUserManagement.class.getPackage().getName() + ".usermgmtmessages";

    /**
     * error number, -1 if not used.
     */
    private int errNo = -1;

    public L10nUserManagement(String key) {
        super(key);
    }

    public L10nUserManagement(String key, Object[] parameters) {
        super(key, parameters);
    }

    public L10nUserManagement(String key, Object parameter) {
        // A single parameter is wrapped in a one-element array.
        this(key, new Object[]{parameter});
    }

    /**
     * Returns localization string for the given locale. If the errNo was specified then it is prepended to the
     * resulting string.
     *
     * @param locale locale
     * @return localized string
     */
    @Override
    public String getString(Locale locale) {
        // Only -1 means "no number". Any other value, including 0, is prefixed; for example, errNo
        // 11001 gives "[11001] " followed by the message.
        if (errNo == -1) {
            return super.getString(locale);
        } else {
            return "[" + errNo + "] " + super.getString(locale);
        }
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errno) {
        this.errNo = errno;
    }

    /**
     * Returns resource bundle for the localization.
     *
     * @return resource bundle
     */
    protected ResourceBundle getBundle(Locale locale) {
        // ResourceBundle.getBundle throws MissingResourceException if no bundle matches this name.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
