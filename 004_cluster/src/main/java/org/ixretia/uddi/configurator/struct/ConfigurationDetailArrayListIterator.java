/*
 * Wraps an Iterator of ConfigurationDetail and exposes only hasNext and next, so callers can walk
 * the items but not remove them.
 */
package org.ixretia.uddi.configurator.struct;

import java.util.Iterator;

/**
 * A typed iterator over a ConfigurationDetailArrayList.
 */
public class ConfigurationDetailArrayListIterator {

    private final Iterator<ConfigurationDetail> iterator;

    /**
     * Package-private: instances come from ConfigurationDetailArrayList.
     */
    ConfigurationDetailArrayListIterator(Iterator<ConfigurationDetail> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public ConfigurationDetail next() {
        return iterator.next();
    }
}
