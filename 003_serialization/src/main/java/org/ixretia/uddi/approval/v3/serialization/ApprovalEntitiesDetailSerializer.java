/*
 * The outer element takes whatever name and namespace the caller passes, while the children's
 * namespace is fixed. This fixed namespace is what ApprovalEntitiesDetailDeserializer checks when
 * it reads them back.
 */
package org.ixretia.uddi.approval.v3.serialization;

import java.io.IOException;
import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;

/**
 * Writes a ApprovalEntitiesDetail as an element holding one entityKey child (approval/5.0 namespace) per item, in order.
 */
public class ApprovalEntitiesDetailSerializer implements Serializer {

    public static final ApprovalEntitiesDetailSerializer serializer = new ApprovalEntitiesDetailSerializer();

    public static ApprovalEntitiesDetailSerializer getInstance() {
        return serializer;
    }

    public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException {
        ApprovalEntitiesDetail uddiObject = (ApprovalEntitiesDetail) data;
        try {
            // Stays open until leave, so every key is written inside it; with an empty list the
            // element is written with no children.
            dataWriter.enter(namespace, localName);
            for (int i = 0; i < uddiObject.getEntityKeys().size(); i++) {
                StringSerializer.serialize(dataWriter, uddiObject.getEntityKeys().get(i), "http://ixretia.com/uddi/approval/5.0", "entityKey");
            }
            dataWriter.leave();
        } catch (IOException e) {
            throw new MessageCreatingException(e);
        }
    }
}
