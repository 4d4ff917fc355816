/*
 * Writes a Fire_event as a fire_event XML element whose children are authInfo and then event, the
 * order Fire_eventDeserializer reads. The framework entry point picks the serialization mapping
 * from the current endpoint or client context, falling back to
 * ExtensionMapping.serializationMapping. A mapping entry keyed by the object's runtime class name
 * can replace both the serializer and the element name. Otherwise serialize opens the element,
 * writes its attributes (none here) and then its body, and closes it.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.ixretia.uddi.configurator.cluster.struct.Event;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Fire_event;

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

public class Fire_eventSerializer implements XMLSerializer, Serializer {
	
	public static final Fire_eventSerializer serializer = new Fire_eventSerializer();
	
	public static Fire_eventSerializer getInstance() {
		return serializer;
	}
	
	public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
		
		Map mapping = null;
		ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
		if (serviceEndpointContext != null) {
			mapping = (Map) serviceEndpointContext.getContextData().get("serializationMapping");
		}
		ServiceClientContext serviceClientContext = Current.getServiceClientContext();
		// A client context's mapping takes precedence over the endpoint's, and the static default
		// applies only when the resolved value is null.
		if (serviceClientContext != null) {
			mapping = (Map) serviceClientContext.getContextData().get("serializationMapping");
		}
		if (mapping==null) {
			mapping = ExtensionMapping.serializationMapping;
		}
		SerializationMappingValue value = null;
		// The key pairs the runtime class name with fire_event, so an entry for a Fire_event
		// subclass applies only to instances of that exact subclass and can rename the element.
		if ((value = (SerializationMappingValue)mapping.get(new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event")))) != null) {
			
			Serializer ser = value.getSerializer();
			String ns = value.getElement().getNamespaceURI();
			String elm = value.getElement().getLocalPart();
			ser.serialize(dataWriter, data, ns, elm, mapping);
			
		} else {
			serialize(dataWriter, data, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", mapping);
		}
		
	}
	
	/**
	 * A non-Fire_event argument fails the cast with an unwrapped ClassCastException before
	 * anything is written.
	 */
	public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException {
		
		Fire_event uddiObject = (Fire_event)data;
		try {
			dataWriter.enter(namespace, localName);
			// The empty prefix makes the element's namespace the default namespace for its
			// content.
			dataWriter.setPrefixForNamespace("", namespace);
			
			// Attributes must be written while the start tag is still open, before the body adds
			// any child.
			serializeAttribute(dataWriter, uddiObject, namespace, localName, mapping);
			serializeBody(dataWriter, uddiObject, namespace, localName, mapping);
			
			dataWriter.leave();
		} catch (IOException e) {
			throw new MessageCreatingException(e);
		}
	}
	
	public void serializeAttribute(TokenWriter dataWriter, Fire_event uddiObject, String namespace, String localName, Map mapping) throws MessageCreatingException {
		
		
	}
	
	public void serializeBody(TokenWriter dataWriter, Fire_event uddiObject, String namespace, String localName, Map mapping) throws MessageCreatingException, IOException {
		
		{
			String authInfo = uddiObject.getAuthInfo();
			// Nothing is written when Helper.isNull reports authInfo missing, which the
			// deserializer accepts because authInfo is optional there.
			if (!Helper.isNull(authInfo)) {
				// A mapping entry for authInfo swaps both the serializer and the element name; otherwise
				// a string is written under the fixed authInfo name.
				if (mapping.containsKey(new SerializationMappingKey(authInfo.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")))) {
					SerializationMappingValue value = (SerializationMappingValue)mapping.get(new SerializationMappingKey(authInfo.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")));
					value.getSerializer().serialize(dataWriter, authInfo, value.getElement().getNamespaceURI(), value.getElement().getLocalPart(), mapping);
				} else {
					StringSerializer.serialize(dataWriter, authInfo, "http://ixretia.com/uddi/configurator/5.0", "authInfo");
				}
			}
		}
		{
			Event event = uddiObject.getEvent();
			// The event element is left out the same way when Helper.isNull reports it missing.
			if (!Helper.isNull(event)) {
				// As with authInfo, the lookup uses the value's runtime class, so an Event
				// subclass registered in the mapping gets its own serializer and element name.
				if (mapping.containsKey(new SerializationMappingKey(event.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event")))) {
					SerializationMappingValue value = (SerializationMappingValue)mapping.get(new SerializationMappingKey(event.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event")));
					Serializer ser = value.getSerializer();
					String ns = value.getElement().getNamespaceURI();
					String elm = value.getElement().getLocalPart();
					ser.serialize(dataWriter, event, ns, elm, mapping);
				} else {
					EventSerializer.getInstance().serialize(dataWriter, event, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", mapping);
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
