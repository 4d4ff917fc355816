/*
 * Stand-in for the maker's SOAP runtime "current call" accessor (outside code that can't be had here).
 * The runtime sets the contexts of the call it is serving on the calling thread; outside a call
 * both are null.
 */
package org.ixretia.wasp.webservice;

public class Current {

    private static final ThreadLocal<ServiceEndpointContext> endpoint = new ThreadLocal<ServiceEndpointContext>();
    private static final ThreadLocal<ServiceClientContext> client = new ThreadLocal<ServiceClientContext>();

    public static ServiceEndpointContext getServiceEndpointContext() {
        return endpoint.get();
    }

    public static ServiceClientContext getServiceClientContext() {
        return client.get();
    }

    /** Called by the runtime around a served call; null clears it. */
    public static void setServiceEndpointContext(ServiceEndpointContext context) {
        endpoint.set(context);
    }

    /** Called by the runtime around a client call; null clears it. */
    public static void setServiceClientContext(ServiceClientContext context) {
        client.set(context);
    }
}
