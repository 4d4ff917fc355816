/*
 * Stand-in for the maker's configurator of one XML configuration file (outside code that can't be had here).
 */
package org.garnetor.config;

import java.util.Map;

public interface IConfigurator {

    /** Keys: wasp.location (the directory) and wasp.config.location (the file name). */
    void init(Map properties);

    Configurable[] getTopEntries(String elementName);

    Configurable getConfigurable(String type, String name);

    void flush();
}
