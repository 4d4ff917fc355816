/*
 * Describes how users or groups are found in the directory: a mapping of UDDI names to directory
 * attributes, a set of disabled search bases, and properties. Properties go to an attached
 * PropertiesContainer when one is set and otherwise to a local deprecated array. The choice is
 * made on every call, so attaching a container later hides values already in the array. Nested
 * beans hold the disabled search bases, each one a DN.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserGroupBean implements Directory.User, Directory.Group {

    private Directory.PropertiesMapping propertiesMapping = null;

    /**
     * Used only while propertiesContainer is null.
     */
    @Deprecated
    private Directory.Property[] properties = null;

    private DisableSearchbases disableSearchBases = null;

    private Directory.PropertiesContainer propertiesContainer = null;

    public UserGroupBean() {
    }

    /**
     * Returns a PropertiesMappingBean, which drops mappings without a directory name; it is not
     * stored until setPropertiesMapping is called.
     */
    public Directory.PropertiesMapping newPropertiesMapping() {
        return new PropertiesMappingBean();
    }

    public Directory.PropertiesMapping getPropertiesMapping() {
        return propertiesMapping;
    }

    public void setPropertiesMapping(Directory.PropertiesMapping propertiesMapping) {
        this.propertiesMapping = propertiesMapping;
    }

    /**
     * Example: addProperty(p) with no container fills the array with [p]; after
     * setPropertiesContainer(c), getProperty returns c's contents and p is no longer visible.
     */
    public Directory.Property[] getProperty() {
        return getPropertiesContainer() != null ?
                getPropertiesContainer().getProperty() : properties;
    }

    public void setProperty(Directory.Property[] propertyItems) {
        if (getPropertiesContainer() != null) {
            getPropertiesContainer().setProperty(propertyItems);
        } else {
            this.properties = propertyItems;
        }
    }

    public void addProperty(Directory.Property property) {
        if (getPropertiesContainer() != null) {
            getPropertiesContainer().addProperty(property);
        } else {
            // Local fallback: copy, append and rebuild the array, with no equality check, so
            // duplicates are kept.
            List propertiesList;
            if (properties != null) {
                propertiesList = new ArrayList(Arrays.asList(properties));
            } else {
                propertiesList = new ArrayList();
            }
            propertiesList.add(property);
            properties = (Directory.Property[]) propertiesList.toArray(new Directory.Property[propertiesList.size()]);
        }
    }

    public Directory.Property newProperty() {
        return getPropertiesContainer() != null ?
                getPropertiesContainer().newProperty() : new PropertyBean();
    }

    /**
     * Returns an empty bean that is stored only after setDisableSearchbases.
     */
    public DisableSearchbases newDisableSearchbases() {
        return new DisableSearchBasesBean();
    }

    public DisableSearchbases getDisableSearchbases() {
        return disableSearchBases;
    }

    public void setDisableSearchbases(DisableSearchbases disableSearchbases) {
        this.disableSearchBases = disableSearchbases;
    }

    /**
     * The reference is kept as given, so later changes to the container are seen here.
     */
    public void setPropertiesContainer(Directory.PropertiesContainer propertiesContainer) {
        this.propertiesContainer = propertiesContainer; 
    }

    public Directory.PropertiesContainer getPropertiesContainer() {
        return propertiesContainer;
    }

    /**
     * Disabled search bases, appended by copy in addSearchbase; newSearchbase only creates a
     * SearchbaseBean for the caller to add.
     */
    public static class DisableSearchBasesBean implements DisableSearchbases {

        private Searchbase[] searchbases = null;

        public DisableSearchBasesBean() {
        }

        public Searchbase[] getSearchbase() {
            return searchbases;
        }

        public void setSearchbase(Searchbase[] searchbase) {
            this.searchbases = searchbase;
        }

        public void addSearchbase(Searchbase searchbase) {
            List searchbasesList;
            if (searchbases != null) {
                searchbasesList = new ArrayList(Arrays.asList(searchbases));
            } else {
                searchbasesList = new ArrayList();
            }
            searchbasesList.add(searchbase);
            searchbases = (Searchbase[]) searchbasesList.toArray(new Searchbase[searchbasesList.size()]);
        }

        public Searchbase newSearchbase() {
            return new SearchbaseBean();
        }
    }

    /**
     * Holds one distinguished name, which is null until set.
     */
    public static class SearchbaseBean implements Directory.Group.DisableSearchbases.Searchbase {

        private String dn = null;

        public SearchbaseBean() {
        }

        public String getDn() {
            return dn;
        }

        public void setDn(String dn) {
            this.dn = dn;
        }
    }
}
