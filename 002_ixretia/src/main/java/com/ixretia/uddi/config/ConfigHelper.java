package com.ixretia.uddi.config;

import com.garnetor.config.xml.XMLConfigurator;
import com.garnetor.debug.Category;
import com.ixretia.uddi.ApplicationCoreErrorCodes;
import com.ixretia.uddi.util.ApplicationCoreBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventManager;

/**
 * Utility helper for managing Ixretia configuration files.
 */
public class ConfigHelper {

    private static final Category log = Category.getCategory("application_core:com.ixretia.uddi.config.ConfigHelper");

    private static final int DEFAULT_SAVING_PERIOD = 2000;

    /**
     * Keys are the names declared inside each config entry, not file names. Null means not
     * initialized, and every accessor then fails through init().
     */
    private static Map configurations = null;        //<String, ConfigHolder>
    private static Timer timer;
    private static HookThread hook;
	private static String configDirectory;

    /**
     * Read all config files from the given directory
     *
     * @param directoryName directory name to check for configuration files
     *         (<code>*.xml</code>)
     * @throws ConfigurationException if reading failed
     */
    public static synchronized void init(String directoryName) throws ConfigurationException {
		init(directoryName, null);
	}

    /**
     * Read config from the given file
     *
     * @param directoryName directory name to check for configuration files
     *        (<code>*.xml</code>)
     * @param configFile configuration file name (may be null for all
     *         configuration files in directory)
     * @throws ConfigurationException if reading failed
     */
    public static synchronized void init(String directoryName, String configFile) throws ConfigurationException {
        // Each call starts a new map, so configurations loaded by an earlier init are no longer
        // reachable. They are flushed and their flush tasks cancelled first, as destroy does.
        destroy();
        configurations = new HashMap();

        addConfig(directoryName, configFile);

        // The hook is added once. It flushes whatever configurations exist when the JVM exits.
        if (hook == null)
            Runtime.getRuntime().addShutdownHook(hook = new HookThread());

		/* configuration directory is remembered for getConfigDirectory() */
		configDirectory = directoryName;
    }

	/**
	 * Returns the configuration directory provided during {@link ConfigHelper#init(String, String)}, <code>null</code> of
	 * the helper wasn't initialized.
	 *
	 * @return configuration directory name, may be <code>null</code>
	 */
	public static String getConfigDirectory() {
		return configDirectory;
	}

	/**
	 * Initiates configuration from Configurable
	 * reference. If Configurable contains {@link UDDIConfigReference} EPI its location is used
	 * and all configuration from such directory is loaded.

     * @param serviceConfigurable the configurable that contains the configuration
	 * reference location.
	 *
     * @throws ConfigurationException if reading failed
	 */
 	public static synchronized void init(final Configurable serviceConfigurable) throws ConfigurationException {
		// The parent must expose the UDDIConfigReference EPI, which names the directory relative
		// to the reference location.
		final Configurable parent = serviceConfigurable.getParent();

		final UDDIConfigReference configReference
			= (UDDIConfigReference) parent.narrow(UDDIConfigReference.class);

		final String configDirURI = serviceConfigurable.getReferenceLocation();
		// Only a leading "file:" is stripped, e.g. "file:/a/b" becomes "/a/b". The relative
		// directory is then appended after "/".
		final String configDir = configDirURI.substring("file:".length());

		init(configDir + "/" + configReference.getUddiConfigDir(), null);
    }

	/**
	 * Always fails, configuration has to be loaded by one of the
	 * parameterized init methods first.
	 *
	 * @throws ConfigurationException always
	 */
	public static synchronized void init() throws ConfigurationException {
		// Accessors call this as a guard when nothing is loaded, so they fail with
		// CONFIGURATION_NOT_LOADED.
		throw new ConfigurationException(ApplicationCoreErrorCodes.CONFIGURATION_NOT_LOADED, ApplicationCoreBundle.getString("ERROR_11012_ConfigurationNotLoaded"));
	}

	/**
	 * Destroy config at the end of application life-cycle
	 */
	public static void destroy() {
		// Periodic flushes are stopped before the final flush below.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (configurations != null) {
			for (Iterator i = configurations.values().iterator();i.hasNext();) {
				ConfigHolder holder = (ConfigHolder) i.next();
				holder.configurator.flush();
			}
			// From here on, accessors throw until init runs again, and the shutdown hook flushes
			// nothing.
			configurations = null;
		}
	}

	/**
	 * Return configuratior of the given name
	 *
	 * @param configurationName name of the configuration to get
	 * @return configurator
	 * @throws ConfigurationException if configuration of given name doesn't exists
	 */
    public static IConfigurator getConfigurator(String configurationName) throws ConfigurationException {
        if (configurations == null)
            init();

        ConfigHolder holder = (ConfigHolder) configurations.get(configurationName);
        if (holder == null)
            throw new ConfigurationException(ApplicationCoreErrorCodes.CONFIG_NOT_FOUND,
                    ApplicationCoreBundle.getString("ERROR_11001_ConfigNotFound_P1", configurationName));

        return holder.configurator;
    }

	/**
	 * Return all configurators.
	 *
	 * @return array of {@link org.garnetor.config.IConfigurator} instances
	 */
	public static IConfigurator[] getConfigurators() throws ConfigurationException {
        if (configurations == null)
            init();

        // Order follows the HashMap iteration order, not the order in which files were loaded.
        IConfigurator[] result = new IConfigurator[configurations.size()];

        int index = 0;
        for (Iterator i = configurations.values().iterator();i.hasNext();) {
            ConfigHolder holder = (ConfigHolder) i.next();
            result[index ++] = holder.configurator;
        }

        return result;
	}

	/**
     * Return <em>config</em> entry from the configuration
     *
     * @param configurationName name of the configuration to get
     * @return config entry instance
     * @throws ConfigurationException if configuration of given name doesn't exists
     */
    public static Configurable getConfigurable(String configurationName) throws ConfigurationException {
        if (configurations == null)
            init();

        ConfigHolder holder = (ConfigHolder) configurations.get(configurationName);
        if (holder == null)
            throw new ConfigurationException(ApplicationCoreErrorCodes.CONFIG_NOT_FOUND,
                    ApplicationCoreBundle.getString("ERROR_11001_ConfigNotFound_P1", configurationName));

        // The entry is resolved on first use and then cached in the holder.
        if (holder.configurable == null)
            holder.configurable = holder.configurator.getConfigurable("config", configurationName);

        return holder.configurable;
    }

    /**
     * Return names of all configurations
     *
     * @return array of strings - configuration names
     */
    public static String[] getConfigNames() throws ConfigurationException {
        if (configurations == null)
            init();

        return (String[]) configurations.keySet().toArray(new String[configurations.keySet().size()]);
    }

    /**
     * Return information about configuration of given name
     *
     * @param configurationName name of the configuration
     * @return configuration information
     * @throws ConfigurationException if configuration of given name doesn't exists
     */
    public static ConfigInfo getConfigInfo(String configurationName) throws ConfigurationException {
        if (configurations == null)
            init();

        ConfigHolder holder = (ConfigHolder) configurations.get(configurationName);
        if (holder == null)
            throw new ConfigurationException(ApplicationCoreErrorCodes.CONFIG_NOT_FOUND,
                    ApplicationCoreBundle.getString("ERROR_11001_ConfigNotFound_P1", configurationName));


        return holder.configInfo;
    }

    /**
     * Returns information about all configurations
     *
     * @return array of configuration information
     */
    public static ConfigInfo[] getConfigInfos() throws ConfigurationException {
        if (configurations == null)
            init();

        ConfigInfo[] result = new ConfigInfo[configurations.size()];
        int index = 0;
        for (Iterator i = configurations.values().iterator();i.hasNext();) {
            ConfigHolder holder = (ConfigHolder) i.next();
            result[index ++] = holder.configInfo;
        }

        return result;
    }
	/**
	 * Reload configuration of given name
	 *
	 * @param configurationName name of the configuration
	 * @throws ConfigurationException
     */
    public static void reload(String configurationName) throws ConfigurationException {
        if (configurations == null)
            init();

        ConfigHolder config = (ConfigHolder) configurations.get(configurationName);
        if (config == null)
            throw new ConfigurationException(ApplicationCoreErrorCodes.CONFIG_NOT_FOUND,
                    ApplicationCoreBundle.getString("ERROR_11001_ConfigNotFound_P1", configurationName));

        // Listeners are notified only after the flush returns. If the flush throws, no event
        // fires.
        config.configurator.flush();

        Event event = new ConfigReloadEvent(configurationName);
        EventManager.fireEvent(event);
    }
    /**
     * Reload all configurations
     */
    public static void reload() throws ConfigurationException {
        if (configurations == null)
            init();

        String[] names = new String[configurations.values().size()];
        int nameIndex = 0;
        for (Iterator i = configurations.values().iterator();i.hasNext();) {
            ConfigHolder holder = (ConfigHolder) i.next();
            holder.configurator.flush();
            // The names come from configInfo, so they match the map keys.
            names[nameIndex ++] = holder.configInfo.getConfigName();
        }

        Event event = new ConfigReloadEvent(names);
        EventManager.fireEvent(event);
    }
    /**
     * Add a configuration entry
     *
     * @param directoryName parent directory for created configuration
     * @param configFile configuration file name
     * @throws ConfigurationException
     */
    public static void addConfig(String directoryName, String configFile)
		throws ConfigurationException 
	{
        File configDir = new File(directoryName);
        // The directory must exist and be readable, even when a single configFile is given.
        if (!configDir.isDirectory() || !configDir.canRead())
            throw new ConfigurationException(ApplicationCoreErrorCodes.CANT_READ_CONFIG_DIR,
                    ApplicationCoreBundle.getString("ERROR_11002_CantReadConfigDir_P1", configDir.toString()));

        File[] files;
		if (configFile == null) {
			// The suffix match is case-sensitive, so "a.XML" is skipped.
			File[] allFiles = configDir.listFiles();
			List fileList = new ArrayList();
			for (int i = 0; i < allFiles.length; i++)
				if (allFiles[i].getName().endsWith(".xml"))
					fileList.add(allFiles[i]);
			files = (File[]) fileList.toArray(new File[fileList.size()]);
		} else {
			// Only the last path component of configFile is used below. It is always resolved
			// against directoryName.
			files = new File[] { new File(configFile) };
		}

        for (int i = 0; i < files.length;i++)
		{
			HashMap initParm = new HashMap();
			// The configurator finds the file from the directory and the file name given
			// separately.
			initParm.put("wasp.location", configDir.getAbsolutePath());
			initParm.put("wasp.config.location", files[i].getName());

            log.debug("Loading configuration " + files[i].getName() + " from " + configDir);

            IConfigurator configurator = new XMLConfigurator();
			configurator.init(initParm);

			// A file without a top-level config entry is skipped silently. Only the first such
			// entry is used.
			Configurable[] c = configurator.getTopEntries("config");
			if (c == null || c.length == 0)
				continue;

			Config config = (Config) c[0].narrow(Config.class);

            ConfigHolder holder = new ConfigHolder();

            String configName;
            try {
                configName = config.getName();
            }
            catch(Exception e) {
                // Every configuration must have a name, because the name is its key.
                throw new ConfigurationException(ApplicationCoreErrorCodes.MISSING_CONFIG_NAME, e);
            }

            // Names must be unique across all loaded files. A duplicate aborts the remaining
            // files, but files loaded earlier stay registered.
            if (configurations.containsKey(configName))
                 throw new ConfigurationException(ApplicationCoreErrorCodes.DUPLICATE_CONFIG_NAME,
                         ApplicationCoreBundle.getString("ERROR_11004_DuplicateConfigurationName_P1", configName));

            holder.configurator = configurator;

            int savingPeriod;
            try {
                // A missing or unreadable value falls back to 2000 ms.
                savingPeriod = config.getSavingPeriod();
            }
            catch(Exception e) {
                savingPeriod = DEFAULT_SAVING_PERIOD;
            }

            boolean local;
            try {
                local = config.getLocal();
            }
            catch(Exception e) {
                // A missing or unreadable value means not local.
                local = false;
            }

            holder.configInfo = new ConfigInfo(configName, files[i], local, savingPeriod);

            // The configuration is registered even when savingPeriod is 0, which only skips
            // periodic flushing.
            configurations.put(configName, holder);

            // register flush daemon
            if (savingPeriod == 0)
                continue;

            // One daemon timer is shared by all configurations and created lazily. Being a daemon,
            // it does not keep the JVM alive.
            if (timer == null)
                timer = new Timer(true/*daemon*/);

            // The first flush runs at once, then every savingPeriod ms. A negative period makes
            // scheduleAtFixedRate throw IllegalArgumentException.
            timer.scheduleAtFixedRate(new FlushDaemon(configurator), 0, savingPeriod);
        }
    }

    /**
     * Config entry
     */
    public interface Config {
        /**
         * Callers wrap every getter in try/catch, so a getter that throws yields the default value
         * or MISSING_CONFIG_NAME.
         */
        public int getSavingPeriod();
        public void setSavingPeriod();

        public boolean getLocal();
        public void setLocal(boolean local);

        public String getName();
    }

	/* Shutdown hook flushing all configurations */
    private static class HookThread extends Thread {
        /**
         * Runs at JVM exit. It does nothing if destroy has already cleared the map.
         */
        public void run() {
            this.setName("Config Shutdown");
            if (configurations != null) {
                for (Iterator i = configurations.values().iterator();i.hasNext();) {
                    ConfigHolder holder = (ConfigHolder) i.next();
                    holder.configurator.flush();
                }
           }
        }
    }
}
