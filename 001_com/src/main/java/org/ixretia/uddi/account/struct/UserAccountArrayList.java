package org.ixretia.uddi.account.struct;

import java.io.Serializable;
import java.util.ArrayList;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Ordered list of UserAccount items.
 */
public class UserAccountArrayList extends UDDIObject implements Cloneable, Serializable {

    protected ArrayList<UserAccount> list = new ArrayList<UserAccount>();

    public UserAccountArrayList() {
    }

    public boolean add(UserAccount item) {
        return list.add(item);
    }

    public void add(int index, UserAccount item) {
        list.add(index, item);
    }

    public boolean addAll(UserAccountArrayList items) {
        return items != null && list.addAll(items.list);
    }

    public UserAccount get(int index) {
        return list.get(index);
    }

    public UserAccount remove(int index) {
        return list.remove(index);
    }

    public boolean contains(UserAccount item) {
        return list.contains(item);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public UserAccount[] toArray() {
        return list.toArray(new UserAccount[list.size()]);
    }

    public UserAccountArrayListIterator userAccountArrayListIterator() {
        return new UserAccountArrayListIterator(list.iterator());
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (UserAccount item : list) {
            if (item != null) {
                item.check();
            }
        }
    }

    /** removes null items; returns true when the list is empty */
    public boolean normalize() {
        while (list.remove(null)) {
            // every null is dropped
        }
        return list.isEmpty();
    }

    public Object clone() throws CloneNotSupportedException {
        UserAccountArrayList theClone = (UserAccountArrayList) super.clone();
        theClone.list = new ArrayList<UserAccount>(list.size());
        for (UserAccount item : list) {
            theClone.list.add(item == null ? null : (UserAccount) item.clone());
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserAccountArrayList)) {
            return false;
        }
        return list.equals(((UserAccountArrayList) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
