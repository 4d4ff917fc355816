/*
 * Turns configuration entries named shared.um.* into a list of JNDI environment properties for
 * connecting to an LDAP directory. Each setter carries its configuration name in the annotation
 * and stores the incoming string under the matching JNDI key through the inherited
 * addProperty(String, String), which builds a PropertyBean and either replaces an entry that
 * equals() it or appends. Values are kept as strings with no parsing or checking, and null or
 * empty values are stored too. The resulting list is read back as an array through getProperty.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;

public class DirectoryPropertyBeansContainer extends PropertyBeansContainer {

    /**
     * Keys stored in the list; these five are the standard javax.naming.Context environment names
     * for provider URL, initial context factory, principal, credentials and authentication mode.
     */
    public static final String UDDI_PROVIDER_URL = "java.naming.provider.url";
    public static final String UDDI_FACTORY_INITIAL = "java.naming.factory.initial";
    public static final String UDDI_PRINICPAL = "java.naming.security.principal";
    public static final String UDDI_CREDENTIALS = "java.naming.security.credentials";
    public static final String UDDI_AUTHENTICATION = "java.naming.security.authentication";

    /**
     * Connection timeout key read by the JDK's LDAP provider, which interprets the value in
     * milliseconds.
     */
    public static final String UDDI_CONN_TIMEOUT = "com.sun.jndi.ldap.connect.timeout";
    
    /**
     * Connection pooling keys of the JDK LDAP provider, stored in the list under these names like
     * the other entries.
     */
    public static final String UDDI_CONN_POOL = "com.sun.jndi.ldap.connect.pool";
    public static final String UDDI_CONN_POOL_AUTHENTICATION = "com.sun.jndi.ldap.connect.pool.authentication";
    public static final String UDDI_CONN_POOL_DEBUG = "com.sun.jndi.ldap.connect.pool.debug";
    public static final String UDDI_CONN_POOL_INITSIZE = "com.sun.jndi.ldap.connect.pool.initsize";
    public static final String UDDI_CONN_POOL_MAXSIZE = "com.sun.jndi.ldap.connect.pool.maxsize";
    public static final String UDDI_CONN_POOL_PROTOCOL = "com.sun.jndi.ldap.connect.pool.protocol";
    public static final String UDDI_CONN_POOL_TIMEOUT = "com.sun.jndi.ldap.connect.pool.timeout";

    /**
     * Configuration-side names; each maps one-to-one to the key with the same suffix above, for
     * example shared.um.java.naming.provider.url to java.naming.provider.url.
     */
    public static final String PROPERTY_PROVIDER_URL = "shared.um.java.naming.provider.url";
    public static final String PROPERTY_FACTORY_INITIAL = "shared.um.java.naming.factory.initial";
    public static final String PROPERTY_PRINICPAL = "shared.um.java.naming.security.principal";
    public static final String PROPERTY_CREDENTIALS = "shared.um.java.naming.security.credentials";
    public static final String PROPERTY_AUTHENTICATION = "shared.um.java.naming.security.authentication";

    /**
     * The LDAP names drop the com.sun.jndi prefix: shared.um.ldap.connect.timeout maps to
     * com.sun.jndi.ldap.connect.timeout.
     */
    public static final String PROPERTY_CONN_TIMEOUT = "shared.um.ldap.connect.timeout";

    public static final String PROPERTY_CONN_POOL = "shared.um.ldap.connect.pool";
    public static final String PROPERTY_CONN_POOL_AUTHENTICATION = "shared.um.ldap.connect.pool.authentication";
    public static final String PROPERTY_CONN_POOL_DEBUG = "shared.um.ldap.connect.pool.debug";
    public static final String PROPERTY_CONN_POOL_INITSIZE = "shared.um.ldap.connect.pool.initsize";
    public static final String PROPERTY_CONN_POOL_MAXSIZE = "shared.um.ldap.connect.pool.maxsize";
    public static final String PROPERTY_CONN_POOL_PROTOCOL = "shared.um.ldap.connect.pool.protocol";
    public static final String PROPERTY_CONN_POOL_TIMEOUT = "shared.um.ldap.connect.pool.timeout";


    /**
     * Example: a value for shared.um.java.naming.provider.url lands as one property named
     * java.naming.provider.url holding that value; a second call goes through the same equals()
     * lookup in addProperty.
     */
    @ConfigurationPropertyNameAware(PROPERTY_PROVIDER_URL)
    public void setLdapProviderUrl(String propertyValue) {
        addProperty(UDDI_PROVIDER_URL, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_FACTORY_INITIAL)
    public void setLdapFactoryInitial(String propertyValue) {
        addProperty(UDDI_FACTORY_INITIAL, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_PRINICPAL)
    public void setLdapSecPrincipal(String propertyValue) {
        addProperty(UDDI_PRINICPAL, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CREDENTIALS)
    public void setLdapCredentials(String propertyValue) {
        addProperty(UDDI_CREDENTIALS, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_AUTHENTICATION)
    public void setLdapAuthentication(String propertyValue) {
        addProperty(UDDI_AUTHENTICATION, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL)
    public void setLdapConnPool(String propertyValue) {
        addProperty(UDDI_CONN_POOL, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL_AUTHENTICATION)
    public void setLdapConnPoolAuthentication(String propertyValue) {
        addProperty(UDDI_CONN_POOL_AUTHENTICATION, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL_DEBUG)
    public void setLdapConnPoolDebug(String propertyValue) {
        addProperty(UDDI_CONN_POOL_DEBUG, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL_INITSIZE)
    public void setLdapConnPoolInitSize(String propertyValue) {
        addProperty(UDDI_CONN_POOL_INITSIZE, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL_MAXSIZE)
    public void setLdapConnPoolMaxSize(String propertyValue) {
        addProperty(UDDI_CONN_POOL_MAXSIZE, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL_PROTOCOL)
    public void setLdapConnPoolProtocol(String propertyValue) {
        addProperty(UDDI_CONN_POOL_PROTOCOL, propertyValue);
    }

    @ConfigurationPropertyNameAware(PROPERTY_CONN_POOL_TIMEOUT)
    public void setLdapConnPoolTimeout(String propertyValue) {
        addProperty(UDDI_CONN_POOL_TIMEOUT, propertyValue);
    }

    /**
     * Declared last, although its key sits beside the authentication ones; the order of setter
     * calls decides only the order of new entries in the list.
     */
    @ConfigurationPropertyNameAware(PROPERTY_CONN_TIMEOUT)
    public void setLdapConnTimeout(String propertyValue) {
        addProperty(UDDI_CONN_TIMEOUT, propertyValue);
    }
}
