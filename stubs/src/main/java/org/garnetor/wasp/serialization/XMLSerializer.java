/*
 * Stand-in for the maker's SOAP runtime serializer interface (outside code that can't be had here):
 * what the runtime calls to write an object as XML.
 */
package org.garnetor.wasp.serialization;

import org.garnetor.config.Configurable;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;

public interface XMLSerializer {

    void serialize(TokenWriter writer, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException;

    void grabReferences(Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException;

    void init(Configurable configurable);

    String getMechanismType();
}
