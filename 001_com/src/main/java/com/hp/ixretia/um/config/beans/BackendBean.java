package com.hp.ixretia.um.config.beans;

import com.ixretia.uddi.account.config.Account;
import com.ixretia.uddi.group.config.Group;

/**
 * Spring bean of a user or group backend: its type (database, ldap or external), the class of an
 * external backend and whether more backends are looked up. AccountBackendBean and GroupBackendBean
 * bind its setters to their configuration keys.
 */
public class BackendBean implements Account.Backend, Group.Backend {

    private String type = null;
    private String className = null;
    private boolean enableMoreBackends = false;

    public BackendBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean getEnableMoreBackends() {
        return enableMoreBackends;
    }

    public void setEnableMoreBackends(boolean enableMoreBackends) {
        this.enableMoreBackends = enableMoreBackends;
    }
}
