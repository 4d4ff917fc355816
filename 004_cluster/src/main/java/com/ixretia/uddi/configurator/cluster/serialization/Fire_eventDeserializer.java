/*
 * Turns a fire_event XML element into a Fire_event object that holds an optional authInfo string
 * and a required Event. The framework entry point takes the deserialization mapping from the
 * current service endpoint or client context, falling back to
 * ExtensionMapping.deserializationMapping. It hands the element to any deserializer the mapping
 * registers for its name. Otherwise the three-argument deserialize rejects non-XSI attributes,
 * lets the private worker read the children in a fixed order, and demands that the element end
 * right after them.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.configurator.cluster.struct.Event;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Fire_event;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.DeserializationChain;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.client.serialization.DeserializationMappingKey;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Fire_eventDeserializer implements XMLDeserializer, Deserializer {
	
	public static final Fire_eventDeserializer deserializer = new Fire_eventDeserializer();
	
	public static Fire_eventDeserializer getInstance() {
		return deserializer;
	}
	
	public Object deserialize(Tokenizer dataTokenizer, Token token, Map mapping) throws MessageProcessingException {
		
		Fire_event uddiObject = new Fire_event();
		// Keeps copies of every attribute outside the XML Schema instance namespace, so xsi:type
		// or xsi:nil are tolerated and anything else is reported later; copies are kept because
		// the worker refills the same token object with readToken.
		Vector usedAttribute = new Vector(); 
		for(int i = 0; i < token.getAttributeCount(); i++) {
			Attribute attribute = token.getAttribute(i);
			if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attribute.uri)) {
				Attribute copiedAttribute = new Attribute();
				attribute.writeTo(copiedAttribute);
				usedAttribute.add(copiedAttribute);
			}
		}
		
		try {
			int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
			tok = deserialize(dataTokenizer, token, mapping, uddiObject, usedAttribute, true, tok);
			// Leftover children fail here: for event followed by authInfo, the authInfo test
			// misses, event matches, and the next token, authInfo, is not END, so it is reported
			// as an unexpected element.
			if (tok != Tokenizer.END) { throw new MessageProcessingException("Unexpected input element {"+dataTokenizer.getNamespace()+"}"+dataTokenizer.getLocalName());}
		} catch (IOException e) {
			throw new MessageProcessingException(e);
		} catch (TokenizerException e) {
			throw new MessageProcessingException(e);
		} catch (Exception e) {
			throw new MessageProcessingException(e);
		}
		return uddiObject;
	}

	/**
	 * Reads authInfo at most once and then event exactly once, in that order, into uddiObject, and
	 * returns the code of the first token it did not consume.
	 */
	private int deserialize(Tokenizer dataTokenizer, Token token, Map mapping, Fire_event uddiObject, Vector usedAttribute, boolean checkAttribute, int tok) throws MessageProcessingException {
		try {
			Deserializer deser = null;
			String authInfo = null;
			Event event = null;
			// With two stray attributes a and b, the loop builds the list "a, b"; the six-argument
			// overload passes false and so skips this check.
			if (checkAttribute && usedAttribute.size() != 0) {
				String attributeList = "";
				Attribute attribute;
				for (Iterator iterator = usedAttribute.iterator(); iterator.hasNext(); ) {
					attribute = (Attribute)iterator.next();
					if (attributeList.length() != 0) { attributeList = attributeList + ", " + attribute.toString(); } else { attributeList = attributeList + attribute.toString(); }
				}
				throw new MessageProcessingException("Unexpected input attribute(s) " + attributeList + " in " + token.toString());
			}
			boolean isNotExtension = false;
			// Loads the tokenizer's current token into token, so the child deserializers below
			// start from the child's start element rather than from fire_event's.
			dataTokenizer.readToken(token);
			// A child counts as authInfo under its own qualified name or under any name the
			// mapping registers as its substitute; isNotExtension records which test matched, and
			// both branches read the value as a plain string.
			if (tok != Tokenizer.END && ((isNotExtension = "authInfo".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace()))
					|| mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0","authInfo"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))) {
				if (isNotExtension) {
					authInfo = StringDeserializer.deserialize(dataTokenizer, token);
					uddiObject.setAuthInfo(authInfo);
					// Moving to the next non-whitespace token and reloading token lets the event
					// test look at the following sibling.
					tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
					dataTokenizer.readToken(token);
				} else {
					authInfo = StringDeserializer.deserialize(dataTokenizer, token);
					uddiObject.setAuthInfo(authInfo);
					tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
					dataTokenizer.readToken(token);
				}
			}
			// A substitute name for event is parsed by the Deserializer stored under the same
			// mapping key instead of by EventDeserializer.
			if (tok != Tokenizer.END && ((isNotExtension = "event".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configuratorCluster/5.0".equals(dataTokenizer.getNamespace()))
					|| mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0","event"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))) {
				if (isNotExtension) {
					event = (Event) EventDeserializer.getInstance().deserialize(dataTokenizer, token, mapping);
					uddiObject.setEvent(event);
					tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
					dataTokenizer.readToken(token);
				} else {
					event = (Event) ((Deserializer)mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))).deserialize(dataTokenizer, token, mapping);
					uddiObject.setEvent(event);
					tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
					dataTokenizer.readToken(token);
				}
			}
			// Reached with event still null when no child matched, as for an empty element or one
			// that holds only authInfo.
			if (event == null) { throw new MessageProcessingException("Missing required input element ({http://ixretia.com/uddi/configuratorCluster/5.0}event)."); }
			return tok;
		} catch (TokenizerException e) {
			throw new MessageProcessingException(e);
		} catch (Exception e) {
			// This catch-all also wraps the MessageProcessingException thrown above, so those
			// messages arrive as the cause of a new exception.
			throw new MessageProcessingException(e);
		}
	}
	
	/**
	 * Runs the worker without the attribute check and without the END check, and returns the token
	 * code reached so the caller can continue from there.
	 */
	public int deserialize(Tokenizer dataTokenizer, Token token, Map mapping, Fire_event uddiObject, Vector usedAttribute, int tok) throws MessageProcessingException {
		return this.deserialize(dataTokenizer, token, mapping, uddiObject, usedAttribute, false, tok);
	}
	
	public Object deserialize(Tokenizer dataTokenizer, Token token, Class targetClass, DeserializationContext context, DeserializationChain chain) throws MessageProcessingException {
		
		Map mapping = null;
		ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
		if (serviceEndpointContext != null) {
			mapping = (Map) serviceEndpointContext.getContextData().get("deserializationMapping");
		}
		// A client context replaces the endpoint mapping whenever it exists, even if it stores
		// none; in that case the static default below is used.
		ServiceClientContext serviceClientContext = Current.getServiceClientContext();
		if (serviceClientContext != null) {
			mapping = (Map) serviceClientContext.getContextData().get("deserializationMapping");
		}
		if (mapping == null) {
			mapping = ExtensionMapping.deserializationMapping;
		}
		
		try {
			// A deserializer registered for this element name under fire_event handles the whole
			// element, so none of the checks in this class apply.
			if (mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) {
				return ((Deserializer)mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))).deserialize(dataTokenizer, token, mapping);
			}
			return this.deserialize(dataTokenizer, token, mapping);
		} catch (TokenizerException e) {
			throw new MessageProcessingException(e);
		}
	}
	
	public String getMechanismType() {
		return "ixretia:xmlser/1.0";
	}
	
	public void init(Configurable conf) {
	}
}
