package org.ixretia.uddi.client.serialization;

import java.io.IOException;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;

/**
 * Reads a String from an element with text content, or from an attribute value.
 */
public class StringDeserializer {

    /**
     * The tokenizer is on the element's start tag; returns its text ("" when empty) and leaves the
     * tokenizer on the element's end tag. A child element inside is refused.
     */
    public static String deserialize(Tokenizer tokenizer, Token token) throws IOException, TokenizerException {
        String ns = tokenizer.getNamespace();
        String name = tokenizer.getLocalName();
        String value = "";
        int state = tokenizer.next();
        if (state == Tokenizer.CONTENT) {
            value = tokenizer.readContent();
            state = tokenizer.next();
        }
        if (state != Tokenizer.END) {
            throw new TokenizerException("Unexpected input element {" + tokenizer.getNamespace() + "}"
                    + tokenizer.getLocalName() + " in {" + ns + "}" + name);
        }
        return value;
    }

    /** An attribute value as the tokenizer gave it (entities already resolved). */
    public static String deserialize(String value) {
        return value;
    }
}
