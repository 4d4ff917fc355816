/*
 * Distinct int codes; setters such as Approve's pass E_MISSING_REQUIRED_ELEMENT on null.
 */
package org.ixretia.uddi;

/**
 * Codes of InvalidParameterException.
 */
public interface InvalidParameterErrorCodes {

    int E_MISSING_REQUIRED_ELEMENT = 1;
    int E_NAME_TOO_SHORT = 2;
    int E_NAME_TOO_LONG = 3;
}
