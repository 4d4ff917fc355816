package org.ixretia.uddi.client.serialization;

import org.garnetor.xml.TokenWriter;

/**
 * Writes a Boolean as an attribute: "true" or "false".
 */
public class BooleanSerializer {

    /** Must be called while the owning start tag is open (right after enter). */
    public static void serializeAttribute(TokenWriter writer, Boolean value, String namespace, String localName) {
        writer.attribute(namespace, localName, value.toString());
    }
}
