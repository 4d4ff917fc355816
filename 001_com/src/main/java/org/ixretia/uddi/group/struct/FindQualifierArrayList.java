package org.ixretia.uddi.group.struct;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of FindQualifier items.
 */
public class FindQualifierArrayList extends UDDIObjectList<FindQualifier> {

    public FindQualifierArrayList() {
    }
}
