/*
 * Adds a blocked flag to the user info structure, set through the setter or the constructors
 * alongside the inherited login name, full name, description and email.
 */
package org.ixretia.uddi.account.struct;

import org.ixretia.uddi.InvalidParameterException;

public class UserInfoExt extends UserInfo {

    private boolean blocked;

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public UserInfoExt() {
    }

    public UserInfoExt(String loginName, String fullName, String description, String email, boolean blocked) throws InvalidParameterException {
        setLoginName(loginName);
        setFullName(fullName);
        setDescription(description);
        setEmail(email);
        setBlocked(blocked);

    }

    /**
     * Copies the four inherited fields and starts the copy as not blocked; a null argument fails
     * at the first getter.
     */
    public UserInfoExt(UserInfo userInfo) throws InvalidParameterException {
        this(userInfo.getLoginName(), userInfo.getFullName(), userInfo.getDescription(), userInfo.getEmail(), false);
    }   
}
