package com.hp.ixretia.um.config.beans.group;

import com.ixretia.uddi.group.config.Group;
import com.ixretia.uddi.group.config.GroupInfo;

/**
 * Bean for group UDDI standard config.
 * It holds the config value used for the built-in default group.
 */
public class DefaultGroupBean implements Group.DefaultGroup {
    /**
     * Stays null until setGroupInfo is called.
     */
    private GroupInfo groupInfo = null;

    /**
     * Returns a new GroupInfoBean that is not stored here. It only takes effect once passed to
     * setGroupInfo.
     */
    public GroupInfo newGroupInfo() {
        return new GroupInfoBean();
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }
}
