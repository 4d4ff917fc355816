/*
 * Splits a raw login string into a domain and a login name at the first occurrence of a separator,
 * unless the directory configuration reports the single-searchbase scenario. The equals and
 * hashCode methods then compare only those two parts and ignore the raw string.
 */
package com.ixretia.uddi.account.struct;

import com.hp.ixretia.um.config.ConfigManager;
import com.ixretia.uddi.account.config.DirectoryConfig;

public class LoginName {

    public LoginName() {

    }

    /**
     * With separator "/", the input "corp/jdoe" gives domain "corp" and login name "jdoe". The
     * input "jdoe", or any input under the single.ldap.single.searchbase scenario, keeps the whole
     * string as the login name with an empty domain.
     */
    public LoginName(String loginString, String domainSeparator) {
        this.loginString = loginString;

        DirectoryConfig directoryConfig = (DirectoryConfig)ConfigManager.getInstance().getConfiguration("directory");

        int slashIndex = loginString.indexOf(domainSeparator);
        if (!((slashIndex == -1) || "single.ldap.single.searchbase".equals(directoryConfig.getDirectory().getScenarios().getType()))) {
            this.domain = loginString.substring(0, slashIndex);
            this.loginName = loginString.substring(slashIndex + 1);

            // a backslash before the separator escapes it, so the whole string is the login name
            if (domain.endsWith("\\")) {
                // For "corp\/jdoe" slashIndex is 5, so the domain "corp\" is cut to "corp" and
                // joined with "/jdoe", giving login name "corp/jdoe" and an empty domain.
                this.loginName = domain.substring(0, slashIndex - 1) + loginString.substring(slashIndex);
                this.domain = "";
            }
        } else {

            this.domain = "";
            this.loginName = loginString;
        }
    }

    /**
     * Java runs these null initializers before any constructor body, so they don't undo the values
     * the constructor above sets.
     */
    private String loginName = null;
    private String domain = null;
    private String loginString = null;

    public String getLoginName() {
        return this.loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginString() {
        return this.loginString;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /** @see Object#equals(Object) */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LoginName))
            return false;

        final LoginName loginName1 = (LoginName)o;

        if (domain != null ? !domain.equals(loginName1.domain) : loginName1.domain != null)
            return false;
        if (loginName != null ? !loginName.equals(loginName1.loginName) : loginName1.loginName != null)
            return false;

        return true;
    }

    /** @see Object#hashCode() */
    public int hashCode() {
        int result;
        result = (loginName != null ? loginName.hashCode() : 0);
        // Uses the same two fields that equals compares, so equal names hash alike; loginString is
        // left out of both.
        result = 29 * result + (domain != null ? domain.hashCode() : 0);
        return result;
    }
}
