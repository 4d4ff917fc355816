/*
 * Writes a Rewrite_configuration object as a rewrite_configuration XML element in the cluster
 * namespace; Rewrite_configurationDeserializer reads the same layout back. The framework entry
 * resolves a serialization mapping from the current call context. An entry for the object's class
 * can redirect to another serializer and element name; otherwise the four-argument serialize runs.
 * That method opens the element, writes attributes, then the body, then closes it. The body writes
 * an optional authInfo and then a configurationDetails wrapper holding each configuration detail,
 * and the mapping can redirect every one of these values.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Rewrite_configuration;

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
import org.ixretia.uddi.configurator.serialization.ConfigurationDetailSerializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayList;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayListIterator;
import org.ixretia.uddi.configurator.util.Helper;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Rewrite_configurationSerializer implements XMLSerializer, Serializer {
    /**
     * Shared instance returned by getInstance; the class has no instance fields.
     */
    public static final Rewrite_configurationSerializer serializer = new Rewrite_configurationSerializer();

    public static Rewrite_configurationSerializer getInstance() {
        return serializer;
    }

    public void serialize ( TokenWriter dataWriter,
                            Object data,
                            SerializationContext ctx,
                            SerializationChain chain ) throws MessageCreatingException {
        // The client context's lookup overrides the server's; if it finds no entry, the result is
        // null and the static ExtensionMapping default is used.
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
        // The override is looked up by runtime class and default element name. A match supplies
        // both the serializer and the element written, so subclasses can be handled separately.
        SerializationMappingValue o = (SerializationMappingValue)serializationMapping.get( new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "rewrite_configuration")) );
        if ( o != null ) {
            Serializer ser = o.getSerializer();
            String namespace = o.getElement().getNamespaceURI();
            String localName = o.getElement().getLocalPart();
            ser.serialize(dataWriter, data, namespace, localName, serializationMapping );
        }
        else {
            serialize(dataWriter, data, "http://ixretia.com/uddi/configuratorCluster/5.0", "rewrite_configuration", serializationMapping );
        }
    }

    public void serialize ( TokenWriter dataWriter,
                            Object data,
                            String namespace,
                            String tagName,
                            Map serializationMapping ) throws MessageCreatingException {

        // data must be a Rewrite_configuration; the cast is not guarded, and any other type fails
        // with ClassCastException.
        Rewrite_configuration uddiObject = (Rewrite_configuration)data;
        try {
            dataWriter.enter(namespace, tagName);
            // The empty prefix makes namespace the default namespace for this element and its
            // children.
            dataWriter.setPrefixForNamespace("", namespace );

            // Attributes are written before the body, while the start tag is still open; this type
            // has none.
            serializeAttribute (dataWriter, uddiObject, namespace, tagName, serializationMapping );
            serializeBody( dataWriter, uddiObject, namespace, tagName, serializationMapping );

            dataWriter.leave();
        }
        catch ( IOException ex ) {
            throw new MessageCreatingException( ex );
        }
    }

    /** Serialize the attributes - must be called between "enter" and body serialization */
    public void serializeAttribute( TokenWriter dataWriter,
                                    Rewrite_configuration uddiObject,
                                    String namespace,
                                    String tagName,
                                    Map serializationMapping ) throws MessageCreatingException {
    }

    /** Serialize the body - must be called between attribute serialization and "leave" */
    public void serializeBody ( TokenWriter dataWriter,
                                Rewrite_configuration uddiObject,
                                String namespace,
                                String tagName,
                                Map serializationMapping ) throws MessageCreatingException, IOException {
        String 	authInfo = uddiObject.getAuthInfo();
        // authInfo is left out when Helper.isNull reports it null, which fits the deserializer
        // treating it as optional.
        if ( !Helper.isNull( authInfo ) ) {
            if (serializationMapping.containsKey( new SerializationMappingKey(authInfo.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")) ) ) {
                SerializationMappingValue o = (SerializationMappingValue)serializationMapping.get( new SerializationMappingKey(authInfo.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")) );
                o.getSerializer().serialize( dataWriter, authInfo, o.getElement().getNamespaceURI(), o.getElement().getLocalPart(), serializationMapping );
            }
            else {
                // By default authInfo is a text element in the configurator namespace.
                StringSerializer.serialize( dataWriter, authInfo, "http://ixretia.com/uddi/configurator/5.0", "authInfo" );
            }
        }
        ConfigurationDetailArrayList 	configurationDetailArrayList = uddiObject.getConfigurationDetailArrayList();
        // The wrapper is always written, even for a null or empty list, because the deserializer
        // rejects input without configurationDetails. An empty list gives an empty wrapper, which
        // reads back without a list being set.
        dataWriter.enter("http://ixretia.com/uddi/configurator/5.0", "configurationDetails");
        // Items are written only when the list is non-null and has at least one element.
        if ( !Helper.isNull( configurationDetailArrayList ) && configurationDetailArrayList.size() > 0 ) {
            Serializer ser = null;
            String namespaceURI = null;
            String localName = null;
            SerializationMappingValue o = null;
            for ( ConfigurationDetailArrayListIterator i = configurationDetailArrayList.configurationDetailArrayListIterator(); i.hasNext(); ) {
                ConfigurationDetail _configurationDetail = i.next();
                // Each item is looked up by its own runtime class, and o is reassigned on every
                // pass. A list that mixes ConfigurationDetail subclasses can therefore use a
                // different serializer and element name for each item.
                if ((o = (SerializationMappingValue)serializationMapping.get( new SerializationMappingKey(_configurationDetail.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "configurationDetail")) )) != null ) {
                    ser = o.getSerializer();
                    namespaceURI = o.getElement().getNamespaceURI();
                    localName = o.getElement().getLocalPart();
                    ser.serialize(dataWriter, _configurationDetail, namespaceURI, localName, serializationMapping );
                }
                else  {
                    // The default path uses ConfigurationDetailSerializer under
                    // configurationDetail and passes the mapping down for nested values.
                    ConfigurationDetailSerializer.getInstance().serialize( dataWriter, _configurationDetail, "http://ixretia.com/uddi/configurator/5.0", "configurationDetail", serializationMapping );
                }
            }
        }
        // Closes the wrapper opened above; the caller's leave closes the rewrite_configuration
        // element itself.
        dataWriter.leave();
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

    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }
}
