/*
 * Parses one configurationDetail element into a ConfigurationDetail and checks that a name was
 * found. It first rejects any attribute outside the XML Schema instance namespace. It then skips
 * whitespace to each child and hands the child to StringDeserializer, which leaves the tokenizer
 * on the child's end tag. Last, it requires the parent's own end tag.
 */
package org.ixretia.uddi.configurator.serialization;

import java.util.Map;

import com.garnetor.wasp.serialization.SerializationHelper;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;

/**
 * Reads a configurationDetail element: name (required), then value (optional). Attributes other
 * than xsi ones are refused. Starts on the element's start tag and ends on its end tag.
 */
public class ConfigurationDetailDeserializer implements Deserializer {

    private static final String NS = "http://ixretia.com/uddi/configurator/5.0";

    /**
     * Holds no state, so callers share this single instance.
     */
    public static final ConfigurationDetailDeserializer deserializer = new ConfigurationDetailDeserializer();

    public static ConfigurationDetailDeserializer getInstance() {
        return deserializer;
    }

    public Object deserialize(Tokenizer dataTokenizer, Token token, Map mapping) throws MessageProcessingException {
        ConfigurationDetail detail = new ConfigurationDetail();
        for (int i = 0; i < token.getAttributeCount(); i++) {
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(token.getAttribute(i).uri)) {
                throw new MessageProcessingException("Unexpected input attribute(s) " + token.getAttribute(i) + " in " + token);
            }
        }
        try {
            // Whitespace between children is skipped. Each test also checks the exact namespace,
            // so a name child in another namespace fails both tests and is reported as unexpected.
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            if (tok != Tokenizer.END && "name".equals(dataTokenizer.getLocalName()) && NS.equals(dataTokenizer.getNamespace())) {
                // Loads the child's start tag into the reused token before StringDeserializer
                // reads the child's text.
                dataTokenizer.readToken(token);
                detail.setName(StringDeserializer.deserialize(dataTokenizer, token));
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            }
            // Order matters. When value comes before name, the first test misses, value is read
            // here, and the following name then fails as an unexpected element.
            if (tok != Tokenizer.END && "value".equals(dataTokenizer.getLocalName()) && NS.equals(dataTokenizer.getNamespace())) {
                dataTokenizer.readToken(token);
                detail.setValue(StringDeserializer.deserialize(dataTokenizer, token));
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            }
            if (tok != Tokenizer.END) {
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
            }
            // An element that holds only value, or nothing at all, reaches this point with no name
            // and is refused.
            if (detail.getName() == null) {
                throw new MessageProcessingException("Missing required input element ({" + NS + "}name).");
            }
            return detail;
        } catch (MessageProcessingException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }
}
