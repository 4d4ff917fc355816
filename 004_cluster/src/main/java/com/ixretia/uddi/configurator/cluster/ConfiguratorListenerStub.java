/*
 * Creates client-side ConfiguratorListenerApi objects as dynamic proxies whose invocation handler
 * is a new stub bound to a service URL or to an existing ServiceClient; the remote calls
 * themselves are made by code inherited from UDDIClientProxy. The interface Class is looked up
 * once and cached in a static field that both factories share. When a call comes back as a SOAP
 * fault, parseFaultBody decides which exception the caller sees.
 */
package com.ixretia.uddi.configurator.cluster;

import com.ixretia.wasp.soap.util.SAAJUtils;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.garnetor.xml.Tokenizer;
import org.ixretia.wasp.webservice.ServiceClient;

public class ConfiguratorListenerStub extends org.ixretia.uddi.client.UDDIClientProxy {

    /**
     * Null until the first getInstance call; Class.forName yields the same Class each time, so two
     * threads racing on the first call only store the same reference twice.
     */
    static Class apiClass;

    public static ConfiguratorListenerApi getInstance(String serviceURL) throws SOAPException {

        Class _interfaceClass;

        if (apiClass == null) {
            _interfaceClass = classForName("com.ixretia.uddi.configurator.cluster.ConfiguratorListenerApi");
            apiClass = _interfaceClass;
        } else {
            _interfaceClass = apiClass;
        }
        // The proxy implements only the interface, so it cannot be cast to the stub; its method
        // calls reach the stub's inherited invoke handler.
        Object _obj = java.lang.reflect.Proxy.newProxyInstance(_interfaceClass.getClassLoader(),
                new Class[]{_interfaceClass}, new ConfiguratorListenerStub(serviceURL));
        return (ConfiguratorListenerApi)_obj;
    }

    public static ConfiguratorListenerApi getInstance(ServiceClient serviceClient) throws SOAPException {

        Class _interfaceClass;

        if (apiClass == null) {
            _interfaceClass = classForName("com.ixretia.uddi.configurator.cluster.ConfiguratorListenerApi");
            apiClass = _interfaceClass;
        } else {
            _interfaceClass = apiClass;
        }
        Object _obj = java.lang.reflect.Proxy.newProxyInstance(_interfaceClass.getClassLoader(),
                new Class[]{_interfaceClass}, new ConfiguratorListenerStub(serviceClient));
        return (ConfiguratorListenerApi)_obj;
    }

    public ConfiguratorListenerStub(org.ixretia.wasp.webservice.ServiceClient serviceClient) throws SOAPException {
        super(serviceClient);
    }

    public ConfiguratorListenerStub(String serviceUrl) throws SOAPException {
        super(serviceUrl);
    }

    /**
     * Always throws. A detail whose first element is locally named errorReport, in any namespace,
     * is parsed into an ErrorReport and thrown as ConfiguratorException with the fault code and
     * string. Any other detail becomes a SoapFaultException whose code is resolved to a QName
     * against the fault-code element.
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
     * Turns the checked ClassNotFoundException into an unchecked error, so the factories need not
     * declare it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
