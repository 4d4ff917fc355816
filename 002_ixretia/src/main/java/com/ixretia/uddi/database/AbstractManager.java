package com.ixretia.uddi.database;

/**
 * To be implemented by ApiManager components that need an init call
 * after they are registered with the DatabaseConfigHelper.
 */
public interface AbstractManager {

    /**
     * Called once, right after ApiManager registers this instance with the DatabaseConfigHelper of
     * its configuration.
     */
    void init() throws DatabaseCoreException;

}
