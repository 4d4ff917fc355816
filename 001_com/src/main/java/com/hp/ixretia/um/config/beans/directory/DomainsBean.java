/*
 * Holds the enabled and disabled domain lists of a scenario; both factories return
 * EnableDisableBean, which implements both interfaces, and neither stores the new object, so the
 * caller passes it to setEnable or setDisable.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

public class DomainsBean implements Directory.Scenarios.Scenario.Domains {

    private Enable enable = null;

    private Disable disable = null;

    public DomainsBean() {
    }

    public Enable newEnable() {
        return new EnableDisableBean();
    }

    public Enable getEnable() {
        return enable;
    }

    public void setEnable(Enable enable) {
        this.enable = enable;
    }

    public Disable newDisable() {
        return new EnableDisableBean();
    }

    public Disable getDisable() {
        return disable;
    }

    public void setDisable(Disable disable) {
        this.disable = disable;
    }
}
