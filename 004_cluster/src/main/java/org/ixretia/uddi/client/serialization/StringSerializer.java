package org.ixretia.uddi.client.serialization;

import java.io.IOException;

import org.garnetor.xml.TokenWriter;

/**
 * Writes a String as an element with text content, or as an attribute.
 */
public class StringSerializer {

    public static void serialize(TokenWriter writer, String value, String namespace, String localName) throws IOException {
        writer.enter(namespace, localName);
        writer.text(value);
        writer.leave();
    }

    /** Must be called while the owning start tag is open (right after enter). */
    public static void serializeAttribute(TokenWriter writer, String value, String namespace, String localName) {
        writer.attribute(namespace, localName, value);
    }
}
