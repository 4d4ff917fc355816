/*
 * Collects the LDAP attribute names configured for user accounts into the property mapping held by
 * the PropertiesMappingBean superclass. Each setter is bound through
 * @ConfigurationPropertyNameAware to one shared.um.account.* key. It takes the configured
 * attribute name, wraps it in a MappingPropertyBean paired with a fixed model property name, and
 * hands that to addProperty. The class keeps no state of its own, so the resulting mapping depends
 * entirely on which setters are invoked and on how the inherited addProperty stores entries.
 */
package com.hp.ixretia.um.config.beans.directory.account;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationRefreshable;
import com.hp.ixretia.um.config.beans.directory.PropertiesMappingBean;

/**
 * User Account has to be mapped to default Data Model.<br>
 * This configuration beans provides a mapping of model properties to LDAP attributes.
 */
public class UserAccountPropertiesMappingBean extends PropertiesMappingBean implements ConfigurationRefreshable {
    /**
     * Configuration keys, one per setter; each is used only as the annotation value on the
     * matching setter below, so renaming a key here changes which configuration entry feeds that
     * setter.
     */
    private static final String LDAP_DESCRIPTION_PROPERTY_NAME = "shared.um.account.ldapDescription";
    private static final String LDAP_LOGIN_NAME_PROPERTY_NAME = "shared.um.account.ldapLoginName";
    private static final String LDAP_FULL_NAME_PROPERTY_NAME = "shared.um.account.ldapFullName";
    private static final String LDAP_EMAIL_PROPERTY_NAME = "shared.um.account.ldapEmail";
    private static final String LDAP_LANGUAGE_CODE_PROPERTY_NAME = "shared.um.account.ldapLanguageCode";
    private static final String LDAP_BUS_NAME_PROPERTY_NAME = "shared.um.account.ldapBusinessName";
    private static final String LDAP_PHONE_PROPERTY_NAME = "shared.um.account.ldapPhone";
    private static final String LDAP_ALTERNATE_PHONE_PROPERTY_NAME = "shared.um.account.ldapAlternatePhone";
    private static final String LDAP_ADRESS_PROPERTY_NAME = "shared.um.account.ldapAddress";
    private static final String LDAP_CITY_PROPERTY_NAME = "shared.um.account.ldapCity";
    private static final String LDAP_COUNTRYPROPERTY_NAME = "shared.um.account.ldapCountry";
    private static final String LDAP_BLOCKED_PROPERTY_NAME = "shared.um.account.ldapBlocked";
    private static final String LDAP_ZIP_PROPERTY_NAME = "shared.um.account.ldapZip";


    public UserAccountPropertiesMappingBean() {

    }

    /**
     * The literal model property name is the first MappingPropertyBean argument and the configured
     * LDAP attribute the second; for example, setLdapLoginName("uid") adds the pair loginName →
     * uid.
     */
    @ConfigurationPropertyNameAware(LDAP_LOGIN_NAME_PROPERTY_NAME)
    public void setLdapLoginName(String ldapProperty) {
        addProperty(new MappingPropertyBean("loginName", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_EMAIL_PROPERTY_NAME)
    public void setLdapEmail(String ldapProperty) {
        addProperty(new MappingPropertyBean("email", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_FULL_NAME_PROPERTY_NAME)
    public void setLdapFullName(String ldapProperty) {
        addProperty(new MappingPropertyBean("fullName", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_LANGUAGE_CODE_PROPERTY_NAME)
    public void setLdapLanguageCode(String ldapProperty) {
        addProperty(new MappingPropertyBean("languageCode", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_BUS_NAME_PROPERTY_NAME)
    public void setLdapBusinessName(String ldapProperty) {
        addProperty(new MappingPropertyBean("businessName", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_PHONE_PROPERTY_NAME)
    public void setLdapPhone(String ldapProperty) {
        addProperty(new MappingPropertyBean("phone", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_ALTERNATE_PHONE_PROPERTY_NAME)
    public void setLdapAlternatePhone(String ldapProperty) {
        addProperty(new MappingPropertyBean("alternatePhone", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_ADRESS_PROPERTY_NAME)
    public void setLdapAddress(String ldapProperty) {
        addProperty(new MappingPropertyBean("address", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_CITY_PROPERTY_NAME)
    public void setLdapCity(String ldapProperty) {
        addProperty(new MappingPropertyBean("city", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_COUNTRYPROPERTY_NAME)
    public void setLdapCountry(String ldapProperty) {
        addProperty(new MappingPropertyBean("country", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_ZIP_PROPERTY_NAME)
    public void setLdapZip(String ldapProperty) {
        // Each call builds a new MappingPropertyBean, so invoking the same setter twice passes two
        // separate entries with the same model name to addProperty; how such duplicates are
        // resolved is up to the superclass.
        addProperty(new MappingPropertyBean("zip", ldapProperty));
    }

    /**
     * The blocked flag is mapped like the text fields: only the attribute name is recorded here,
     * and nothing in this class interprets the attribute's value.
     */
    @ConfigurationPropertyNameAware(LDAP_BLOCKED_PROPERTY_NAME)
    public void setLdapBlocked(String ldapProperty) {
        addProperty(new MappingPropertyBean("blocked", ldapProperty));
    }

    @ConfigurationPropertyNameAware(LDAP_DESCRIPTION_PROPERTY_NAME)
    public void setLdapDescription(String ldapProperty) {
        addProperty(new MappingPropertyBean("description", ldapProperty));
    }
}
