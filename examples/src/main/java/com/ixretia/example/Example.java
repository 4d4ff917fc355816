package com.ixretia.example;

import com.ixretia.persistence.waspmodule.DbPersistenceWaspModule;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Does the host's part: loads the database layer from conf/ (or the directory given as the first
 * argument), runs one transaction, and shuts the layer down.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("wasp.db.config.dir") == null) {
            System.setProperty("wasp.db.config.dir", args.length > 0 ? args[0] : "conf");
        }
        DbPersistenceWaspModule module = new DbPersistenceWaspModule();
        module.load(null);
        module.init();
        try {
            TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
            tm.beginReadOnly();
            try {
                ConnectionMonitor conn = tm.getConnection();
                Statement stmt = conn.createStatement();
                ResultSet rs = conn.executeQuery(stmt, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES");
                rs.next();
                System.out.println("Database is up; it holds " + rs.getInt(1) + " tables (system tables included)");
                conn.close(stmt);
            } finally {
                tm.end();
            }
        } finally {
            module.destroy();
        }
    }
}
