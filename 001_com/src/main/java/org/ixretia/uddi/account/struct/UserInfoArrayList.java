/*
 * Typed list of user infos that converts to and from arrays.
 */
package org.ixretia.uddi.account.struct;

import java.util.Arrays;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of UserInfo items.
 */
public class UserInfoArrayList extends UDDIObjectList<UserInfo> {

    public UserInfoArrayList() {
    }

    /**
     * A null array gives an empty list; null elements in the array are kept as items.
     */
    public UserInfoArrayList(UserInfo[] items) {
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
    }

    public UserInfo[] toArray() {
        // Returns a new array in list order; an empty list yields a zero-length array.
        return list.toArray(new UserInfo[list.size()]);
    }
}
