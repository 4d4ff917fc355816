package org.ixretia.uddi.configurator.struct;

import java.util.Iterator;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIList;

/**
 * A list of ConfigurationDetail.
 */
public class ConfigurationDetailArrayList extends UDDIList<ConfigurationDetail> {

    public ConfigurationDetailArrayList() {
    }

    public ConfigurationDetailArrayListIterator configurationDetailArrayListIterator() {
        return new ConfigurationDetailArrayListIterator(iterator());
    }

    /** Checks every item. */
    public void check() throws InvalidParameterException {
        for (ConfigurationDetail detail : this) {
            detail.check();
        }
    }

    /** Drops the items that normalize to nothing; returns true when the list is then empty. */
    public boolean normalize() {
        for (Iterator<ConfigurationDetail> i = iterator(); i.hasNext();) {
            if (i.next().normalize()) {
                i.remove();
            }
        }
        return isEmpty();
    }
}
