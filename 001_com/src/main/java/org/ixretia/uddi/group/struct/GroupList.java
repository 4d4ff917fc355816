/*
 * Carries one page of search results as a list of group descriptions, the list description and the
 * truncated flag. Results can be set as a whole or appended one at a time through addGroupInfo,
 * which creates the list on first use. normalize() prunes an empty list before reporting
 * emptiness, and clone() deep-copies the two mutable parts.
 */
package org.ixretia.uddi.group.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.client.struct.ListDescription;

/**
 * One page of a group search (or the groups of a user): the found groups, the list description and
 * whether the directory truncated the result.
 */
public class GroupList extends UDDIObject implements Cloneable, Serializable {

    protected ListDescription listDescription;

    protected GroupInfoArrayList groupInfoArrayList;

    protected Boolean truncated;

    public GroupList() {
    }

    public ListDescription getListDescription() {
        return listDescription;
    }

    public void setListDescription(ListDescription listDescription) {
        this.listDescription = listDescription;
    }

    public GroupInfoArrayList getGroupInfoArrayList() {
        return groupInfoArrayList;
    }

    public void setGroupInfoArrayList(GroupInfoArrayList groupInfoArrayList) {
        this.groupInfoArrayList = groupInfoArrayList;
    }

    /** appends to the list, which is created when there is none */
    public void addGroupInfo(GroupInfo groupInfo) {
        // Lazy creation lets callers append without setting a list first. A GroupList that never
        // receives an item keeps a null list.
        if (groupInfoArrayList == null) {
            groupInfoArrayList = new GroupInfoArrayList();
        }
        groupInfoArrayList.add(groupInfo);
    }

    public Boolean getTruncated() {
        return truncated;
    }

    public void setTruncated(Boolean truncated) {
        this.truncated = truncated;
    }

    /**
     * Only the group descriptions are validated; listDescription and truncated are not checked
     * here.
     */
    public void check() throws InvalidParameterException {
        super.check();
        if (groupInfoArrayList != null) {
            groupInfoArrayList.check();
        }
    }

    public boolean normalize() {
        // An empty list is replaced by null, so a page without results and without other data
        // reports true.
        if (groupInfoArrayList != null && groupInfoArrayList.normalize()) {
            groupInfoArrayList = null;
        }
        return listDescription == null && groupInfoArrayList == null && truncated == null;
    }

    public Object clone() throws CloneNotSupportedException {
        // truncated is an immutable Boolean and stays shared. The list description and the result
        // list are cloned.
        GroupList theClone = (GroupList) super.clone();
        if (listDescription != null) {
            theClone.listDescription = (ListDescription) listDescription.clone();
        }
        if (groupInfoArrayList != null) {
            theClone.groupInfoArrayList = (GroupInfoArrayList) groupInfoArrayList.clone();
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GroupList)) {
            return false;
        }
        GroupList temp = (GroupList) object;
        if (listDescription != null ? !listDescription.equals(temp.listDescription) : temp.listDescription != null) return false;
        if (groupInfoArrayList != null ? !groupInfoArrayList.equals(temp.groupInfoArrayList) : temp.groupInfoArrayList != null) return false;
        if (truncated != null ? !truncated.equals(temp.truncated) : temp.truncated != null) return false;
        return true;
    }

    public int hashCode() {
        // Only the result list is hashed, and equals compares it too; a null list adds 0.
        return 29 * super.hashCode() + (groupInfoArrayList != null ? groupInfoArrayList.hashCode() : 0);
    }
}
