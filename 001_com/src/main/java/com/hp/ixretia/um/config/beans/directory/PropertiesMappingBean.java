/*
 * Maps names used on the UDDI side to directory attribute names; addProperty keeps at most one
 * mapping per UDDI name through MappingPropertyBean.equals.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PropertiesMappingBean implements Directory.PropertiesMapping {

    private Property[] properties = null;

    public PropertiesMappingBean() {
    }

    public Property[] getProperty() {
        return properties;
    }

    public void setProperty(Property[] propertyItems) {
        this.properties = propertyItems;
    }

    /**
     * Adds or replaces the mapping of a property in the properties array.
     * Mappings without a directory name are ignored.
     */
    public void addProperty(Property property) {
        // The property must not be null. Example: a directory name of "  " trims to empty and the
        // call does nothing.
        if (property.getDirectoryName() != null && !"".equals(property.getDirectoryName().trim())) {
            List propertiesList = (this.properties == null) ? new ArrayList() : new ArrayList(Arrays
                    .asList(this.properties));

            int index = -1;
            // indexOf calls the new mapping's equals, which matches on UDDI name: an existing (cn,
            // commonName) plus (cn, displayName) replaces index 0, while a mapping with a null
            // UDDI name never matches and is always appended.
            if((index = propertiesList.indexOf(property)) >= 0 ) {
                propertiesList.set(index, property);
            } else {
                propertiesList.add(property);
            }

            this.properties = (Property[]) propertiesList.toArray(new Property[propertiesList.size()]);
        }

    }

    public Property newProperty() {
        return new MappingPropertyBean();
    }

    /**
     * Mapping entry; two entries are equal when this one's UDDI name is non-null and equals the
     * other's, and the directory name is ignored.
     */
    public static class MappingPropertyBean implements Property {

        private String uddiName = null;

        private String directoryName = null;

        public MappingPropertyBean() {
        }

        public MappingPropertyBean(String uddiName, String directoryName) {
            this.uddiName = uddiName;
            this.directoryName = directoryName;
        }

        public String getUddiName() {
            return uddiName;
        }

        public void setUddiName(String uddiName) {
            this.uddiName = uddiName;
        }

        public String getDirectoryName() {
            return directoryName;
        }

        public void setDirectoryName(String directoryName) {
            this.directoryName = directoryName;
        }

        /**
         * Equality is one-sided for null: an entry with a null UDDI name is not equal even to
         * itself.
         */
        public boolean equals(Object obj) {
            if (obj instanceof Property && uddiName != null) {
                return uddiName.equals(((Property) obj).getUddiName());
            }
            return false;
        }
    }
}
