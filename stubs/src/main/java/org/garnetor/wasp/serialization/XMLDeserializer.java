/*
 * Stand-in for the maker's SOAP runtime deserializer interface (outside code that can't be had here):
 * what the runtime calls, with the tokenizer on an element's start tag, to read it back.
 */
package org.garnetor.wasp.serialization;

import org.garnetor.config.Configurable;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;

public interface XMLDeserializer {

    Object deserialize(Tokenizer tokenizer, Token token, Class targetClass, DeserializationContext context, DeserializationChain chain) throws MessageProcessingException;

    void init(Configurable configurable);

    String getMechanismType();
}
