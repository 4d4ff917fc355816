package com.ixretia.uddi.config;

import com.ixretia.monitoring.LogEvent;
import com.ixretia.uddi.util.ApplicationCoreBundle;

import java.util.HashMap;

/**
 *  ConfigReload Event
 */
public class ConfigReloadEvent extends LogEvent {
    
    /** event type */
	public static final String EVENT_TYPE = "CFGCHANGE";
    
    /** configNames event parameter name constant */
    public static final String CONFIG_NAMES_PARAMETER = "configNames";
    
    /**
     * Constructor that takes changed config name
     *
     * @param configName changed config name
     */
    public ConfigReloadEvent(String configName) {
        super(EVENT_TYPE);
        message = ApplicationCoreBundle.getString("EVENT_ConfigurationChanged_P1", configName);
        eventParameters = new HashMap();
        // The single name is wrapped in an array, so getConfigNames and isConfigReloaded treat
        // both constructors alike.
        eventParameters.put(CONFIG_NAMES_PARAMETER, new String[]{configName});
    }
    
    /**
     * Constructor that takes changed config names
     *
     * @param configNames  changed config names
     */
    public ConfigReloadEvent(String[] configNames) {
		super(EVENT_TYPE);

		/* create message */
		StringBuffer names = new StringBuffer();
		// Names are joined with commas, e.g. {"a","b"} gives "a,b". A null array gives an empty
		// list in the message, but null is stored, so getConfigNames then returns null.
		if (configNames != null) {
			for (int i = 0; i < configNames.length; i++) {
				names.append(configNames[i]);
				if (i < configNames.length - 1)
					names.append(",");
			}
		}

		message = ApplicationCoreBundle.getString("EVENT_ConfigurationChanged_P1", names);

        eventParameters = new HashMap();
        eventParameters.put(CONFIG_NAMES_PARAMETER, configNames);
    }

    
    /**
     * Checks if specified config has been reloaded
     *
     * @param configName config name
     * @return boolean <code>true</code> if config with specified name has been reloaded
     */
    public boolean isConfigReloaded(String configName) {
        // Exact, case-sensitive match. Returns false for a null name or when no names were stored.
        if (configName == null || eventParameters == null) return false;
        
        String[] configNames = (String[]) eventParameters.get(CONFIG_NAMES_PARAMETER);
        if (configNames == null) return false;
        
        for (int i = 0; i < configNames.length; i++) {
            if (configName.equals(configNames[i]))
                return true;    
        }
        
        return false;
        
    }
    
    /**
     * Returns names of changed configs.
     *
     * @return array of changed config names
     */
    public String[] getConfigNames() {
        return (String[]) eventParameters.get(CONFIG_NAMES_PARAMETER);
    }
}
