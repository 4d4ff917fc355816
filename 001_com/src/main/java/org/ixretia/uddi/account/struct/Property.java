/*
 * Holds one name/value pair of an account and validates lengths in the setters. The serializer
 * writes it as the attributes of an empty element. The deserializer builds it back through the
 * two-argument constructor. check covers instances made with the no-argument constructor, which
 * leaves the name null.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Name/value property of a user account. A list may hold several properties of one name.
 */
public class Property extends UDDIObject implements Cloneable, Serializable {

    /** Required, 1 to 255 characters. */
    protected String name;

    /** Optional, up to 255 characters. */
    protected String value;

    public Property() {
    }

    /**
     * The name is validated first, so a null, empty or over-255 name throws before the value is
     * looked at. A property element read without a name attribute fails here.
     */
    public Property(String name, String value) throws InvalidParameterException {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    /**
     * Null, then below 1, then above 255, in that order, so a null name reports
     * E_MISSING_REQUIRED_ELEMENT rather than a length error.
     */
    public void setName(String name) throws InvalidParameterException {
        if (name == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Property.name"}));
        }
        if (name.length() < 1) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_SHORT,
                    ResourceBundle.getString("EXC_ValueTooShort_P1", new Object[]{"1"}));
        }
        if (name.length() > 255) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_LONG,
                    ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) throws InvalidParameterException {
        // Null and "" are both accepted; only values of 256 characters or more throw.
        if (value != null && value.length() > 255) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_LONG,
                    ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
        this.value = value;
    }

    /**
     * Runs the superclass check first, then catches a name that was never set, which the
     * no-argument constructor allows.
     */
    public void check() throws InvalidParameterException {
        super.check();
        if (name == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Property.name"}));
        }
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Property)) {
            return false;
        }
        Property temp = (Property) object;
        if (name != null ? !name.equals(temp.name) : temp.name != null) return false;
        if (value != null ? !value.equals(temp.value) : temp.value != null) return false;
        return true;
    }

    /**
     * Both fields are mixed in, matching equals, which compares both.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * A property named "color" with value "red" prints as "color=red", and with no value as
     * "color=null".
     */
    public String toString() {
        return name + "=" + value;
    }
}
