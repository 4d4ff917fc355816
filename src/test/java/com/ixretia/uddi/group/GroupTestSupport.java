package com.ixretia.uddi.group;

import com.hp.ixretia.spring.BeanFactoryHelper;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.util.FileSystemUtils;

/**
 * Starts what the host starts: the Spring context of the shipped conf/configContext.xml held by
 * BeanFactoryHelper (ConfigManager, the account and group beans, notificationApi, the database layer
 * on conf/database.xml) with an HSQLDB file database of its own under target/, made anew, and the
 * account and group tables of the shipped schemas. Each test class runs in its own JVM.
 */
final class GroupTestSupport {

    private GroupTestSupport() {
    }

    static void start(String name) throws Exception {
        FileSystemUtils.deleteRecursively(new File("target/" + name));
        System.setProperty("wasp.db.config.dir", "conf");
        System.setProperty("hsql.database.file", "target/" + name + "/db");
        BeanFactoryHelper.use();
        runScript("/com/ixretia/uddi/account/database/account-schema.sql");
        runScript("/com/ixretia/uddi/group/database/group-schema.sql");
    }

    static void stop() {
        BeanFactoryHelper.release();
    }

    static void runScript(String resource) throws Exception {
        String script;
        try (InputStream in = GroupTestSupport.class.getResourceAsStream(resource)) {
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
