package com.ixretia.uddi.database;

import com.garnetor.debug.Category;
import com.ixretia.uddi.ApplicationCoreException;
import com.ixretia.uddi.config.ConfigHelper;
import com.ixretia.uddi.config.ConfigReloadEvent;
import com.ixretia.uddi.config.ConfigurationException;
import com.ixretia.uddi.database.config.DatabaseConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;

/**
 * DatabaseConfigHelper is a class that helps getting information, that
 * matching to given interface should be used some special implementation.
 * It also provides database configuraton information and helps to do some
 * component related work.
 * <br>
 * DatabaseConfigHelper is singlton and one instance is created for each
 * name of configurable.
 */
public class DatabaseConfigHelper {

    /**
     * Interface name to implementation class name, filled from every "backendMapping" entry of
     * every configurator. It is replaced by a new map on each load, so entries from an earlier
     * configuration do not survive a reload.
     */
    private Map backendNameMap;
    /**
     * Interface-to-class map for the current dbtype only, taken from the per-type profile map.
     * After a successful load it is never null, even if no mapping names this type.
     */
    private Map databaseDependantBackendMap;
    private String dbtype;

    private DatabaseConfig.Database db;
    private Vector listeners = new Vector();
    private String configName;
    private Configurable configurable;


    /**
     * Keyed by configurable name, so Configurables sharing a name share one helper. It is only
     * touched inside the synchronized getInstance.
     */
    private static Map instances = new HashMap();

    /**
     * Returns DatabaseConfigHelper for given
     * {@link Configurable Configurable}
     *
     * @param   conf configurable
     * @return  DatabaseConfigHelper for given configurable.
     */
    public static synchronized DatabaseConfigHelper getInstance(Configurable conf) throws DatabaseCoreException {
        String name = conf.getName();
        // A later call with a different Configurable of the same name gets the cached helper,
        // which keeps the configuration it loaded itself.
        DatabaseConfigHelper instance = (DatabaseConfigHelper) instances.get(name);
        if (instance == null) {
            instance = new DatabaseConfigHelper(conf);
            instances.put(name, instance);
        }
        return instance;
    }

    /**
     * Initialize the helper, load all mappings and configuration. Register itself as config change listener.
     *
     */
    private DatabaseConfigHelper(Configurable conf) throws DatabaseCoreException {
        configName = conf.getName();
        loadConfiguration(conf);
        // Each new helper adds its own listener. Because helpers are cached per name, this happens
        // once per name.
        DatabaseEventListener managerListener = new DatabaseEventListener();
        EventManager.addListener("CFGCHANGE", managerListener);
    }

    /**
     * Load configuration information
     *
     * @throws DatabaseCoreException
     */
    private synchronized void loadConfiguration(Configurable conf) throws DatabaseCoreException {
        backendNameMap = new HashMap();
        configurable = conf;
        DatabaseConfig configs = (DatabaseConfig) conf.narrow(DatabaseConfig.class);
        if (configs == null) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_NO_CONFIGURATION, DatabaseCoreBundle.getString("ERROR_12041_NoConfiguration"));
        }
        db = configs.getDatabase();
        if (db == null) {
            throw new DatabaseCoreException(
                    DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT,
                    DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "database"));
        }
        if (db.getDriverProperty() == null) {
            throw new DatabaseCoreException(
                    DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT,
                    DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "database/driverProperty"));
        }
        dbtype = db.getDriverProperty().getType();
        if (dbtype == null) {
            throw new DatabaseCoreException(
                    DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT,
                    DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "database/driverProperty/type"));
        }
        // If getConfigurators fails, the error is rethrown with its own code and message, so this
        // empty default is never iterated.
        IConfigurator configurators[] = new IConfigurator[0];
        try {
            configurators = ConfigHelper.getConfigurators();
        } catch (ConfigurationException e) {
            log.error("ConfigurationException:", e);
            throw new DatabaseCoreException(e.getErrorCode(), e.getMessage());
        }
        // When two configurators map the same interface name, the later one wins. The replacement
        // is only logged as a warning.
        for (int i = 0; i < configurators.length; i++) {
            Configurable[] mappings = configurators[i].getTopEntries("backendMapping");
            for (int j = 0; j < mappings.length; j++) {
                addBackendMapping(mappings[j]);
            }
        }
        // Collects mappings for all database types as type -> (interface -> class), then keeps
        // only the entry for dbtype. For example, mappings of types "a" and "b" give two inner
        // maps; with dbtype "a", the "b" map is dropped.
        Map profileMap = new HashMap();
        for (int i = 0; i < configurators.length; i++) {
            Configurable[] config = configurators[i].getTopEntries("databaseMappings");
            for (int j = 0; j < config.length; j++) {
                addDatabaseMappings(config[j], profileMap);
            }
        }
        // Having no mapping for the configured type is not an error. Lookups then return null and
        // callers fall back to their defaults.
        databaseDependantBackendMap = (Map) profileMap.get(dbtype);
        if (databaseDependantBackendMap == null) {
            databaseDependantBackendMap = new HashMap();
        }
    }

    /**
     * Add database dependant mappings from configuration
     *
     * @param dbMappings DatabaseMappings Configurable.
     * @param profileMap Map to store mappings
     * @throws DatabaseCoreException
     */
    private void addDatabaseMappings(Configurable dbMappings, Map profileMap) throws DatabaseCoreException {
        DatabaseConfig.DatabaseMappings mappings = (DatabaseConfig.DatabaseMappings) dbMappings.narrow(DatabaseConfig.DatabaseMappings.class);
        if (mappings == null) {
            throw new DatabaseCoreException(
                    DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT,
                    DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "databaseMappings"));
        }

        DatabaseConfig.DatabaseMapping[] databaseMapping = mappings.getDatabaseMapping();
        if (databaseMapping == null) {
            throw new DatabaseCoreException(
                    DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT,
                    DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "databaseMappings/databaseMapping"));
        }
        for (int i = 0; i < databaseMapping.length; i++) {
            addDatabaseMapping(databaseMapping[i], profileMap);
        }
    }


    /**
     * Add database mapping from configuration
     *
     * @param dbMapping DatabaseMapping.
     * @param profileMap Map to store mappings
     * @throws DatabaseCoreException
     */
    private void addDatabaseMapping(DatabaseConfig.DatabaseMapping dbMapping, Map profileMap) throws DatabaseCoreException {
        String type = dbMapping.getType();
        if (type == null) {
            throw new DatabaseCoreException(
                    DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT,
                    DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "databaseMappings/databaseMapping/@type"));
        }
        // Several databaseMapping elements with the same type are merged into one inner map.
        Map map = (Map) profileMap.get(type);
        if (map == null) {
            map = new HashMap();
            profileMap.put(type, map);
        }
        DatabaseConfig.InterfaceMapping[] imaps = dbMapping.getInterfaceMapping();
        // A mapping without interfaceMapping elements still creates an empty inner map for its
        // type.
        for (int i = 0; imaps != null && i < imaps.length; i++) {
            Object o = map.put(imaps[i].getInterfaceName(), imaps[i].getClassName());
            if (o != null) {
                log.warn(DatabaseCoreBundle.getString("WARN_MappingAlreadyExists_P2", new String[]{imaps[i].getInterfaceName(), type}));
            }
        }
    }

    /**
     * Add backend mapping.
     * @param conf backend mappings.
     */
    private void addBackendMapping(Configurable conf) throws DatabaseCoreException {

        DatabaseConfig.BackendMapping backendMapping = (DatabaseConfig.BackendMapping) conf.narrow(DatabaseConfig.BackendMapping.class);
        if (backendMapping == null) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_NO_CONFIGURATION, DatabaseCoreBundle.getString("ERROR_12041_NoConfiguration"));
        }
        DatabaseConfig.InterfaceMapping[] imaps = backendMapping.getInterfaceMapping();
        // A backendMapping with no interface mappings is skipped silently. A databaseMappings
        // entry without databaseMapping throws instead.
        if (imaps == null) {
            return;
        }
        for (int i = 0; i < imaps.length; i++) {
            Object o = backendNameMap.put(imaps[i].getInterfaceName(), imaps[i].getClassName());
            if (o != null) {
                log.warn(DatabaseCoreBundle.getString("WARN_MappingAlreadyExists_P1", imaps[i].getInterfaceName()));
            }
        }
    }

    /**
     * Gets implementation class name for given interface name
     *
     * @param   name interface name.
     * @return  implementation class name
     */
    public String getBackendName(String name) {
        // Returns null for an interface name that has no mapping.
        return (String) backendNameMap.get(name);
    }

    /**
     * Gets implementation class name for given interface name
     * that is proper to current type of database.
     *
     * @param   name interface name.
     * @return  implementation class name
     */
    public String getDatabaseDependantBackendMap(String name) {
        return (String) databaseDependantBackendMap.get(name);
    }

    /**
     * Gets type of database
     *
     * @return  type of database
     */
    public String getDbtype() {
        return dbtype;
    }

    /**
     * Gets the database part of the {@link DatabaseConfig DatabaseConfig} configuration.
     *
     * @return  DatabaseConfig.Database
     */
    public DatabaseConfig.Database getDatabase() {
        return db;
    }

    /**
     * Gets the {@link Configurable Configurable} interface for this helper.
     *
     * @return  the configurable interface.
     */
    public Configurable getConfigurable() {
        return configurable;
    }

    /**
     * A way how component can register to listen on configuration reload.
     */
    public synchronized void register(AbstractManager component) {
        // Components are re-initialized after every reload. A component registered twice is
        // initialized twice per reload.
        listeners.add(component);
    }

    /**
     * Fires event to initalize attached components
     *
     * @throws DatabaseCoreException
     */
    private synchronized void fireConfigChanged() throws DatabaseCoreException {
        // Runs after loadConfiguration, so each component's init sees the new mappings. Both
        // methods hold this helper's lock.
        for (int i = 0; i < listeners.size(); i++) {
            AbstractManager component = (AbstractManager) listeners.get(i);
            component.init();
        }
    }


    /**
     * EventListener listening on configuration change event.
     *
     */
    public class DatabaseEventListener implements EventListener {
        public void handle(Event event) {
            try {
                // Only CFGCHANGE events that name this helper's configuration trigger a reload;
                // all other events are ignored.
                if (event.getType().equals("CFGCHANGE")) {
                    if (((ConfigReloadEvent) event).isConfigReloaded(configName)) {
                        // Fetches the configurable again by name instead of reusing the stored
                        // one, so the reloaded content is read.
                        Configurable conf = ConfigHelper.getConfigurable(configName);
                        loadConfiguration(conf); // reload config
                        fireConfigChanged();
                    }
                }
            } catch (Exception e) {
                // Any failure, including a checked DatabaseCoreException, reaches the event
                // manager as an unchecked exception. Only the message is carried over.
                log.error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage());
            }
        }

        public void init(Object obj) {
        }

        public void destroy() {
        }
    }

    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.DatabaseConfigHelper");
}
