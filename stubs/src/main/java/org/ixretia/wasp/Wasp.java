/*
 * Stand-in for the SOAP runtime's entry class (outside code that can't be had here).
 * The runtime's location and its initial arguments come from system properties:
 * wasp.location, and every property whose name starts with "wasp.".
 */
package org.ixretia.wasp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class Wasp {

    private static final String LOCATION_PROPERTY = "wasp.location";
    private static final String ARGUMENT_PREFIX = "wasp.";

    private Wasp() {
    }

    /** The runtime's home directory (a path or a file: URL), or null when none is set. */
    public static String getWaspLocation() {
        return System.getProperty(LOCATION_PROPERTY);
    }

    /** The runtime's initial arguments, e.g. wasp.instance.name, or null when none is set. */
    public static Map getInitialArguments() {
        Map args = new HashMap();
        Properties props = System.getProperties();
        for (Iterator i = props.stringPropertyNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (name.startsWith(ARGUMENT_PREFIX)) {
                args.put(name, props.getProperty(name));
            }
        }
        return args.isEmpty() ? null : args;
    }
}
