/*
 * Stand-in for the maker's SOAP runtime client handle ServiceClient (outside code that can't be had here):
 * it holds the URL of the service it is created for; the client proxies send their calls there.
 */
package org.ixretia.wasp.webservice;

public class ServiceClient {

    private final String serviceURL;

    public ServiceClient(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getServiceURL() {
        return serviceURL;
    }
}
