/*
 * Gathers the parameters of an account search and validates the name as it is set. The full
 * constructor runs every setter in order, so a bad name throws before any other field is assigned.
 * clone copies the qualifier list, and equals compares all five fields. hashCode mixes in only the
 * name, so requests that differ in the other fields can share a hash.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Account search: the name looked for (a login name or a full name, '%' as wildcard), the find
 * qualifiers, and the page wanted (maxRows items from the 1-based listHead on).
 */
public class Find_userAccount extends UDDIObject implements Cloneable, Serializable {

    /** Required, up to 255 characters. */
    protected String name;

    /** Optional. */
    protected String authInfo;

    /**
     * Null means no qualifiers were given.
     */
    protected FindQualifierArrayList findQualifierArrayList;

    /**
     * Null means no row limit was given.
     */
    protected Integer maxRows;

    /**
     * 1-based position of the first item wanted. Null means none was given.
     */
    protected Integer listHead;

    public Find_userAccount() {
    }

    public Find_userAccount(String name) throws InvalidParameterException {
        setName(name);
    }

    public Find_userAccount(String name, String authInfo, FindQualifierArrayList findQualifierArrayList, Integer maxRows,
            Integer listHead) throws InvalidParameterException {
        setName(name);
        setAuthInfo(authInfo);
        setFindQualifierArrayList(findQualifierArrayList);
        setMaxRows(maxRows);
        setListHead(listHead);
    }

    public String getName() {
        return name;
    }

    /**
     * Null is rejected with E_MISSING_REQUIRED_ELEMENT and more than 255 characters with
     * E_NAME_TOO_LONG. Unlike Lengths.required, this has no minimum: "" passes, while a
     * 256-character name throws.
     */
    public void setName(String name) throws InvalidParameterException {
        if (name == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Find_userAccount.name"}));
        }
        if (name.length() > 255) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_LONG,
                    ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
        this.name = name;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    /**
     * Declares the exception but checks nothing, so null is stored.
     */
    public void setAuthInfo(String authInfo) throws InvalidParameterException {
        this.authInfo = authInfo;
    }

    public FindQualifierArrayList getFindQualifierArrayList() {
        return findQualifierArrayList;
    }

    public void setFindQualifierArrayList(FindQualifierArrayList findQualifierArrayList) throws InvalidParameterException {
        this.findQualifierArrayList = findQualifierArrayList;
    }

    public Integer getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(Integer maxRows) {
        this.maxRows = maxRows;
    }

    public Integer getListHead() {
        return listHead;
    }

    public void setListHead(Integer listHead) {
        this.listHead = listHead;
    }

    /**
     * Gives the clone its own qualifier list object. The name, authInfo, maxRows and listHead are
     * immutable Strings and Integers, so sharing them needs no copy.
     */
    public Object clone() throws CloneNotSupportedException {
        Find_userAccount theClone = (Find_userAccount) super.clone();
        if (findQualifierArrayList != null) {
            theClone.findQualifierArrayList = (FindQualifierArrayList) findQualifierArrayList.clone();
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Find_userAccount)) {
            return false;
        }
        Find_userAccount temp = (Find_userAccount) object;
        if (name != null ? !name.equals(temp.name) : temp.name != null) return false;
        if (authInfo != null ? !authInfo.equals(temp.authInfo) : temp.authInfo != null) return false;
        // Compares the lists with their own equals; a null list equals only another null list.
        if (findQualifierArrayList != null ? !findQualifierArrayList.equals(temp.findQualifierArrayList) : temp.findQualifierArrayList != null) return false;
        if (maxRows != null ? !maxRows.equals(temp.maxRows) : temp.maxRows != null) return false;
        if (listHead != null ? !listHead.equals(temp.listHead) : temp.listHead != null) return false;
        return true;
    }

    /**
     * Only the name is mixed in, while equals also compares authInfo, qualifiers, maxRows and
     * listHead.
     */
    public int hashCode() {
        return 29 * super.hashCode() + (name != null ? name.hashCode() : 0);
    }
}
