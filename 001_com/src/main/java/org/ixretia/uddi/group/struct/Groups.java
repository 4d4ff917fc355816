/*
 * Holds an optional list of groups, filled as a whole or through addGroup, which creates the list
 * on first use. check(), normalize(), clone(), equals() and hashCode() each delegate to that list.
 */
package org.ixretia.uddi.group.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * The groups a get, save or delete answers with.
 */
public class Groups extends UDDIObject implements Cloneable, Serializable {

    protected GroupArrayList groupArrayList;

    public Groups() {
    }

    public GroupArrayList getGroupArrayList() {
        return groupArrayList;
    }

    /**
     * Stores the list as given, null included, without checking it.
     */
    public void setGroupArrayList(GroupArrayList groupArrayList) throws InvalidParameterException {
        this.groupArrayList = groupArrayList;
    }

    /** appends to the list, which is created when there is none */
    public void addGroup(Group group) {
        if (groupArrayList == null) {
            groupArrayList = new GroupArrayList();
        }
        groupArrayList.add(group);
    }

    public void check() throws InvalidParameterException {
        super.check();
        if (groupArrayList != null) {
            groupArrayList.check();
        }
    }

    public boolean normalize() {
        // An empty list is dropped, so the result is true both when there is no list and when the
        // list is empty.
        if (groupArrayList != null && groupArrayList.normalize()) {
            groupArrayList = null;
        }
        return groupArrayList == null;
    }

    public Object clone() throws CloneNotSupportedException {
        // The list is replaced by its own clone instead of the shared reference that Object.clone
        // leaves.
        Groups theClone = (Groups) super.clone();
        if (groupArrayList != null) {
            theClone.groupArrayList = (GroupArrayList) groupArrayList.clone();
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Groups)) {
            return false;
        }
        Groups temp = (Groups) object;
        return groupArrayList != null ? groupArrayList.equals(temp.groupArrayList) : temp.groupArrayList == null;
    }

    public int hashCode() {
        return 29 * super.hashCode() + (groupArrayList != null ? groupArrayList.hashCode() : 0);
    }

    public String toString() {
        // String.valueOf gives "null" instead of throwing when there is no list.
        return String.valueOf(groupArrayList);
    }
}
