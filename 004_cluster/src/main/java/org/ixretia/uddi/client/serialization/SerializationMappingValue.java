package org.ixretia.uddi.client.serialization;

import javax.xml.namespace.QName;

/**
 * Value of a serialization mapping entry: the serializer to use instead, and the element name it
 * writes.
 */
public class SerializationMappingValue {

    private final Serializer serializer;
    private final QName element;

    public SerializationMappingValue(Serializer serializer, QName element) {
        this.serializer = serializer;
        this.element = element;
    }

    public Serializer getSerializer() {
        return serializer;
    }

    public QName getElement() {
        return element;
    }
}
