/*
 * Extends the account search with the name of the group whose members are searched. The group name
 * is checked when it is set and checked again for presence in check(). normalize(), equals() and
 * hashCode() each combine the inherited result with this one field.
 */
package org.ixretia.uddi.group.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.account.struct.Find_userAccount;

/**
 * Search of the members of one group: an account search (name, account find qualifiers, page)
 * restricted to the group named by groupName. It is handed on to the account API as it is.
 */
public class Find_user extends Find_userAccount implements Cloneable, Serializable {

    /** Required, up to 255 characters. */
    protected String groupName;

    /**
     * Leaves groupName null, so check() fails until setGroupName is called.
     */
    public Find_user() {
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Follows the same rules as the group search name: null throws E_MISSING_REQUIRED_ELEMENT, and
     * more than 255 chars throws E_NAME_TOO_LONG.
     */
    public void setGroupName(String groupName) throws InvalidParameterException {
        if (groupName == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Find_user.groupName"}));
        }
        if (groupName.length() > 255) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_LONG,
                    ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
        this.groupName = groupName;
    }

    public void check() throws InvalidParameterException {
        super.check();
        if (groupName == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Find_user.groupName"}));
        }
    }

    public boolean normalize() {
        // The search is empty only if the inherited fields are empty and no group name is set.
        // When the inherited part reports content, groupName is not looked at.
        return super.normalize() && groupName == null;
    }

    public boolean equals(Object object) {
        // The inherited comparison runs before groupName is compared.
        if (!(object instanceof Find_user) || !super.equals(object)) {
            return false;
        }
        Find_user temp = (Find_user) object;
        return groupName != null ? groupName.equals(temp.groupName) : temp.groupName == null;
    }

    public int hashCode() {
        return 29 * super.hashCode() + (groupName != null ? groupName.hashCode() : 0);
    }
}
