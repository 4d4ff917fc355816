/*
 * Exposes only hasNext and next over an iterator of user accounts, so callers cannot remove items
 * through it.
 */
package org.ixretia.uddi.account.struct;

import java.util.Iterator;

/**
 * Typed iterator over a UserAccountArrayList.
 */
public class UserAccountArrayListIterator {

    private final Iterator<UserAccount> iterator;

    /**
     * Package-private, so only code in this package, such as UserAccountArrayList, creates one.
     */
    UserAccountArrayListIterator(Iterator<UserAccount> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public UserAccount next() {
        return iterator.next();
    }
}
