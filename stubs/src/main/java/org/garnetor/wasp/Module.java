/*
 * Stand-in for the SOAP runtime's module contract (outside code that can't be had here):
 * the runtime calls load with the module's configuration, then init, and destroy at stop.
 */
package org.garnetor.wasp;

import org.garnetor.config.Configurable;

public interface Module {

    void load(Configurable configurable) throws WaspInternalException;

    void init() throws WaspInternalException;

    void destroy();
}
