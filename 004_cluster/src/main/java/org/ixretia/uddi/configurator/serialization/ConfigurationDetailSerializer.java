/*
 * Writes one ConfigurationDetail: it opens the element the caller names, adds name and value as
 * text children in the configurator namespace, and closes the element. Writer IOExceptions become
 * MessageCreatingException.
 */
package org.ixretia.uddi.configurator.serialization;

import java.io.IOException;
import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.util.Helper;

/**
 * Writes a ConfigurationDetail as an element with the children name and value (configurator/5.0
 * namespace), in the order ConfigurationDetailDeserializer reads them. A null value is omitted.
 */
public class ConfigurationDetailSerializer implements Serializer {

    /**
     * Holds no state, so callers share this single instance.
     */
    public static final ConfigurationDetailSerializer serializer = new ConfigurationDetailSerializer();

    public static ConfigurationDetailSerializer getInstance() {
        return serializer;
    }

    public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException {
        ConfigurationDetail detail = (ConfigurationDetail) data;
        try {
            dataWriter.enter(namespace, localName);
            // The mapping is not consulted here; both children always go through StringSerializer.
            // name is skipped the same way as value when Helper.isNull holds for it, while
            // ConfigurationDetailDeserializer requires name when reading.
            if (!Helper.isNull(detail.getName())) {
                StringSerializer.serialize(dataWriter, detail.getName(), "http://ixretia.com/uddi/configurator/5.0", "name");
            }
            if (!Helper.isNull(detail.getValue())) {
                StringSerializer.serialize(dataWriter, detail.getValue(), "http://ixretia.com/uddi/configurator/5.0", "value");
            }
            dataWriter.leave();
        } catch (IOException e) {
            throw new MessageCreatingException(e);
        }
    }
}
