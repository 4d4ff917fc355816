/*
 * Holds the default group's name, description and owner, plus two flags. Setters write these
 * values and the GroupInfo getters return them unchanged. The strings start as null and the flags
 * as false until set.
 */
package com.hp.ixretia.um.config.beans.group;

import com.ixretia.uddi.group.config.GroupInfo;

/**
 * Configuration bean of the default group's details.
 */
public class GroupInfoBean implements GroupInfo {

    private String name = null;
    private String description = null;
    private String owner = null;
    /**
     * Both flags are primitives, so a flag that was never set reads as false, while a string that
     * was never set reads as null.
     */
    private boolean privateGroup = false;
    private boolean external = false;

    public GroupInfoBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getPrivateGroup() {
        return privateGroup;
    }

    public void setPrivateGroup(boolean privateGroup) {
        this.privateGroup = privateGroup;
    }

    public boolean getExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }
}
