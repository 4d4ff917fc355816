package org.ixretia.uddi.group.struct;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of Group items.
 */
public class GroupArrayList extends UDDIObjectList<Group> {

    public GroupArrayList() {
    }

    /** A list holding the one given item. */
    public GroupArrayList(Group item) {
        list.add(item);
    }
}
