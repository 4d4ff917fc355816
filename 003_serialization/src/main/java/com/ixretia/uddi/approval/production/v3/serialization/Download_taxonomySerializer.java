/*
 * Writes a Download_taxonomy object as a download_taxonomy XML element through a TokenWriter. The
 * four-argument serialize is the framework entry point. It takes the serialization mapping from
 * the current endpoint or client context, or else from ExtensionMapping, and either delegates to a
 * serializer registered for this class and element or writes the element itself. Writing it itself
 * opens the element, runs an empty attribute step, writes requestorName and tModelKey children in
 * that order, and closes the element.
 */
package com.ixretia.uddi.approval.production.v3.serialization;

import com.ixretia.uddi.approval.production.v3.struct.Download_taxonomy;
import com.ixretia.uddi.approval.production.v3.struct.ExtensionMapping;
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

public class Download_taxonomySerializer implements XMLSerializer, Serializer {

	/**
	 * Shared instance returned by getInstance. The class keeps no instance state, so one object
	 * serves all calls.
	 */
	public static final Download_taxonomySerializer serializer = new Download_taxonomySerializer();

	public static Download_taxonomySerializer getInstance() {
		return serializer;
	}

	/**
	 * The context and next arguments are not used here.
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
		// This check runs after the endpoint check, so an existing client context replaces the
		// endpoint result. A null client entry leads to the default mapping.
		if (serviceClientContext != null) {
			mapping = (Map) serviceClientContext.getContextData().get("serializationMapping");
		}
		// Neither context supplied a mapping; use the default one.
		if (mapping == null)
			mapping = ExtensionMapping.serializationMapping;

		// Delegate to a mapped serializer if one is registered for this class and element.
		SerializationMappingValue serializationMappingValue = null;
		// Lookup example: a Download_taxonomy instance matches the key pairing its class name with
		// the QName download_taxonomy in the approval_production namespace.
		if ((serializationMappingValue = (SerializationMappingValue) mapping.get(new SerializationMappingKey(data.getClass().getName(),
				new QName("http://ixretia.com/uddi/approval_production/5.0", "download_taxonomy")))) != null) {
			Serializer serializer = serializationMappingValue.getSerializer();
			String namespaceURI = serializationMappingValue.getElement().getNamespaceURI();
			// A mapped serializer writes under the QName stored in the mapping entry, not under
			// download_taxonomy.
			String localPart = serializationMappingValue.getElement().getLocalPart();
			serializer.serialize(dataWriter, data, namespaceURI, localPart,
					mapping);

		} else
			this.serialize(dataWriter, data,
					"http://ixretia.com/uddi/approval_production/5.0",
					"download_taxonomy", mapping);

	}

	public void serialize(TokenWriter dataWriter, Object data,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException {

		// Any other type of data throws a ClassCastException here, before the writer is touched.
		Download_taxonomy uddiObject = (Download_taxonomy) data;
		try {
			dataWriter.enter(namespace, localName);
			// The parent namespace becomes the default namespace for the element being written.
			dataWriter.setPrefixForNamespace("", namespace);
			// Attributes are handled before the body, while the start tag is still open.
			serializeAttribute(dataWriter, uddiObject, namespace, localName, mapping);
			serializeBody(dataWriter, uddiObject, namespace, localName, mapping);
			dataWriter.leave();
		} catch (IOException ex) {
			// IOException from the writer is converted so that callers deal with a single
			// exception type.
			throw new MessageCreatingException(ex);
		}
	}
	/**
	 * Download_taxonomy has no attributes, so nothing is written here.
	 */
	public void serializeAttribute(TokenWriter dataWriter, Download_taxonomy uddiObject,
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
	public void serializeBody(TokenWriter dataWriter, Download_taxonomy uddiObject,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException, IOException {
		// Requestor Name
		String requestorName_elem = uddiObject.getRequestorName();
		// The child element is skipped entirely when Helper.isNull rejects the value.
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

		// The tModelKey child uses the UDDI v3 API namespace, urn:uddi-org:api_v3, unlike
		// requestorName, and is always written after requestorName.
		String tModelKey_elem = uddiObject.getTModelKey();
		// A value rejected by Helper.isNull leaves tModelKey out of the output.
		if (!Helper.isNull(tModelKey_elem)) {
			SerializationMappingValue serializationMappingValue_tModelKey_elem = null;
			if (mapping.containsKey(new SerializationMappingKey(tModelKey_elem
					.getClass().getName(), new QName("urn:uddi-org:api_v3",
					"tModelKey")))) {
				serializationMappingValue_tModelKey_elem = (SerializationMappingValue) mapping
						.get(new SerializationMappingKey(tModelKey_elem
								.getClass().getName(), new QName("urn:uddi-org:api_v3", "tModelKey")));
				StringSerializer.serialize(dataWriter, tModelKey_elem,
						"urn:uddi-org:api_v3",
						"tModelKey");
			} else {
				StringSerializer.serialize(dataWriter, tModelKey_elem,
						"urn:uddi-org:api_v3",
						"tModelKey");
			}
		}
	}

	public void grabReferences(Object data, SerializationContext context,
			SerializationChain next) throws MessageCreatingException {
	}

	public void init(Configurable configurable) {
	}

	/**
	 * This is the same mechanism identifier that the other serializers in this package return.
	 */
	public String getMechanismType() {
		return "ixretia:xmlser/1.0";
	}

}
