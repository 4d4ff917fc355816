/*
 * Carries the keys to check and the requestor name of a checkExistence request, and compares them
 * by value. Both start as null. Once set, the keys are never null because the setter refuses null;
 * the name accepts any value.
 */
package com.ixretia.uddi.approval.production.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.approval.v3.struct.Keys;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The checkExistence request of the approval production API (written by CheckExistenceSerializer).
 */
public class CheckExistence extends UDDIObject implements Cloneable, Serializable {

    protected Keys keys;
    protected String requestorName;

    public CheckExistence() {
    }

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) throws InvalidParameterException {
        // A refused null leaves the previous keys in place and reports E_MISSING_REQUIRED_ELEMENT.
        if (keys == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "CheckExistence.keys"));

        this.keys = keys;
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CheckExistence))
            return false;
        CheckExistence instance = (CheckExistence) obj;

        // Delegates to Keys.equals, which compares the two key lists item by item, in order.
        if ((this.keys != null) ? (!this.keys.equals(instance.keys)) : (instance.keys != null))
            return false;
        if ((this.requestorName != null) ? (!this.requestorName.equals(instance.requestorName)) : (instance.requestorName != null))
            return false;

        return true;
    }

    public int hashCode() {
        // Mixes both fields into the base value 17 with factor 29, the same fields equals
        // compares.
        int result = super.hashCode();
        result = 29 * result + (this.keys != null ? this.keys.hashCode() : 0);
        result = 29 * result + (this.requestorName != null ? this.requestorName.hashCode() : 0);
        return result;
    }
}
