/*
 * Reads a rewrite_configuration XML element into a Rewrite_configuration object. The framework
 * entry chooses a deserialization mapping from the current call context. It then either hands the
 * whole element to a mapped replacement deserializer or runs the public three-argument
 * deserialize. That method rejects non-xsi attributes, and the private deserialize walks the
 * children in order: an optional authInfo string, then a required configurationDetails wrapper
 * whose configurationDetail children become a ConfigurationDetailArrayList. Throughout, tok holds
 * the type of the current token, readToken refills token before each name check, and parsing must
 * finish on the element's END token.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Rewrite_configuration;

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
import org.ixretia.uddi.configurator.serialization.ConfigurationDetailDeserializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayList;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Rewrite_configurationDeserializer implements XMLDeserializer, Deserializer {
    /**
     * Shared instance; all parsing state lives in locals and parameters, so one object serves
     * every call.
     */
    public static final Rewrite_configurationDeserializer deserializer = new Rewrite_configurationDeserializer();

    public static Rewrite_configurationDeserializer getInstance() {
        return deserializer;
    }

    /**
     * Expects the tokenizer to be positioned on the rewrite_configuration start tag, with token
     * describing that tag.
     */
    public Object deserialize(final Tokenizer dataTokenizer, final Token token, Map deserializationMapping) throws MessageProcessingException {
        Rewrite_configuration uddiObject = new Rewrite_configuration();

        Vector usedAttribute = new Vector();
        for (int i = 0; i < token.getAttributeCount(); ++i) {
            Attribute attribute = token.getAttribute(i);
            // Attributes in the XML Schema instance namespace, such as xsi:type, are allowed and
            // skipped. Every other attribute is copied so it can be reported, because later
            // readToken calls overwrite token.
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attribute.uri)) {
                Attribute usedAttr = new Attribute();
                attribute.writeTo(usedAttr);
                usedAttribute.add(usedAttr);
            }
        }

        try {
            int tok;
            // Moves to the first child, or to the closing tag, before the body is parsed.
            tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            // checkAttribute is true here. With only xsi:type present nothing is collected and
            // parsing goes on, but an attribute such as id="1" makes the body parser fail before
            // any child is read.
            tok = deserialize(dataTokenizer, token, deserializationMapping, uddiObject, usedAttribute, true, tok);

            // After the known children the current token must be the element's END; any leftover
            // element is reported by its namespace and local name.
            if (tok != Tokenizer.END) {
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + '}' + dataTokenizer.getLocalName());
            }
            return uddiObject;
        }
        catch (IOException ex) {
            // I/O, tokenizer and any other failures all surface as MessageProcessingException.
            throw new MessageProcessingException(ex);
        }
        catch (TokenizerException te) {
            throw new MessageProcessingException(te);
        }
        catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Returns the type of the token after the parsed children; the public caller requires it to be
     * the END of the enclosing element.
     */
    private int deserialize(final Tokenizer dataTokenizer,
                            final Token token,
                            Map deserializationMapping,
                            Rewrite_configuration uddiObject,
                            Vector usedAttribute,
                            boolean checkAttribute,
                            int tok)
                            throws MessageProcessingException {
        try {
            Deserializer des = null;
            String str = null;
            // Stays null unless the configurationDetails wrapper is found, and the
            // required-element check at the end relies on that.
            ConfigurationDetailArrayList cdArray = null;

            if (checkAttribute && (usedAttribute.size() != 0)) {
                // Builds a comma-separated list: attributes a and b give "a, b".
                String atts = "";
                for (Iterator i = usedAttribute.iterator(); i.hasNext();) {
                    Attribute attr = (Attribute) i.next();
                    if (atts.length() != 0) {
                        atts = atts + ", " + attr.toString();
                    }
                    else {
                        atts = atts + attr.toString();
                    }
                }
                throw new MessageProcessingException("Unexpected input attribute(s) " +
                        atts + " in " + token.toString());
            }

            boolean isNotExtension = false;
            // Loads the current position into token, so the name checks and the sub-deserializers
            // see the element the tokenizer is on.
            dataTokenizer.readToken(token);
            // The optional authInfo child matches either the configurator authInfo element or any
            // element registered in the mapping as a substitute for it. isNotExtension records
            // which one matched; both cases read the content as a plain string.
            if ((tok != Tokenizer.END) && (((isNotExtension = ("authInfo".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace()))) || deserializationMapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))) ) )) {
                if ( isNotExtension ) {
                    str = StringDeserializer.deserialize(dataTokenizer, token);
                    uddiObject.setAuthInfo(str);
                    // Steps past authInfo so the next check sees the following sibling.
                    tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                    dataTokenizer.readToken(token);
                }
                else {
                    str = StringDeserializer.deserialize(dataTokenizer, token);
                    uddiObject.setAuthInfo(str);
                    tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                    dataTokenizer.readToken(token);
                }
            }

            // The wrapper is matched only by its exact configurator name; no mapping substitute is
            // accepted for it.
            if ((tok != Tokenizer.END) && "configurationDetails".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace())) {
                cdArray = new ConfigurationDetailArrayList();
                dataTokenizer.readToken(token);

                // The wrapper may carry no attributes at all, not even xsi ones.
                if ( token.getAttributeCount() != 0 ) {
                    throw new MessageProcessingException("Unexpected input attribute {" + dataTokenizer.getNamespace() + '}' + dataTokenizer.getLocalName());
                }
                // Steps into the wrapper, to its first child or to its END.
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                dataTokenizer.readToken(token);

                // The list is set on the object only if the first child is a configurationDetail
                // or a mapped substitute. An empty wrapper leaves the object's list unset but
                // still passes the required-element check, because cdArray was already created
                // above.
                if (((tok != Tokenizer.END) && (isNotExtension = ("configurationDetail".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace())))) || deserializationMapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0", "configurationDetail"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))) ) {
                    // The condition is evaluated again on each pass. When isNotExtension is true
                    // the default ConfigurationDetailDeserializer reads the child; otherwise the
                    // mapping lookup inside the condition assigns des, which reads it. The loop
                    // stops at the wrapper's END or at the first child that matches neither.
                    while (((tok != Tokenizer.END) && (isNotExtension = ("configurationDetail".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace())))) || ((des = (Deserializer) deserializationMapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0", "configurationDetail"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) != null)) {
                        if (cdArray == null) {
                            cdArray = new ConfigurationDetailArrayList();
                        }
                        if (isNotExtension) {
                            cdArray.add((ConfigurationDetail) ConfigurationDetailDeserializer.getInstance().deserialize(dataTokenizer, token, deserializationMapping));
                        }
                        else {
                            cdArray.add((ConfigurationDetail) des.deserialize(dataTokenizer, token, deserializationMapping));
                        }
                        // After each child the tokenizer moves to the next sibling inside the
                        // wrapper.
                        tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                        dataTokenizer.readToken(token);
                    }
                    uddiObject.setConfigurationDetailArrayList(cdArray);
                }
                // Moves past the wrapper to the token after it, which the public caller requires
                // to be END.
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                dataTokenizer.readToken(token);
            }
            // Only a missing configurationDetails wrapper reaches this error.
            if (cdArray == null) {
                throw new MessageProcessingException("Missing required input element ({http://ixretia.com/uddi/configurator/5.0}configurationDetailArrayList).");
            }
            return tok;
        }
        catch (TokenizerException te) {
            throw new MessageProcessingException(te);
        }
        catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Runs the same parsing without the attribute check, so anything left in usedAttribute is
     * ignored.
     */
    public int deserialize (final Tokenizer dataTokenizer, final Token token, Map deserializationMapping, Rewrite_configuration uddiObject, Vector usedAttribute, int tok) throws MessageProcessingException {
        return deserialize(dataTokenizer, token, deserializationMapping, uddiObject, usedAttribute, false, tok);
    }

    public Object deserialize(Tokenizer dataTokenizer, Token token, Class destClass, DeserializationContext ctx, DeserializationChain chain) throws MessageProcessingException {
        // The mapping is resolved as in the serializers: server context first, then a client
        // context that replaces it (even with null), then the ExtensionMapping default.
        Map deserializationMapping = null;
        ServiceEndpointContext currentServerContext = Current.getServiceEndpointContext();
        if ( currentServerContext != null ) {
            deserializationMapping = (Map) currentServerContext.getContextData().get("deserializationMapping");
        }
        ServiceClientContext currentClientContext = Current.getServiceClientContext();
        if ( currentClientContext != null ) {
            deserializationMapping = (Map) currentClientContext.getContextData().get("deserializationMapping");
        }
        if ( deserializationMapping == null ) {
            deserializationMapping  = ExtensionMapping.deserializationMapping;
        }
        try {
            // The key pairs the default rewrite_configuration name with the actual element name.
            // An element registered under it gets its own deserializer for the whole element.
            if (deserializationMapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "rewrite_configuration"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))) ) {
                return ((Deserializer) deserializationMapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "rewrite_configuration"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))).deserialize( dataTokenizer, token, deserializationMapping );
            }
            else {
                // With no substitute registered, this class parses the element.
                return deserialize(dataTokenizer, token, deserializationMapping);
            }
        }
        catch ( TokenizerException ex ) {
            throw new MessageProcessingException( ex );
        }
    }

    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }

    /**
     * Configuration is ignored; the instance needs no setup.
     */
    public void init(Configurable conf) {
    }
}
