package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

/**
 * One domain of a scenario's enable or disable list: its name and its DN.
 */
public class EnableDomainBean implements Directory.Scenarios.Scenario.Domains.Domain {

    private String name = null;
    private String dn = null;

    public EnableDomainBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
}
