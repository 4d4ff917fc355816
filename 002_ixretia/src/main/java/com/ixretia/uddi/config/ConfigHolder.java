package com.ixretia.uddi.config;

import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;

/**
 * Configuration holder, this class holds main config info,
 * {@link IConfigurator} instance,
 */
class ConfigHolder {

        public ConfigInfo configInfo;
        public IConfigurator configurator;
        /**
         * Stays null until getConfigurable first resolves and caches it.
         */
        public Configurable configurable;
    }
