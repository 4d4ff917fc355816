package com.ixretia.uddi.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Class <code>ApplicationCoreBundle</code> provides access to localized system, exception and
 * error messages that are written to the log or are shown in exceptions thrown from the
 * core application.
 */
public class ApplicationCoreBundle
{
    private static MultiResourceBundle bundle = null;

    static {
        // Messages load through L10nUserManagement's class loader. The JVM default locale at class
        // load becomes the fallback for keys missing in the requested locale.
        bundle = MultiResourceBundle.getBundle( L10nUserManagement.class.getPackage().getName() + ".usermgmtmessages",
                                                Locale.getDefault(), L10nUserManagement.class.getClassLoader() );
    }

    private ApplicationCoreBundle()
    {
    }

    public static String getString( String id )
    {
        /*
         * Uses the locale activated in the current call context.
         *
         * It is expected that for users getString( String id, Locale locale)
         * will be used.
         */
        return bundle.getString( id );
    }

    public static String getString( String id, Object param )
    {
        // A String[] argument resolves to the Object[] overload, not this one, because that
        // overload is more specific.
        return getString( id, new Object[] {param} );
    }

    public static String getString( String id, Object[] params )
    {
        // Only the overloads with parameters run MessageFormat, so a single quote in a message is
        // a quoting character here but is printed literally by getString(id).
        return MessageFormat.format( getString( id ), params );
    }

    public static String getSystemString( String id )
    {
        // Ignores any locale chosen with useLocale.
        return getString( id, Locale.getDefault() );
    }

    public static String getSystemString( String id, Object param )
    {
        return getString( id, Locale.getDefault(), new Object[] {param} );
    }

    public static String getSystemString( String id, Object[] params )
    {
        return getString( id, Locale.getDefault(), params );
    }

    public static String getString( String id, Locale locale )
    {
        return bundle.getString( id, locale );
    }

    public static String getString( String id, Locale locale, Object param )
    {
        return getString( id, locale, new Object[] {param} );
    }

    public static String getString( String id, Locale locale, Object[] params )
    {
        return MessageFormat.format( getString( id, locale ), params );
    }
}
