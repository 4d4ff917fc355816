/*
 * One list of domains, used for both the enabled and the disabled side of a scenario.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnableDisableBean implements Directory.Scenarios.Scenario.Domains.Enable,
        Directory.Scenarios.Scenario.Domains.Disable {

    private Directory.Scenarios.Scenario.Domains.Domain[] domains = null;

    public EnableDisableBean() {
    }

    /**
     * Returns the stored array itself, or null before any domain is set or added.
     */
    public Directory.Scenarios.Scenario.Domains.Domain[] getDomain() {
        return domains;
    }

    public void setDomain(Directory.Scenarios.Scenario.Domains.Domain[] domain) {
        domains = domain;
    }

    /**
     * Copies the array into a list, appends and builds a new array, so each add costs a full copy;
     * duplicates and null are kept. Example: [a] plus b gives [a, b].
     */
    public void addDomain(Directory.Scenarios.Scenario.Domains.Domain domain) {
        List domainsList = (domains == null) ? new ArrayList() : new ArrayList(Arrays.asList(domains));
        domainsList.add(domain);
        domains = (Directory.Scenarios.Scenario.Domains.Domain[]) domainsList.toArray(
                new Directory.Scenarios.Scenario.Domains.Domain[domainsList.size()]);
    }

    public Directory.Scenarios.Scenario.Domains.Domain newDomain() {
        return new EnableDomainBean();
    }
}
