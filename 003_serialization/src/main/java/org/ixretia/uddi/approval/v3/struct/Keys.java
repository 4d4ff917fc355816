/*
 * Keeps the keys of a checkExistence request in a list that is created with the object and filled
 * in place through getKeys(). Two Keys are equal when their lists hold the same items in the same
 * order.
 */
package org.ixretia.uddi.approval.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The keys of the entities whose existence is checked.
 */
public class Keys extends UDDIObject implements Cloneable, Serializable {

    protected StringArrayList keys = new StringArrayList();

    public Keys() {
    }

    public StringArrayList getKeys() {
        return keys;
    }

    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Keys && keys.equals(((Keys) obj).keys));
    }

    public int hashCode() {
        return 29 * super.hashCode() + keys.hashCode();
    }
}
