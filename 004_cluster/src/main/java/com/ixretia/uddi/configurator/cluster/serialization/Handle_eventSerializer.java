/*
 * Writes a Handle_event object as an XML element in the cluster configurator namespace. The
 * framework entry serialize picks a serialization mapping from the current call context. A mapping
 * entry can replace both the serializer and the element name; without one, the four-argument
 * serialize opens the element, writes attributes and then the body, and closes it. The body writes
 * an optional authInfo string and an optional event child, and the mapping can send each of these
 * to another serializer and element name. One shared instance is exposed through getInstance.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.ixretia.uddi.configurator.cluster.struct.Event;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Handle_event;

import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.SerializationChain;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.client.serialization.SerializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingValue;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.uddi.configurator.util.Helper;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Handle_eventSerializer implements XMLSerializer, Serializer {
    /**
     * Shared instance; the class has no instance fields, so one object serves every call.
     */
    public static final Handle_eventSerializer serializer = new Handle_eventSerializer();

    public static Handle_eventSerializer getInstance() {
        return serializer;
    }

    public void serialize ( TokenWriter dataWriter,
                            Object data,
                            SerializationContext ctx,
                            SerializationChain chain ) throws MessageCreatingException {
        // The mapping is looked up in the server endpoint context, then the client context, then
        // the static ExtensionMapping default. A client context replaces the server result even
        // when it has no "serializationMapping" entry; the value is then null and the static
        // default is used.
        Map serializationMapping = null;
        ServiceEndpointContext currentServerContext = Current.getServiceEndpointContext();
        if ( currentServerContext != null ) {
            serializationMapping = (Map) currentServerContext.getContextData().get("serializationMapping");
        }
        ServiceClientContext currentClientContext = Current.getServiceClientContext();
        if ( currentClientContext != null ) {
            serializationMapping = (Map) currentClientContext.getContextData().get("serializationMapping");
        }
        if ( serializationMapping == null ) {
            serializationMapping  = ExtensionMapping.serializationMapping;
        }
        // The key pairs the object's runtime class name with the default element name. A matching
        // value supplies both the serializer and the element name to write, so a subclass of
        // Handle_event can be written differently from the base class.
        SerializationMappingValue o = (SerializationMappingValue)serializationMapping.get( new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event")) );
        if ( o != null ) {
            Serializer ser = o.getSerializer();
            String namespace = o.getElement().getNamespaceURI();
            String localName = o.getElement().getLocalPart();
            ser.serialize(dataWriter, data, namespace, localName, serializationMapping );
        }
        else {
            // With no override, this class's own logic writes the object under the default cluster
            // element name.
            serialize(dataWriter, data, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", serializationMapping );
        }
    }

    public void serialize ( TokenWriter dataWriter,
                            Object data,
                            String namespace,
                            String tagName,
                            Map serializationMapping ) throws MessageCreatingException {

        // The cast assumes data is a Handle_event; any other type fails with ClassCastException,
        // which is not wrapped.
        Handle_event uddiObject = (Handle_event)data;
        try {
            dataWriter.enter(namespace, tagName);
            // Binding the empty prefix makes namespace the default namespace of this element, so
            // children in the same namespace are written without a prefix.
            dataWriter.setPrefixForNamespace("", namespace );

            // Attributes must follow enter and come before any child content; serializeAttribute
            // writes nothing for this type.
            serializeAttribute (dataWriter, uddiObject, namespace, tagName, serializationMapping );
            serializeBody( dataWriter, uddiObject, namespace, tagName, serializationMapping );

            dataWriter.leave();
        }
        catch ( IOException ex ) {
            // I/O failures from the writer are reported as the framework's message-creation
            // exception.
            throw new MessageCreatingException( ex );
        }
    }

    /** Serialize the attributes - must be called between "enter" and body serialization */
    public void serializeAttribute( TokenWriter dataWriter,
                                    Handle_event uddiObject,
                                    String namespace,
                                    String tagName,
                                    Map serializationMapping ) throws MessageCreatingException {
    }

    /** Serialize the body - must be called between attribute serialization and "leave" */
    public void serializeBody ( TokenWriter dataWriter,
                                Handle_event uddiObject,
                                String namespace,
                                String tagName,
                                Map serializationMapping ) throws MessageCreatingException, IOException {
        // authInfo is written in the configurator namespace (or as its mapped element). It is
        // skipped entirely when Helper.isNull reports it as null.
        String 	authInfo = uddiObject.getAuthInfo();
        if ( !Helper.isNull( authInfo ) ) {
            // The lookup key is authInfo's runtime class, java.lang.String, paired with the
            // configurator authInfo name. A matching entry decides both the serializer and the
            // element name actually written.
            if (serializationMapping.containsKey( new SerializationMappingKey(authInfo.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")) ) ) {
                SerializationMappingValue o = (SerializationMappingValue)serializationMapping.get( new SerializationMappingKey(authInfo.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")) );
                o.getSerializer().serialize( dataWriter, authInfo, o.getElement().getNamespaceURI(), o.getElement().getLocalPart(), serializationMapping );
            }
            else {
                // By default authInfo is a plain text element in the configurator namespace, not
                // in the cluster namespace of its parent.
                StringSerializer.serialize( dataWriter, authInfo, "http://ixretia.com/uddi/configurator/5.0", "authInfo" );
            }
        }
        Event 	event = uddiObject.getEvent();
        // Like authInfo, event is left out when Helper.isNull reports it null; its default element
        // sits in the cluster namespace.
        if ( !Helper.isNull( event ) ) {
            if (serializationMapping.containsKey( new SerializationMappingKey(event.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event")) ) ) {
                SerializationMappingValue o = (SerializationMappingValue)serializationMapping.get( new SerializationMappingKey(event.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event")) );
                o.getSerializer().serialize( dataWriter, event, o.getElement().getNamespaceURI(), o.getElement().getLocalPart(), serializationMapping );
            }
            else {
                // The default path passes the mapping down, so values nested inside the event can
                // also be redirected.
                EventSerializer.getInstance().serialize( dataWriter, event, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", serializationMapping );
            }
        }
    }

    /**
     * Empty: nothing is gathered before writing.
     */
    public void grabReferences( Object data,
                                SerializationContext ctx,
                                SerializationChain chain ) throws MessageCreatingException {
    }

    public void init(Configurable conf) {
    }

    /**
     * Same identifier as Rewrite_configurationSerializer and Rewrite_configurationDeserializer
     * return.
     */
    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }
}
