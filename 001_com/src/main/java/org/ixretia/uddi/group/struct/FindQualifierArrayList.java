package org.ixretia.uddi.group.struct;

import java.io.Serializable;
import java.util.ArrayList;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Ordered list of FindQualifier items.
 */
public class FindQualifierArrayList extends UDDIObject implements Cloneable, Serializable {

    protected ArrayList<FindQualifier> list = new ArrayList<FindQualifier>();

    public FindQualifierArrayList() {
    }

    public boolean add(FindQualifier item) {
        return list.add(item);
    }

    public void add(int index, FindQualifier item) {
        list.add(index, item);
    }

    public boolean addAll(FindQualifierArrayList items) {
        return items != null && list.addAll(items.list);
    }

    public FindQualifier get(int index) {
        return list.get(index);
    }

    public FindQualifier remove(int index) {
        return list.remove(index);
    }

    public boolean contains(FindQualifier item) {
        return list.contains(item);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public FindQualifier[] toArray() {
        return list.toArray(new FindQualifier[list.size()]);
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (FindQualifier item : list) {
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
        FindQualifierArrayList theClone = (FindQualifierArrayList) super.clone();
        theClone.list = new ArrayList<FindQualifier>(list.size());
        for (FindQualifier item : list) {
            theClone.list.add(item);
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FindQualifierArrayList)) {
            return false;
        }
        return list.equals(((FindQualifierArrayList) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
