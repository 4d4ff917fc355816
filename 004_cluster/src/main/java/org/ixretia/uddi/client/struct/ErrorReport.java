/*
 * Holds the error code and description that a configurator server reports, and refuses a null code
 * when the code is set. fromXML reads the report by handing the tokenizer to
 * ErrorReportDeserializer through Helper.deserialize. Equality compares both fields and treats two
 * nulls as equal.
 */
package org.ixretia.uddi.client.struct;

import java.io.Serializable;

import org.garnetor.util.WrappedException;
import org.garnetor.xml.Tokenizer;
import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.client.serialization.ErrorReportDeserializer;
import org.ixretia.uddi.configurator.util.Helper;

/**
 * What a server reports about an error in the detail of a SOAP fault: the errorReport element, with
 * the error's code (required) and its description.
 */
public class ErrorReport extends UDDIObject implements Cloneable, Serializable {

    /**
     * This namespace holds errorReport, and ErrorReportSerializer also writes errCode and
     * description under it.
     */
    public static final String NAMESPACE = "http://ixretia.com/uddi/configurator/5.0";

    protected String errCode;
    protected String description;

    /**
     * Both fields start null, so the required code is missing until setErrCode is called.
     */
    public ErrorReport() {
    }

    /**
     * Goes through the setters, so a null errCode throws InvalidParameterException here as well.
     */
    public ErrorReport(String errCode, String description) throws InvalidParameterException {
        setErrCode(errCode);
        setDescription(description);
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) throws InvalidParameterException {
        // Only null is refused; an empty code is accepted as it stands.
        if (errCode == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "ErrorReport.errCode"));
        this.errCode = errCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the errorReport element the tokenizer is on; the tokenizer is left on its end tag.
     */
    public static ErrorReport fromXML(Tokenizer tokenizer) throws InvalidParameterException, WrappedException {
        return (ErrorReport) Helper.deserialize(NAMESPACE, "errorReport", ErrorReportDeserializer.getInstance(), tokenizer);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ErrorReport)) {
            return false;
        }
        ErrorReport other = (ErrorReport) o;
        if (errCode != null ? !errCode.equals(other.errCode) : other.errCode != null) return false;
        return description != null ? description.equals(other.description) : other.description == null;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Mixes in each field with multiplier 29, counting null as 0. For example, if super gives
        // h and both fields are null, the result is 29*29*h = 841*h.
        result = 29 * result + (errCode != null ? errCode.hashCode() : 0);
        result = 29 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
