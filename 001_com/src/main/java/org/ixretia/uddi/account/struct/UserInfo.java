/*
 * Holds the short form of an account: a required login name and an optional full name, email and
 * description, each checked by its setter. The constructors go through the setters, so they refuse
 * what the setters refuse. check tests the login name again for objects built with the no-argument
 * constructor or filled field by field, as GroupDeserializer does after reading a userInfo
 * element, so a userInfo without a loginName element fails there.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Short description of a user account, as found by a search.
 */
public class UserInfo extends UDDIObject implements Cloneable, Serializable {

    /** Required, 1 to 255 characters. */
    protected String loginName;

    /** Optional, up to 255 characters. */
    protected String fullName;

    /** Optional, up to 255 characters. */
    protected String email;

    /** Optional, up to 255 characters. */
    protected String description;

    public UserInfo() {
    }

    public UserInfo(String loginName) throws InvalidParameterException {
        setLoginName(loginName);
    }

    /**
     * Arguments are set in this order, so a bad loginName throws before any optional field is
     * touched.
     */
    public UserInfo(String loginName, String fullName, String description, String email) throws InvalidParameterException {
        setLoginName(loginName);
        setFullName(fullName);
        setDescription(description);
        setEmail(email);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) throws InvalidParameterException {
        Lengths.required(loginName, "UserInfo.loginName");
        this.loginName = loginName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) throws InvalidParameterException {
        if (fullName != null) {
            Lengths.check(fullName, 0);
        }
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Email is optional here, unlike in UserAccount: null is stored without a check.
     */
    public void setEmail(String email) throws InvalidParameterException {
        if (email != null) {
            Lengths.check(email, 0);
        }
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) throws InvalidParameterException {
        if (description != null) {
            Lengths.check(description, 0);
        }
        this.description = description;
    }

    public void check() throws InvalidParameterException {
        super.check();
        if (loginName == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"UserInfo.loginName"}));
        }
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserInfo)) {
            return false;
        }
        UserInfo temp = (UserInfo) object;
        if (loginName != null ? !loginName.equals(temp.loginName) : temp.loginName != null) return false;
        if (fullName != null ? !fullName.equals(temp.fullName) : temp.fullName != null) return false;
        if (email != null ? !email.equals(temp.email) : temp.email != null) return false;
        if (description != null ? !description.equals(temp.description) : temp.description != null) return false;
        return true;
    }

    /**
     * Mixes in only the login name, which equals also compares; infos that differ only in the
     * optional fields get the same hash.
     */
    public int hashCode() {
        return 29 * super.hashCode() + (loginName != null ? loginName.hashCode() : 0);
    }

    /**
     * Returns null when no login name is set.
     */
    public String toString() {
        return loginName;
    }
}
