package org.ixretia.uddi.account.struct;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of Property items.
 */
public class PropertyArrayList extends UDDIObjectList<Property> {

    public PropertyArrayList() {
    }
}
