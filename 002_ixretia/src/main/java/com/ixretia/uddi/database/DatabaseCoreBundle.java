/*
 * Loads the database layer's message bundle once, at class load, and returns texts by key. The
 * one-parameter and array forms fill {0}-style placeholders through MessageFormat, and both end in
 * the plain lookup.
 */
package com.ixretia.uddi.database;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the database layer, from the bundle
 * <code>com/ixretia/uddi/database/databasecoremessages.properties</code>.
 */
public class DatabaseCoreBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle(
        DatabaseCoreBundle.class.getPackage().getName() + ".databasecoremessages");

    private DatabaseCoreBundle() {
    }

    public static String getString(String id) {
        return bundle.getString(id);
    }

    public static String getString(String id, Object param) {
        return getString(id, new Object[] {param});
    }

    public static String getString(String id, Object[] params) {
        return MessageFormat.format(getString(id), params);
    }
}
