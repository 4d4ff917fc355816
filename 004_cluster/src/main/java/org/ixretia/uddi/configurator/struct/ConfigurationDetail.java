/*
 * Holds one configuration setting as a name, which must not be null, and a value, which may be
 * null.
 */
package org.ixretia.uddi.configurator.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * One configuration setting a configurator hands on: its name (required) and its value.
 */
public class ConfigurationDetail extends UDDIObject implements Cloneable, Serializable {

    /**
     * Null only on an object made by the no-argument constructor and never given a name; check
     * then rejects it.
     */
    protected String name;
    protected String value;

    public ConfigurationDetail() {
    }

    /**
     * Fails with InvalidParameterException before the value is set when name is null.
     */
    public ConfigurationDetail(String name, String value) throws InvalidParameterException {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws InvalidParameterException {
        if (name == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "ConfigurationDetail.name"));

        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Runs the inherited checks first, then requires a name.
     */
    public void check() throws InvalidParameterException {
        super.check();

        if (name == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "ConfigurationDetail.name"));
    }

    /**
     * Equal when name and value both match, with two nulls counting as a match; no superclass
     * state is compared.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ConfigurationDetail))
            return false;
        ConfigurationDetail instance = (ConfigurationDetail) obj;

        if ((this.name != null) ? (!this.name.equals(instance.name)) : (instance.name != null))
            return false;
        if ((this.value != null) ? (!this.value.equals(instance.value)) : (instance.value != null))
            return false;

        return true;
    }

    /**
     * Folds in name then value by 29: with hashes h, n and v the result is 29*(29*h + n) + v, and
     * a null field adds 0.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 29 * result + (this.value != null ? this.value.hashCode() : 0);
        return result;
    }
}
