package com.ixretia.uddi.database;

import com.garnetor.debug.Category;
import com.ixretia.uddi.config.ConfigHelper;
import com.ixretia.uddi.config.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

import org.garnetor.config.Configurable;

/**
 * Keeps one instance per database configuration name. Each instance caches its DatabaseApi
 * implementations per implementation class.
 */
public class ApiManager {

    // Singleton pattern - we need more than one object for relational database backends

    // map of managers for various databases; key = configName for given dabase
    private static Map apiManagers = new HashMap();
    /**
     * Set by the first getApiManager call, or by setConfigName. getApiManager() falls back to
     * "database" only while this is still null.
     */
    private static String defaultConfigName = null;

    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.ApiManager");

    private Database database;

    private DatabaseConfigHelper databaseConfigHelper;

    // map of implementation objects: key = implementation class name
    private Map databaseApiMap = new HashMap();

    private boolean initialized = false;
    private int errorCode;
    private String errorMessage;

    /**
     * Return true if any API manager is being used.
     * It means that at least one relational database is used.
     */
    public synchronized static boolean anyApiManagerUsed() {
        return !apiManagers.isEmpty();
    }
    
    /**
     * Returns the default API manager.
     *
     * @throws DatabaseCoreException thrown if the database configuration can not be loaded.
     */
    public static ApiManager getApiManager() throws DatabaseCoreException {
        // Only a first call made without a name fixes the default to "database". After that this
        // call reuses whatever name came first.
        if (defaultConfigName == null) defaultConfigName = "database";
        return getApiManager(defaultConfigName);
    }

    /**
     * Returns API manager for given configuration.
     *
     * The first ApiManager getApiManager request set the default_config name
     * (no map lookup needed).
     *
     * The first request builds new ApiManager instance. All consequent requests
     * with same configuration name
     * returns same instance (optimization).
     *
     * @param configName database configuration name
     * @throws DatabaseCoreException thrown if the database configuration can not be loaded.
     */
    public synchronized static ApiManager getApiManager(String configName) throws DatabaseCoreException {

        // The first configuration ever requested becomes the default, even when it was requested
        // by name.
        if (defaultConfigName == null) defaultConfigName = configName;

        // lookup in the map
        ApiManager am = (ApiManager) apiManagers.get(configName);
        // instantiate new one if missing
        if (am == null) {
            // The constructor throws if the configuration cannot be loaded. A failed name is then
            // not cached, and the next request tries again.
            am = new ApiManager(configName);
            apiManagers.put(configName, am);
        }
        return am;
    }

    /**
     * Sets a new default_config name
     */
    public synchronized static void setConfigName(String configName) {
        defaultConfigName = configName;
    }


    /**
     * Constructor
     *
     * @throws DatabaseCoreException thrown if the database configuration can not be loaded.
     */
    private ApiManager(String configName)throws DatabaseCoreException {
        // A DatabaseCoreException from the configuration load leaves the object unconstructed, so
        // no half-built manager reaches the map.
        initialized = false;
        database = new Database(this);
        try {
            Configurable cfg = ConfigHelper.getConfigurable(configName);
            databaseConfigHelper = DatabaseConfigHelper.getInstance(cfg);
        } catch (ConfigurationException ce){
            // The code and message of the ConfigurationException are carried over into the
            // DatabaseCoreException.
            errorCode = ce.getErrorCode();
            errorMessage = ce.getMessage();
            DatabaseCoreException dce = new DatabaseCoreException(errorCode,
                    errorMessage + " Check loading of the database configuration (database.xml) and its content.",
                    ce);
            log.error("db_core: ", dce);
            throw dce;
        }

        try {
            // A failed database.init() is only logged. The manager is still created and cached, so
            // connection problems show up on later use instead.
            database.init();
        } catch (DatabaseCoreException dce) {
            // it might not be an error of database, only logging to be smart..
            log.warn("Can not connect database", dce);
        }
        initialized = true;
    }


    /**
     * Returns the API instance for the given interfaceName.
     *
     * @param interfaceClassName a name of the api class (interface),
     *
     * @throws DatabaseCoreException thrown if there is a problem with the interfaceName.
     */
    public synchronized DatabaseApi getApiInstance(String interfaceClassName)throws DatabaseCoreException {
        if (!initialized) throw new DatabaseCoreException(errorCode, errorMessage);
        // With no backend mapping, the interface name itself is instantiated. It must then name a
        // concrete class with a public no-argument constructor.
        String implClassName = databaseConfigHelper.getBackendName(interfaceClassName);

        if (implClassName == null){
            implClassName = interfaceClassName;
        }

        // Cached by implementation class, so interfaces mapped to the same backend share one
        // instance.
        DatabaseApi databaseApi = (DatabaseApi)databaseApiMap.get(implClassName);
        // Instantiate new one.
        if (databaseApi == null){
            log.debug("New instance of " + interfaceClassName + " : " + implClassName);
            try {
                databaseApi = (DatabaseApi)Class.forName(implClassName).newInstance();
                // The instance goes into the cache only after init(this) and the optional manager
                // init succeed. If either throws, the next call builds and initialises a new one.
                databaseApi.init(this);
                // register and init optional managers
                if (databaseApi instanceof AbstractManager) {
                    // Registration must come before AbstractManager.init(), which is documented to
                    // run after it.
                    databaseConfigHelper.register((AbstractManager)databaseApi);
                    ((AbstractManager)databaseApi).init();
                }
                databaseApiMap.put(implClassName, databaseApi);
            } catch (ClassNotFoundException cnfe) {
                throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_COMPONENT_NOT_FOUND, DatabaseCoreBundle.getString("ERROR_12051_ComponentNotFound_P1", implClassName), cnfe);
            } catch (InstantiationException ie) {
                throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_COMPONENT_INSTANTIATION, DatabaseCoreBundle.getString("ERROR_12052_ComponentInstantiation_P1", implClassName), ie);
            } catch (IllegalAccessException iae) {
                throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_COMPONENT_ILLEGAL_ACCESS, DatabaseCoreBundle.getString("ERROR_12053_ComponentIllegalAccess_P1", implClassName), iae);
            }
        } else {
            log.debug("Instance of " + implClassName + " already exists.");
        }
        return databaseApi;
    }

    /**
     * Returns the instances (non-singleton) of DatabaseApi with backends
     * dependant on the selected database backend.
     */
    public DatabaseApi getDatabaseDependantInstance(String interfaceClassName) throws DatabaseCoreException{
        if (!initialized) throw new DatabaseCoreException(errorCode, errorMessage);
        // Unlike getApiInstance, this is not synchronized or cached. Every call builds and
        // initializes a fresh instance and never registers it as an AbstractManager.
        String implClassName = databaseConfigHelper.getDatabaseDependantBackendMap(interfaceClassName);
        if (implClassName == null) implClassName = interfaceClassName;
        try{
            DatabaseApi databaseApi = (DatabaseApi)Class.forName(implClassName).newInstance();
            databaseApi.init(this);
            return databaseApi;
        } catch (ClassNotFoundException cnfe) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_COMPONENT_NOT_FOUND,DatabaseCoreBundle.getString("ERROR_12051_ComponentNotFound_P1", implClassName), cnfe);
        } catch (InstantiationException ie) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_COMPONENT_INSTANTIATION, DatabaseCoreBundle.getString("ERROR_12052_ComponentInstantiation_P1", implClassName), ie);
        } catch (IllegalAccessException iae) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_COMPONENT_ILLEGAL_ACCESS, DatabaseCoreBundle.getString("ERROR_12053_ComponentIllegalAccess_P1", implClassName), iae);
        }
    }

    /**
     * Returns the DatabaseConfigHelper for the manager.
     */
    public DatabaseConfigHelper getDatabaseConfigHelper() throws DatabaseCoreException {
        return databaseConfigHelper;
    }

    public Database getDatabase(){
        return database;
    }
}
