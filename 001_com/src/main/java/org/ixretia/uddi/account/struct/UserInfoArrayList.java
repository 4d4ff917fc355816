package org.ixretia.uddi.account.struct;

import java.io.Serializable;
import java.util.ArrayList;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Ordered list of UserInfo items.
 */
public class UserInfoArrayList extends UDDIObject implements Cloneable, Serializable {

    protected ArrayList<UserInfo> list = new ArrayList<UserInfo>();

    public UserInfoArrayList() {
    }

    public UserInfoArrayList(UserInfo[] items) {
        if (items != null) {
            for (UserInfo item : items) {
                list.add(item);
            }
        }
    }

    public boolean add(UserInfo item) {
        return list.add(item);
    }

    public void add(int index, UserInfo item) {
        list.add(index, item);
    }

    public boolean addAll(UserInfoArrayList items) {
        return items != null && list.addAll(items.list);
    }

    public UserInfo get(int index) {
        return list.get(index);
    }

    public UserInfo remove(int index) {
        return list.remove(index);
    }

    public boolean contains(UserInfo item) {
        return list.contains(item);
    }

    public java.util.Iterator<UserInfo> iterator() {
        return list.iterator();
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public UserInfo[] toArray() {
        return list.toArray(new UserInfo[list.size()]);
    }

    public void check() throws InvalidParameterException {
        super.check();
        for (UserInfo item : list) {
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
        UserInfoArrayList theClone = (UserInfoArrayList) super.clone();
        theClone.list = new ArrayList<UserInfo>(list.size());
        for (UserInfo item : list) {
            theClone.list.add(item == null ? null : (UserInfo) item.clone());
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserInfoArrayList)) {
            return false;
        }
        return list.equals(((UserInfoArrayList) object).list);
    }

    public int hashCode() {
        return 29 * super.hashCode() + list.size();
    }

    public String toString() {
        return list.toString();
    }
}
