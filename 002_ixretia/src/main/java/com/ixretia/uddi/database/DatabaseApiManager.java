/*
 * Creates database-dependent API components by reflection. getApiInstance maps an interface class
 * name to an implementation through the config helper, falling back to the interface name itself
 * when no mapping exists. It then instantiates that class with its no-argument constructor and
 * initializes it with this manager's ApiManager. On a reflection failure, it stores the error code
 * and message in fields before throwing. init and destroy only log.
 */
package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

/**
 * The facade for creating database dependent API components.
 * 
 */
public class DatabaseApiManager extends DatabaseApi implements AbstractManager {
    private static Category log = Category
        .getCategory("database_core.com.ixretia.uddi.database.DatabaseApiManager");

    protected boolean initialized = false;

    protected int errorCode;

    protected String errorMessage;

    protected DatabaseApi getApiInstance(String interfaceClassName) throws DatabaseCoreException {
        String implClassName = getApiManager().getDatabaseConfigHelper().getDatabaseDependantBackendMap(interfaceClassName);
        // set the default backend if none is specified
        if (implClassName == null) {
        	// With this fallback, the named interface class must itself be a concrete DatabaseApi
        	// subclass with an accessible no-argument constructor.
        	implClassName = interfaceClassName;
        }
        try {
            // A class that is not a DatabaseApi fails the cast with a ClassCastException, which
            // none of the catch blocks below handle.
            DatabaseApi result = (DatabaseApi) Class.forName(implClassName).newInstance();
            result.init(getApiManager());
            
            return result;
        } catch (ClassNotFoundException e) {
            // errorCode and errorMessage keep the last failure; a later successful call does not
            // reset them.
            errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_NOT_FOUND;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12051_ComponentNotFound_P1", implClassName);
            throw new DatabaseCoreException(errorCode, errorMessage, e);
        } catch (InstantiationException e) {
            errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_INSTANTIATION;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12052_ComponentInstantiation_P1", implClassName);
            throw new DatabaseCoreException(errorCode, errorMessage, e);
        } catch (IllegalAccessException e) {
            errorCode = DatabaseCoreErrorCodes.ERROR_COMPONENT_ILLEGAL_ACCESS;
            errorMessage = DatabaseCoreBundle.getString("ERROR_12053_ComponentIllegalAccess_P1", implClassName);
            throw new DatabaseCoreException(errorCode, errorMessage, e);
        }
    }

    public void init() throws DatabaseCoreException {
    	log.debug("init()");
    	
    }

    public void destroy() {
    	log.debug("destroy()");

    }
}
