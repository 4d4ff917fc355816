/*
 * Writes a Save_configuration as XML. The framework calls the four-argument serialize, which picks
 * the serialization mapping of the current call. It then either hands the whole object to a
 * serializer that the mapping names for its runtime class, or writes the object with the
 * five-argument serialize. That method opens the element, binds the default namespace to it and
 * fills it through serializeBody, where each configurationDetail may again go to a mapped
 * serializer. The same mapping is passed down, so substitutes apply at every level.
 */
package org.ixretia.uddi.configurator.serialization;

import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;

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
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayListIterator;
import org.ixretia.uddi.configurator.struct.Save_configuration;
import org.ixretia.uddi.configurator.util.Helper;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * Writes a Save_configuration as a save_configuration element (configurator/5.0 namespace): authInfo
 * first, then each configurationDetail, the order Save_configurationDeserializer reads.
 */
public class Save_configurationSerializer implements XMLSerializer, Serializer {

    private static final String NS = "http://ixretia.com/uddi/configurator/5.0";

    public static final Save_configurationSerializer serializer = new Save_configurationSerializer();

    public static Save_configurationSerializer getInstance() {
        return serializer;
    }

    /**
     * Framework entry point: the mapping of the call context (the client's over the endpoint's,
     * else ExtensionMapping) may name another serializer and element for the runtime class.
     */
    public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
        // As in the deserializer, a client context's value replaces the endpoint's even when it is
        // null, and ExtensionMapping fills in a null result.
        Map mapping = null;
        ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
        if (serviceEndpointContext != null) {
            mapping = (Map) serviceEndpointContext.getContextData().get("serializationMapping");
        }
        ServiceClientContext serviceClientContext = Current.getServiceClientContext();
        if (serviceClientContext != null) {
            mapping = (Map) serviceClientContext.getContextData().get("serializationMapping");
        }
        if (mapping == null) {
            mapping = ExtensionMapping.serializationMapping;
        }
        // Keyed by the runtime class name, so a subclass of Save_configuration can map to its own
        // serializer and element while the class itself falls to the default.
        SerializationMappingValue mapValue = (SerializationMappingValue) mapping.get(new SerializationMappingKey(data.getClass().getName(), new QName(NS, "save_configuration")));
        if (mapValue != null) {
            // The substitute gets its element name from the mapping value, not save_configuration.
            mapValue.getSerializer().serialize(dataWriter, data, mapValue.getElement().getNamespaceURI(), mapValue.getElement().getLocalPart(), mapping);
        } else {
            serialize(dataWriter, data, NS, "save_configuration", mapping);
        }
    }

    public void serialize(TokenWriter dataWriter, Object data, String namespace, String name, Map mapping) throws MessageCreatingException {
        Save_configuration uddiObject = (Save_configuration) data;
        try {
            dataWriter.enter(namespace, name);
            // Binds the empty prefix to the element's namespace, so children written in that same
            // namespace need no prefix.
            dataWriter.setPrefixForNamespace("", namespace);
            serializeBody(dataWriter, uddiObject, namespace, name, mapping);
            dataWriter.leave();
        } catch (IOException ex) {
            throw new MessageCreatingException(ex);
        }
    }

    /** Serialize the body - must be called between "enter" and "leave" */
    public void serializeBody(TokenWriter dataWriter, Save_configuration uddiObject, String namespace, String name, Map mapping) throws MessageCreatingException, IOException {
        // Only null is skipped: an empty authInfo string is still written as an element.
        if (!Helper.isNull(uddiObject.getAuthInfo())) {
            StringSerializer.serialize(dataWriter, uddiObject.getAuthInfo(), NS, "authInfo");
        }
        // A null list and an empty list both write no detail, and both read back as a null list,
        // because Save_configuration creates its list only on the first add.
        if (!Helper.isNull(uddiObject.getConfigurationDetailArrayList())) {
            SerializationMappingValue value;
            for (ConfigurationDetailArrayListIterator iter = uddiObject.getConfigurationDetailArrayList().configurationDetailArrayListIterator(); iter.hasNext();) {
                ConfigurationDetail detail = iter.next();
                // Looked up per item by the detail's runtime class, so one list can write some
                // items through a substitute under its element name and the rest as
                // configurationDetail.
                if ((value = (SerializationMappingValue) mapping.get(new SerializationMappingKey(detail.getClass().getName(), new QName(NS, "configurationDetail")))) != null) {
                    value.getSerializer().serialize(dataWriter, detail, value.getElement().getNamespaceURI(), value.getElement().getLocalPart(), mapping);
                } else {
                    ConfigurationDetailSerializer.getInstance().serialize(dataWriter, detail, NS, "configurationDetail", mapping);
                }
            }
        }
    }

    public void grabReferences(Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
    }

    public void init(Configurable configurable) {
    }

    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }
}
