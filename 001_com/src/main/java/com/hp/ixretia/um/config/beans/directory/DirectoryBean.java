/*
 * Holds one directory's configuration: two flags, scenarios, a user and a group definition, and
 * properties that live in an attached PropertiesContainer rather than in this bean. Property reads
 * and writes are forwarded to that container, so setPropertiesContainer must be called before
 * setProperty or addProperty, or the values are dropped. The new* methods only create empty beans
 * (ScenariosBean, UserGroupBean) for the caller to fill and pass back through the matching setter;
 * they do not attach anything. No-argument setters and the PropertyCoded methods throw
 * NotImplementedException carrying a localized message key and the method's name.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.Directory;

public class DirectoryBean implements Directory {

    private boolean suppressWarnings = false;

    private boolean extraBind = false;

    private PropertiesContainer propertiesContainer = null;

    private Scenarios scenarios = null;

    private User user = null;

    private Group group = null;

    public DirectoryBean() {
    }

    public boolean getSuppressWarnings() {
        return this.suppressWarnings;
    }

    /**
     * The parameter spelling differs from the field; the value is stored as given, and the flag
     * defaults to false.
     */
    public void setSuppressWarnings(boolean supressWarnings) {
        this.suppressWarnings = supressWarnings;
    }

    /**
     * Throws on every call; only the boolean overload changes the flag.
     */
    public void setSuppressWarnings() {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1", new String[]{"setSuppressWarnings()"}));

    }

    public boolean getExtraBind() {
        return this.extraBind;
    }

    public void setExtraBind(boolean extraBind) {
        this.extraBind = extraBind;
    }

    public void setExtraBind() {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1", new String[]{"setExtraBind()"}));

    }

    /**
     * Returns null, not an empty array, when no container is attached.
     */
    public Property[] getProperty() {
        return getPropertiesContainer() != null ? getPropertiesContainer().getProperty() : null;
    }

    /**
     * With no container the call does nothing and the items are lost; a later getProperty still
     * returns null.
     */
    public void setProperty(Property[] properties) {
        // add properties into the properties container if it's set
        if (getPropertiesContainer() != null) {
            getPropertiesContainer().setProperty(properties);
        }
    }

    public void addProperty(Property property) {
        // add properties into the properties container if it's set
        if (getPropertiesContainer() != null) {
            getPropertiesContainer().addProperty(property);
        }
    }

    /**
     * Without a container a standalone PropertyBean is returned, so the caller still gets an
     * object to fill, though addProperty will discard it until a container exists.
     */
    public Property newProperty() {
        return getPropertiesContainer() != null ? getPropertiesContainer().newProperty() : new PropertyBean();
    }

    public PropertyCoded[] getPropertyCoded() {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1", new String[]{"getPropertyCoded()"}));

    }

    public void setPropertyCoded(PropertyCoded[] propertyCodedItems) {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1",
                new String[]{"setPropertyCoded(PropertyCoded[] permissionItem)"}));

    }

    public void addPropertyCoded(PropertyCoded propertyCoded) {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1",
                new String[]{"addPropertyCoded(PropertyCoded propertyCoded)"}));

    }

    public PropertyCoded newPropertyCoded() {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1", new String[]{"newPropertyCoded()"}));

    }

    public Scenarios newScenarios() {
        return new ScenariosBean();
    }

    public Scenarios getScenarios() {
        return scenarios;
    }

    public void setScenarios(Scenarios scenarios) {
        this.scenarios = scenarios;
    }

    public void setScenarios() {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1", new String[]{"setScenarios()"}));

    }

    /**
     * User and group share UserGroupBean, which implements both interfaces; the new bean is not
     * stored here until setUser or setGroup is called.
     */
    public User newUser() {
        return new UserGroupBean();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Directory.Group newGroup() {
        return new UserGroupBean();
    }

    public Directory.Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setPropertiesContainer(PropertiesContainer propertiesContainer) {
        this.propertiesContainer = propertiesContainer;
    }

    public PropertiesContainer getPropertiesContainer() {
        return this.propertiesContainer;
    }
}
