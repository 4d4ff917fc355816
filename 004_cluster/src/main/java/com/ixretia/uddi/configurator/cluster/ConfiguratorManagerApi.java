/*
 * Declares the calls a cluster configuration manager serves: register, which takes a
 * ServerIdentity and returns ConfigurationDetails, plus unregister, save_configurationManager and
 * fire_event, which return nothing; all four may throw ConfiguratorException.
 */
package com.ixretia.uddi.configurator.cluster;

import com.ixretia.uddi.configurator.cluster.struct.Fire_event;
import com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager;
import com.ixretia.uddi.configurator.cluster.struct.ServerIdentity;

import org.ixretia.uddi.configurator.ConfiguratorException;
import org.ixretia.uddi.configurator.struct.ConfigurationDetails;

public interface ConfiguratorManagerApi {

    public ConfigurationDetails register (ServerIdentity request) throws ConfiguratorException;

    public void unregister (ServerIdentity request) throws ConfiguratorException;

    public void save_configurationManager (Save_configurationManager request) throws ConfiguratorException;

    public void fire_event (Fire_event request) throws ConfiguratorException;
}
