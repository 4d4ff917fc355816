/*
 * Turns an ApprovalEntitiesDetail element into an object whose entityKeys list holds the text of
 * each entityKey child, in document order. The element's own name is left to the caller; only its
 * attributes and children are checked here.
 */
package org.ixretia.uddi.approval.v3.serialization;

import java.util.Map;

import com.garnetor.wasp.serialization.SerializationHelper;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;

/**
 * Reads a ApprovalEntitiesDetail element: any number of entityKey children (approval/5.0 namespace). Attributes other
 * than xsi ones are refused. Starts on the element's start tag and ends on its end tag.
 */
public class ApprovalEntitiesDetailDeserializer implements Deserializer {

    public static final ApprovalEntitiesDetailDeserializer deserializer = new ApprovalEntitiesDetailDeserializer();

    public static ApprovalEntitiesDetailDeserializer getInstance() {
        return deserializer;
    }

    public Object deserialize(Tokenizer dataTokenizer, Token token, Map mapping) throws MessageProcessingException {
        ApprovalEntitiesDetail uddiObject = new ApprovalEntitiesDetail();
        // Runs before the try, so an unexpected attribute is thrown as it is, before any child is
        // read.
        for (int i = 0; i < token.getAttributeCount(); i++) {
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(token.getAttribute(i).uri)) {
                throw new MessageProcessingException("Unexpected input attribute(s) " + token.getAttribute(i) + " in " + token);
            }
        }
        try {
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            // Ends at the parent's end tag or at the first child that is not an entityKey in the
            // approval namespace. For example, children "a" and "b" give [a, b], and no children
            // give an empty list.
            while (tok != Tokenizer.END && "entityKey".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/approval/5.0".equals(dataTokenizer.getNamespace())) {
                // Reuses the caller's token to hold the child's start tag.
                dataTokenizer.readToken(token);
                uddiObject.getEntityKeys().add(StringDeserializer.deserialize(dataTokenizer, token));
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            }
            if (tok != Tokenizer.END) {
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
            }
            return uddiObject;
        } catch (MessageProcessingException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }
}
