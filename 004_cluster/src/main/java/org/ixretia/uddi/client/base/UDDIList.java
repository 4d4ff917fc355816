package org.ixretia.uddi.client.base;

import java.util.ArrayList;

/**
 * Base of the typed lists of the XML structures. clone() is a shallow copy of the same class;
 * equals() and hashCode() compare the items.
 */
public class UDDIList<E> extends ArrayList<E> {

    public UDDIList() {
    }
}
