package org.ixretia.uddi.client.base;

import java.util.ArrayList;
import java.util.Iterator;

import org.ixretia.uddi.InvalidParameterException;

/**
 * Base of the typed lists of the account and group structures: an ordered list of items that is
 * itself a UDDIObject, so that its clone() may throw CloneNotSupportedException as the callers catch.
 * clone() copies the items; equals() compares the items of two lists of the same class.
 */
public abstract class UDDIObjectList<E extends UDDIObject> extends UDDIObject {

    protected ArrayList<E> list = new ArrayList<E>();

    public boolean add(E item) {
        return list.add(item);
    }

    public void add(int index, E item) {
        list.add(index, item);
    }

    public boolean addAll(UDDIObjectList<E> items) {
        return items != null && list.addAll(items.list);
    }

    public E get(int index) {
        return list.get(index);
    }

    public boolean contains(E item) {
        return list.contains(item);
    }

    public Iterator<E> iterator() {
        return list.iterator();
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (E item : list) {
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

    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        UDDIObjectList<E> theClone = (UDDIObjectList<E>) super.clone();
        theClone.list = new ArrayList<E>(list.size());
        for (E item : list) {
            theClone.list.add(item == null ? null : (E) item.clone());
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        return list.equals(((UDDIObjectList<?>) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
