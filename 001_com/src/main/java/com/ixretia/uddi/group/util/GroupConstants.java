/*
 * Shared constants for group handling: names of the group backends, LDAP property keys and search
 * defaults, and the single-character flags that the database tables use for boolean columns.
 */
package com.ixretia.uddi.group.util;

public class GroupConstants {

    public static final String LDAP_BACKEND = "ldap";
    public static final String DATABASE_BACKEND = "database";
    public static final String EXTERNAL_BACKEND = "external";
    public static final String EXTERNAL_BACKEND_CLASSNAME = "";
    public static final String DIRECTORY_GROUP_SEARCH_FILTER = "(objectclass=*)";
    public static final String PROPERTY_NAME_4_SEARCH_BASE = "uddi.ldap.searchbase.group";
    public static final String PROPERTY_NAME_4_SEARCH_SCOPE = "uddi.ldap.searchscope.group";
    public static final String PROPERTY_NAME_4_SEARCH_FILTER = "uddi.ldap.searchfilter.group";
    public static final String PROPERTY_NAME_4_MAX_RESULTS = "uddi.ldap.searchMaxResults.group";   //resultSize
    public static final String PROPERTY_NAME_4_DISABLE_SEARCH_BASE = "uddi.ldap.group.disable.searchbase";
    public static final String DIRECTORY_ATTRIBUTE_NAME_4_GROUP_NAME = "cn";
    public static final int DEFAULT_RESULT_SIZE = 10;
    /**
     * The database fetch helpers treat only this value as true; any other column value, including
     * null, reads as false.
     */
    public static final String DATABASE_TRUE = "y";
    public static final String DATABASE_FALSE = "n";

    /**
     * Constants holder, not instantiable.
     */
    private GroupConstants() {
    }
}
