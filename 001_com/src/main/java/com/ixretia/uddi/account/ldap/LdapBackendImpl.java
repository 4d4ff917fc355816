/*
 * Connects a user-account service to an LDAP directory through JNDI, handling logins, account
 * lookups, account searches and domain listing. The constructor reads the directory configuration
 * once. That gives two JNDI environments (one holding the service bind credentials, one without
 * them), a scenario type, maps of enabled and disabled domains, and a mapping from UDDI property
 * names to directory attributes. Each public operation opens its own DirContext through
 * getDirContext, works out a search base from the scenario and the domain part of the login
 * string, and searches with filters built from escaped values plus the configured user filter.
 * fetch turns each entry into a map from UDDI property name to a set of values. The fill methods
 * then copy that map into a UserAccount or UserInfo, taking the lexicographically smallest value
 * when there are several. Login first resolves the user's DN with the service environment and then
 * proves the password by binding a second context as that DN.
 */
package com.ixretia.uddi.account.ldap;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.config.Directory;
import com.ixretia.uddi.account.config.DirectoryConfig;
import com.ixretia.uddi.account.struct.Find_userAccountExt;
import com.ixretia.uddi.account.struct.LoginName;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.AccountHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.L10n;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.ExternalBackendApi;
import org.ixretia.uddi.account.struct.FindQualifier;
import org.ixretia.uddi.account.struct.FindQualifierArrayList;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;

/**
 * Configuration fields are written only during construction and read afterwards. Only providerUrl
 * and scenarioType go through synchronized accessors; the other fields are plain reads.
 */
public class LdapBackendImpl implements ExternalBackendApi {
    private static final Log log = LogFactory.getLog(LdapBackendImpl.class);

    /**
     * When true, logWarning drops truncation warnings. It is set to false if the configuration
     * getter throws.
     */
    private boolean suppressWarnings = false;
    /**
     * When true, getDirContext calls reconnect right after creating each context, which binds
     * again with the environment's credentials. If the configuration getter throws,
     * initDirectoryProperties sets it to true, not to the false initializer.
     */
    private boolean extraBind = false;

    /**
     * Full JNDI environment, including pool options and the service principal and credentials.
     * Every service-side search and lookup context is built from it.
     */
    protected Hashtable dirEnv = null;
    /**
     * Kept outside both environment tables because getDirContext inserts a provider URL that
     * depends on the scenario, and in the multiple-LDAP case that URL embeds the domain.
     */
    private String providerUrl = null;
    /**
     * Same entries as dirEnv except connection-pool options, principal and credentials. login
     * copies it and adds the user's own DN and password.
     */
    protected Hashtable dirEnvWithoutSecurity = null;

    /**
     * UDDI property name (loginName, email, blocked, ...) to directory attribute name. It never
     * holds a "dn" entry, because fetch fills "dn" from the entry's own name.
     */
    protected HashMap userPropertiesMapping = null;
    /**
     * Directory attribute compared against login names. A loginName mapping in the user properties
     * replaces it.
     */
    protected String dirLoginName = "uid";
    /**
     * Set from a fullName mapping. The full-name search in getUserFilter reads
     * userPropertiesMapping directly instead.
     */
    protected String dirFullName = null;

    /**
     * Stored lower-cased so that getDomainName can find it inside a lower-cased DN.
     */
    protected String userSearchBase = null;
    /**
     * ANDed into every user filter. Configured values pass through filterMakeFit, so they always
     * arrive parenthesised.
     */
    protected String userSearchFilter = "(objectclass=*)";
    protected int userSearchScope = SearchControls.ONELEVEL_SCOPE;
    /**
     * Zero means no limit. Otherwise it caps search results, and the count limit sent to the
     * server is one higher so truncation can be detected.
     */
    protected int userMaxResults = 0;
    protected boolean allowBlankPassword = false;

    /**
     * Chooses how getDirContext builds the provider URL and how getSearchbase derives the search
     * base.
     */
    private int scenarioType = AccountConstants.SCENARIO_DEFAULT_TYPE;
    /**
     * With domainPostfix and userSearchBase, builds a domain's search base in the form prefix +
     * domain + "," + [postfix + ","] + userSearchBase. Prefix and postfix are lower-cased when
     * configured.
     */
    protected String domainPrefix = "ou=";
    protected String domainPostfix = "";
    /**
     * Single character that separates domain from user name in login strings. Only the first
     * character of the configured value is kept.
     */
    protected String domainDelimiter = "/";

    protected final Object contextSync = new Object();

    /**
     * Attributes requested on each user search. It holds every mapped directory attribute,
     * duplicates included.
     */
    protected StringArrayList userReturningAttributes = null;

    /**
     * Domain name to its configured lower-cased DN, for the single-LDAP multiple-searchbase
     * scenario.
     */
    protected HashMap enableDomains = new HashMap();
    /**
     * Reverse of enableDomains (DN to domain name). It lets findSearchBase skip dynamically found
     * DNs that are already configured.
     */
    protected HashMap enableDomainsInversive = new HashMap();
    /**
     * Lower-cased DNs that getSearchbase refuses and findSearchBase leaves out.
     */
    protected HashSet<String> disableDomains = new HashSet<String>();


    /**
     * Passed as the request controls when a context is created or reconnected, so no LDAP controls
     * are sent.
     */
    private static final Control[] EMPTY_CONTROLS = new Control[0];

    private static final Pattern ATTRIBUTE_DESCRIPTION = Pattern.compile("([A-Za-z][A-Za-z0-9-]*|[0-9]+(\\.[0-9]+)*)(;[A-Za-z0-9-]+)*");


    /**
     * Synchronized so callers on other threads see the value that was written during construction.
     */
    protected synchronized String getProviderUrl() {
        return providerUrl;
    }

    /**
     * Written only from initDirectoryProperties while the Directory.Property array is read.
     */
    private synchronized void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    /**
     * Synchronized for the same visibility reason as getProviderUrl. The returned constant drives
     * the switches in getDirContext, getSearchbase and changeInfos.
     */
    protected synchronized int getScenarioType() {
        return scenarioType;
    }

    private synchronized void setScenarioType(int scenarioType) {
        this.scenarioType = scenarioType;
    }


    /**
     * Default constructor
     */
    public LdapBackendImpl() {
        // Configuration is loaded eagerly. Any failure becomes a LocalizedRuntimeException, so an
        // instance never exists half-configured.
        init();
    }

    /**
     * Reads the "directory" configuration bean and fills the environments, flags, scenario and
     * user mapping in that order. Every exception, including the checked ones raised here, is
     * logged and rethrown as an unchecked LocalizedRuntimeException.
     */
    protected void initDirectoryProperties() {
        try {
            DirectoryConfig directoryConfig = (DirectoryConfig) ConfigManager.getInstance().getConfiguration("directory");
            // The missing-configuration exception is thrown inside the try, so the outer catch
            // rewraps it as the generic initialisation error.
            if (directoryConfig == null) {
                throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_MissingDirectoryConfiguration"));
            }
            Directory directory = directoryConfig.getDirectory();
            // With no Directory element nothing is set, and dirEnv and dirEnvWithoutSecurity stay
            // null.
            if (directory != null) {

                try {
                    suppressWarnings = directory.getSuppressWarnings();
                } catch (Exception e) {
                    suppressWarnings = false;
                }

                try {
                    extraBind = directory.getExtraBind();
                } catch (Exception e) {
                    extraBind = true;
                }

                // Built in local tables and assigned to the fields in one step, so the fields
                // never hold a partly built environment.
                Hashtable dirEnv = new Hashtable();
                Hashtable dirEnvWithoutSecurity = new Hashtable();

                Directory.Property[] properties = directory.getProperty();
                if (properties != null) {
                    for (Directory.Property property : properties) {
                        if (property != null) {
                            String propertyName = property.getName();

                            // The provider URL goes into neither table, because getDirContext adds
                            // it itself according to the scenario.
                            if (Context.PROVIDER_URL.equals(propertyName)) {

                                setProviderUrl(property.getValue());

                            } else {
                                // com.sun.jndi.ldap.connect.* options are only set when they have a value
                                if (propertyName.startsWith("com.sun.jndi.ldap.connect")) {
                                    String value = property.getValue();
                                    if (value != null && !"".equals(value)) {
                                        dirEnv.put(propertyName, value);
                                    }
                                } else {
                                    dirEnv.put(propertyName, property.getValue());
                                }

                                // Pool options and the service principal and credentials stay out
                                // of the second table. That way the login bind carries only the
                                // user's DN and password, not the service identity.
                                if (propertyName != null && !propertyName.startsWith("com.sun.jndi.ldap.connect.pool")
                                        && !"java.naming.security.principal".equals(propertyName)
                                        && !"java.naming.security.credentials".equals(propertyName)) {
                                    dirEnvWithoutSecurity.put(propertyName, property.getValue());
                                }
                            }
                        }
                    }
                }

                // Starts empty so that a directory bean whose getPropertyCoded throws
                // NotImplementedException is treated as having no coded properties.
                Directory.PropertyCoded[] propertiesCoded = new Directory.PropertyCoded[0];
                try {
                    propertiesCoded = directory.getPropertyCoded();
                } catch (NotImplementedException nie) {
                }

                if (propertiesCoded != null) {
                    for (Directory.PropertyCoded propertyCoded : propertiesCoded) {
                        if (propertyCoded != null) {
                            String propertyName = propertyCoded.getName();
                            // The coded value is stored as returned by getValue_coded, with no
                            // decoding here, and it overrides a plain property of the same name.
                            dirEnv.put(propertyName, propertyCoded.getValue_coded());

                            if (propertyName != null && !propertyName.startsWith("com.sun.jndi.ldap.connect.pool")
                                    && !"java.naming.security.principal".equals(propertyName)
                                    && !"java.naming.security.credentials".equals(propertyName)) {
                                dirEnvWithoutSecurity.put(propertyName, propertyCoded.getValue_coded());
                            }
                        }
                    }
                }

                // The fields are set before initLdaps, which reads and changes them through dirEnv
                // and dirEnvWithoutSecurity.
                this.dirEnv = dirEnv;
                this.dirEnvWithoutSecurity = dirEnvWithoutSecurity;

                initLdaps();
                // Scenario setup comes before the user mapping. Both can throw, and either failure
                // aborts construction through the outer catch.
                initScenariosProperties(directory.getScenarios());
                initUserDefinedProperties(directory);
            }
        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13000_InvalidInitialization"), e);
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13000_InvalidInitialization"), e);
        }
    }

    /**
     * Set CustomizedSSLSocketFactory if the LDAPS scheme is used
     */
    private void initLdaps() {
        // previously set providerUrl
        Object providerUrl = getProviderUrl();

        // check if socket factory was already set
        String socketFactoryKey = "java.naming.ldap.factory.socket";
        // A socket factory configured explicitly is left as it is. The special value "default"
        // removes the key so JNDI falls back to its built-in factory.
        Object socketFactory = dirEnv.get(socketFactoryKey);
        if (socketFactory == null) {
            String factoryClass = "com.hp.ixretia.security.ssl.CustomizedSSLSocketFactory";
            // For an ldaps URL, the customized SSL socket factory is installed in both
            // environments only if its class can be loaded. Otherwise the environments stay
            // unchanged and the failure is logged at debug level.
            if (providerUrl != null && providerUrl.toString().startsWith("ldaps")) {
                // does the socket factory class exist
                try {
                    Class.forName(factoryClass);

                    // if so, use it
                    dirEnv.put(socketFactoryKey, factoryClass);
                    dirEnvWithoutSecurity.put(socketFactoryKey, factoryClass);
                    log.debug("Context properties enhanced with: " + socketFactoryKey + "=" + factoryClass);

                } catch (Exception e) {
                    // class not present, no custom socket factory set
                    log.debug("No custom socket factory set!", e);
                }
            }
        } else if (socketFactory.equals("default")) {
            dirEnv.remove(socketFactoryKey);
            dirEnvWithoutSecurity.remove(socketFactoryKey);
        }
    }

    /**
     * Maps the configured scenario type string to a constant. Only
     * "single.ldap.multiple.searchbase" reads further scenario details. A missing Scenarios
     * element or an unknown type aborts initialisation.
     */
    protected void initScenariosProperties(Directory.Scenarios scenarios) throws LocalizedAccountException {
        if (scenarios != null) {
            String type = scenarios.getType();
            if ("single.ldap.single.searchbase".equals(type)) {
                setScenarioType(AccountConstants.TYPE_SCENARIO_SINGLE_LDAP);
            } else if ("single.ldap.multiple.searchbase".equals(type)) {
                setScenarioType(AccountConstants.TYPE_SCENARIO_SINGLE_LDAP_DOMAIN);
                initSingleLdapMultipleScenario(scenarios.getScenario());
            } else if ("multiple.ldap.single.searchbase".equals(type)) {
                setScenarioType(AccountConstants.TYPE_SCENARIO_MULTIPLE_LDAP);
            } else {
                log.error(new L10nUserManagement("ERROR_13002_NotAllowedLdapScenarioType_P1", new String[]{type}));
                throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_NotAllowedLdapScenarioType_P1", new String[]{type}));
            }
        } else {
            log.error(new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", new String[]{"scenarios"}));
            throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", new String[]{"scenarios"}));
        }
    }

    /**
     * Scans the scenario list for the entry named "single.ldap.multiple.searchbase" and reads its
     * delimiter, prefix and postfix, then its enabled and disabled domain lists. If no entry has
     * that name, initialisation fails.
     */
    private void initSingleLdapMultipleScenario(Directory.Scenarios.Scenario[] scenarios) throws LocalizedAccountException {
        boolean exist = false;
        if (scenarios != null) {
            for (int i = 0; i < scenarios.length; i++) {
                Directory.Scenarios.Scenario scenario = scenarios[i];
                if (scenario != null) {
                    String name = scenario.getName();
                    if ("single.ldap.multiple.searchbase".equals(name)) {
                        exist = true;
                        Directory.Property[] properties = scenario.getProperty();
                        for (int j = 0; j < properties.length; j++) {
                            Directory.Property property = properties[j];
                            String propertyName = property.getName();
                            if ("uddi.ldap.domain.delimiter".equals(propertyName)) {
                                String val = property.getValue();
                                // Only the first character is kept, so a configured "::" gives
                                // ":". An empty value leaves the default "/".
                                if (val != null && val.length() > 0)
                                    domainDelimiter = val.substring(0, 1);
                            } else if ("uddi.ldap.domain.prefix".equals(propertyName)) {
                                domainPrefix = property.getValue().toLowerCase();
                            } else if ("uddi.ldap.domain.postfix".equals(propertyName)) {
                                domainPostfix = property.getValue().toLowerCase();
                            }
                        }

                        Directory.Scenarios.Scenario.Domains domains = scenario.getDomains();
                        if (domains != null) {
                            Directory.Scenarios.Scenario.Domains.Enable enable = domains.getEnable();
                            if (enable != null) {
                                Directory.Scenarios.Scenario.Domains.Domain[] enableDomainArray = enable.getDomain();
                                for (int j = 0; j < enableDomainArray.length; j++) {
                                    Directory.Scenarios.Scenario.Domains.Domain enableDomain = enableDomainArray[j];
                                    // DNs are lower-cased so that later membership tests in
                                    // enableDomainsInversive and disableDomains ignore case,
                                    // matching the lower-cased search results.
                                    String dn = enableDomain.getDn().toLowerCase();

                                    // When several enabled domains share a DN, the first one
                                    // listed wins and the later ones are ignored.
                                    if (!enableDomainsInversive.containsKey(dn)) {
                                        String domainName = AccountHelper.realLoginName(enableDomain.getName());

                                        // A domain name that contains the delimiter would be split
                                        // wrongly by LoginName, so it is rejected during startup.
                                        if (domainName.indexOf(domainDelimiter) >= 0) {
                                            throw new RuntimeException(new L10nUserManagement("ERROR_13003_InvalidDelimiter", new Object[]{enableDomain.getName(), dn, domainDelimiter}).getString());
                                        }
                                        enableDomains.put(domainName, dn);
                                        enableDomainsInversive.put(dn, domainName);
                                    }
                                }
                            }
                            Directory.Scenarios.Scenario.Domains.Disable disable = domains.getDisable();
                            if (disable != null) {
                                Directory.Scenarios.Scenario.Domains.Domain[] disableDomainArray = disable.getDomain();
                                for (int j = 0; j < disableDomainArray.length; j++) {
                                    Directory.Scenarios.Scenario.Domains.Domain domain = disableDomainArray[j];
                                    // Disabled DNs are stored lower-cased to match the lower-cased
                                    // comparisons in getSearchbase and findSearchBase.
                                    disableDomains.add(domain.getDn().toLowerCase());
                                }
                            }
                        }
                    }
                }
            }
            if (!exist) {
                log.error(new L10nUserManagement("ERROR_13002_AppropriateScenarioTypeNotExist_P1", new String[]{"single.ldap.multiple.searchbase"}));
                throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_AppropriateScenarioTypeNotExist_P1", new String[]{"single.ldap.multiple.searchbase"}));
            }
        } else {
            log.error(new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", new String[]{"scenario"}));
            throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfiguration_P1", new String[]{"scenario"}));
        }
    }

    /**
     * Extension point for subclasses. The default reads only the user section.
     */
    protected void initUserDefinedProperties(Directory directory) throws Exception {
        initUserProperties(directory);
    }

    /**
     * Reads the user attribute mapping and then the user search settings: filter, search base,
     * scope, maximum result count and whether a blank password is allowed.
     */
    protected void initUserProperties(Directory directory) throws LocalizedAccountException {
        if (directory != null) {
            Directory.User user = directory.getUser();
            if (user != null) {
                Directory.PropertiesMapping userPropsMapping = user.getPropertiesMapping();
                if (userPropsMapping != null) {
                    userPropertiesMapping = new HashMap();

                    // Created only if absent, so attributes already added (for example by a
                    // subclass) are kept and the new ones appended.
                    if (userReturningAttributes == null) {
                        userReturningAttributes = new StringArrayList();
                    }

                    Directory.PropertiesMapping.Property[] props = userPropsMapping.getProperty();
                    if (props != null) {
                        for (int i = 0; i < props.length; i++) {
                            Directory.PropertiesMapping.Property prop = props[i];
                            if (prop != null) {
                                String uddiPropertyName = prop.getUddiName();
                                if ("loginName".equals(uddiPropertyName)) {
                                    dirLoginName = prop.getDirectoryName();
                                } else if ("fullName".equals(uddiPropertyName)) {
                                    dirFullName = prop.getDirectoryName();
                                }
                                // "dn" is left out of the mapping and the returned attributes,
                                // because fetch stores the entry's distinguished name under "dn"
                                // itself.
                                if (!"dn".equals(uddiPropertyName)) {
                                    userPropertiesMapping.put(uddiPropertyName, prop.getDirectoryName());
                                    userReturningAttributes.add(prop.getDirectoryName());
                                }
                            }
                        }
                    }
                }
                Directory.Property[] props = user.getProperty();
                for (int i = 0; i < props.length; i++) {
                    Directory.Property prop = props[i];
                    String propertyName = prop.getName();
                    if ("uddi.ldap.searchfilter.user".equals(propertyName)) {
                        // Normalised so it can be concatenated straight into composite filters
                        // such as "(&(uid=x)" + filter + ")".
                        userSearchFilter = filterMakeFit(prop.getValue());                        
                    } else if ("uddi.ldap.searchbase.user".equals(propertyName)) {
                        userSearchBase = prop.getValue().toLowerCase();
                    } else if ("uddi.ldap.searchscope.user".equals(propertyName)) {
                        // Must be 0, 1 or 2 (object, one-level or subtree scope). Any other number
                        // aborts initialisation, and a non-numeric value throws
                        // NumberFormatException, which the outer catch wraps.
                        userSearchScope = Integer.parseInt(prop.getValue());
                        if (userSearchScope != SearchControls.OBJECT_SCOPE && userSearchScope != SearchControls.ONELEVEL_SCOPE && userSearchScope != SearchControls.SUBTREE_SCOPE) {
                            throw new LocalizedAccountException(13002, new L10nUserManagement("ERROR_13002_InvalidConfigurationSearchScope_P1", new Integer[]{new Integer(userSearchScope)}));
                        }
                    } else if ("uddi.ldap.searchMaxResults.user".equals(propertyName)) {
                        userMaxResults = Integer.parseInt(prop.getValue());
                    } else if ("uddi.ldap.allowBlankPassword".equals(propertyName)) {
                        // Boolean.valueOf yields true only for "true", case-insensitively. Any
                        // other value, including null, gives false.
                        allowBlankPassword = Boolean.valueOf(prop.getValue());
                    }
                }
            }
        }
    }

    /**
     * Wraps the filter in parentheses where they are missing.
     * @param filter
     * @return
     */
    protected String filterMakeFit(String filter) {
        // check if there is filter type like "(objectclass=*)" or "objectclass=*"
        String result = filter.trim();
        // Adds the missing outer parentheses. For example " objectclass=person " becomes
        // "(objectclass=person)", and "(objectclass=*)" comes back unchanged after trimming.
        if (result.charAt(0) != '(') result ='('+result;
        if (result.length() == 0 || result.charAt(result.length() - 1) != ')') result += ')';
        return result;
    }

    /**
     * Builds user search controls from the configured scope and returned attributes. A limited
     * search asks the server for one entry more than the cap: with userMaxResults 50 the count
     * limit is 51, so a 51st entry reveals truncation. An unlimited search, or a cap of 0, sends
     * 0, which means no limit.
     */
    protected SearchControls getUserConstraints(boolean limited) {
        SearchControls userConstraints = new SearchControls();
        userConstraints.setSearchScope(userSearchScope);
        userConstraints.setReturningAttributes(userReturningAttributes.toArray());
        if (limited) {
            userConstraints.setCountLimit(userMaxResults == 0 ? 0 : userMaxResults + 1);
        } else {
            userConstraints.setCountLimit(0);
        }
        return userConstraints;
    }

    /**
     * Loads the configuration, then writes every resulting setting to the debug log so the
     * effective configuration can be checked at startup.
     */
    protected void init() {

        initDirectoryProperties();

        log.debug("Initial setting of properties.");
        log.debug("dirEnv: ");
        if (dirEnv != null) {
            logEntrySet(dirEnv.entrySet());
        } else {
            log.debug("    null");
        }
        log.debug("providerUrl: " + getProviderUrl() + "");
        log.debug("dirEnvWithoutSecurity: ");
        if (dirEnvWithoutSecurity != null) {
            logEntrySet(dirEnvWithoutSecurity.entrySet());
        } else {
            log.debug("    null");
        }

        log.debug("userPropertiesMapping: ");
        if (userPropertiesMapping != null) {
            logEntrySet(userPropertiesMapping.entrySet());
        } else {
            log.debug("    null");
        }
        log.debug("dirLoginName: " + dirLoginName);
        log.debug("userSearchBase: " + userSearchBase);
        log.debug("userSearchFilter: " + userSearchFilter);
        log.debug("userSearchScope: " + userSearchScope);
        log.debug("userMaxResults: " + userMaxResults);
        log.debug("scenarioType: " + getScenarioType());

        log.debug("domainPrefix: " + domainPrefix);
        log.debug("domainPostfix: " + domainPostfix);
        log.debug("domainDelimiter: " + domainDelimiter);

        log.debug("userReturningAttributes: " + userReturningAttributes);
        log.debug("enableDomains: ");
        if (enableDomains != null) {
            logEntrySet(enableDomains.entrySet());
        } else {
            log.debug("    null");
        }
        log.debug("enableDomainsInversive: ");
        if (enableDomainsInversive != null) {
            logEntrySet(enableDomainsInversive.entrySet());
        } else {
            log.debug("    null");
        }
        log.debug("disableDomains: ");
        if (disableDomains != null) {
            logSet(disableDomains);
        } else {
            log.debug("    null");
        }
        log.debug("End initial setting of properties.");
    }

    /**
     * Writes each key/value pair at debug level. Environment tables are passed in too, so
     * configured credentials appear in the debug output.
     */
    protected void logEntrySet(Set entrySet) {
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            log.debug("    key: " + entry.getKey() + ", value: " + entry.getValue() + "");
        }
    }

    protected void logSet(Set<String> set) {
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            log.debug("    item: " + iterator.next());
        }
    }

    protected DirContext getDirContext(Hashtable enviroment, String domain) throws NamingException, LocalizedAccountException {
        log.debug("getDirContext");
        Hashtable env = new Hashtable();
        env.putAll(enviroment);

        switch (getScenarioType()) {
            case AccountConstants.TYPE_SCENARIO_SINGLE_LDAP:
                env.put(Context.PROVIDER_URL, getProviderUrl());
                break;
            case AccountConstants.TYPE_SCENARIO_SINGLE_LDAP_DOMAIN:
                env.put(Context.PROVIDER_URL, getProviderUrl());
                break;
            case AccountConstants.TYPE_SCENARIO_MULTIPLE_LDAP:
                env.put(Context.PROVIDER_URL, "ldap:///" + "dc=" + domain + ',' + getProviderUrl());
                break;
            case AccountConstants.TYPE_SCENARIO_MULTIPLE_LDAP_DOMAIN:
                log.error(new L10nUserManagement("ERROR_13009_Unsupported"));
                throw new LocalizedAccountException(13009, new L10nUserManagement("ERROR_13009_Unsupported"));
            default:
                log.error(new L10nUserManagement("ERROR_13009_Unsupported"));
                throw new LocalizedAccountException(13009, new L10nUserManagement("ERROR_13009_Unsupported"));
        }


        log.debug("Enviroment properties: ");
        logEntrySet(env.entrySet());

		// Creating the InitialLdapContext performs the bind with whatever principal and
		// credentials the copied environment holds.
		InitialLdapContext ctx = new InitialLdapContext(env, EMPTY_CONTROLS);

        if (extraBind) {
            // perform an extra bind
            try {
                // The second bind runs on the same context. If it fails, the context is closed
                // before the exception is rethrown so the connection is not left open.
                ctx.reconnect(EMPTY_CONTROLS);
            } catch (NamingException e) {
                ctx.close();
                throw e;
            }
        }

        return ctx;
    }

    /**
     * Returns true only when the login string resolves to exactly one directory DN and a context
     * bound as that DN with the given password can be opened. A missing user or a rejected bind
     * returns false. Connection problems on the service side throw.
     */
    public boolean login(String loginString, String password) throws LocalizedAccountException {
        log.debug("login (" + loginString + ')');
        boolean result = false;

        // blank password is rejected unless allowed by configuration
        if ("".equals(password) && !allowBlankPassword) {
            return result;
        }

        // Taken from the environment without the service identity, so the second bind carries only
        // the user's DN and password.
        Hashtable env = new Hashtable();
        env.putAll(dirEnvWithoutSecurity);

        // Splits the login string at domainDelimiter into domain and bare login name.
        LoginName loginName = new LoginName(loginString, domainDelimiter);

        String dn = null;

        DirContext ctx = null;
        try {
            try {
                // The DN lookup runs with the service credentials in dirEnv, because an anonymous
                // search may not see the user entry.
                ctx = getDirContext(dirEnv, loginName.getDomain());
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }

            dn = loginName2DirectoryLoginName(loginName, ctx);
            if (dn != null) {
                // Collapses doubled backslashes in the resolved DN before it is used as the bind
                // principal.
                dn = removeUselessEscapes(dn);
            }
        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }

        log.debug("dn = " + dn);
        // No entry, or no entry whose login attribute matches, means the user is unknown and the
        // login fails without an exception.
        if (dn == null) {
            return false;
        }
        env.put("java.naming.security.principal", dn);
        env.put("java.naming.security.credentials", password);

        DirContext ctxTmp = null;
        try {
            try {
                // Reaching the next line means the server accepted the DN and password. A
                // NamingException from the bind (for example wrong credentials) is only logged,
                // and result stays false.
                ctxTmp = getDirContext(env, loginName.getDomain());
                result = true;
            } catch (NamingException e) {
                log.error("NamingException", e);
            }
        } finally {
            try {
                if (ctxTmp != null) {
                    ctxTmp.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }

        log.debug("result of login: " + result);

        return result;
    }

    /**
     * Replaces each pair of consecutive backslash characters with one, working on the
     * platform-default bytes. For example the characters a, two backslashes, b become a, one
     * backslash, b.
     */
    protected String removeUselessEscapes(String s) {
        int counter = 0;
        byte[] bytes = s.getBytes();
        byte[] newBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\\' && bytes[i + 1] == '\\') {
                newBytes[counter++] = bytes[i++];
            } else {
                newBytes[counter++] = bytes[i];
            }
        }
        return new String(newBytes, 0, counter);
    }

    /**
     * In the single-LDAP and multiple-LDAP scenarios the configured base is returned unchanged. In
     * the domain scenario a configured enabled domain returns its DN directly; otherwise the DN is
     * built from prefix, escaped domain, optional postfix and base. For example "ou=" + "sales" +
     * "," + "dc=example,dc=com" gives "ou=sales,dc=example,dc=com", and a postfix "ou=domains"
     * gives "ou=sales,ou=domains,dc=example,dc=com".
     */
    protected String getSearchbase(String searchbase, String domain) throws LocalizedAccountException {
        log.debug("getSearchbase(" + searchbase + ", " + domain + ')');

        String result = null;
        switch (getScenarioType()) {
            case AccountConstants.TYPE_SCENARIO_SINGLE_LDAP:
                result = searchbase;
                break;
            case AccountConstants.TYPE_SCENARIO_SINGLE_LDAP_DOMAIN:
                String dn = (String) enableDomains.get(domain);
                if (dn != null) {
                    // A DN from the enabled list is returned without the disabled-domain check
                    // below.
                    return dn;
                } else {
                    result = domainPrefix + (domain != null ? escapeDN(domain) : domain) + ',' + (domainPostfix.length() > 0 ? domainPostfix + ',' : "") + searchbase;

                    // Compared lower-cased because disableDomains stores lower-cased DNs and the
                    // domain part keeps the user's case.
                    if (disableDomains.contains(result.toLowerCase())) {
                        throw new LocalizedAccountException(13005, new L10nUserManagement("ERROR_13005_DomainIsDisable_P1", new String[]{result}));
                    }
                }
                break;
            case AccountConstants.TYPE_SCENARIO_MULTIPLE_LDAP:
                result = searchbase;
                break;
            case AccountConstants.TYPE_SCENARIO_MULTIPLE_LDAP_DOMAIN:
                log.error(new L10nUserManagement("ERROR_13009_Unsupported"));
                throw new LocalizedAccountException(13009, new L10nUserManagement("ERROR_13009_Unsupported"));
            default:
                log.error(new L10nUserManagement("ERROR_13009_Unsupported"));
                throw new LocalizedAccountException(13009, new L10nUserManagement("ERROR_13009_Unsupported"));
        }
        log.debug("result of getSearchBase: " + result);
        return result;
    }

    /**
     * Extension point mapping a login name to the DN used as the bind principal. The default
     * resolves it through a directory search.
     */
    protected String loginName2DirectoryLoginName(LoginName loginName, DirContext ctx) throws LocalizedAccountException {
        return getDistinguishedName(loginName, ctx);
    }

    /**
     * Searches with no count limit and asks getEntryDN for absolute DNs, because the result is
     * used as a bind principal. It returns null for no match and throws when more than one entry
     * carries the login name, so a login never binds as an ambiguous user.
     */
    protected String getDistinguishedName(LoginName loginName, DirContext ctx) throws LocalizedAccountException {
        String objectFilter = getUserFilter(loginName.getLoginName());      
        StringArrayList listDN = getEntryDN(objectFilter, loginName.getLoginName(), getSearchbase(userSearchBase, loginName.getDomain()), getUserConstraints(false), ctx, true);

        if (listDN == null) {
            return null;
        }

        if (listDN.size() > 1) {
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13000_DirObjectDuplicit_P1", new String[]{objectFilter}));
        }

        return listDN.get(0);
    }

    /**
     * Opens a context for the login's domain, delegates the lookup, and closes the context on
     * every path. A close failure replaces the result with a 13001 exception.
     */
    public UserAccount getUserAccount(String loginString) throws LocalizedAccountException {
        LoginName loginName = new LoginName(loginString, domainDelimiter);

        DirContext ctx = null;
        try {
            try {
                ctx = getDirContext(dirEnv, loginName.getDomain());
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"), e);
            }
            return getUserAccount(loginString, ctx);
        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"), e);
            }
        }
    }

    /**
     * Groups the login strings by domain, then runs one OR-filter search per domain on its own
     * context. The order of the returned accounts follows the HashMap iteration over domains, not
     * the input order, and logins that match no entry are simply absent.
     */
    public List<UserAccount> getUserAccounts(List<String> loginNames) throws LocalizedAccountException {
        DirContext ctx = null;
        Map<String, List<LoginName>> usersByDomains = new HashMap<String, List<LoginName>>();
        List<UserAccount> accounts = new ArrayList<UserAccount>();

        for (String login : loginNames) {
            LoginName loginName = new LoginName(login, domainDelimiter);            
            addValueToListInMap(usersByDomains, loginName.getDomain(), loginName);
        }

        try {
            for (Map.Entry<String, List<LoginName>> entry: usersByDomains.entrySet()) {
                try {
                    // the context of the previous domain is done with
                    if (ctx != null) {
                        // The previous domain's context is closed before the next one is opened. A
                        // failure to close it lands in the catch below and is reported as an open
                        // failure.
                        ctx.close();
                    }
                    ctx = getDirContext(dirEnv, entry.getKey());
                } catch (NamingException e) {
                    log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
                    throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
                }
                if (!entry.getValue().isEmpty())
                    accounts.addAll(getUserAccounts(entry.getValue(), ctx));
            }

            return accounts;
        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Looks up one account by its bare login name and the domain's search base. It returns null
     * when nothing matches, and getObjectProperties fails when more than one entry matches. The
     * account keeps the full login string, domain part included.
     */
    protected UserAccount getUserAccount(String loginString, DirContext ctx) throws LocalizedAccountException {
        LoginName loginName = new LoginName(loginString, domainDelimiter);

        String objectFilter = getUserFilter(loginName.getLoginName());        

        Map<String, HashSet<String>> properties = getObjectProperties(objectFilter, getSearchbase(userSearchBase, loginName.getDomain()), getUserConstraints(false), userPropertiesMapping, ctx);

        if (properties == null) {
            return null;
        }

        UserAccountExt userAccount = new UserAccountExt();
        try {
            userAccount.setLoginName(loginString);

            Set<String> dnSet = properties.get("dn");
            if (dnSet != null) {
                for (Iterator<String> iterator = dnSet.iterator(); iterator.hasNext();) {
                    // Only the first element of the set is used. fetch puts exactly one DN under
                    // "dn".
                    userAccount.setLdapDn(iterator.next());
                    break;
                }
            }

        } catch (InvalidParameterException e) {
            log.error(new L10nUserManagement("ERROR_13003_InvalidFormatLoginName_P1", new String[]{loginString}));
            throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_InvalidFormatLoginName_P1", new String[]{loginString}));
        }
        fillUserAccount(properties, userAccount);

        return userAccount;
    }

    /**
     * Every login in the list must share a domain, because the search base comes from the first
     * element only. getUserAccounts guarantees this by grouping on the domain.
     */
    protected List<UserAccount> getUserAccounts(List<LoginName> loginNames, DirContext ctx) throws LocalizedAccountException {
        List<String> logins = new ArrayList<String>();
        List<UserAccount> userAccounts = new ArrayList<UserAccount>();
        for (LoginName loginName : loginNames) {
            logins.add(loginName.getLoginName());
        }

        String objectFilter = getUsersFilter(logins);
        // Maps each bare login name back to the login string the caller supplied, so the returned
        // accounts carry the domain part.
        Map<String, String> loginNameToLoginString = new HashMap<String, String>();
        for (LoginName loginName : loginNames) {
             loginNameToLoginString.put(loginName.getLoginName(), loginName.getLoginString());
        }

        List<Map<String, java.util.HashSet<String>>> properties = getObjectsProperties(objectFilter, getSearchbase(userSearchBase, loginNames.get(0).getDomain()), getUserConstraints(false), userPropertiesMapping, ctx);

        if (properties == null) {
            return userAccounts;
        }

        for (Map<String, HashSet<String>> property : properties) {
            UserAccountExt ua = new UserAccountExt();
            try {
                // The directory's login value must equal a requested name exactly for
                // loginNameToLoginString to find it. Entries whose value differs, for example only
                // in letter case, are dropped from the result.
                String loginNameFromProperties = property.get("loginName").iterator().next();
                String loginString = loginNameToLoginString.get(loginNameFromProperties);
                if (loginString != null) {
                    ua.setLoginName(loginString);
                    Set<String> dnSet = property.get("dn");
                    if (dnSet != null) {
                        for (Iterator<String> iterator = dnSet.iterator(); iterator.hasNext();) {
                            ua.setLdapDn(iterator.next());
                            break;
                        }
                    }

                    fillUserAccount(property, ua);
                    userAccounts.add(ua);
                }
            } catch (InvalidParameterException e) {
                log.error(new L10nUserManagement("ERROR_13003_InvalidFormatLoginName_P1", new String[]{ua.getLoginName()}));
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_InvalidFormatLoginName_P1", new String[]{ua.getLoginName()}));
            }
        }
        return userAccounts;
    }

    /**
     * Finds the single account whose given attribute equals the value. The attribute name is
     * checked against ATTRIBUTE_DESCRIPTION and the value is filter-escaped, so neither can change
     * the filter's structure. The search uses the scenario's base for a null domain, and more than
     * one match, or no login name, raises 13001.
     */
    public UserAccount getUserAccountByProperty(String propertyName, String propertyValue) throws LocalizedAccountException {
        if (propertyName == null || !ATTRIBUTE_DESCRIPTION.matcher(propertyName).matches()) {
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
        DirContext ctx = null;
        try {
            try {
                ctx = getDirContext(dirEnv, null);
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
            String objectFilter = "(&(" + propertyName + '=' + escape(propertyValue) + ')' + userSearchFilter + ')';

            Map properties = getObjectProperties(objectFilter, getSearchbase(userSearchBase, null), getUserConstraints(false), userPropertiesMapping, ctx);

            Set propertyValues;
            Iterator iter;
            // No entry, or an entry without any loginName value, is reported as a missing login
            // name.
            if ((properties == null) || ((propertyValues = (Set) properties.get("loginName")).size() < 1) || !(iter = propertyValues.iterator()).hasNext()) {
                log.error(new L10nUserManagement("ERROR_13001_NoValueIsInDirectory_P1", new String[]{"loginName"}));
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }

            String loginName = (String) iter.next();
            while (iter.hasNext()) {
                log.debug(new L10nUserManagement("ERROR_13001_MoreThanOneLoginNameIsInDirectory_P1", new String[]{propertyValue}));
                String next = (String) iter.next();
                // Keeps the lexicographically smallest login so the choice does not depend on
                // HashSet order. For example {"bob", "alice"} gives "alice".
                if ((loginName == null) || ((next != null) && (next.compareTo(loginName) < 0))) {
                    loginName = next;
                }
            }

            UserAccount userAccount = new UserAccountExt();
            try {
                userAccount.setLoginName(loginName);
            } catch (InvalidParameterException e) {
                log.error(new L10nUserManagement("ERROR_13003_InvalidFormatLoginName_P1", new String[]{loginName}));
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_InvalidFormatLoginName_P1", new String[]{loginName}));
            }

            fillUserAccount(properties, userAccount);

            return userAccount;

        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Appends to the list stored under the key, creating that list on first use. A null domain key
     * works because the map is a HashMap.
     */
    protected void addValueToListInMap(Map<String, List<LoginName>> inputMap, String key, LoginName value) {
        if (inputMap.containsKey(key)) {
            inputMap.get(key).add(value);
        } else {
            List<LoginName> list = new ArrayList<LoginName>();
            list.add(value);
            inputMap.put(key, list);
        }
    }

    /**
     * Example: dirLoginName "uid", login "a*b" and user filter "(objectclass=person)" give
     * "(&(uid=a\2ab)(objectclass=person))". The asterisk is escaped, so it matches literally.
     */
    protected String getUserFilter(String loginName) {
        return "(&(" + dirLoginName + '=' + escape(loginName) + ')' + userSearchFilter + ')';
    }

    /**
     * Example: ["ann", "bob"] gives "(&(|(uid=ann)(uid=bob))(objectclass=*))". Each name is
     * escaped as in getUserFilter.
     */
    protected String getUsersFilter(List<String> loginNames) {
        StringBuffer filter = new StringBuffer();
        filter.append("(&(|");
        for (String currentLoginName : loginNames) {
            filter.append('(').append(dirLoginName).append('=').append(escape(currentLoginName)).append(')');
        }
        filter.append(')').append(userSearchFilter).append(')');
        return filter.toString();
    }

    /**
     * Escapes the five characters that are special in LDAP search filters as a backslash plus two
     * hex digits: backslash to \5c, * to \2a, ( to \28, ) to \29, NUL to \00. For example "a(b"
     * becomes "a\28b". An empty string is returned as the same instance.
     */
    protected String escape(String val) {
        StringBuffer result = null;
        char[] chars = val.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (result == null) {
                // On the first iteration the buffer starts with the empty prefix, so every later
                // character is copied through the switch.
                result = new StringBuffer(new String(chars, 0, i));
            }
            switch (chars[i]) {
                case '\\':
                    result.append("\\5c");
                    break;
                case '*':
                    result.append("\\2a");
                    break;
                case '(':
                    result.append("\\28");
                    break;
                case ')':
                    result.append("\\29");
                    break;
                case 0:
                    result.append("\\00");
                    break;
                default:
                    result.append(chars[i]);
            }
        }
        if (result != null) {
            return result.toString();
        } else {
            return val;
        }
    }

    /**
     * For each property picks one value: the only one, or the lexicographically smallest when
     * there are several, logging the ambiguity at debug level. An empty set passes null. The
     * chosen value goes to the single-property fillUserAccount.
     */
    protected void fillUserAccount(Map<String, HashSet<String>> properties, UserAccount userAccount) throws LocalizedAccountException {
        Set<Map.Entry<String, HashSet<String>>> props = properties.entrySet();
        Iterator<Map.Entry<String, HashSet<String>>> iterator = props.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HashSet<String>> property = iterator.next();
            String propertyName = property.getKey();
            Set<String> propertyValues = property.getValue();
            String propertyValue = null;
            if (propertyValues.size() >= 1) {
                Iterator<String> iter = propertyValues.iterator();
                if (iter.hasNext()) {
                    propertyValue = iter.next();
                    if (iter.hasNext()) {
                        while (iter.hasNext()) {
                            String next = iter.next();
                            if ((propertyValue == null) || ((next != null) && (next.compareTo(propertyValue) < 0))) {
                                propertyValue = next;
                            }
                        }
                        if ("loginName".equals(propertyName)) {
                            log.debug(new L10nUserManagement("ERROR_13001_MoreThanOneLoginNameIsInDirectory_P1", new String[]{propertyValue}));
                        } else {
                            // getLoginName is called only to build this message, but it throws
                            // when the map holds no loginName values.
                            log.debug(new L10nUserManagement("ERROR_13001_MoreThanOneValueIsInDirectoryForAccount_P3", new Object[]{propertyName, getLoginName(properties), propertyValue}));
                        }

                    }
                }
            }
            fillUserAccount(propertyName, propertyValue, userAccount);
        }
    }

    /**
     * Returns the loginName value, or the smallest one when there are several. It throws 13001
     * when the map has no loginName entry or that entry is empty.
     */
    private String getLoginName(Map<String, HashSet<String>> properties) throws LocalizedAccountException {
        if (properties != null && properties.get("loginName") != null) {
            Set<String> propertyValues = properties.get("loginName");
            if (propertyValues.size() == 1) {
                for (Iterator<String> iter = propertyValues.iterator(); iter.hasNext();) {
                    return iter.next();
                }
            } else {
                for (Iterator<String> iter = propertyValues.iterator(); iter.hasNext();) {
                    String propertyValue = iter.next();
                    while (iter.hasNext()) {
                        String next = iter.next();
                        if ((propertyValue == null) || ((next != null) && (next.compareTo(propertyValue) < 0))) {
                            propertyValue = next;
                        }
                    }
                    log.debug(new L10nUserManagement("ERROR_13001_MoreThanOneLoginNameIsInDirectory_P1", new String[]{propertyValue}));
                    return propertyValue;
                }
            }
        }
        log.error(new L10nUserManagement("ERROR_13001_NoValueIsInDirectory_P1", new String[]{"loginName"}));
        throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
    }

    /**
     * Copies one property onto the account. Email is set only when non-empty, and the limit fields
     * are parsed as integers. Names not listed here (dn, loginName, member, ...) are ignored. A
     * non-numeric or null limit value, or a value the setter rejects, becomes 13001
     * "UnableToGetProperty".
     */
    protected void fillUserAccount(String propertyName, String propertyValue, UserAccount userAccount) throws LocalizedAccountException {
        try {
            if ("email".equals(propertyName) && propertyValue != null && propertyValue.length() > 0) {
                userAccount.setEmail(propertyValue);
            } else if ("fullName".equals(propertyName)) {
                userAccount.setFullName(propertyValue);
            } else if ("description".equals(propertyName)) {
                userAccount.setDescription(propertyValue);
            } else if ("languageCode".equals(propertyName)) {
                userAccount.setLanguageCode(propertyValue);
            } else if ("businessName".equals(propertyName)) {
                userAccount.setBusinessName(propertyValue);
            } else if ("phone".equals(propertyName)) {
                userAccount.setPhone(propertyValue);
            } else if ("alternatePhone".equals(propertyName)) {
                userAccount.setAlternatePhone(propertyValue);
            } else if ("address".equals(propertyName)) {
                userAccount.setAddress(propertyValue);
            } else if ("city".equals(propertyName)) {
                userAccount.setCity(propertyValue);
            } else if ("stateProvince".equals(propertyName)) {
                userAccount.setStateProvince(propertyValue);
            } else if ("country".equals(propertyName)) {
                userAccount.setCountry(propertyValue);
            } else if ("zip".equals(propertyName)) {
                userAccount.setZip(propertyValue);
            } else if ("tModelsLimit".equals(propertyName)) {
                userAccount.setTModelsLimit(new Integer(propertyValue));
            } else if ("businessesLimit".equals(propertyName)) {
                userAccount.setBusinessesLimit(new Integer(propertyValue));
            } else if ("servicesLimit".equals(propertyName)) {
                userAccount.setServicesLimit(new Integer(propertyValue));
            } else if ("bindingsLimit".equals(propertyName)) {
                userAccount.setBindingsLimit(new Integer(propertyValue));
            } else if ("assertionsLimit".equals(propertyName)) {
                userAccount.setAssertionsLimit(new Integer(propertyValue));
            } else if ("subscriptionsLimit".equals(propertyName)) {
                userAccount.setSubscriptionsLimit(new Integer(propertyValue));
            } else if ("blocked".equals(propertyName)) {
                // Boolean.valueOf gives false for anything other than "true" in any letter case,
                // including null.
                userAccount.setBlocked(Boolean.valueOf(propertyValue));
            }
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001_UnableToGetProperty"));
        } catch (NumberFormatException e) {
            log.error("NumberFormatException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001_UnableToGetProperty"));
        }
    }

    /**
     * Convenience form that accepts the first match of the search.
     */
    protected Map<String, HashSet<String>> getObjectProperties(String objectFilter, String searchBase, SearchControls constraints, Map propertiesMapping, DirContext ctx) throws LocalizedAccountException {
        return getObjectProperties(objectFilter, searchBase, constraints, propertiesMapping, ctx, null);
    }

    /**
     * Returns the mapped properties of one entry. With requiredDn null it takes the first result
     * and fails if a second one follows. With requiredDn set it scans for the entry whose DN
     * equals it, ignoring case, and does no duplicate check. A failed search, no match, or an
     * entry with no attributes returns null.
     */
    protected Map<String, HashSet<String>> getObjectProperties(String objectFilter, String searchBase, SearchControls constraints, Map propertiesMapping, DirContext ctx, String requiredDn) throws LocalizedAccountException {
        Attributes attrs = null;
        String dn = null;
        boolean moreMatching = false;

        NamingEnumeration<SearchResult> results = null;
        try {

            try {
                // A NamingException from the search is swallowed, so results stays null and the
                // method reports "not found" rather than an error.
                results = ctx.search(searchBase, objectFilter, constraints);
            } catch (NamingException e) {
                // a failed search is treated as no result
            }

            if (results == null) return null;

            while (results.hasMoreElements()) {
                SearchResult searchResult = results.nextElement();
                dn = searchResult.getNameInNamespace();
                if (requiredDn == null) {
                    attrs = searchResult.getAttributes();
                    // Recorded before the loop breaks, so the duplicate check below only sees
                    // whether a second entry exists.
                    moreMatching = results.hasMoreElements();
                    break;
                } else {
                    if (requiredDn.equalsIgnoreCase(dn)) {
                        attrs = searchResult.getAttributes();
                        break;
                    }
                }
            }
            if (attrs == null || attrs.size() == 0) return null;

            if (moreMatching) {
                // This exception is thrown inside the try, so the catch below turns it into the
                // generic 13001 error after logging the filter.
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13000_DirObjectDuplicit_P1", objectFilter));
            }

            return fetch(attrs, objectFilter, propertiesMapping, dn);

        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToGetObjectPropertiesFilter_P1", objectFilter), e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Collects the mapped properties of every entry the search returns, skipping entries without
     * attributes. It returns null for a failed search or an empty result, never an empty list.
     */
    protected List<Map<String, HashSet<String>>> getObjectsProperties(String objectFilter, String searchBase, SearchControls constraints, Map propertiesMapping, DirContext ctx) throws LocalizedAccountException {
        NamingEnumeration<SearchResult> results = null;
        List<Map<String, HashSet<String>>> listMap = new ArrayList<Map<String, HashSet<String>>>();

        try {
            try {
                results = ctx.search(searchBase, objectFilter, constraints);
            } catch (NamingException e) {
                // a failed search is treated as no result
            }

            if (results == null) return null;

            while (results.hasMoreElements()) {
			    SearchResult searchResult = results.nextElement();
                String dn = searchResult.getNameInNamespace();
			    Attributes attrs = searchResult.getAttributes();

				if (attrs != null && attrs.size() != 0)
					listMap.add(fetch(attrs, objectFilter, propertiesMapping, dn));
		    }

            return listMap.size() == 0 ? null : listMap;

        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToGetObjectPropertiesFilter_P1", objectFilter), e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }


    /**
     * Converts one search result into an unmodifiable map from UDDI property name to a set of
     * string values. "dn" holds the entry's name. A mapped attribute that the entry lacks gets an
     * empty set for "member" and otherwise the default account's value. Any failure, for instance
     * a non-string attribute value or a property with no default, becomes 13001.
     */
    protected Map<String, HashSet<String>> fetch(Attributes attributes, String objectFilter, Map propertiesMapping, String dn) throws LocalizedAccountException {
        log.debug("fetch");
        log.debug("dn = " + dn);

        log.debug("propertiesMapping: ");
        Set eSet = propertiesMapping.entrySet();
        Iterator iterator = eSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String uddiName = (String) entry.getKey();
            String directoryName = (String) entry.getValue();
            log.debug("    uddiName = " + uddiName + ", directoryName = " + directoryName + "");
        }

        log.debug("attributes: ");

        // This first pass only logs the raw attributes. NamingExceptions here are logged at debug
        // level and do not stop the conversion below.
        NamingEnumeration namingEnumeration = attributes.getAll();
        try {
            while (namingEnumeration.hasMoreElements()) {
                Attribute attribute = (Attribute) namingEnumeration.nextElement();
                StringBuffer values = new StringBuffer();
                NamingEnumeration<?> valuesEnumeration = attribute.getAll();
                try {
                    boolean first = true;
                    while (valuesEnumeration.hasMoreElements()) {
                        if (first) {
                            values.append(valuesEnumeration.nextElement());
                            first = false;
                        } else values.append(", ").append(valuesEnumeration.nextElement());
                    }
                } finally {
                    try {
                        if (valuesEnumeration != null) {
                            valuesEnumeration.close();
                        }
                    } catch (NamingException e) {
                        log.debug("NamingException: " + e);
                    }
                }
                log.debug("    name = " + attribute.getID() + ", values = [" + values + ']');
            }
        } catch (NamingException e) {
            log.debug("NamingException: " + e);
        } finally {
            try {
                if (namingEnumeration != null) {
                    namingEnumeration.close();
                }
            } catch (NamingException e) {
                log.debug("NamingException: " + e);
            }
        }

        try {
            Map<String, HashSet<String>> map = new HashMap<String, HashSet<String>>();
            HashSet<String> hs = new HashSet<String>();
            hs.add(dn);
            map.put("dn", hs);

            Set entrySet = propertiesMapping.entrySet();
            Iterator iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String uddiFieldName = (String) entry.getKey();
                String directoryFieldName = (String) entry.getValue();
                Attribute attribute = attributes.get(directoryFieldName);
                if (attribute != null) {
                    HashSet<String> attributeValues = new HashSet<String>();

                    NamingEnumeration<?> values = attribute.getAll();
                    try {
                        while (values.hasMoreElements()) {
                            // Values are cast to String, so a binary attribute value fails with
                            // ClassCastException and, through the outer catch, with 13001.
                            String value = (String) values.nextElement();
                            attributeValues.add(value);
                        }
                    } finally {
                        try {
                            if (values != null) {
                                values.close();
                            }
                        } catch (NamingException e) {
                            log.debug("NamingException: " + e);
                        }
                    }


                    map.put(uddiFieldName, attributeValues);
                } else {
                    // A missing login attribute usually means the loginName mapping names an
                    // attribute that the entry does not have.
                    if ("loginName".equals(uddiFieldName)) {
                        log.warn(new L10nUserManagement("ERROR_13002_InvalidDirectoryLoginName"));
                    }
                    if ("member".equals(uddiFieldName)) {
                        map.put(uddiFieldName, new HashSet<String>());
                        continue;
                    }
                    // Falls back to the default account. getAccountFieldValue throws for names it
                    // does not know, such as loginName or the limit fields, and that fails the
                    // whole fetch.
                    String defaultValue = getFieldValue(uddiFieldName);

                    HashSet<String> attributeValues = new HashSet<String>();
                    attributeValues.add(defaultValue);
                    map.put(uddiFieldName, attributeValues);
                }
            }

            log.debug("result of fetch: ");
            Set<Map.Entry<String, HashSet<String>>> es = map.entrySet();
            for (Iterator<Map.Entry<String, HashSet<String>>> it = es.iterator(); it.hasNext();) {
                Map.Entry<String, HashSet<String>> entry = it.next();
                StringBuffer sb = new StringBuffer("[");
                HashSet<String> values = entry.getValue();
                boolean first = true;
                for (Iterator<String> i = values.iterator(); i.hasNext();) {
                    if (first) {
                        first = false;
                        sb.append(i.next());
                    } else {
                        sb.append(", ").append(i.next());
                    }
                }
                sb.append(']');
                log.debug("    name: " + entry.getKey() + ", values: " + values.toString());
            }

            // Unmodifiable, so callers can read the values but cannot change the map.
            return Collections.unmodifiableMap(map);

        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToGetObjectPropertiesFilter_P1", objectFilter), e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
    }

    /**
     * Reads the default from AccountConfiguration's default account.
     */
    protected String getFieldValue(String fieldName) throws Exception {
        return getAccountFieldValue(AccountConfiguration.getDefaultAccount(), fieldName);
    }

    /**
     * Returns the account field named by fieldName, ignoring case. Only the contact, description,
     * language and blocked fields are known. Any other name throws 13001.
     */
    protected String getAccountFieldValue(UserAccount userAccount, String fieldName) throws LocalizedAccountException {
        log.debug("getAccountFieldValue(" + fieldName + ')');
        if ("email".equalsIgnoreCase(fieldName)) {
            return userAccount.getEmail();
        } else if ("fullName".equalsIgnoreCase(fieldName)) {
            return userAccount.getFullName();
        } else if ("description".equalsIgnoreCase(fieldName)) {
            return userAccount.getDescription();
        } else if ("languageCode".equalsIgnoreCase(fieldName)) {
            return userAccount.getLanguageCode();
        } else if ("businessName".equalsIgnoreCase(fieldName)) {
            return userAccount.getBusinessName();
        } else if ("phone".equalsIgnoreCase(fieldName)) {
            return userAccount.getPhone();
        } else if ("alternatePhone".equalsIgnoreCase(fieldName)) {
            return userAccount.getAlternatePhone();
        } else if ("address".equalsIgnoreCase(fieldName)) {
            return userAccount.getAddress();
        } else if ("city".equalsIgnoreCase(fieldName)) {
            return userAccount.getCity();
        } else if ("stateProvince".equalsIgnoreCase(fieldName)) {
            return userAccount.getStateProvince();
        } else if ("country".equalsIgnoreCase(fieldName)) {
            return userAccount.getCountry();
        } else if ("zip".equalsIgnoreCase(fieldName)) {
            return userAccount.getZip();
        } else if ("blocked".equalsIgnoreCase(fieldName)) {
            return userAccount.getBlocked().toString();
        } else {
            log.debug(new L10nUserManagement("ERROR_13001"));
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
    }

    /**
     * Opens a context for the domain of the search name, runs the search, and closes the context
     * on every path.
     */
    public UserList findAllAccounts(Find_userAccount findUserAccount, List<String> loginNames) throws LocalizedAccountException {
        LoginName loginName = new LoginName(findUserAccount.getName(), domainDelimiter);

        DirContext ctx = null;
        try {
            try {
                ctx = getDirContext(dirEnv, loginName.getDomain());
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
            return findAllAccounts(findUserAccount, loginName, ctx, loginNames);
        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Builds the search filter from the find qualifiers and runs it under one search base, or, in
     * the domain scenario with an empty or wildcard domain, under every matching domain. Results
     * become UserInfos whose login names are prefixed with the domain. The returned UserList
     * carries a null list when nothing matched and a truncated flag.
     */
    protected UserList findAllAccounts(Find_userAccount findUserAccount, LoginName loginName, DirContext ctx, List<String> loginNames) throws LocalizedAccountException {

        // A zero setting means unlimited. For example userMaxResults 0 gives Long.MAX_VALUE and
        // 100 gives 100.
        long maxResults = userMaxResults != 0 ? (long) userMaxResults : Long.MAX_VALUE;

        boolean findOnlyActiveAccounts = false;
        if (findUserAccount instanceof Find_userAccountExt) {
            Find_userAccountExt find_userAccountExt = (Find_userAccountExt) findUserAccount;
            // Only the extended request type can ask for active accounts only. A plain
            // Find_userAccount leaves the flag false.
            findOnlyActiveAccounts = find_userAccountExt.findOnlyActiveAccounts();
        }

        String objectsFilter = getUserFilter(findUserAccount.getFindQualifierArrayList(), findOnlyActiveAccounts, loginName.getLoginName(), loginNames); 

        String domain = loginName.getDomain();

        UserInfoArrayList list = null;

        boolean truncated = false;

        // An empty domain or one containing % fans the search out across domains. For example "%"
        // or "s%" searches every domain whose name the pattern matches.
        if (AccountConstants.TYPE_SCENARIO_SINGLE_LDAP_DOMAIN == getScenarioType()
            && (domain.length() == 0 || domain.indexOf("%") != -1)) {

            Map<String, String> domainMap = findSearchBase(domain, ctx);
            Set<Map.Entry<String, String>> domainEntrySet = domainMap.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = domainEntrySet.iterator(); iterator.hasNext();) {
                Map.Entry<String, String> domainEntry = iterator.next();
                String dn = domainEntry.getValue();

                // Single-element array used as an output parameter. getObjects sets it to whether
                // this domain's result was cut off.
                boolean[] tr = new boolean[1];
                List<Map<String, java.util.HashSet<String>>> tmpList = getObjects(objectsFilter, getUserConstraints(true), dn, userPropertiesMapping, maxResults, ctx, tr);
                if (tmpList != null) {
                    // The result is truncated when any domain's result was.
                    truncated = truncated || tr[0];

                    UserInfoArrayList tmpUserInfoArrayList = createUserInfos(tmpList);

                    // Each group is prefixed with the name of the domain it came from, so users
                    // from different domains stay distinguishable in the combined list.
                    changeInfos(tmpUserInfoArrayList, domainEntry.getKey());

                    if (list == null)
                        list = new UserInfoArrayList();

                    list.addAll(tmpUserInfoArrayList);
                }

            }

        } else {            
            boolean[] tr = new boolean[1];
            List<Map<String, java.util.HashSet<String>>> objects = getObjects(objectsFilter, getUserConstraints(true), getSearchbase(userSearchBase, loginName.getDomain()), userPropertiesMapping, maxResults, ctx, tr);

            if (objects != null) {
                list = createUserInfos(objects);

                changeInfos(list, loginName.getDomain());

                // Set only when the search succeeded. A failed search leaves truncated false and
                // the list null.
                truncated = tr[0];
            }
        }

        try {
            return new UserList(null, list, Boolean.valueOf(truncated));
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        }
    }

    /**
     * Prefixes each login name with the domain and the delimiter in the domain and multiple-LDAP
     * scenarios. For example domain "sales", delimiter "/" and login "bob" give "sales/bob",
     * passed through AccountHelper.realLoginName. Other scenarios leave the names unchanged.
     */
    protected void changeInfos(UserInfoArrayList userInfoArrayList, String domain) throws LocalizedAccountException {
        int scenario = getScenarioType();
        if (scenario == AccountConstants.TYPE_SCENARIO_SINGLE_LDAP_DOMAIN ||
        scenario == AccountConstants.TYPE_SCENARIO_MULTIPLE_LDAP) {

            // The index advances only after a successful update. A rejected name throws and ends
            // the loop.
            for (int i = 0; i < userInfoArrayList.size();) {
                UserInfo userInfo = userInfoArrayList.get(i);
                try {
                    userInfo.setLoginName(AccountHelper.realLoginName(domain + domainDelimiter + userInfo.getLoginName()));
                    i++;
                } catch (InvalidParameterException e) {
                    log.error("InvalidParameterException", e);
                    throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
                }
            }
        }
    }

    /**
     * Returns the DNs of matching entries, or null if there are none or the search itself failed.
     * When loginName is given, entries whose login attribute AccountHelper.equalLoginName rejects
     * are skipped. With absoluteDN set, relative names are completed with the context's own DN.
     */
    protected StringArrayList getEntryDN(String filter, String loginName, String searchBase, SearchControls constraints, DirContext ctx, boolean absoluteDN) throws LocalizedAccountException {
        NamingEnumeration<SearchResult> results = null;

        StringArrayList list = new StringArrayList();

        String ctxDN = "";
        if (absoluteDN) {
            try {
                ctxDN = ctx.getNameInNamespace();
            } catch (Exception e) {
                log.debug("Exception", e);
            }
        }

        try {
            try {
                results = ctx.search(searchBase, filter, constraints);
            } catch (NamingException e) {
                // a failed search is treated as no result
            }

            if (results == null) return null;

            SearchResult searchResult;

            int i = 0;
            // The count limit includes the extra probe entry, so the cap is one less. A limit of
            // 51 reads 50, and a limit of 0 means unlimited.
            long maxResults = constraints.getCountLimit() != 0 ? constraints.getCountLimit() - 1 : Long.MAX_VALUE;

            while (i < maxResults && results.hasMoreElements()) {
                searchResult = results.nextElement();

                if (loginName != null) {
                    // Reads the first value of the login attribute. The returned attributes
                    // include it only when dirLoginName is among userReturningAttributes.
                    String searchedName = (String)searchResult.getAttributes().get(dirLoginName).get(0);

                    if (AccountHelper.equalLoginName(loginName, searchedName)) {
                        list.add(getDN(searchResult, searchBase, ctxDN));
                        i++;
                    }
                } else {
                    list.add(getDN(searchResult, searchBase, ctxDN));
                    i++;
                }
            }
            // Reaching the cap while more entries remain means the list is incomplete. This is
            // only logged as a warning, and the shortened list is still returned.
            if (i == maxResults && results.hasMoreElements()) {
                logWarning(new L10nUserManagement("ERROR_13000_ResultIsTruncated_P3", new Object[]{searchBase, filter, new Long(maxResults)}));
            }

            return list.size() > 0 ? list : null;

        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToGetObjectPropertiesFilter_P1", filter), e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Makes a relative search-result name absolute by appending the search base and, when known,
     * the context DN. For example "uid=bob" with base "ou=people" and context "dc=example,dc=com"
     * gives "uid=bob,ou=people,dc=example,dc=com". An empty name stands for the base itself.
     */
    protected String getDN(SearchResult searchResult, String searchBase, String ctxDN) {
        if (searchResult.isRelative()) {
            String absoluteSearchBaseDN = searchBase;
            if (!"".equals(ctxDN)) {
                absoluteSearchBaseDN = searchBase + "," + ctxDN;
            }

            String name = searchResult.getName();
            if ("".equals(name)) {
                return absoluteSearchBaseDN;
            } else {
                return name + "," + absoluteSearchBaseDN;
            }
        }
        return searchResult.getName();
    }


    /**
     * Reads up to maxResult entries and converts each one with fetch. Entries without attributes
     * are skipped but still count toward the cap. truncated[0] reports whether more entries were
     * waiting. A failed search returns null, unlike an empty search, which returns an empty list.
     */
    protected List<Map<String, java.util.HashSet<String>>> getObjects(String filter, SearchControls constraints, String searchBase, Map propertiesMapping, long maxResult, DirContext ctx, boolean[] truncated) throws LocalizedAccountException {
        List<Map<String, HashSet<String>>> list = new ArrayList<Map<String, HashSet<String>>>();

        NamingEnumeration<SearchResult> results = null;
        try {
            try {
                results = ctx.search(searchBase, filter, constraints);
            } catch (NamingException e) {
                // a failed search is treated as no result
            }

            if (results == null) return null;

            Attributes attributes = null;

            int i = 0;
            while (i < maxResult && results.hasMoreElements()) {
                SearchResult searchResult = results.nextElement();
                // The DN here is the result name joined to the search base, without the context DN
                // that getDN would add.
                String dn = searchResult.getName() + ',' + searchBase;
                attributes = searchResult.getAttributes();

                if (attributes != null && attributes.size() > 0) {
                    list.add(fetch(attributes, filter, propertiesMapping, dn));
                }
                i++;
            }
            // With the count limit at maxResult+1, the extra entry the server sends is what makes
            // hasMoreElements true here. For example with a cap of 50, entry 51 marks the result
            // truncated.
            if (i == maxResult && results.hasMoreElements()) {
                logWarning(new L10nUserManagement("ERROR_13000_ResultIsTruncated_P3", new Object[]{searchBase, filter, new Long(maxResult)}));
                if (truncated != null && truncated.length > 0)
                    truncated[0] = true;
            } else
                if (truncated != null && truncated.length > 0)
                    truncated[0] = false;
            
            return list;

        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToGetObjectPropertiesFilter_P1", filter), e);
            throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Builds one UserInfo per non-null property map, in list order.
     */
    protected UserInfoArrayList createUserInfos(List<Map<String, HashSet<String>>> objects) throws LocalizedAccountException {
        UserInfoArrayList userInfoArrayList = new UserInfoArrayList();
        for (int i = 0; i < objects.size(); i++) {
            Map<String, HashSet<String>> properties = objects.get(i);
            if (properties != null) {
                UserInfo userInfo = new UserInfo();
                fillUserInfo(properties, userInfo);
                userInfoArrayList.add(userInfo);
            }
        }

        return userInfoArrayList;
    }

    /**
     * Same value choice as fillUserAccount: the sole value, or the lexicographically smallest one
     * with a debug message. Each choice is then passed to the single-property fillUserInfo.
     */
    protected void fillUserInfo(Map<String, HashSet<String>> properties, UserInfo userInfo) throws LocalizedAccountException {
        Set<Map.Entry<String, HashSet<String>>> props = properties.entrySet();
        Iterator<Map.Entry<String, HashSet<String>>> iterator = props.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HashSet<String>> property = iterator.next();
            String propertyName = property.getKey();
            Set<String> propertyValues = property.getValue();
            String propertyValue = null;
            if (propertyValues.size() >= 1) {
                Iterator<String> iter = propertyValues.iterator();
                if (iter.hasNext()) {
                    propertyValue = iter.next();
                    if (iter.hasNext()) {
                        while (iter.hasNext()) {
                            String next = iter.next();
                            if ((propertyValue == null) || ((next != null) && (next.compareTo(propertyValue) < 0))) {
                                propertyValue = next;
                            }
                        }
                        if ("loginName".equals(propertyName)) {
                            log.debug(new L10nUserManagement("ERROR_13001_MoreThanOneLoginNameIsInDirectory_P1", new String[]{propertyValue}));
                        } else {
                            log.debug(new L10nUserManagement("ERROR_13001_MoreThanOneValueIsInDirectoryForAccount_P3", new Object[]{propertyName, getLoginName(properties), propertyValue}));
                        }

                    }
                }
            }
            fillUserInfo(propertyName, propertyValue, userInfo);
        }
    }

    /**
     * Copies the login name, email, full name and description. Other properties are ignored. The
     * login name has its delimiter escaped first, so a directory name that contains the delimiter
     * is not later taken as domain plus name.
     */
    protected void fillUserInfo(String propertyName, String propertyValue, UserInfo userInfo) throws LocalizedAccountException {
        try {
            if ("loginName".equals(propertyName)) {
                propertyValue = escapeDelimiter(propertyValue);
                userInfo.setLoginName(AccountHelper.realLoginName(propertyValue));
            } else if ("email".equals(propertyName)) {
                userInfo.setEmail(propertyValue);
            } else if ("fullName".equals(propertyName)) {
                userInfo.setFullName(propertyValue);
            } else if ("description".equals(propertyName)) {
                userInfo.setDescription(propertyValue);
            }
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001,  new L10nUserManagement("ERROR_13001_UnableToGetProperty"));
        }
    }

    /**
     * With loginNames null it builds a pattern search on the login or full-name attribute,
     * optionally restricted to blocked or to active accounts. Otherwise it builds an OR of exact
     * login matches. Example: name "jo", approximateMatch, fullName mapped to "cn" and active-only
     * with blocked mapped to "locked" give "(&(cn=jo*)(!(locked=true))(objectclass=*))".
     */
    protected String getUserFilter(FindQualifierArrayList findQualifierArrayList, boolean findOnlyActiveAccounts, String loginName, List<String> loginNames) throws LocalizedAccountException {
        StringBuffer filter = new StringBuffer("(&(");

        if (loginNames == null) {
            // Escaping happens first, so a literal * in the search name is already \2a. After that
            // only % works as a wildcard.
            String name = escape(loginName);

            if (findQualifierArrayList.contains(FindQualifier.approximateMatch)) {
                // approximateMatch turns the name into a prefix match unless it already ends in %.
                // Then every % becomes *. For example "jo" becomes "jo*" and "j%n%" becomes
                // "j*n*".
                if (name.length() == 0 || name.charAt(name.length() - 1) != '%') {
                    name += "*";
                }
                name = name.replace('%', '*');
            }

            if (findQualifierArrayList.contains(FindQualifier.findByLoginName)) {
                filter.append(dirLoginName).append('=').append(name);
            } else {
                // Without findByLoginName the name is matched against the mapped full-name
                // attribute, or against the login attribute when no fullName mapping exists.
                String directoryName4FullName = dirLoginName;
                if (userPropertiesMapping.containsKey("fullName")) {
                    directoryName4FullName = (String) userPropertiesMapping.get("fullName");
                }
                filter.append(directoryName4FullName).append('=').append(name);
            }

            filter.append(')');

            if (findQualifierArrayList.contains(FindQualifier.findBlockedAccount)) {
                // Searching for blocked accounts needs to know which attribute holds the flag.
                // Without a blocked mapping the request is rejected with 13003.
                if (!userPropertiesMapping.containsKey("blocked")) {
                    throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13003_InvalidFindQualifierBlocked"));
                }
                String directoryName4Blocked = (String) userPropertiesMapping.get("blocked");
                filter.append('(').append(directoryName4Blocked).append("=true)");
            }

            // Active-only filtering is applied only when a blocked attribute is mapped. Otherwise
            // it adds nothing.
            if (findOnlyActiveAccounts && userPropertiesMapping.containsKey("blocked")) {
                String directoryName4Blocked = (String) userPropertiesMapping.get("blocked");
                filter.append("(!(").append(directoryName4Blocked).append("=true))");
            }
        } else {
            filter.append('|');
            for (String currentLoginName : loginNames) {
                filter.append('(').append(dirLoginName).append('=').append(escape(currentLoginName)).append(')');
            }
            filter.append(')');
        }

        filter.append(userSearchFilter).append(')');

        return filter.toString();
    }

    /**
     * Lists the names of every domain that findSearchBase matches with the "%" pattern: configured
     * enabled domains plus domains found in the directory.
     */
    public StringArrayList findDomain() throws LocalizedAccountException {
        StringArrayList domainList = new StringArrayList();
        DirContext ctx = null;
        try {
            try {
                ctx = getDirContext(dirEnv, "");
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
            Map searchbaseMap = findSearchBase("%", ctx);
            Set entrySet = searchbaseMap.entrySet();
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                domainList.add((String) entry.getKey());
            }
            return domainList;
        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
                log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
                throw new LocalizedAccountException(13001, new L10nUserManagement("ERROR_13001"));
            }
        }
    }

    /**
     * Converts a pattern that uses % for any run of characters and ? for one character into a
     * regular expression. '.' is escaped, '?' becomes '.' and '%' becomes ".*". For example "s%.x"
     * gives "s.*\.x". The output buffer is twice the input length because each byte expands to at
     * most two.
     */
    protected String replace(String s) {
        int counter = 0;
        byte[] bytes = s.getBytes();
        byte[] newBytes = new byte[bytes.length << 1];
        for (int i = 0; i < bytes.length; i++) {
            byte aByte = bytes[i];
            switch (aByte) {
                case '.':
                    newBytes[counter++] = '\\';
                    newBytes[counter++] = aByte;
                    break;
                case '?':
                    newBytes[counter++] = '.';
                    break;
                case '%':
                    newBytes[counter++] = '.';
                    newBytes[counter++] = '*';
                    break;
                default:
                    newBytes[counter++] = aByte;
                    break;
            }
        }
        return new String(newBytes, 0, counter);
    }

    /**
     * Returns domain name to search-base DN for every domain whose name matches the pattern.
     * Configured enabled domains come first, then directory entries found under the domain parent
     * that are neither disabled nor already configured. Matching uses find(), so a pattern matches
     * any name that contains it: "%" matches every name, and "s" matches "sales" and "hosts".
     */
    protected HashMap findSearchBase(String filter, DirContext ctx) throws LocalizedAccountException {
        filter = replace(filter);
        HashMap result = new HashMap();
        Pattern re = null;
        if (filter != null) {
            try {
                // Regular-expression characters other than '.', '?' and '%' pass through replace
                // unchanged, so a pattern such as "a[" fails here and is reported as 13003.
                re = Pattern.compile(filter);
            } catch (PatternSyntaxException e) {
                throw new LocalizedAccountException(13003, new L10nUserManagement("ERROR_13010_InvalidPattern", e));
            }
        }
        Set enableDomainSet = enableDomains.entrySet();

        for (Iterator iterator = enableDomainSet.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();

            if (re.matcher((String) entry.getKey()).find()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }

        StringArrayList searchBaseList = findDynamicSearchBase(ctx);
        if (searchBaseList != null) {
            for (int i = 0; i < searchBaseList.size(); i++) {
                String searchbase = searchBaseList.get(i);

                // Compared lower-cased because the disabled and enabled DNs are stored
                // lower-cased.
                if (!disableDomains.contains(searchbase.toLowerCase()) && !enableDomainsInversive.containsKey(searchbase.toLowerCase())) {
                    String domainName = getDomainName(searchbase);
                    if (re.matcher(domainName).find()) {
                        result.put(domainName, searchbase);
                        continue;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lists the entries one level below the domain parent ([postfix,]userSearchBase) whose naming
     * attribute matches the prefix, for example filter "ou=*". The DNs are returned without the
     * context DN, because getDomainName expects them to end with the configured base.
     */
    protected StringArrayList findDynamicSearchBase(DirContext ctx) throws LocalizedAccountException {
        String objectFilter = domainPrefix + '*';
        String searchbase = userSearchBase;
        if (domainPostfix.length() > 0) {
            searchbase = domainPostfix + ',' + searchbase;
        }
        SearchControls domainConstraints = new SearchControls();
        domainConstraints.setCountLimit(0);
        domainConstraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        domainConstraints.setReturningAttributes(userReturningAttributes.toArray());

        return getEntryDN(objectFilter, null, searchbase, domainConstraints, ctx, false);
    }

    /**
     * Cuts the domain name out of a domain DN: it starts after the prefix and ends before the
     * comma that precedes [postfix,]base. For example "ou=sales,dc=example,dc=com" with prefix
     * "ou=" and base "dc=example,dc=com" gives begin 3, base found at 9, end 8, so "sales". The
     * search is case-insensitive but the result keeps the DN's original case.
     */
    protected String getDomainName(String searchbase) {

        int beginIndex = domainPrefix.length();
        int endIndex = searchbase.toLowerCase().indexOf(("".equals(domainPostfix) ? "" : domainPostfix + ',') + userSearchBase) - 1;
        return searchbase.substring(beginIndex, endIndex);
    }

    /**
     * Puts a backslash before each character special in a DN value: , = + < > ; backslash and a
     * double quote, plus # only in first position. For example "a,b" becomes "a\,b" and "#x"
     * becomes "\#x". It works on platform-default bytes in a buffer twice the input length.
     */
    protected String escapeDN(String s) {
        int counter = 0;
        byte[] bytes = s.getBytes();
        byte[] newBytes = new byte[bytes.length << 1];
        for (int i = 0; i < bytes.length; i++) {
            byte aByte = bytes[i];
            if ((aByte == '#' && i == 0) || aByte == ',' || aByte == '=' || aByte == '+' || aByte == '<' || aByte == '>' || aByte == ';' || aByte == '\\' || aByte == '"') {
                newBytes[counter++] = '\\';
            }
            newBytes[counter++] = aByte;
        }
        return new String(newBytes, 0, counter);
    }

    /**
     * Reverses escapeDN by dropping the backslash in front of those special characters. For
     * example "a\,b" becomes "a,b".
     */
    protected String unescapeDN(String s) {
        int counter = 0;
        byte[] bytes = s.getBytes();
        byte[] newBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\\' && (bytes[i + 1] == ',' || bytes[i + 1] == '=' || bytes[i + 1] == '+' || bytes[i + 1] == '<' || bytes[i + 1] == '>' || bytes[i + 1] == ';' || bytes[i + 1] == '\\' || bytes[i + 1] == '"' || (i == 0 && bytes[1] == '#'))) {
                i++;
                newBytes[counter++] = bytes[i];
            } else {
                newBytes[counter++] = bytes[i];
            }
        }

        return new String(newBytes, 0, counter);
    }

    /**
     * Puts a backslash before the first occurrence of the delimiter only. For example "a/b/c" with
     * delimiter "/" becomes "a\/b/c", and a name without the delimiter comes back unchanged.
     */
    protected String escapeDelimiter(String name) {
        int delimIndex = name.indexOf(domainDelimiter);
        if (delimIndex >= 0) {
            return name.substring(0, delimIndex) + "\\" + name.substring(delimIndex);
        }
        return name;
    }

    /**
     * Truncation warnings go through here so the suppressWarnings setting can silence them. Errors
     * are logged directly and are never suppressed.
     */
    protected void logWarning(L10n msg) {
        if (!suppressWarnings) {
            log.warn(msg);
        }
    }
}
