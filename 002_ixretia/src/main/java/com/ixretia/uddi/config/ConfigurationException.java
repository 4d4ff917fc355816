/*
 * Exception for configuration failures; every constructor passes straight to
 * ApplicationCoreException, so the code-based message lookup and the "(code) " prefix apply here
 * too.
 */
package com.ixretia.uddi.config;

import com.ixretia.uddi.ApplicationCoreException;

/**
 * Mark package all problems with configuration.
 */
public class ConfigurationException extends ApplicationCoreException {

    public ConfigurationException(int errorCode) {
        super(errorCode);
    }

    public ConfigurationException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ConfigurationException(int errorCode, Throwable reason) {
        super(errorCode, reason);
    }

    public ConfigurationException(int errorCode, String message, Throwable reason) {
        super(errorCode, message,reason);
    }
}
