/*
 * Root of the group configuration: newGroup only creates a GroupBean without keeping it, so
 * getGroup returns null until that object is passed to setGroup.
 */
package com.hp.ixretia.um.config.beans.group;

import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.group.config.Group;
import com.ixretia.uddi.group.config.GroupConfig;

/**
 * Bean for configuration of group standard UDDI config.
 */
public class GroupConfigBean implements GroupConfig, Configuration {
    private Group group = null;

    public Group getGroup() {
        return group;
    }

    public Group newGroup() {
        return new GroupBean();
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
