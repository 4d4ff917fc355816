/*
 * Re-keys the LDAP search settings for group lookups. Each setter is bound by
 * @ConfigurationPropertyNameAware to a shared.um.uddi.ldap.*.group key and stores its argument
 * unchanged, through the inherited PropertyBeansContainer.addProperty(key, value), under the
 * matching uddi.ldap.*.group key. Unlike UserPropertyBeansContainer, it has no
 * allow-blank-password setting.
 */
package com.hp.ixretia.um.config.beans.directory.group;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.um.config.beans.directory.PropertyBeansContainer;

/**
 * Group Data Access Condition.
 * Standard UDDI AccessController uses group search conditions defined here.
 * This configuration beans contains LDAP filter for group, search base, search scope and maximum number of search results.
 *
 */
public class GroupPropertyBeansContainer extends PropertyBeansContainer {
    /**
     * Each UDDI_* key equals its PROPERTY_* counterpart minus the "shared.um." prefix, e.g.
     * shared.um.uddi.ldap.searchbase.group → uddi.ldap.searchbase.group.
     */
    public static final String UDDI_SEARCH_FILTER = "uddi.ldap.searchfilter.group";
    public static final String UDDI_SEARCH_BASE = "uddi.ldap.searchbase.group";
    public static final String UDDI_SEARCH_SCOPE = "uddi.ldap.searchscope.group";
    public static final String UDDI_SEARCH_MAX_RESULT = "uddi.ldap.searchMaxResults.group";
    public static final String PROPERTY_SEARCH_FILTER = "shared.um.uddi.ldap.searchfilter.group";
    public static final String PROPERTY_SEARCH_BASE = "shared.um.uddi.ldap.searchbase.group";
    public static final String PROPERTY_SEARCH_SCOPE = "shared.um.uddi.ldap.searchscope.group";
    public static final String PROPERTY_SEARCH_MAX_RESULT = "shared.um.uddi.ldap.searchMaxResults.group";

    public GroupPropertyBeansContainer() {

    }

    @ConfigurationPropertyNameAware(PROPERTY_SEARCH_BASE)
    public void setLdapSearchBase(String propertyValue) {
        addProperty(UDDI_SEARCH_BASE, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_SEARCH_FILTER)
    public void setLdapSearchFilter(String propertyValue) {
        addProperty(UDDI_SEARCH_FILTER, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_SEARCH_SCOPE)
    public void setLdapSearchScope(String propertyValue) {
        addProperty(UDDI_SEARCH_SCOPE, propertyValue);
    }

    /**
     * The count stays a String here, e.g. "100" is stored as "100"; any conversion, and its
     * failure on non-numeric text, happens wherever the value is read.
     */
    @ConfigurationPropertyNameAware(PROPERTY_SEARCH_MAX_RESULT)
    public void setLdapSearchMaxResult(String propertyValue) {
        addProperty(UDDI_SEARCH_MAX_RESULT, propertyValue);
    }

}
