package com.ixretia.uddi;

/**
 * Error codes for application core module.
 */
public class ApplicationCoreErrorCodes {

    /**
     * Every code is COMPONENT_ID plus an offset, so values fall in 11001..11015, and offset 13 has
     * no constant. ApplicationCoreException(int) looks up its message under "ERROR_" plus the
     * code, so CONFIG_NOT_FOUND needs the bundle key ERROR_11001.
     */
    public static final int COMPONENT_ID = 11000;

    /**
     * Configuration not found
     */
    public static final int CONFIG_NOT_FOUND = COMPONENT_ID + 1;

    /**
     * Configuration directory cannot be read
     */
    public static final int CANT_READ_CONFIG_DIR = COMPONENT_ID + 2;

    /**
     * Configuration name is missing
     */
    public static final int MISSING_CONFIG_NAME = COMPONENT_ID + 3;

    /**
     * Configuration name is not unique
     */
    public static final int DUPLICATE_CONFIG_NAME = COMPONENT_ID + 4;

    /**
     * Configuration has invalid signature
     */
    public static final int INVALID_CONFIG_SIGNATURE = COMPONENT_ID + 5;

    /**
     * Configuration signature cannot be verified.
     */
    public static final int CANT_VERIFY_CONFIG_SIGNATURE = COMPONENT_ID + 6;

    /**
     * Duplicate interceptor service interface mapping error.
     */
    public static final int DUPLICATE_INTERCEPTOR_MAPPING = COMPONENT_ID + 7;

    /**
     * Interceptor name is not unique.
     */
    public static final int DUPLICATE_INTERCEPTOR_NAME = COMPONENT_ID + 8;

    /**
     * Interceptor chain name is not unique.
     */
    public static final int DUPLICATE_INTERCEPTOR_CHAIN = COMPONENT_ID + 9;

    /**
     * Can't send email
     */
    public static final int CANT_SEND_EMAIL = COMPONENT_ID + 10;

    /**
     * Configuration is invalid.
     */
    public static final int INVALID_CONFIGURATION = COMPONENT_ID + 11;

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
