/*
 * Typed list of user accounts with an iterator that hands out UserAccount items without casts.
 */
package org.ixretia.uddi.account.struct;

import org.ixretia.uddi.client.base.UDDIObjectList;

/**
 * Ordered list of UserAccount items.
 */
public class UserAccountArrayList extends UDDIObjectList<UserAccount> {

    public UserAccountArrayList() {
    }

    /**
     * Wraps an iterator over the backing list, so adding items while iterating makes next throw
     * ConcurrentModificationException.
     */
    public UserAccountArrayListIterator userAccountArrayListIterator() {
        return new UserAccountArrayListIterator(list.iterator());
    }
}
