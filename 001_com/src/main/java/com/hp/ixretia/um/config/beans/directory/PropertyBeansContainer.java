/*
 * Keeps directory properties in a lazily created list and hands them out as arrays; subclasses
 * fill it through addProperty.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.hp.ixretia.configuration.refresh.ConfigurationRefreshable;
import com.ixretia.uddi.account.config.Directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PropertyBeansContainer implements Directory.PropertiesContainer, ConfigurationRefreshable {

    private List<Directory.Property> propertiesList;

    public PropertyBeansContainer() {
    }

    /**
     * Each call builds a fresh array, so changes to that array do not reach the list.
     */
    public Directory.Property[] getProperty() {
        return getPropertiesList().toArray(new Directory.Property[getPropertiesList().size()]);
    }

    public void addProperty(String name, String propertyValue) {
        Directory.Property property = newProperty();
        property.setName(name);
        property.setValue(propertyValue);
        addProperty(property);
    }

    public void addProperty(Directory.Property property) {
        int index = -1;
        // Matching relies on the new property's equals(); an equal entry is overwritten in place
        // and keeps its position.
        if( (index = getPropertiesList().indexOf(property)) != -1) {
            getPropertiesList().set(index, property);
        } else {
            getPropertiesList().add(property);
        }
    }

    public void setProperty(Directory.Property[] propertyItems) {
        // Appends all items without the equals() lookup that addProperty uses; a null array throws
        // NullPointerException.
        getPropertiesList().addAll(Arrays.asList(propertyItems));
    }

    /**
     * Returns the live list, so callers can modify it directly.
     */
    public List<Directory.Property> getPropertiesList() {
        if (propertiesList == null) {
            propertiesList = new ArrayList<>();
        }
        return propertiesList;
    }

    public Directory.Property newProperty() {
        return new PropertyBean();
    }
}
