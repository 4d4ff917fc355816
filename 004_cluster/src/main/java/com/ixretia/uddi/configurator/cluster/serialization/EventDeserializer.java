/*
 * Rebuilds an Event from XML tokens. The framework entry looks up a deserialization mapping in the
 * service contexts, falls back to the static ExtensionMapping, and passes the element either to a
 * deserializer registered for its actual name or to the three-argument method. That method copies
 * the start tag's attributes, runs the private worker, then requires the next token to close the
 * element. The worker takes the unqualified id attribute and the type, message and serializedEvent
 * children in that fixed order, and it rejects missing required values. The six-argument form runs
 * the worker without the unknown-attribute check and returns the current token to its caller.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.configurator.cluster.struct.Event;

import javax.xml.namespace.QName;

import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;

public class EventDeserializer implements org.garnetor.wasp.serialization.XMLDeserializer, org.ixretia.uddi.client.serialization.Deserializer
{
    /**
     * One shared instance; the class keeps no per-call state in fields, so every call works only
     * on its arguments.
     */
    public static final EventDeserializer deserializer = new EventDeserializer();

    public static EventDeserializer getInstance() {
        return deserializer;
    }

    /**
     * token holds the event start tag on entry; on success the tokenizer sits on that element's
     * end tag.
     */
    public Object deserialize(Tokenizer dataTokenizer, Token token, java.util.Map mapping) throws org.garnetor.xmlrpc.MessageProcessingException
    {
        Event event = new Event();

        int tok;

        java.util.Vector usedAttribute = new java.util.Vector();

        // Attributes in the XML Schema instance namespace are dropped. The rest are copied into
        // separate Attribute objects because the worker later passes token to readToken, which
        // refills it.
        for (int i = 0; i < token.getAttributeCount(); i++) {
            Attribute attribute = token.getAttribute(i);

            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attribute.uri)) {
                Attribute attributeCopy = new Attribute();
                attribute.writeTo(attributeCopy);
                usedAttribute.add(attributeCopy);
            }
        }

        try {
            // Moves to the first child or, for an empty element, straight to the end tag.
            tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            tok = deserialize(dataTokenizer, token, mapping, event, usedAttribute, true, tok);

            /* token 3 marks the end tag of the element */
            if (tok != Tokenizer.END) {
                throw new org.garnetor.xmlrpc.MessageProcessingException("Unexpected input element {"
                        + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
            }

            return event;
        } catch (java.io.IOException e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        } catch (org.garnetor.xml.TokenizerException e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        } catch (Exception e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        }
    }

    /**
     * Fills event from the attributes in usedAttribute and the children starting at tok, and
     * removes the id it consumes. With checkAttribute false, leftover attributes stay for the
     * caller. Returns the token type after the last consumed child.
     */
    private int deserialize(Tokenizer dataTokenizer, Token token, java.util.Map mapping, Event event, java.util.Vector usedAttribute, boolean checkAttribute, int tok) throws org.garnetor.xmlrpc.MessageProcessingException
    {
        java.lang.String strTmp; 
        boolean isNotExtension; 

        org.ixretia.uddi.client.serialization.Deserializer deserializer; 

        try {
            String type = null;
            String message = null;
            String serializedEvent = null;
            java.lang.String id = null; 

            java.util.Iterator iterator = usedAttribute.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute)iterator.next();

                // Only an attribute with a non-null value and no namespace counts as id; the first
                // match is taken and removed from the vector so it is not later reported as
                // unknown.
                if (attribute.value != null) {
                    if ("id".equals(attribute.localName) 
                            && (((attribute.uri == null || attribute.uri.length() == 0) && "".length() == 0)
                                    || (attribute.uri != null && attribute.uri.equals("")))) {
                        id = new String (org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(attribute.value));
                        event.setId(id);
                        iterator.remove();
                        break;
                    }
                }
            }

            // Example: attributes id and lang leave lang behind, giving Unexpected input
            // attribute(s) lang in followed by the start tag text. An unqualified id with a null
            // value also stays in the vector and is reported here.
            if (checkAttribute && usedAttribute.size() != 0) {
                String unknowAttributes = "";
                iterator = usedAttribute.iterator();
                while (iterator.hasNext()) {
                    Attribute unknowAttribute = (Attribute)iterator.next();
                    if (unknowAttributes.length() != 0)  
                        unknowAttributes = unknowAttributes + ", " + unknowAttribute.toString();
                    else
                        unknowAttributes = unknowAttributes + unknowAttribute.toString();
                }
                throw new org.garnetor.xmlrpc.MessageProcessingException("Unexpected input attribute(s) " + unknowAttributes + " in " + token.toString());
            }

                isNotExtension = false;

                /* Mandatory element type:string */ 

                dataTokenizer.readToken(token);

                // A child is taken as type if it is the type element in the
                // configuratorCluster/5.0 namespace, or if mapping registers its actual name as a
                // substitute for type. Otherwise nothing is consumed, and the same token is tried
                // as message and then as serializedEvent.
                if (tok == Tokenizer.END
                        || !((isNotExtension = "type".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configuratorCluster/5.0".equals(dataTokenizer.getNamespace())) || mapping.containsKey(new org.ixretia.uddi.client.serialization.DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "type"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))) {
                	
                } else {
                    // Both branches read the value the same way; isNotExtension only records which
                    // test matched.
                    if (isNotExtension) {
                        type = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(dataTokenizer, token);
                        event.setType(type);
                        // Skips past the value and reloads token, so the next child test sees the
                        // following element.
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    } else {
                        strTmp = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(dataTokenizer, token);
                        event.setType(type = strTmp);
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    }
                }
                // message is optional: if the current child is not message, nothing is read and
                // message stays null without error.
                isNotExtension = false;

                /* Optional element message:string */ 

                if (tok == Tokenizer.END
                        || !((isNotExtension = "message".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configuratorCluster/5.0".equals(dataTokenizer.getNamespace())) || mapping.containsKey(new org.ixretia.uddi.client.serialization.DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "message"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))) {
                	
                } else {
                    if (isNotExtension) {
                        message = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(dataTokenizer, token);
                        event.setMessage(message);
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    } else {
                        strTmp = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(dataTokenizer, token);
                        event.setMessage(message = strTmp);
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    }
                }
                // The tests run in a fixed order. A child placed ahead of its slot, e.g.
                // serializedEvent before type, gets serializedEvent consumed, leaves type unread
                // and fails the type check below.
                isNotExtension = false;

                /* Mandatory element serializedEvent:string */ 

                if (tok == Tokenizer.END
                        || !((isNotExtension = "serializedEvent".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configuratorCluster/5.0".equals(dataTokenizer.getNamespace())) || mapping.containsKey(new org.ixretia.uddi.client.serialization.DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "serializedEvent"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))) {
                	
                } else {
                    if (isNotExtension) {
                        serializedEvent = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(dataTokenizer, token);
                        event.setSerializedEvent(serializedEvent);
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    } else {
                        strTmp = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(dataTokenizer, token);
                        event.setSerializedEvent(serializedEvent = strTmp);
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    }
                }

            // Required values are checked in the order type, serializedEvent, id, so an event
            // missing both type and id reports only type.
            if (type == null) {
                throw new org.garnetor.xmlrpc.MessageProcessingException("Missing required input element ({http://ixretia.com/uddi/configuratorCluster/5.0}type).");
            }
            if (serializedEvent == null) {
                throw new org.garnetor.xmlrpc.MessageProcessingException("Missing required input element ({http://ixretia.com/uddi/configuratorCluster/5.0}serializedEvent).");
            }
            if (id == null) {
                throw new org.garnetor.xmlrpc.MessageProcessingException("Missing required input attribute (id).");
            }

        } catch (org.garnetor.xml.TokenizerException e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        } catch (Exception e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        }
        // tok is END when the element closed, or else the type of a child that no test matched.
        return tok;
    }


    /**
     * Entry for deserializers of derived elements: unknown attributes are not rejected and stay in
     * usedAttribute, and the caller checks the returned token.
     */
    public int deserialize(Tokenizer dataTokenizer, Token token, java.util.Map mapping, Event event, java.util.Vector usedAttribute, int tok) throws org.garnetor.xmlrpc.MessageProcessingException
    {
        return deserialize(dataTokenizer, token, mapping, event, usedAttribute, false, tok);
    }

    /**
     * Framework entry point; it returns the Event built here or whatever object a substitute
     * deserializer returns.
     */
    public Object deserialize(Tokenizer dataTokenizer,
            Token token,
            Class targetClass,
            org.garnetor.wasp.serialization.DeserializationContext context,
            org.garnetor.wasp.serialization.DeserializationChain chain)
    throws org.garnetor.xmlrpc.MessageProcessingException
    {
        java.lang.Object data = null;
        java.util.Map mapping = null;

        org.ixretia.wasp.webservice.ServiceEndpointContext sec;
        if ((sec = org.ixretia.wasp.webservice.Current.getServiceEndpointContext()) != null) {
            mapping = (java.util.Map) sec.getContextData().get("deserializationMapping");
        }

        // A present client context replaces the endpoint's value even when it has no entry.
        // Example: the endpoint holds a mapping but the client context lacks one, so mapping
        // becomes null and the static ExtensionMapping below is used.
        org.ixretia.wasp.webservice.ServiceClientContext scc;
        if ((scc = org.ixretia.wasp.webservice.Current.getServiceClientContext()) != null) {
            mapping = (java.util.Map) scc.getContextData().get("deserializationMapping");
        }

        if (mapping == null) {
            mapping = com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping.deserializationMapping;
        }

        try {
            // If mapping registers a deserializer for the element's actual name in place of event,
            // that deserializer reads the whole element; otherwise this class reads it.
            if (mapping.containsKey(new org.ixretia.uddi.client.serialization.DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) {
                data = (((org.ixretia.uddi.client.serialization.Deserializer)mapping.get(new org.ixretia.uddi.client.serialization.DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "event"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))).deserialize(dataTokenizer, token, mapping);
            } else {
                data = deserialize(dataTokenizer, token, mapping);
            }
        } catch (org.garnetor.xml.TokenizerException e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        }

        return data;
    }

    /**
     * Returns the same identifier as EventSerializer.
     */
    public String getMechanismType()
    {
        return "ixretia:xmlser/1.0";
    }

    public void init(org.garnetor.config.Configurable conf) {
    }

}
