package com.hp.ixretia.um.config.beans.directory;

import com.ixretia.uddi.account.config.Directory;

/**
 * Name/value property of the directory configuration. Two properties are equal when their names
 * are, so PropertyBeansContainer.addProperty replaces a property of the same name.
 */
public class PropertyBean implements Directory.Property {

    private String name = null;
    private String value = null;

    public PropertyBean() {
    }

    public PropertyBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Directory.Property)) return false;
        String otherName = ((Directory.Property) obj).getName();
        return name != null ? name.equals(otherName) : otherName == null;
    }

    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
