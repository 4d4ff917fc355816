/*
 * Adds conversion between arrays and the list of group descriptions.
 */
package org.ixretia.uddi.group.struct;

import java.util.Arrays;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of GroupInfo items.
 */
public class GroupInfoArrayList extends UDDIObjectList<GroupInfo> {

    public GroupInfoArrayList() {
    }

    /**
     * A null array yields an empty list, and items keep their order.
     */
    public GroupInfoArrayList(GroupInfo[] items) {
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
    }

    public GroupInfo[] toArray() {
        // The array is sized to the list, so it holds exactly the list's items.
        return list.toArray(new GroupInfo[list.size()]);
    }
}
