package org.ixretia.uddi.client.struct;

import java.io.Serializable;

import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Describes one page of a result list: how many items the whole result has (actualCount), how many
 * this page holds (includeCount) and the 1-based position of its first item (listHead).
 */
public class ListDescription extends UDDIObject implements Cloneable, Serializable {

    protected int includeCount;

    protected int actualCount;

    protected int listHead;

    public ListDescription() {
    }

    public int getIncludeCount() {
        return includeCount;
    }

    public void setIncludeCount(int includeCount) {
        this.includeCount = includeCount;
    }

    public int getActualCount() {
        return actualCount;
    }

    public void setActualCount(int actualCount) {
        this.actualCount = actualCount;
    }

    public int getListHead() {
        return listHead;
    }

    public void setListHead(int listHead) {
        this.listHead = listHead;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ListDescription)) {
            return false;
        }
        ListDescription temp = (ListDescription) object;
        return includeCount == temp.includeCount && actualCount == temp.actualCount && listHead == temp.listHead;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + includeCount;
        result = 29 * result + actualCount;
        result = 29 * result + listHead;
        return result;
    }
}
