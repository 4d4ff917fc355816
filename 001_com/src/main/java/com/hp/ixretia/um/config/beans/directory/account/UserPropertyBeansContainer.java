/*
 * Re-keys the LDAP search settings for user lookups from the shared.um.uddi.ldap.* configuration
 * names to the uddi.ldap.* names, storing each value through the inherited
 * PropertyBeansContainer.addProperty(key, value). Each setter is bound by
 * @ConfigurationPropertyNameAware to a PROPERTY_* key. It writes its argument unchanged under the
 * UDDI_* key, which is the same text without the "shared.um." prefix.
 */
package com.hp.ixretia.um.config.beans.directory.account;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.um.config.beans.directory.PropertyBeansContainer;

/**
 * Account Data Access Condition.
 * Standard UDDI AccessController uses account search conditions defined here.
 * This configuration beans contains LDAP filter.
 * 
 */
public class UserPropertyBeansContainer extends PropertyBeansContainer {
  /**
   * Keys under which the setters store values; the PROPERTY_* constants below are the
   * configuration names the setters are bound to.
   */
  public static final String UDDI_SEARCH_FILTER = "uddi.ldap.searchfilter.user";
  public static final String UDDI_SEARCH_BASE = "uddi.ldap.searchbase.user";
  public static final String UDDI_SEARCH_SCOPE = "uddi.ldap.searchscope.user";
  public static final String UDDI_SEARCH_MAX_RESULT = "uddi.ldap.searchMaxResults.user";
  public static final String UDDI_ALLOW_BLANK_PASSWORD = "uddi.ldap.allowBlankPassword";
  public static final String PROPERTY_SEARCH_FILTER = "shared.um.uddi.ldap.searchfilter.user";
  public static final String PROPERTY_SEARCH_BASE = "shared.um.uddi.ldap.searchbase.user";
  public static final String PROPERTY_SEARCH_SCOPE = "shared.um.uddi.ldap.searchscope.user";
  public static final String PROPERTY_SEARCH_MAX_RESULT = "shared.um.uddi.ldap.searchMaxResults.user";
  public static final String PROPERTY_ALLOW_BLANK_PASSWORD = "shared.um.uddi.ldap.allowBlankPassword";

  public UserPropertyBeansContainer() {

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
   * The maximum result count is kept as a String, with no parsing or range check here. For
   * example, "500" configured under shared.um.uddi.ldap.searchMaxResults.user is stored as "500"
   * under uddi.ldap.searchMaxResults.user.
   */
  @ConfigurationPropertyNameAware(PROPERTY_SEARCH_MAX_RESULT)
  public void setLdapSearchMaxResult(String propertyValue) {
    addProperty(UDDI_SEARCH_MAX_RESULT, propertyValue);
  }

  @ConfigurationPropertyNameAware(PROPERTY_ALLOW_BLANK_PASSWORD)
  public void setLdapAllowBlankPassword(String propertyValue) {
    addProperty(UDDI_ALLOW_BLANK_PASSWORD, propertyValue);
  }
}
