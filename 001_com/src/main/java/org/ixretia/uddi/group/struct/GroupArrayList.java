package org.ixretia.uddi.group.struct;

import java.io.Serializable;
import java.util.ArrayList;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Ordered list of Group items.
 */
public class GroupArrayList extends UDDIObject implements Cloneable, Serializable {

    protected ArrayList<Group> list = new ArrayList<Group>();

    public GroupArrayList() {
    }

    /** A list holding the one given item. */
    public GroupArrayList(Group item) {
        list.add(item);
    }

    public boolean add(Group item) {
        return list.add(item);
    }

    public void add(int index, Group item) {
        list.add(index, item);
    }

    public boolean addAll(GroupArrayList items) {
        return items != null && list.addAll(items.list);
    }

    public Group get(int index) {
        return list.get(index);
    }

    public Group remove(int index) {
        return list.remove(index);
    }

    public boolean contains(Group item) {
        return list.contains(item);
    }

    public java.util.Iterator<Group> iterator() {
        return list.iterator();
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public Group[] toArray() {
        return list.toArray(new Group[list.size()]);
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (Group item : list) {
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
        GroupArrayList theClone = (GroupArrayList) super.clone();
        theClone.list = new ArrayList<Group>(list.size());
        for (Group item : list) {
            theClone.list.add(item == null ? null : (Group) item.clone());
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GroupArrayList)) {
            return false;
        }
        return list.equals(((GroupArrayList) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
