package org.ixretia.uddi.client.serialization;

import javax.xml.namespace.QName;

/**
 * Key of a deserialization mapping entry: the element the schema declares at a place, and the
 * element actually found there. Its value is the Deserializer that reads the found element.
 */
public class DeserializationMappingKey {

    private final QName declared;
    private final QName actual;

    public DeserializationMappingKey(QName declared, QName actual) {
        this.declared = declared;
        this.actual = actual;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DeserializationMappingKey)) {
            return false;
        }
        DeserializationMappingKey other = (DeserializationMappingKey) obj;
        return declared.equals(other.declared) && actual.equals(other.actual);
    }

    public int hashCode() {
        return 29 * declared.hashCode() + actual.hashCode();
    }
}
