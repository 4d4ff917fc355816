/*
 * Holds the one ListDescription returned for a domain search, with a deep clone and value equality
 * over it.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.client.struct.ListDescription;

/**
 * Result of find_domain: the list description of the domains found.
 */
public class DomainList extends UDDIObject implements Cloneable, Serializable {

    protected ListDescription listDescription;

    public DomainList() {
    }

    public ListDescription getListDescription() {
        return listDescription;
    }

    public void setListDescription(ListDescription listDescription) {
        this.listDescription = listDescription;
    }

    /**
     * Gives the clone its own description object instead of sharing this one's; a null description
     * stays null.
     */
    public Object clone() throws CloneNotSupportedException {
        DomainList theClone = (DomainList) super.clone();
        if (listDescription != null) {
            theClone.listDescription = (ListDescription) listDescription.clone();
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DomainList)) {
            return false;
        }
        DomainList temp = (DomainList) object;
        // Equal when both descriptions are null or the two descriptions are equal.
        return listDescription != null ? listDescription.equals(temp.listDescription) : temp.listDescription == null;
    }
}
