/*
 * Stand-in for the maker's SAAJ helpers (outside code that can't be had here): finding the fault
 * code element of a SOAP fault and resolving a prefixed name against an element's namespaces,
 * on the SAAJ API (javax.xml.soap).
 */
package com.ixretia.wasp.soap.util;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;

public class SAAJUtils {

    /** The faultcode child (SOAP 1.1) or Code child (SOAP 1.2) of the fault; the fault itself when it has none. */
    public static SOAPElement getFaultCodeElement(SOAPFault fault) {
        for (Iterator i = fault.getChildElements(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof SOAPElement) {
                String name = ((SOAPElement) child).getLocalName();
                if ("faultcode".equals(name) || "Code".equals(name)) {
                    return (SOAPElement) child;
                }
            }
        }
        return fault;
    }

    /**
     * Resolves "prefix:local" (or "local", in the default namespace) against the namespaces in
     * scope at context. An unbound prefix is an IllegalArgumentException.
     */
    public static QName stringToQName(SOAPElement context, String prefixedName) {
        String name = prefixedName.trim();
        int colon = name.indexOf(':');
        String prefix = colon < 0 ? "" : name.substring(0, colon);
        String local = name.substring(colon + 1);
        String uri = context.getNamespaceURI(prefix);
        if (uri == null) {
            if (prefix.length() != 0) {
                throw new IllegalArgumentException("Unbound namespace prefix in " + prefixedName);
            }
            uri = "";
        }
        return new QName(uri, local, prefix);
    }
}
