package com.ixretia.uddi.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class that implements FetchLongText interface via DatabaseConfigHelper
 * and using the class where functionality are implemented.
 * Implemented class is defined in database config.
 *
 */
public class FetchLongTextManager extends DatabaseApi implements AbstractManager, FetchLongText {

    /**
     * Makes sure this manager registers with the helper only once, since init runs again on every
     * configuration reload.
     */
    private boolean registered = false;
    private FetchLongText fetchLongText;

    /**
     * Registers with the config helper and loads the FetchLongText implementation
     * configured for the current database type, or the default one.
     */
    public synchronized void init() throws DatabaseCoreException {

        ApiManager apiManager = ApiManager.getApiManager();
        DatabaseConfigHelper configHelper = apiManager.getDatabaseConfigHelper();

        if (!registered) {
            configHelper.register(this);
            registered = true;
        }

        // Looks up by the interface's fully qualified class name, so a mapping's interfaceName
        // must use that exact name.
        String name = configHelper.getDatabaseDependantBackendMap(FetchLongText.class.getName());
        if (name != null) {
            fetchLongText = (FetchLongText) apiManager.getApiInstance(name);
        } else {
            // Fallback used when the current database type maps nothing for FetchLongText.
            fetchLongText = (FetchLongText) apiManager.getApiInstance(DefaultFetchLongText.class.getName());
        }
    }


    // implementation of the FetchLongText
    public String fetchLongText(ResultSet resultSet, int columnId) throws SQLException {
        // init must have run first, because the delegate is null until then.
        return fetchLongText.fetchLongText(resultSet, columnId);
    }
}
