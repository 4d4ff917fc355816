/*
 * Holds the data of a save_configuration request: an optional authInfo string and a list of
 * ConfigurationDetail that is created on the first add. Equality and hashing cover both.
 */
package org.ixretia.uddi.configurator.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The request that hands a configurator listener the configuration to save: optional authInfo and
 * the configuration details (the listener-side twin of Save_configurationManager).
 */
public class Save_configuration extends UDDIObject implements Cloneable, Serializable {

    /**
     * Optional: the serializer omits the element when it is null, and the deserializer leaves it
     * null when no authInfo comes first.
     */
    protected String authInfo;
    /**
     * Null until the first add or set; the deserializer only adds, so a request that arrives with
     * no details keeps it null.
     */
    protected ConfigurationDetailArrayList configurationDetailArrayList;

    public Save_configuration() {
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Appends in call order, which is the order the serializer writes the details.
     */
    public void addConfigurationDetail(ConfigurationDetail item) {
        if (configurationDetailArrayList == null) {
            configurationDetailArrayList = new ConfigurationDetailArrayList();
        }
        configurationDetailArrayList.add(item);
    }

    /** The list itself, not a copy; null when there is none. */
    public ConfigurationDetailArrayList getConfigurationDetailArrayList() {
        return configurationDetailArrayList;
    }

    public void setConfigurationDetailArrayList(ConfigurationDetailArrayList configurationDetailArrayList) {
        this.configurationDetailArrayList = configurationDetailArrayList;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Save_configuration)) {
            return false;
        }
        Save_configuration other = (Save_configuration) o;
        // authInfo first, then the list; a null matches only a null, so a null list and an empty
        // list differ.
        if (authInfo != null ? !authInfo.equals(other.authInfo) : other.authInfo != null) return false;
        return configurationDetailArrayList != null ? configurationDetailArrayList.equals(other.configurationDetailArrayList) : other.configurationDetailArrayList == null;
    }

    public int hashCode() {
        int result = super.hashCode();
        // The same fold by 29 as ConfigurationDetail: 29*(29*h + a) + l, where a null field adds
        // 0.
        result = 29 * result + (authInfo != null ? authInfo.hashCode() : 0);
        result = 29 * result + (configurationDetailArrayList != null ? configurationDetailArrayList.hashCode() : 0);
        return result;
    }
}
