/*
 * Creates a Quoter from a class name in init and passes quote calls on to it. A failed init
 * records an error code and a message and leaves the manager uninitialized, so every later quote
 * throws with that error. If quote is called before any init, the code is 0 and the message null.
 */
package com.ixretia.uddi.database;

/**
 * The manager of the quoter component selected by its class name.
 */
public class QuoterManager implements Quoter {

    private Quoter quoter = null;
    private boolean initialized = false;
    private int errorCode;
    private String errorMessage;

    public void init(String quoterClassName) throws DatabaseCoreException {
        // Cleared first, so that a failing re-init also blocks quote, even though the previously
        // loaded quoter is still held.
        initialized = false;
        try {
            quoter = (Quoter) Class.forName(quoterClassName).newInstance();
        } catch (ClassNotFoundException cnfe) {
            errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_NOT_FOUND;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12051_ComponentNotFound_P1", quoterClassName);
            throw new DatabaseCoreException(errorCode, errorMessage, cnfe);
        } catch (InstantiationException ie) {
            errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_INSTANTIATION;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12052_ComponentInstantiation_P1", quoterClassName);
            throw new DatabaseCoreException(errorCode, errorMessage, ie);
        } catch (IllegalAccessException iae) {
            errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_ILLEGAL_ACCESS;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12053_ComponentIllegalAccess_P1", quoterClassName);
            throw new DatabaseCoreException(errorCode, errorMessage, iae);
        }
        // Reached only when the instance was created without any of the caught exceptions.
        initialized = true;
    }

    public String quote(String s, boolean unicode) throws DatabaseCoreException {
        if (!initialized) throw new DatabaseCoreException(errorCode, errorMessage);
        return quoter.quote(s, unicode);
    }
}
