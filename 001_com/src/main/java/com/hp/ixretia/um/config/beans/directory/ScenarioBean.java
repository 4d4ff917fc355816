/*
 * One named scenario with its own properties array and its enable/disable domains; beans made by
 * newProperty and newDomains are not attached until they are passed to addProperty or setDomains.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScenarioBean implements Directory.Scenarios.Scenario {

    private String name = null;

    private Directory.Property[] properties = null;

    private Domains domains = null;

    public ScenarioBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until a property is set or added.
     */
    public Directory.Property[] getProperty() {
        return properties;
    }

    public void setProperty(Directory.Property[] propertyItems) {
        this.properties = propertyItems;
    }

    /**
     * Appends by copying into a new array; duplicates are kept and no equality check is made,
     * unlike the container-based property lists.
     */
    public void addProperty(Directory.Property property) {
        List propertiesList = (this.properties == null) ? new ArrayList() : new ArrayList(Arrays.asList(properties));
        propertiesList.add(property);
        this.properties = (Directory.Property[]) propertiesList.toArray(new Directory.Property[propertiesList.size()]);
    }

    public Directory.Property newProperty() {
        return new PropertyBean();
    }

    public Domains newDomains() {
        return new DomainsBean();
    }

    public Domains getDomains() {
        return domains;
    }

    public void setDomains(Domains domains) {
        this.domains = domains;
    }
}
