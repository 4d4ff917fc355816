/*
 * Writes an Event as XML, the counterpart of EventDeserializer. The framework entry resolves a
 * serialization mapping from the service contexts, with the static ExtensionMapping as fallback.
 * It then hands the object to a serializer registered for its runtime class, or writes it itself
 * under the event element of configuratorCluster/5.0. Writing opens the element, adds the id
 * attribute, emits type, message and serializedEvent in the order the deserializer reads them,
 * then closes it. Values for which Helper.isNull is true are left out, so an Event lacking id,
 * type or serializedEvent still writes, but EventDeserializer rejects the result.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.ixretia.uddi.configurator.cluster.struct.Event;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.garnetor.wasp.serialization.SerializationChain;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.xml.TokenWriter;
import org.ixretia.uddi.client.serialization.SerializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingValue;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.uddi.configurator.util.Helper;

public class EventSerializer implements org.garnetor.wasp.serialization.XMLSerializer, org.ixretia.uddi.client.serialization.Serializer {

    /**
     * Single shared instance with no state in fields.
     */
    public static final EventSerializer serializer = new EventSerializer();

    public static EventSerializer getInstance() {
        return serializer;
    }

    public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws org.garnetor.xmlrpc.MessageCreatingException {

        java.util.Map mapping = null;

        org.ixretia.wasp.webservice.ServiceEndpointContext sec;
        if ((sec = org.ixretia.wasp.webservice.Current.getServiceEndpointContext()) != null) {
            mapping = (java.util.Map) sec.getContextData().get("serializationMapping");
        }

        // As in the deserializer, a present client context replaces the endpoint's mapping even
        // when it has no entry; a null mapping then falls back to the static one below.
        org.ixretia.wasp.webservice.ServiceClientContext scc;
        if ((scc = org.ixretia.wasp.webservice.Current.getServiceClientContext()) != null) {
            mapping = (java.util.Map) scc.getContextData().get("serializationMapping");
        }

        if (mapping == null) {
            mapping = com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping.serializationMapping;
        }

        SerializationMappingValue entry = null;
        // The key is the runtime class name plus the event element, so an Event subclass
        // registered in mapping is written by its own serializer, under the element name taken
        // from the entry.
        if ((entry = (SerializationMappingValue)mapping.get(new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event")))) != null) {

            org.ixretia.uddi.client.serialization.Serializer ser = entry.getSerializer();

            String trueNamespace = entry.getElement().getNamespaceURI();
            String trueName = entry.getElement().getLocalPart();

            ser.serialize(dataWriter, data, trueNamespace, trueName, mapping);
        } else {
            serialize(dataWriter, data, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", mapping);
        }
    }

    public void serialize(TokenWriter dataWriter, Object data, java.lang.String namespace, java.lang.String localname, java.util.Map mapping) throws org.garnetor.xmlrpc.MessageCreatingException {

        // Data that is not an Event fails this cast with a ClassCastException, which is not
        // wrapped.
        Event uddiobj = (Event) data;

        try {
            // Attributes are written right after enter and before any child, as a start tag needs;
            // leave closes the element.
            dataWriter.enter(namespace, localname);
                serializeAttribute(dataWriter, uddiobj, namespace, localname, mapping);
                serializeBody(dataWriter, uddiobj, namespace, localname, mapping);

            dataWriter.leave();

        } catch (java.io.IOException ioe) {
            throw new org.garnetor.xmlrpc.MessageCreatingException(ioe);
        }
    }

    /**
     * id goes out unqualified, with an empty namespace, which is the only form the deserializer
     * accepts as id.
     */
    public void serializeAttribute(TokenWriter dataWriter, Event uddiobj, java.lang.String namespace, java.lang.String localname, java.util.Map mapping) throws org.garnetor.xmlrpc.MessageCreatingException {

        String strTmp;

        strTmp = uddiobj.getId(); 
        if (!Helper.isNull(strTmp)) {
            StringSerializer.serializeAttribute(dataWriter, new String (strTmp), "", "id");
        }
    }

    /**
     * Children go out in the fixed order type, message, serializedEvent, each under its own name
     * in configuratorCluster/5.0, the order EventDeserializer requires.
     */
    public void serializeBody(TokenWriter dataWriter, Event uddiobj, java.lang.String namespace, java.lang.String localname, java.util.Map mapping) throws org.garnetor.xmlrpc.MessageCreatingException, IOException {

        String strTmp;

        strTmp = uddiobj.getType(); 
        if (!Helper.isNull(strTmp)) {
            if (mapping.containsKey(new SerializationMappingKey(strTmp.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "type")))) {
                SerializationMappingValue entry = (SerializationMappingValue)mapping.get(new SerializationMappingKey(strTmp.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "type")));

                StringSerializer.serialize(dataWriter, new String (strTmp), "http://ixretia.com/uddi/configuratorCluster/5.0", "type");
            } else {
                StringSerializer.serialize(dataWriter, new String (strTmp), "http://ixretia.com/uddi/configuratorCluster/5.0", "type");
            }
        }

        strTmp = uddiobj.getMessage(); 
        if (!Helper.isNull(strTmp)) {
            if (mapping.containsKey(new SerializationMappingKey(strTmp.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "message")))) {
                SerializationMappingValue entry = (SerializationMappingValue)mapping.get(new SerializationMappingKey(strTmp.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "message")));

                StringSerializer.serialize(dataWriter, new String (strTmp), "http://ixretia.com/uddi/configuratorCluster/5.0", "message");
            } else {
                StringSerializer.serialize(dataWriter, new String (strTmp), "http://ixretia.com/uddi/configuratorCluster/5.0", "message");
            }
        }

        strTmp = uddiobj.getSerializedEvent(); 
        if (!Helper.isNull(strTmp)) {
            if (mapping.containsKey(new SerializationMappingKey(strTmp.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "serializedEvent")))) {
                SerializationMappingValue entry = (SerializationMappingValue)mapping.get(new SerializationMappingKey(strTmp.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "serializedEvent")));

                StringSerializer.serialize(dataWriter, new String (strTmp), "http://ixretia.com/uddi/configuratorCluster/5.0", "serializedEvent");
            } else {
                StringSerializer.serialize(dataWriter, new String (strTmp), "http://ixretia.com/uddi/configuratorCluster/5.0", "serializedEvent");
            }
        }

    }

    public void grabReferences(Object data, SerializationContext context, SerializationChain next)
    throws org.garnetor.xmlrpc.MessageCreatingException {}

    public void init(org.garnetor.config.Configurable configurable) {
    }

    /**
     * Returns the same identifier as EventDeserializer.
     */
    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }

}
