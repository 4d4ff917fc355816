/*
 * Holds the entity keys of an approval request in a list that exists from construction and is
 * changed in place through its getter. Equality and hash follow the list's items, in order.
 */
package org.ixretia.uddi.approval.v3.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The entities an approval request is about, by their keys.
 */
public class ApprovalEntitiesDetail extends UDDIObject implements Cloneable, Serializable {

    protected StringArrayList entityKeys = new StringArrayList();

    public ApprovalEntitiesDetail() {
    }

    public StringArrayList getEntityKeys() {
        return entityKeys;
    }

    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ApprovalEntitiesDetail && entityKeys.equals(((ApprovalEntitiesDetail) obj).entityKeys));
    }

    public int hashCode() {
        return 29 * super.hashCode() + entityKeys.hashCode();
    }
}
