package com.ixretia.persistence;

import com.ixretia.uddi.config.ConfigHelper;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TestDatabase;
import com.ixretia.uddi.database.TransactionManager;

/**
 * Starts the database layer for one test class: a copy of conf/database.xml on an HSQLDB file
 * database under target/&lt;test class&gt;/, or the database.xml in the directory the system property
 * persistence.test.conf names (for example one that points at PostgreSQL).
 */
public class TestDb {

    public static void start(Class testClass) throws Exception {
        String confDir = System.getProperty("persistence.test.conf");
        if (confDir == null) {
            confDir = TestDatabase.conf("persistence-" + testClass.getSimpleName(), "").getPath();
        }
        ConfigHelper.init(confDir, "database.xml");
        PersistenceManager.getInstance().dropTables(Shop.ALL);
    }

    /** Deletes every row of the Shop tables. */
    public static void clear() throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadWrite();
        try {
            ConnectionMonitor con = tm.getConnection();
            for (int i = Shop.ALL.length - 1; i >= 0; i--) {
                con.executeUpdate("DELETE FROM " + ClassParser.getTableNameFor(Shop.ALL[i]));
            }
            tm.commit();
        } catch (Exception e) {
            tm.rollback();
            throw e;
        }
    }

    public static void stop() throws Exception {
        PersistenceManager.getInstance().dropTables(Shop.ALL);
        ApiManager.getApiManager().getDatabase().shutdown();
        ConfigHelper.destroy();
    }
}
