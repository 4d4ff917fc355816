/*
 * Writes a Keys object under the name and namespace the caller chooses. The key children keep a
 * fixed namespace, which is what KeysDeserializer checks when reading them back.
 */
package org.ixretia.uddi.approval.v3.serialization;

import java.io.IOException;
import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.approval.v3.struct.Keys;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;

/**
 * Writes a Keys as an element holding one key child (approval/5.0 namespace) per item, in order.
 */
public class KeysSerializer implements Serializer {

    public static final KeysSerializer serializer = new KeysSerializer();

    public static KeysSerializer getInstance() {
        return serializer;
    }

    public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException {
        Keys uddiObject = (Keys) data;
        try {
            // The element stays open until leave, so every key lands inside it; with no keys it is
            // written with no children.
            dataWriter.enter(namespace, localName);
            for (int i = 0; i < uddiObject.getKeys().size(); i++) {
                StringSerializer.serialize(dataWriter, uddiObject.getKeys().get(i), "http://ixretia.com/uddi/approval/5.0", "key");
            }
            dataWriter.leave();
        } catch (IOException e) {
            throw new MessageCreatingException(e);
        }
    }
}
