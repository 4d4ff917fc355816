/*
 * Stand-in for the runtime's monitoring event (outside code that can't be had here).
 */
package org.ixretia.monitoring;

public interface Event {

    /** The type listeners register for, e.g. "CFGCHANGE". */
    String getType();
}
