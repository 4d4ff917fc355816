/*
 * Integer error codes for the core, numbered from COMPONENT_ID upward; ApplicationCoreException
 * joins a code to the ERROR_ prefix to look up its default message.
 */
package com.ixretia.uddi;

/**
 * ApplicationCoreErrorCodes list.
 */
public class ApplicationCoreErrorCodes
{
	/**
	 * Base of the range: the three codes at the end are offsets from it, e.g. LIMIT_ERROR is 11000
	 * + 14 = 11014, so changing this value moves them but not the literal codes below.
	 */
	public static final int COMPONENT_ID                   =  11000;

	/**
	 * Bundle keys embed these literal numbers, as in ERROR_11001_ConfigNotFound_P1, so renumbering
	 * a code also means renaming its keys.
	 */
	public static final int CONFIG_NOT_FOUND               =  11001;
    public static final int CANT_READ_CONFIG_DIR           =  11002;
    public static final int MISSING_CONFIG_NAME            =  11003;
    public static final int DUPLICATE_CONFIG_NAME          =  11004;

    public static final int INVALID_CONFIG_SIGNATURE       =  11005;
    public static final int CANT_VERIFY_CONFIG_SIGNATURE   =  11006;

    public static final int DUPLICATE_INTERCEPTOR_MAPPING  =  11007;
    public static final int DUPLICATE_INTERCEPTOR_NAME     =  11008;
    public static final int DUPLICATE_INTERCEPTOR_CHAIN    =  11009;

    public static final int CANT_SEND_EMAIL                =  11010;

    public static final int INVALID_CONFIGURATION          =  11011;
    public static final int CONFIGURATION_NOT_LOADED       =  11012;

    /**
     * License error
     */
    public static final int LICENSE_ERROR = COMPONENT_ID + 12;

    /**
     * Limit error.
     */
    public static final int LIMIT_ERROR = COMPONENT_ID + 14;

    /**
     * Internal error.
     */
    public static final int INTERNAL_ERROR = COMPONENT_ID + 15;
}
