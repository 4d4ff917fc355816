package org.ixretia.uddi.configurator;

import org.ixretia.uddi.client.struct.ErrorReport;

/**
 * A configurator call that ended in a SOAP fault whose detail is an errorReport: carries the
 * report, the fault code and the fault string (the message, getMessage()).
 */
public class ConfiguratorException extends Exception {

    private final ErrorReport errorReport;
    private final String faultCode;

    public ConfiguratorException(ErrorReport errorReport, String faultCode, String faultString) {
        super(faultString);
        this.errorReport = errorReport;
        this.faultCode = faultCode;
    }

    public ErrorReport getErrorReport() {
        return errorReport;
    }

    /** The fault code as the fault gave it (prefix:localName). */
    public String getFaultCode() {
        return faultCode;
    }
}
