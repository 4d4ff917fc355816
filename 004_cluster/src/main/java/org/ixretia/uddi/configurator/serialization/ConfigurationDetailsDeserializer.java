/*
 * Parses a configurationDetails element into a ConfigurationDetails through two entry points. The
 * framework calls the five-argument deserialize, which takes a deserialization mapping from the
 * current call context. It then hands the element to a deserializer registered for it, or falls
 * back to the three-argument deserialize. That method rejects attributes other than xsi ones and
 * loops over the children. For each child it asks
 * Save_configurationDeserializer.detailDeserializer for a deserializer and adds the result, until
 * it reaches the end tag.
 */
package org.ixretia.uddi.configurator.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;

import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.DeserializationChain;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.client.serialization.DeserializationMappingKey;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetails;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * Reads a configurationDetails element into a ConfigurationDetails: any number of
 * configurationDetail elements (or elements the mapping registers in their place).
 * Anything else, or an attribute other than xsi ones, makes the read fail.
 */
public class ConfigurationDetailsDeserializer implements XMLDeserializer, Deserializer {

    private static final String NS = "http://ixretia.com/uddi/configurator/5.0";

    /**
     * Holds no state, so callers share this single instance.
     */
    public static final ConfigurationDetailsDeserializer deserializer = new ConfigurationDetailsDeserializer();

    public static ConfigurationDetailsDeserializer getInstance() {
        return deserializer;
    }

    /** The tokenizer is on the element's start tag, with its attributes in token; it ends on the end tag. */
    public Object deserialize(Tokenizer dataTokenizer, Token token, Map mapping) throws MessageProcessingException {
        ConfigurationDetails uddiObject = new ConfigurationDetails();
        for (int i = 0; i < token.getAttributeCount(); i++) {
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(token.getAttribute(i).uri)) {
                throw new MessageProcessingException("Unexpected input attribute(s) " + token.getAttribute(i) + " in " + token);
            }
        }
        try {
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            // Loads the current child's start tag into the reused token before the chosen
            // deserializer reads it; each child overwrites the same token object.
            dataTokenizer.readToken(token);
            Deserializer des;
            // The loop stops at the end tag or when no deserializer comes back for the current
            // child; in that case the check below reports the child as unexpected.
            while (tok != Tokenizer.END && ((des = Save_configurationDeserializer.detailDeserializer(dataTokenizer, mapping)) != null)) {
                // Each result is cast to ConfigurationDetail, so a ClassCastException from a
                // mapped deserializer is wrapped into MessageProcessingException below.
                uddiObject.addConfigurationDetail((ConfigurationDetail) des.deserialize(dataTokenizer, token, mapping));
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                dataTokenizer.readToken(token);
            }
            if (tok != Tokenizer.END) {
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
            }
            return uddiObject;
        } catch (MessageProcessingException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new MessageProcessingException(ex);
        }
    }

    /**
     * Framework entry point: the mapping of the call context (the client's over the endpoint's,
     * else ExtensionMapping) may register another deserializer for the element found.
     */
    public Object deserialize(Tokenizer dataTokenizer, Token token, Class clazz, DeserializationContext context, DeserializationChain next) throws MessageProcessingException {
        Map mapping = null;
        ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
        if (serviceEndpointContext != null) {
            mapping = (Map) serviceEndpointContext.getContextData().get("deserializationMapping");
        }
        ServiceClientContext serviceClientContext = Current.getServiceClientContext();
        if (serviceClientContext != null) {
            // This is read after the endpoint's entry, so when both contexts exist the client's
            // entry wins. A client context without the entry sets mapping back to null, and
            // ExtensionMapping is used.
            mapping = (Map) serviceClientContext.getContextData().get("deserializationMapping");
        }
        if (mapping == null) {
            mapping = ExtensionMapping.deserializationMapping;
        }
        // The key pairs the fixed parent name configurationDetails with the element the tokenizer
        // is on now. A hit hands the whole read to the registered deserializer.
        Deserializer des = (Deserializer) mapping.get(new DeserializationMappingKey(new QName(NS, "configurationDetails"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())));
        try {
            return des != null ? des.deserialize(dataTokenizer, token, mapping) : deserialize(dataTokenizer, token, mapping);
        } catch (TokenizerException ex) {
            throw new MessageProcessingException(ex);
        }
    }

    public String getMechanismType() {
        // Same mechanism string as ConfigurationDetailsSerializer, so both sides register under
        // one serialization mechanism.
        return "ixretia:xmlser/1.0";
    }

    /**
     * No configuration is read; the mappings come from the call context at run time.
     */
    public void init(Configurable conf) {
    }
}
