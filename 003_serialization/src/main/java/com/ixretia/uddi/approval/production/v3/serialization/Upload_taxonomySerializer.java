/*
 * Writes an Upload_taxonomy object as an upload_taxonomy XML element through a TokenWriter. The
 * four-argument serialize, called by the framework, picks the serialization mapping from the
 * current endpoint or client context, or uses ExtensionMapping when neither provides one. It then
 * delegates to a serializer registered for this class and element, or writes the element itself.
 * Writing it itself opens the element, runs an empty attribute step, writes an optional
 * requestorName child, and closes the element.
 */
package com.ixretia.uddi.approval.production.v3.serialization;

import com.ixretia.uddi.approval.production.v3.struct.ExtensionMapping;
import com.ixretia.uddi.approval.production.v3.struct.Upload_taxonomy;
import com.ixretia.uddi.approval.production.v3.util.Helper;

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
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Upload_taxonomySerializer implements XMLSerializer, Serializer {

	/**
	 * Shared instance returned by getInstance. Because there are no instance fields, one object
	 * handles every call.
	 */
	public static final Upload_taxonomySerializer serializer = new Upload_taxonomySerializer();

	public static Upload_taxonomySerializer getInstance() {
		return serializer;
	}

	/**
	 * The context and next arguments are not used.
	 */
	public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
		Map mapping = null;

		// Check if it is a server context.
		ServiceEndpointContext serviceEndpointContext = Current
				.getServiceEndpointContext();
		if (serviceEndpointContext != null) {
			mapping = (Map) serviceEndpointContext.getContextData().get("serializationMapping");
		}
		// Check if it is a client context.
		ServiceClientContext serviceClientContext = Current
				.getServiceClientContext();
		// This check runs after the endpoint check, so a present client context decides the
		// mapping; a null client entry leads to the default.
		if (serviceClientContext != null) {
			mapping = (Map) serviceClientContext.getContextData().get("serializationMapping");
		}
		// Neither context supplied a mapping; use the default one.
		if (mapping == null)
			mapping = ExtensionMapping.serializationMapping;

		// Delegate to a mapped serializer if one is registered for this class and element.
		SerializationMappingValue serializationMappingValue = null;
		// The key is the runtime class name plus the upload_taxonomy QName in the
		// approval_production namespace, so subclasses need their own entries.
		if ((serializationMappingValue = (SerializationMappingValue) mapping.get(new SerializationMappingKey(data.getClass().getName(),
				new QName("http://ixretia.com/uddi/approval_production/5.0", "upload_taxonomy")))) != null) {
			Serializer serializer = serializationMappingValue.getSerializer();
			String namespaceURI = serializationMappingValue.getElement().getNamespaceURI();
			// A registered override writes under the element name held in its mapping entry.
			String localPart = serializationMappingValue.getElement().getLocalPart();
			serializer.serialize(dataWriter, data, namespaceURI, localPart,
					mapping);

		} else
			this.serialize(dataWriter, data,
					"http://ixretia.com/uddi/approval_production/5.0",
					"upload_taxonomy", mapping);

	}

	public void serialize(TokenWriter dataWriter, Object data,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException {

		// Data of any other type throws a ClassCastException here, before anything is written.
		Upload_taxonomy uddiObject = (Upload_taxonomy) data;
		try {
			dataWriter.enter(namespace, localName);
			// The element's namespace is made the default for it and its children.
			dataWriter.setPrefixForNamespace("", namespace);
			// The attribute step runs before the body, while the start tag is still open.
			serializeAttribute(dataWriter, uddiObject, namespace, localName, mapping);
			serializeBody(dataWriter, uddiObject, namespace, localName, mapping);
			dataWriter.leave();
		} catch (IOException ex) {
			// The IOException is wrapped so that callers see only MessageCreatingException.
			throw new MessageCreatingException(ex);
		}
	}
	/**
	 * Upload_taxonomy writes no attributes.
	 */
	public void serializeAttribute(TokenWriter dataWriter, Upload_taxonomy uddiObject,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException {
		
	}
	/**
	 * Method serializes the body elements
	 * 
	 * @param dataWriter
	 *            where it is written into
	 * @param uddiObject
	 *            serialized object
	 */
	public void serializeBody(TokenWriter dataWriter, Upload_taxonomy uddiObject,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException, IOException {
		// Requestor Name
		String requestorName_elem = uddiObject.getRequestorName();
		// When Helper.isNull rejects the value, no requestorName element is written.
		if (!Helper.isNull(requestorName_elem)) {
			SerializationMappingValue serializationMappingValue_requestorName_elem = null;
			if (mapping
					.containsKey(new SerializationMappingKey(requestorName_elem
							.getClass().getName(), new QName(
							"http://ixretia.com/uddi/approval_production/5.0",
							"requestorName")))) {
				serializationMappingValue_requestorName_elem = (SerializationMappingValue) mapping
						.get(new SerializationMappingKey(requestorName_elem
								.getClass().getName(), new QName(
								"http://ixretia.com/uddi/approval_production/5.0",
								"requestorName")));
				StringSerializer.serialize(dataWriter, requestorName_elem,
						"http://ixretia.com/uddi/approval_production/5.0",
						"requestorName");
			} else {
				StringSerializer.serialize(dataWriter, requestorName_elem,
						"http://ixretia.com/uddi/approval_production/5.0",
						"requestorName");
			}
		}
	}

	public void grabReferences(Object data, SerializationContext context,
			SerializationChain next) throws MessageCreatingException {
	}

	public void init(Configurable configurable) {
	}

	/**
	 * This is the same mechanism identifier used across this package's serializers.
	 */
	public String getMechanismType() {
		return "ixretia:xmlser/1.0";
	}

}
