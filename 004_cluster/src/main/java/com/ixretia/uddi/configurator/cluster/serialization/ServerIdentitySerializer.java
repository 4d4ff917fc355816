/*
 * Writes a ServerIdentity as one XML element whose only content is an optional unqualified url
 * attribute. The chain-facing serialize picks a serialization mapping from the current endpoint or
 * client context and falls back to the shared static ExtensionMapping table. If that mapping has
 * an entry for the data's runtime class under the serverIdentity name, the mapped serializer and
 * element name take over. Otherwise the five-argument overload opens the element in the cluster
 * namespace, binds that namespace as the default prefix, writes attributes and then the body, and
 * closes the element.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.ServerIdentity;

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

/**
 * Serializer for ServerIdentity.
 * Source XML namespace is http://ixretia.com/uddi/configuratorCluster/5.0.
 */
public class ServerIdentitySerializer implements XMLSerializer, Serializer {
    
    
    
    /**
     * Single shared instance handed out by getInstance; the class declares no instance fields.
     */
    public static final ServerIdentitySerializer serializer = new ServerIdentitySerializer();
    
    public static ServerIdentitySerializer getInstance() {
        return serializer;
    }
    
    public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
        Map mapping = null;
        ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
        if (serviceEndpointContext != null) {
            mapping = (Map)serviceEndpointContext.getContextData().get("serializationMapping");
        }
        // Checked after the endpoint context, so when both contexts exist the client context's
        // entry replaces the endpoint's. If the client entry is null, the code falls through to
        // the static table rather than back to the endpoint mapping.
        ServiceClientContext serviceClientContext = Current.getServiceClientContext();
        if (serviceClientContext != null) {
            mapping = (Map)serviceClientContext.getContextData().get("serializationMapping");
        }
        if (mapping == null) {
            mapping = ExtensionMapping.serializationMapping;
        }
        SerializationMappingValue serializationMappingValue = null;
        // The key pairs the runtime class name with the serverIdentity QName. A registered entry
        // redirects both the serializer and the element name it writes, for example a subclass
        // registered under its own class name.
        if ((serializationMappingValue = (SerializationMappingValue)mapping.get(new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity")))) != null) {
            Serializer serializer = serializationMappingValue.getSerializer();
            String namespaceURI = serializationMappingValue.getElement().getNamespaceURI();
            String localPart = serializationMappingValue.getElement().getLocalPart();
            serializer.serialize(dataWriter, data, namespaceURI, localPart, mapping);
        } else {
            // No entry for this class, so the element is written here under the default cluster
            // element name.
            serialize(dataWriter, data, "http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity", mapping);
        }
    }
    
    public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException {
        ServerIdentity uddiObject = (ServerIdentity)data;
        try {
            dataWriter.enter(namespace, localName);
            // Binding the namespace to the empty prefix makes it the element's default namespace.
            // The url attribute is written with an empty namespace, so it stays unqualified.
            dataWriter.setPrefixForNamespace("", namespace);
            // Attributes go before the body because XML attributes belong to the start tag, ahead
            // of any child content.
            serializeAttribute(dataWriter, uddiObject, namespace, localName, mapping);
            serializeBody(dataWriter, uddiObject, namespace, localName, mapping);
            dataWriter.leave();
        } catch (IOException e) {
            // Writer failures are rethrown as MessageCreatingException, the only checked exception
            // this method declares.
            throw new MessageCreatingException(e);
        }
        
    }
    
    public void serializeAttribute(TokenWriter dataWriter, ServerIdentity uddiObject, String namespace, String localName, Map mapping) throws MessageCreatingException {
        String url = uddiObject.getUrl();
        // The url attribute is omitted whenever Helper.isNull reports the value as absent;
        // otherwise it is written as "url" with no namespace.
        if (!Helper.isNull(url))
            StringSerializer.serializeAttribute(dataWriter, url, "", "url");
    }
    /**
     * Writes nothing, so the element never has child content.
     */
    public void serializeBody(TokenWriter dataWriter, ServerIdentity uddiObject, String namespace, String localName, Map mapping) throws MessageCreatingException, IOException {
    }
    
    public void init(Configurable config) {
    }
    
    /**
     * Does nothing; this serializer registers no references with the chain.
     */
    public void grabReferences(Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
    }
    
    /**
     * Constant mechanism identifier reported to the framework.
     */
    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }
    
}
