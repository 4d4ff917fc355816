/*
 * Writes a CheckExistence object as a checkExistence XML element through a TokenWriter. The
 * four-argument serialize is the framework entry point: it chooses a serialization mapping from
 * the current endpoint or client context, falling back to ExtensionMapping, and then either hands
 * the object to a serializer registered in that mapping or writes it itself. Writing it itself
 * opens the element, runs the attribute and body steps, and closes the element. The body writes a
 * keys child, then a requestorName child, and passes the same mapping down so nested objects see
 * the same overrides.
 */
package com.ixretia.uddi.approval.production.v3.serialization;

import com.ixretia.uddi.approval.production.v3.struct.CheckExistence;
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
import org.ixretia.uddi.approval.v3.serialization.KeysSerializer;
import org.ixretia.uddi.approval.v3.struct.Keys;
import org.ixretia.uddi.client.serialization.SerializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingValue;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class CheckExistenceSerializer implements XMLSerializer, Serializer {

	/**
	 * Shared instance returned by getInstance. The class has no instance fields, so this one
	 * object can serve every call.
	 */
	public static final CheckExistenceSerializer serializer = new CheckExistenceSerializer();

	public static CheckExistenceSerializer getInstance() {
		return serializer;
	}

	/**
	 * The context and next arguments are not used. The element name comes either from a mapping
	 * entry or from the fixed checkExistence name.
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
		// This lookup runs after the endpoint one. Whenever a client context exists, its entry
		// replaces the endpoint result, and a null entry then falls through to the default mapping
		// below.
		if (serviceClientContext != null) {
			mapping = (Map) serviceClientContext.getContextData().get("serializationMapping");
		}
		// Neither context supplied a mapping; use the default one.
		if (mapping == null)
			mapping = ExtensionMapping.serializationMapping;

		// Delegate to a mapped serializer if one is registered for this class and element.
		SerializationMappingValue serializationMappingValue = null;
		// The key pairs the runtime class name with the element QName, so a subclass of
		// CheckExistence only matches an entry registered under its own class name.
		if ((serializationMappingValue = (SerializationMappingValue) mapping.get(new SerializationMappingKey(data.getClass().getName(),
				new QName("http://ixretia.com/uddi/approval_production/5.0", "checkExistence")))) != null) {
			Serializer serializer = serializationMappingValue.getSerializer();
			// The element name is read from the mapping entry, so a registered override may write
			// the object under a different namespace and local name than checkExistence.
			String namespaceURI = serializationMappingValue.getElement().getNamespaceURI();
			String localPart = serializationMappingValue.getElement().getLocalPart();
			serializer.serialize(dataWriter, data, namespaceURI, localPart,
					mapping);

		} else
			this.serialize(dataWriter, data, "http://ixretia.com/uddi/approval_production/5.0", "checkExistence", mapping);

	}

	public void serialize(TokenWriter dataWriter, Object data,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException {

		// Data that is not a CheckExistence fails here with a ClassCastException before anything
		// is written.
		CheckExistence uddiObject = (CheckExistence) data;
		try {
			dataWriter.enter(namespace, localName);
			// Binds the element's own namespace as the default namespace for this element and its
			// children.
			dataWriter.setPrefixForNamespace("", namespace);
			// The attribute step runs while the start tag is still open and before any child is
			// written; keep this order.
			serializeAttribute(dataWriter, uddiObject, namespace, localName, mapping);
			serializeBody(dataWriter, uddiObject, namespace, localName, mapping);
			dataWriter.leave();
		} catch (IOException ex) {
			// Wraps write failures so that callers only ever see MessageCreatingException.
			throw new MessageCreatingException(ex);
		}
	}

	/**
	 * CheckExistence contributes no attributes, so this step writes nothing.
	 */
	public void serializeAttribute(TokenWriter dataWriter, CheckExistence uddiObject,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException{
		
	}
	/**
	 * Method serializes the body elements
	 * 
	 * @param dataWriter
	 *            where it is written into
	 * @param uddiObject
	 *            serialized object
	 */
	public void serializeBody(TokenWriter dataWriter, CheckExistence uddiObject,
			String namespace, String localName, Map mapping)
			throws MessageCreatingException, IOException {

		// Children are written in statement order, keys first and then requestorName. Reordering
		// these blocks changes the element order in the output.
		Keys keys_elem = uddiObject.getKeys();
		if (!Helper.isNull(keys_elem)) {
			SerializationMappingValue serializationMappingValue_keys_elem = null;
			// The keys lookup uses the approval namespace rather than approval_production, so
			// overrides for keys must be registered under that QName.
			if (mapping.containsKey(new SerializationMappingKey(keys_elem
					.getClass().getName(), new QName(
					"http://ixretia.com/uddi/approval/5.0", "keys")))) {
				serializationMappingValue_keys_elem = (SerializationMappingValue) mapping
						.get(new SerializationMappingKey(keys_elem.getClass()
								.getName(), new QName(
								"http://ixretia.com/uddi/approval/5.0", "keys")));
				Serializer serializer = serializationMappingValue_keys_elem
						.getSerializer();
				String namespaceURI = serializationMappingValue_keys_elem
						.getElement().getNamespaceURI();
				String localPart = serializationMappingValue_keys_elem
						.getElement().getLocalPart();
				serializer.serialize(dataWriter, keys_elem, namespaceURI,
						localPart, mapping);

			} else {
				// With no override registered, KeysSerializer writes the keys element in the
				// approval namespace, using the same mapping for its own children.
				KeysSerializer.getInstance().serialize(dataWriter, keys_elem,
						"http://ixretia.com/uddi/approval/5.0", "keys", mapping);
			}
		}
		// Requestor Name
		String requestorName_elem = uddiObject.getRequestorName();
		// A value that Helper.isNull rejects produces no requestorName element at all.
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
	 * Every serializer in this package returns this same mechanism identifier.
	 */
	public String getMechanismType() {
		return "ixretia:xmlser/1.0";
	}

}
