/*
 * Builds ConfiguratorManagerApi clients as dynamic proxies: each getInstance call wraps a fresh
 * stub, bound to a service URL or to a given ServiceClient, and UDDIClientProxy code inherited by
 * the stub performs the remote calls. The interface Class is resolved once into a static cache,
 * kept apart from the listener stub's cache. SOAP faults from the service pass through
 * parseFaultBody, which picks the exception type.
 */
package com.ixretia.uddi.configurator.cluster;

import com.ixretia.wasp.soap.util.SAAJUtils;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.garnetor.xml.Tokenizer;
import org.ixretia.wasp.webservice.ServiceClient;

public class ConfiguratorManagerStub extends org.ixretia.uddi.client.UDDIClientProxy {

    /**
     * Set lazily by either factory; a concurrent first lookup only stores the same Class object
     * again, since Class.forName returns one Class per name and loader.
     */
    static Class apiClass;

    public static ConfiguratorManagerApi getInstance(String serviceURL) throws SOAPException {

        Class _interfaceClass;

        if (apiClass == null) {
            _interfaceClass = classForName("com.ixretia.uddi.configurator.cluster.ConfiguratorManagerApi");
            apiClass = _interfaceClass;
        } else {
            _interfaceClass = apiClass;
        }
        Object _obj = java.lang.reflect.Proxy.newProxyInstance(_interfaceClass.getClassLoader(),
                new Class[]{_interfaceClass}, new ConfiguratorManagerStub(serviceURL));
        return (ConfiguratorManagerApi)_obj;
    }

    public static ConfiguratorManagerApi getInstance(ServiceClient serviceClient) throws SOAPException {

        Class _interfaceClass;

        if (apiClass == null) {
            _interfaceClass = classForName("com.ixretia.uddi.configurator.cluster.ConfiguratorManagerApi");
            apiClass = _interfaceClass;
        } else {
            _interfaceClass = apiClass;
        }
        // Only the interface is implemented, so a cast to ConfiguratorManagerStub fails; calls go
        // to the stub's inherited invoke.
        Object _obj = java.lang.reflect.Proxy.newProxyInstance(_interfaceClass.getClassLoader(),
                new Class[]{_interfaceClass}, new ConfiguratorManagerStub(serviceClient));
        return (ConfiguratorManagerApi)_obj;
    }

    public ConfiguratorManagerStub(org.ixretia.wasp.webservice.ServiceClient serviceClient) throws SOAPException {
        super(serviceClient);
    }

    public ConfiguratorManagerStub(String serviceUrl) throws SOAPException {
        super(serviceUrl);
    }

    /**
     * Both branches throw, so this never returns normally. An errorReport first element, with its
     * namespace ignored, is read as an ErrorReport and rethrown as ConfiguratorException with the
     * fault code and string. Anything else becomes a SoapFaultException with a QName code, fault
     * string, actor and the tokenizer handed over.
     */
    protected void parseFaultBody(Tokenizer tokenizer, SOAPElement firstElement,
            javax.xml.soap.SOAPFault fault) throws Exception {


        String firstName = firstElement.getElementName().getLocalName();
        if (firstName.equals("errorReport")) {
            org.ixretia.uddi.client.struct.ErrorReport error = org.ixretia.uddi.client.struct.ErrorReport.fromXML(tokenizer);
            throw new org.ixretia.uddi.configurator.ConfiguratorException(error, fault.getFaultCode(), fault.getFaultString());
        } else {
            SOAPElement fcElement = SAAJUtils.getFaultCodeElement(fault);
            throw new org.garnetor.wasp.SoapFaultException(SAAJUtils.stringToQName(fcElement, fault.getFaultCode()), fault.getFaultString(), fault.getFaultActor(), tokenizer);
        }
    }

    /**
     * Wraps a missing class in NoClassDefFoundError, an unchecked error, which keeps the
     * factories' throws clause to SOAPException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
