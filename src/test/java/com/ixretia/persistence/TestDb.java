package com.ixretia.persistence;

import com.ixretia.uddi.config.ConfigHelper;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import java.io.File;

/**
 * Starts the database layer for one test class: conf/database.xml on an HSQLDB file database
 * under target/, or the database.xml in the directory the system property
 * persistence.test.conf names (for example one that points at PostgreSQL).
 */
public class TestDb {

    public static void start(Class testClass) throws Exception {
        String confDir = System.getProperty("persistence.test.conf");
        if (confDir == null) {
            File dir = new File("target/" + testClass.getSimpleName());
            File[] old = dir.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            System.setProperty("hsql.database.file", new File(dir, "db").getAbsolutePath());
            confDir = "conf";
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
