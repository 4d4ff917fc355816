/*
 * Holds the account manager's shared constants: directory scenario names and their numeric codes,
 * LDAP property names and defaults, backend types, default limits, and reserved anonymous and
 * system identities. Two static blocks, run in textual order at class load, fill the sets of
 * reserved user and group names. They also build the anonymous UserInfo and three system GroupInfo
 * objects with localized descriptions. Several public static fields are not final, so any caller
 * can reassign them after initialization.
 */
package com.ixretia.uddi.account.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.AccountConfiguration;

import java.util.HashSet;

import javax.naming.directory.SearchControls;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * Constants used in Account Manager and components used by Account Manager
 * 
 */
public class AccountConstants {

    private AccountConstants() {
    }

    /**
     * Initialized before the static blocks below, which run in textual order, so the catch in the
     * second block can log through it.
     */
    private static Log log = LogFactory.getLog(AccountConstants.class);

    /* The possible directory scenarios */
    public final static String PROPERTY_NAME_SCENARIO_SINGLE_LDAP = "single.ldap.single.searchbase";
    /**
     * The single-searchbase scenario name just above is the same literal that LoginName compares
     * against when it decides not to split a domain off the login.
     */
    public final static String PROPERTY_NAME_SCENARIO_SINGLE_LDAP_DOMAIN = "single.ldap.multiple.searchbase";
    public final static String PROPERTY_NAME_SCENARIO_MULTIPLE_LDAP = "multiple.ldap.single.searchbase";
    public final static String PROPERTY_NAME_SCENARIO_MULTIPLE_LDAP_DOMAIN = "multiple.ldap.multiple.searchbase";
    

    /**
     * Numeric codes for the four scenario names above, in the same order: single LDAP single
     * searchbase is 0, through multiple LDAP multiple searchbase, which is 3.
     */
    public final static int TYPE_SCENARIO_SINGLE_LDAP = 0;
    public final static int TYPE_SCENARIO_SINGLE_LDAP_DOMAIN = 1;
    public final static int TYPE_SCENARIO_MULTIPLE_LDAP = 2;
    public final static int TYPE_SCENARIO_MULTIPLE_LDAP_DOMAIN = 3;
    
    /**
     * Not final, so the default scenario code can be reassigned at runtime; it starts as 0.
     */
    public static int SCENARIO_DEFAULT_TYPE = TYPE_SCENARIO_SINGLE_LDAP;

    /* The prefix used in domain part for LDAP DN */
    public final static String PROPERTY_NAME_LDAP_DOMAIN_PREFIX = "uddi.ldap.domain.prefix";
    public final static String PROPERTY_VALUE_LDAP_DOMAIN_PREFIX = "ou=";

    /* The postfix used in domain part for LDAP DN */
    public final static String PROPERTY_NAME_LDAP_DOMAIN_POSTFIX = "uddi.ldap.domain.postfix";
    public final static String PROPERTY_VALUE_LDAP_DOMAIN_POSTFIX = "";

    /* The delimiter used in domain part for LDAP DN */
    public final static String PROPERTY_NAME_LDAP_DOMAIN_DELIMITER = "uddi.ldap.domain.delimiter";
    public final static String PROPERTY_VALUE_LDAP_DOMAIN_DELIMITER = "/";

    /* Reserved UDDI name used for account DN */
    public final static String UDDI_NAME_4_DN = "dn";


    public final static String LDAP_BACKEND = "ldap";
    public final static String DATABASE_BACKEND = "database";
    public final static String EXTERNAL_BACKEND = "external";

    public final static String EXTERNAL_BACKEND_CLASSNAME = "";

    /** defaullt maximum number of objects in return */
    public static final int DEFAULT_RESULT_SIZE = 10;

    //DEFAULT BE limits
    public static final int LIMIT_BE = 1;
    public static final int LIMIT_BS = 4;
    public static final int LIMIT_BT = 2;
    public static final int LIMIT_TM = 100;
    public static final int LIMIT_PA = 10;
    public static final int LIMIT_SUB = 5;

    /** The constants used in DATABASE */
    public final static String DATABASE_TRUE = "y";
    public final static String DATABASE_FALSE = "n";

    /** The url used for sending users confirmation */
    public final static String CONFIRM_URL = "/uddi/web?userName=%u&amp;enableCode=%c";

    public final static String SEND_MAIL_CONFIRMATION = "sendMailConfirmation";
    public final static String EXTERNAL_PASSWORD = "external_password";
    
    /** Information about Anonymous user */
    public final static String ANONYMOUS = "anonymous";
    public final static long UNSPECIFIED_USER = 0;
    /**
     * Stays null until the second static block builds it; if that block fails, the class does not
     * initialize at all.
     */
    public static UserInfo ANONYMOUS_USER_INFO = null;
    public static final String ANONYMOUS_EMAIL = "anonymous@mail";

    /** Information about reserved system groups */
    public final static String DELIMITER = "#";
    public final static String SYSTEM = "system";
    /**
     * Reserved group names join SYSTEM and a suffix with "#", giving "system#everyone",
     * "system#registered" and "system#intranet".
     */
    public final static String SYSTEM_EVERYONE = SYSTEM + DELIMITER + "everyone";
    public final static String SYSTEM_REGISTERED = SYSTEM + DELIMITER + "registered";
    public final static String SYSTEM_INTRANET = SYSTEM + DELIMITER + "intranet";
    
	/*
	 * group names that are not allowed to edit
	 */
	public static HashSet<String> GROUPS_NOT_ALLOWED_TO_EDIT = null;
    /**
     * Built in the second static block; the authenticated group is named with SYSTEM_REGISTERED,
     * that is "system#registered".
     */
    public static GroupInfo SYSTEM_EVERYONE_GROUP_INFO = null;
    public static GroupInfo SYSTEM_AUTHENTICATED_GROUP_INFO = null;
    public static GroupInfo SYSTEM_INTRANET_GROUP_INFO = null;
    
    
	public final static String PROPERTY_NAME_4_SEARCH_BASE = "uddi.ldap.searchbase.user";
	public final static String PROPERTY_NAME_4_SEARCH_SCOPE = "uddi.ldap.searchscope.user";
	public final static String PROPERTY_NAME_4_SEARCH_FILTER = "uddi.ldap.searchfilter.user";
	public final static String PROPERTY_NAME_4_MAX_RESULTS = "uddi.ldap.searchMaxResults.user";
	public final static String PROPERTY_NAME_4_ALLOW_BLANK_PASSWORD = "uddi.ldap.allowBlankPassword";

	/**
	 * ONELEVEL_SCOPE searches only the entries directly under the search base, neither the base
	 * itself nor deeper levels.
	 */
	public final static int DIRECTORY_SEARCH_SCOPE = SearchControls.ONELEVEL_SCOPE;
	public final static String DIRECTORY_ATTRIBUTE_NAME_4_LOGIN_NAME = "uid";
    /**
     * A presence filter on objectclass, which matches every entry in scope.
     */
    public final static String DIRECTORY_USER_SEARCH_FILTER = "(objectclass=*)";
    public final static String LDAP_EXTERNAL_PASSWORD = "ldap";
    public final static boolean ALLOW_BLANK_PASSWORD = false;
    
    /**
     * user names that is not allowed to delete 
     */
    public static HashSet<String> USERS_NOT_ALLOWED_TO_DELETE = null;
    static {
        // The null initializer of USERS_NOT_ALLOWED_TO_DELETE runs just before this block because
        // static code runs in textual order; moving the block above that declaration would leave
        // the set null. AccountConfiguration.getAdminName() is read once here, and capacity 3 is
        // only an initial size.
        USERS_NOT_ALLOWED_TO_DELETE = new HashSet<String>(3);
        USERS_NOT_ALLOWED_TO_DELETE.add(AccountConfiguration.getAdminName());
        USERS_NOT_ALLOWED_TO_DELETE.add(SYSTEM);
    }

    static {
        // The same ordering rule applies: the null initializer of GROUPS_NOT_ALLOWED_TO_EDIT runs
        // first, and this block then adds the three reserved system group names.
        GROUPS_NOT_ALLOWED_TO_EDIT = new HashSet<String>(4);
        GROUPS_NOT_ALLOWED_TO_EDIT.add(SYSTEM_EVERYONE);
        GROUPS_NOT_ALLOWED_TO_EDIT.add(SYSTEM_REGISTERED);
        GROUPS_NOT_ALLOWED_TO_EDIT.add(SYSTEM_INTRANET);
        
        try {
            // Descriptions are resolved through L10nUserManagement once, at class load, and stay
            // fixed afterwards.
            ANONYMOUS_USER_INFO = new UserInfo(ANONYMOUS, ANONYMOUS, 
            		new L10nUserManagement("MSG_AnonymousDescription").getString(),
                    ANONYMOUS_EMAIL);
            
            SYSTEM_EVERYONE_GROUP_INFO = new GroupInfo(SYSTEM_EVERYONE, SYSTEM);
            SYSTEM_EVERYONE_GROUP_INFO.setDescription(new L10nUserManagement("MSG_AdminPublicDescription").getString());
            SYSTEM_EVERYONE_GROUP_INFO.setPrivateGroup(Boolean.FALSE);
            SYSTEM_EVERYONE_GROUP_INFO.setExternal(Boolean.FALSE);
            
            SYSTEM_AUTHENTICATED_GROUP_INFO = new GroupInfo(SYSTEM_REGISTERED, SYSTEM);
            SYSTEM_AUTHENTICATED_GROUP_INFO.setDescription(new L10nUserManagement("MSG_AdminAuthenticatedDescription").getString());
            SYSTEM_AUTHENTICATED_GROUP_INFO.setPrivateGroup(Boolean.FALSE);
            SYSTEM_AUTHENTICATED_GROUP_INFO.setExternal(Boolean.FALSE);
            
            SYSTEM_INTRANET_GROUP_INFO = new GroupInfo(SYSTEM_INTRANET, SYSTEM);
            SYSTEM_INTRANET_GROUP_INFO.setDescription(new L10nUserManagement("MSG_AdminIntranetDescription").getString());
            SYSTEM_INTRANET_GROUP_INFO.setPrivateGroup(Boolean.FALSE);
            SYSTEM_INTRANET_GROUP_INFO.setExternal(Boolean.FALSE);
        } catch (InvalidParameterException e) {
            // Rethrowing from a static initializer makes class initialization fail with
            // ExceptionInInitializerError, and later uses of AccountConstants get
            // NoClassDefFoundError. So an InvalidParameterException from any of these constructors
            // or setters stops the class from loading.
            log.error("InvalidParameterException", e);
            throw new RuntimeException(e);
        }
    }

}
