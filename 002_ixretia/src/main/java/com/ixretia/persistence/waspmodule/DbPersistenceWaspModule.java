/*
 * Reads db_core configuration when the module loads and releases it when the module is destroyed.
 * The configuration directory comes from the wasp.db.config.dir system property, or else from the
 * conf subdirectory of the Wasp location, and database.xml in it is passed to ConfigHelper.
 * destroy shuts the database down, then tears down ConfigHelper.
 */
package com.ixretia.persistence.waspmodule;

import com.garnetor.debug.Category;
import com.ixretia.uddi.config.ConfigHelper;
import com.ixretia.uddi.config.ConfigurationException;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseCoreException;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.Wasp;

/**
 * Module which initialize and shutdown db_core.
 */
public class DbPersistenceWaspModule implements Module
{
    private static final Category log = Category.getCategory("com.ixretia.persistence.waspmodule.DbPersistenceWaspModule");

    private static final String CONFIG_FILE = "database.xml";
    private static final String CONFIG_SUBDIR = "conf";
    private static final String CONFIG_FAIL_MSG = "Cannot load db_core configuration";
    private static final String CONFIG_DIR_PROPERTY = "wasp.db.config.dir";

    public void load(Configurable configurable) throws WaspInternalException
    {
        final String separator = System.getProperty("file.separator");
        String configDir = System.getProperty(CONFIG_DIR_PROPERTY);
        // Without the property, a location such as "file:/opt/wasp" becomes "/opt/wasp/conf" on a
        // system whose file separator is "/".
        if (configDir == null) {
            String waspLocation = Wasp.getWaspLocation();
            // Removes the five-character URL scheme so that the result can be used as a plain file
            // path.
            if (waspLocation.startsWith("file:")) {
                waspLocation = waspLocation.substring(5);
            }

            configDir = waspLocation + separator +  CONFIG_SUBDIR;
        }
        try {
            ConfigHelper.init(configDir, CONFIG_FILE);
        } catch (ConfigurationException e) {
            log.error(CONFIG_FAIL_MSG, e);
            // The error is logged and then rethrown, so a configuration failure makes loading the
            // module fail.
            throw new WaspInternalException(CONFIG_FAIL_MSG, e);
        }
        log.info("Db_core configuration loaded from " + configDir + separator + CONFIG_FILE);
    }

    public void init() throws WaspInternalException
    {

    }

    public void destroy()
    {
        try {
            if (ApiManager.anyApiManagerUsed()) {
                ApiManager.getApiManager().getDatabase().shutdown();
                log.info("Db_core component shutdown correctly");
            } else {
                log.info("Db_core component was not used");
            }
        } catch (DatabaseCoreException e) {
            log.error("Cannot shutdown db_core", e);
        }
        // This runs even when shutdown fails, because the DatabaseCoreException is caught and only
        // logged.
        ConfigHelper.destroy();
    }

}
