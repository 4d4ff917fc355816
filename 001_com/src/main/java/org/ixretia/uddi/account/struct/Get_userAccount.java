/*
 * Carries the login name of an account lookup and validates it as it is set.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Request for one user account by its login name.
 */
public class Get_userAccount extends UDDIObject implements Cloneable, Serializable {

    /** Required, 1 to 255 characters. */
    protected String loginName;

    public Get_userAccount() {
    }

    public Get_userAccount(String loginName) throws InvalidParameterException {
        setLoginName(loginName);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) throws InvalidParameterException {
        // Same rule as the enable request: null, empty and over-255 names throw, and the field
        // stays unchanged.
        Lengths.required(loginName, "Get_userAccount.loginName");
        this.loginName = loginName;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Get_userAccount)) {
            return false;
        }
        Get_userAccount temp = (Get_userAccount) object;
        // Equal when the login names are equal. Two default-constructed requests are equal because
        // both names are null.
        return loginName != null ? loginName.equals(temp.loginName) : temp.loginName == null;
    }

    public int hashCode() {
        return 29 * super.hashCode() + (loginName != null ? loginName.hashCode() : 0);
    }
}
