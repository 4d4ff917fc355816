/*
 * Holds a list of ConfigurationDetail that is created on the first add, and compares and hashes by
 * that list alone.
 */
package org.ixretia.uddi.configurator.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The configuration details a configurator manager hands to a node that registers: the
 * configurationDetails element, one configurationDetail per item (the wrapper rewrite_configuration
 * also writes).
 */
public class ConfigurationDetails extends UDDIObject implements Cloneable, Serializable {

    /**
     * Stays null until addConfigurationDetail or the setter is called.
     */
    protected ConfigurationDetailArrayList configurationDetailArrayList;

    public ConfigurationDetails() {
    }

    public ConfigurationDetails(ConfigurationDetailArrayList configurationDetailArrayList) {
        this.configurationDetailArrayList = configurationDetailArrayList;
    }

    /**
     * Creates the list on first use, so callers can add without setting a list first; items are
     * appended in call order.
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
        if (!(o instanceof ConfigurationDetails)) {
            return false;
        }
        ConfigurationDetails other = (ConfigurationDetails) o;
        // Compares only the lists, through the list's equals; a null list equals only another null
        // list, so it differs from an empty one.
        return configurationDetailArrayList != null ? configurationDetailArrayList.equals(other.configurationDetailArrayList) : other.configurationDetailArrayList == null;
    }

    public int hashCode() {
        // 29 times the inherited hash plus the list's hash, or plus 0 for a null list.
        return 29 * super.hashCode() + (configurationDetailArrayList != null ? configurationDetailArrayList.hashCode() : 0);
    }
}
