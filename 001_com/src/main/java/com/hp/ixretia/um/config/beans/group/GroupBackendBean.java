/*
 * Binds the group backend settings to configuration keys. Each override only adds a
 * @ConfigurationPropertyNameAware annotation naming a shared.um.group.backend.* key and delegates
 * unchanged to BackendBean, so whatever the superclass does with the value still applies.
 */
package com.hp.ixretia.um.config.beans.group;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.um.config.beans.BackendBean;

/**
 * Standard backend bean whose setters carry configuration property annotations
 * for the group backend.
 */
public class GroupBackendBean extends BackendBean {
    @Override
    @ConfigurationPropertyNameAware("shared.um.group.backend.type")
    public void setType(String type) {
        super.setType(type);
    }

    @Override
    @ConfigurationPropertyNameAware("shared.um.group.backend.className")
    public void setClassName(String className) {
        super.setClassName(className);
    }

    @Override
    @ConfigurationPropertyNameAware("shared.um.group.backend.enableMoreBackends")
    public void setEnableMoreBackends(boolean enableMoreBackends) {
        super.setEnableMoreBackends(enableMoreBackends);
    }
}
