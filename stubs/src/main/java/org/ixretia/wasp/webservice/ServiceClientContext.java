/*
 * Stand-in for the maker's SOAP runtime call context ServiceClientContext (outside code that can't be had here):
 * the data a call carries, e.g. "serializationMapping" and "deserializationMapping".
 */
package org.ixretia.wasp.webservice;

import java.util.HashMap;
import java.util.Map;

public class ServiceClientContext {

    private final Map contextData = new HashMap();

    public Map getContextData() {
        return contextData;
    }
}
