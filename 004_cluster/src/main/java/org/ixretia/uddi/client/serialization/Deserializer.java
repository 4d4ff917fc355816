package org.ixretia.uddi.client.serialization;

import java.util.Map;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;

/**
 * Reads one element. On entry the tokenizer is on the element's start tag and token holds it; on
 * return the tokenizer is on the element's own end tag. The mapping is the extension mapping
 * (DeserializationMappingKey to Deserializer) handed on to the children.
 */
public interface Deserializer {

    Object deserialize(Tokenizer tokenizer, Token token, Map mapping) throws MessageProcessingException, TokenizerException;
}
