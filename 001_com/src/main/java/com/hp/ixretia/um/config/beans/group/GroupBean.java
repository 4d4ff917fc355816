/*
 * Holds the group section of the UDDI configuration: a backend, a default group, a default result
 * size and a warnings flag. The new* methods only create GroupBackendBean or DefaultGroupBean
 * instances and do not store them. A caller must fill the object and pass it to the matching
 * setter; otherwise the getter keeps returning null.
 */
package com.hp.ixretia.um.config.beans.group;

import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.group.config.Group;

/**
 * Bean for configuration of group standard UDDI config.
 */
public class GroupBean implements Group {
    private Backend backend = null;
    private DefaultGroup defaultGroup = null;
    /**
     * Stays -1 until setDefaultResultSize is called; this class assigns no meaning to that value.
     */
    private int defaultResultSize = -1;
    private boolean suppressWarnings = false;

    public Backend newBackend() {
        return new GroupBackendBean();
    }

    public Backend getBackend() {
        return backend;
    }

    public void setBackend(Backend backend) {
        this.backend = backend;
    }

    public DefaultGroup newDefaultGroup() {
        return new DefaultGroupBean();
    }

    public DefaultGroup getDefaultGroup() {
        return defaultGroup;
    }

    public void setDefaultGroup(DefaultGroup defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public int getDefaultResultSize() {
        return defaultResultSize;
    }

    public void setDefaultResultSize(int defaultResultSize) {
        this.defaultResultSize = defaultResultSize;
    }

    public boolean getSuppressWarnings() {
        return suppressWarnings;
    }

    public void setSuppressWarnings(boolean supressWarnings) {
        this.suppressWarnings = supressWarnings;
    }

    public void setSuppressWarnings() {
        throw new NotImplementedException(new L10nUserManagement("NotImplementedException.MethodNotImplemented_RP1", new String[]{"setSuppressWarnings()"}));
    }
}
