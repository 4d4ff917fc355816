/*
 * Stand-in for the maker's SOAP runtime fault exception (outside code that can't be had here):
 * a SOAP fault received by a client, with its code as a QName, its string and actor, and a
 * Tokenizer on the fault's detail (null when there is none). Unchecked, so that it reaches the
 * caller of a client proxy whose interface declares only its own exceptions.
 */
package org.garnetor.wasp;

import javax.xml.namespace.QName;

import org.garnetor.xml.Tokenizer;

public class SoapFaultException extends RuntimeException {

    private final QName faultCode;
    private final String faultString;
    private final String faultActor;
    private final transient Tokenizer detail;

    public SoapFaultException(QName faultCode, String faultString, String faultActor, Tokenizer detail) {
        super(faultString);
        this.faultCode = faultCode;
        this.faultString = faultString;
        this.faultActor = faultActor;
        this.detail = detail;
    }

    public QName getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public String getFaultActor() {
        return faultActor;
    }

    /** On the first element of the fault's detail, or null. */
    public Tokenizer getDetail() {
        return detail;
    }
}
