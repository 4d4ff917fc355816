package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Request for the domains of the directory. It has no criteria: every domain is listed.
 */
public class Find_domain extends UDDIObject implements Cloneable, Serializable {

    public Find_domain() {
    }

    public boolean equals(Object object) {
        return object instanceof Find_domain;
    }
}
