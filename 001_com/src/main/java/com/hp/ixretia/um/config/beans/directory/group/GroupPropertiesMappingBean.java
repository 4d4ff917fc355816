/*
 * Records the LDAP attribute names configured for groups as model-to-attribute pairs in the
 * inherited PropertiesMappingBean. Each setter is bound by @ConfigurationPropertyNameAware to one
 * shared.um.group.* key. It passes a new MappingPropertyBean holding a fixed model name and the
 * configured attribute to addProperty.
 */
package com.hp.ixretia.um.config.beans.directory.group;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationRefreshable;
import com.hp.ixretia.um.config.beans.directory.PropertiesMappingBean;

/**
 * Group has to be mapped to default Data Model.<br>
 * This configuration beans provides a mapping of model properties to LDAP attributes.
 */
public class GroupPropertiesMappingBean extends PropertiesMappingBean implements ConfigurationRefreshable {
    private static final String LDAP_NAME_PROPERTY_NAME = "shared.um.group.ldapName";
    private static final String LDAP_OWNER_PROPERTY_NAME = "shared.um.group.ldapOwner";
    private static final String LDAP_MEMBER_PROPERTY_NAME = "shared.um.group.ldapMember";
    private static final String LDAP_DESCRIPTION_PROPERTY_NAME = "shared.um.group.ldapDescription";

    public GroupPropertiesMappingBean() {

    }

    @ConfigurationPropertyNameAware(LDAP_NAME_PROPERTY_NAME)
    public void setLdapName(String ldapProperty) {
        addProperty(new MappingPropertyBean("name", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_OWNER_PROPERTY_NAME)
    public void setLdapOwner(String ldapProperty) {
        addProperty(new MappingPropertyBean("owner", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_MEMBER_PROPERTY_NAME)
    public void setLdapMember(String ldapProperty) {
        // For example, setLdapMember("uniqueMember") adds a MappingPropertyBean pairing the model
        // name member with uniqueMember; this class records the name only and never reads the
        // attribute's values.
        addProperty(new MappingPropertyBean("member", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_DESCRIPTION_PROPERTY_NAME)
    public void setLdapDescription(String ldapProperty) {
        addProperty(new MappingPropertyBean("description", ldapProperty));
    }
}
