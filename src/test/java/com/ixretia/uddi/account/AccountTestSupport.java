package com.ixretia.uddi.account;

import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.util.FileSystemUtils;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Starts what the host starts: the shipped conf/configContext.xml (ConfigManager, the account beans,
 * the database layer on conf/database.xml) with an HSQLDB file database of its own under target/,
 * made anew, and creates the account tables from the shipped schema. Each test class runs in its own
 * JVM.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    public static FileSystemXmlApplicationContext start(String name) throws Exception {
        FileSystemUtils.deleteRecursively(new File("target/" + name));
        System.setProperty("wasp.db.config.dir", "conf");
        System.setProperty("hsql.database.file", "target/" + name + "/db");
        FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("conf/configContext.xml");
        runScript("/com/ixretia/uddi/account/database/account-schema.sql");
        return context;
    }

    /** Runs the SQL statements of a schema resource ('--' comment lines dropped, ';' ends one). */
    public static void runScript(String resource) throws Exception {
        String script;
        try (InputStream in = AccountTestSupport.class.getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadWrite();
        ConnectionMonitor conn = tm.getConnection();
        for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
            if (sql.trim().length() > 0) {
                conn.executeUpdate(sql);
            }
        }
        tm.commit();
    }
}
