package org.ixretia.uddi.account.struct;

import java.io.Serializable;
import java.util.ArrayList;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Ordered list of Property items.
 */
public class PropertyArrayList extends UDDIObject implements Cloneable, Serializable {

    protected ArrayList<Property> list = new ArrayList<Property>();

    public PropertyArrayList() {
    }

    public boolean add(Property item) {
        return list.add(item);
    }

    public void add(int index, Property item) {
        list.add(index, item);
    }

    public boolean addAll(PropertyArrayList items) {
        return items != null && list.addAll(items.list);
    }

    public Property get(int index) {
        return list.get(index);
    }

    public Property remove(int index) {
        return list.remove(index);
    }

    public boolean contains(Property item) {
        return list.contains(item);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public Property[] toArray() {
        return list.toArray(new Property[list.size()]);
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (Property item : list) {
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
        PropertyArrayList theClone = (PropertyArrayList) super.clone();
        theClone.list = new ArrayList<Property>(list.size());
        for (Property item : list) {
            theClone.list.add(item == null ? null : (Property) item.clone());
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PropertyArrayList)) {
            return false;
        }
        return list.equals(((PropertyArrayList) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
