package org.ixretia.uddi.group.struct;

import java.io.Serializable;
import java.util.ArrayList;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Ordered list of GroupInfo items.
 */
public class GroupInfoArrayList extends UDDIObject implements Cloneable, Serializable {

    protected ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();

    public GroupInfoArrayList() {
    }

    public GroupInfoArrayList(GroupInfo[] items) {
        if (items != null) {
            for (GroupInfo item : items) {
                list.add(item);
            }
        }
    }

    public boolean add(GroupInfo item) {
        return list.add(item);
    }

    public void add(int index, GroupInfo item) {
        list.add(index, item);
    }

    public boolean addAll(GroupInfoArrayList items) {
        return items != null && list.addAll(items.list);
    }

    public GroupInfo get(int index) {
        return list.get(index);
    }

    public GroupInfo remove(int index) {
        return list.remove(index);
    }

    public boolean contains(GroupInfo item) {
        return list.contains(item);
    }

    public java.util.Iterator<GroupInfo> iterator() {
        return list.iterator();
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public GroupInfo[] toArray() {
        return list.toArray(new GroupInfo[list.size()]);
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (GroupInfo item : list) {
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
        GroupInfoArrayList theClone = (GroupInfoArrayList) super.clone();
        theClone.list = new ArrayList<GroupInfo>(list.size());
        for (GroupInfo item : list) {
            theClone.list.add(item == null ? null : (GroupInfo) item.clone());
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GroupInfoArrayList)) {
            return false;
        }
        return list.equals(((GroupInfoArrayList) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
