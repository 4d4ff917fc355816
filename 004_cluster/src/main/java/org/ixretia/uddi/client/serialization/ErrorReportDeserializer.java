/*
 * Reads an errorReport element into an ErrorReport. It takes errCode, then description, each at
 * most once and in that order. Any other child, or one out of order, is refused as an unexpected
 * element. errCode is optional while reading but required at the end.
 */
package org.ixretia.uddi.client.serialization;

import java.util.Map;

import com.garnetor.wasp.serialization.SerializationHelper;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.client.struct.ErrorReport;

/**
 * Reads an errorReport element: errCode (required), then description (optional). Attributes other
 * than xsi ones are refused. Starts on the element's start tag and ends on its end tag.
 */
public class ErrorReportDeserializer implements Deserializer {

    public static final ErrorReportDeserializer deserializer = new ErrorReportDeserializer();

    public static ErrorReportDeserializer getInstance() {
        return deserializer;
    }

    public Object deserialize(Tokenizer dataTokenizer, Token token, Map mapping) throws MessageProcessingException {
        ErrorReport report = new ErrorReport();
        // Done before the try, so an unexpected attribute is thrown directly.
        for (int i = 0; i < token.getAttributeCount(); i++) {
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(token.getAttribute(i).uri)) {
                throw new MessageProcessingException("Unexpected input attribute(s) " + token.getAttribute(i) + " in " + token);
            }
        }
        try {
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            if (tok != Tokenizer.END && "errCode".equals(dataTokenizer.getLocalName()) && ErrorReport.NAMESPACE.equals(dataTokenizer.getNamespace())) {
                dataTokenizer.readToken(token);
                report.setErrCode(StringDeserializer.deserialize(dataTokenizer, token));
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            }
            // Runs whether or not errCode was found. For example, description followed by errCode
            // reads the description, then stops on errCode as an unexpected element.
            if (tok != Tokenizer.END && "description".equals(dataTokenizer.getLocalName()) && ErrorReport.NAMESPACE.equals(dataTokenizer.getNamespace())) {
                dataTokenizer.readToken(token);
                report.setDescription(StringDeserializer.deserialize(dataTokenizer, token));
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            }
            // Comes before the required check, so an unknown or repeated child is reported as
            // itself rather than as a missing errCode.
            if (tok != Tokenizer.END) {
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
            }
            if (report.getErrCode() == null) {
                throw new MessageProcessingException("Missing required input element ({" + ErrorReport.NAMESPACE + "}errCode).");
            }
            return report;
        } catch (MessageProcessingException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }
}
