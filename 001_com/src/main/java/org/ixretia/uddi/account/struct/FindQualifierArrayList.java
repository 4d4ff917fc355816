package org.ixretia.uddi.account.struct;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of FindQualifier items.
 */
public class FindQualifierArrayList extends UDDIObjectList<FindQualifier> {

    public FindQualifierArrayList() {
    }

    /** A list holding the one given item. */
    public FindQualifierArrayList(FindQualifier item) {
        list.add(item);
    }
}
