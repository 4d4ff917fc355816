/*
 * Declares the calls a cluster configuration listener serves: save_configuration,
 * rewrite_configuration and handle_event, each taking one request struct, returning nothing and
 * reporting failure as ConfiguratorException.
 */
package com.ixretia.uddi.configurator.cluster;

import com.ixretia.uddi.configurator.cluster.struct.Handle_event;
import com.ixretia.uddi.configurator.cluster.struct.Rewrite_configuration;

import org.ixretia.uddi.configurator.ConfiguratorException;
import org.ixretia.uddi.configurator.struct.Save_configuration;

public interface ConfiguratorListenerApi {

    public void save_configuration (Save_configuration request) throws ConfiguratorException;

    public void rewrite_configuration (Rewrite_configuration request) throws ConfiguratorException;

    public void handle_event (Handle_event request) throws ConfiguratorException;
}
