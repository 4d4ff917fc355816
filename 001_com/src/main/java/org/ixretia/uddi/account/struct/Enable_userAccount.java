/*
 * Carries the two values of an enable request and checks the login name as it is set.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Request to enable (unblock) an account: its login name and the enable code handed out when it was
 * created.
 */
public class Enable_userAccount extends UDDIObject implements Cloneable, Serializable {

    /** Required, 1 to 255 characters. */
    protected String loginName;

    /** Optional. */
    protected String enableCode;

    public Enable_userAccount() {
    }

    /**
     * Runs the setters, so a null, empty or over-255 login name throws before enableCode is
     * assigned.
     */
    public Enable_userAccount(String loginName, String enableCode) throws InvalidParameterException {
        setLoginName(loginName);
        setEnableCode(enableCode);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) throws InvalidParameterException {
        // Rejects null with E_MISSING_REQUIRED_ELEMENT, then a length below 1 or above 255. On
        // failure the field keeps its old value.
        Lengths.required(loginName, "Enable_userAccount.loginName");
        this.loginName = loginName;
    }

    public String getEnableCode() {
        return enableCode;
    }

    /**
     * Not checked: null, empty and long codes are all stored.
     */
    public void setEnableCode(String enableCode) {
        this.enableCode = enableCode;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Enable_userAccount)) {
            return false;
        }
        Enable_userAccount temp = (Enable_userAccount) object;
        if (loginName != null ? !loginName.equals(temp.loginName) : temp.loginName != null) return false;
        if (enableCode != null ? !enableCode.equals(temp.enableCode) : temp.enableCode != null) return false;
        return true;
    }

    /**
     * Only loginName is mixed in, so requests that differ only in enableCode hash alike.
     */
    public int hashCode() {
        return 29 * super.hashCode() + (loginName != null ? loginName.hashCode() : 0);
    }
}
