package org.ixretia.uddi.client.serialization;

import javax.xml.namespace.QName;

/**
 * Key of a serialization mapping entry: the class of the written object and the element it would
 * be written as by default.
 */
public class SerializationMappingKey {

    private final String className;
    private final QName element;

    public SerializationMappingKey(String className, QName element) {
        this.className = className;
        this.element = element;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SerializationMappingKey)) {
            return false;
        }
        SerializationMappingKey other = (SerializationMappingKey) obj;
        return className.equals(other.className) && element.equals(other.element);
    }

    public int hashCode() {
        return 29 * className.hashCode() + element.hashCode();
    }
}
