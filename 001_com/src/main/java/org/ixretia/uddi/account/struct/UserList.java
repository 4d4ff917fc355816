/*
 * Carries one page of account search results: a list description, the found user infos and a
 * truncated flag. All three fields may be null and are set without checks. clone copies the
 * description and the list so the copy can be changed alone. equals compares all three fields,
 * while hashCode uses only the user list.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.client.struct.ListDescription;

/**
 * One page of an account search: the found users, the list description and whether the directory
 * truncated the result.
 */
public class UserList extends UDDIObject implements Cloneable, Serializable {

    protected ListDescription listDescription;

    protected UserInfoArrayList userInfoArrayList;

    protected Boolean truncated;

    public UserList() {
    }

    public UserList(ListDescription listDescription, UserInfoArrayList userInfoArrayList, Boolean truncated) throws InvalidParameterException {
        setListDescription(listDescription);
        setUserInfoArrayList(userInfoArrayList);
        setTruncated(truncated);
    }

    public ListDescription getListDescription() {
        return listDescription;
    }

    public void setListDescription(ListDescription listDescription) {
        this.listDescription = listDescription;
    }

    public UserInfoArrayList getUserInfoArrayList() {
        return userInfoArrayList;
    }

    public void setUserInfoArrayList(UserInfoArrayList userInfoArrayList) {
        this.userInfoArrayList = userInfoArrayList;
    }

    public Boolean getTruncated() {
        return truncated;
    }

    public void setTruncated(Boolean truncated) {
        this.truncated = truncated;
    }

    /**
     * The truncated Boolean is immutable and stays shared; the list clone calls clone on each
     * non-null UserInfo item.
     */
    public Object clone() throws CloneNotSupportedException {
        UserList theClone = (UserList) super.clone();
        if (listDescription != null) {
            theClone.listDescription = (ListDescription) listDescription.clone();
        }
        if (userInfoArrayList != null) {
            theClone.userInfoArrayList = (UserInfoArrayList) userInfoArrayList.clone();
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserList)) {
            return false;
        }
        UserList temp = (UserList) object;
        if (listDescription != null ? !listDescription.equals(temp.listDescription) : temp.listDescription != null) return false;
        if (userInfoArrayList != null ? !userInfoArrayList.equals(temp.userInfoArrayList) : temp.userInfoArrayList != null) return false;
        if (truncated != null ? !truncated.equals(temp.truncated) : temp.truncated != null) return false;
        return true;
    }

    public int hashCode() {
        // The user list's own hashCode adds only its item count, not the items, so pages with the
        // same number of users and different users differ here only through the superclass part.
        return 29 * super.hashCode() + (userInfoArrayList != null ? userInfoArrayList.hashCode() : 0);
    }
}
