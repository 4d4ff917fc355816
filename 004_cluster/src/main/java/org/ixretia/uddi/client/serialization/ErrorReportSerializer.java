/*
 * Turns an ErrorReport into XML through a TokenWriter. It opens the element under the name the
 * caller gives, writes errCode and description as text children, and closes the element. An
 * IOException from the writer becomes a MessageCreatingException, so callers get one failure type.
 */
package org.ixretia.uddi.client.serialization;

import java.io.IOException;
import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.client.struct.ErrorReport;
import org.ixretia.uddi.configurator.util.Helper;

/**
 * Writes an ErrorReport as an element with the children errCode and description (configurator/5.0
 * namespace), in the order ErrorReportDeserializer reads them. A null description is omitted.
 */
public class ErrorReportSerializer implements Serializer {

    /**
     * Holds no state, so this one shared instance can serve every caller and every thread.
     */
    public static final ErrorReportSerializer serializer = new ErrorReportSerializer();

    public static ErrorReportSerializer getInstance() {
        return serializer;
    }

    public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping) throws MessageCreatingException {
        ErrorReport report = (ErrorReport) data;
        try {
            dataWriter.enter(namespace, localName);
            // The children are always written in ErrorReport.NAMESPACE, whatever namespace the
            // outer element got. errCode is still checked because a report made with the
            // no-argument constructor has no code until setErrCode runs.
            if (!Helper.isNull(report.getErrCode())) {
                StringSerializer.serialize(dataWriter, report.getErrCode(), ErrorReport.NAMESPACE, "errCode");
            }
            if (!Helper.isNull(report.getDescription())) {
                StringSerializer.serialize(dataWriter, report.getDescription(), ErrorReport.NAMESPACE, "description");
            }
            dataWriter.leave();
        } catch (IOException e) {
            throw new MessageCreatingException(e);
        }
    }
}
