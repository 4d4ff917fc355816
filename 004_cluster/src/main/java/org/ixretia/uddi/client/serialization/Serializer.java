package org.ixretia.uddi.client.serialization;

import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;

/**
 * Writes an object as the element {namespace}localName. The mapping is the extension mapping
 * (SerializationMappingKey to SerializationMappingValue) handed on to the children.
 */
public interface Serializer {

    void serialize(TokenWriter writer, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException;
}
