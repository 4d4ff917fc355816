package com.ixretia.uddi.account.ldap;

import static com.ixretia.uddi.account.AccountTestSupport.runScript;

import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.util.FileSystemUtils;

/**
 * Starts what the host starts with the LDAP backends: unboundid's in-memory LDAP server on
 * 127.0.0.1 (a free port) holding the shipped conf/directory.ldif, the Spring context of the shipped
 * conf/ldapContext.xml pointed at it (system properties ldap.*, given as name, value pairs) with an
 * HSQLDB file database of its own under target/, made anew, and the account and group tables of the
 * shipped schemas. Each test class runs in its own JVM.
 */
public final class LdapTestSupport {

    private static InMemoryDirectoryServer server;
    private static FileSystemXmlApplicationContext context;

    private LdapTestSupport() {
    }

    public static void start(String name, String... settings) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=manager,dc=example,dc=com", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "conf/directory.ldif");
        server.startListening();
        System.setProperty("ldap.port", String.valueOf(server.getListenPort()));
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }

        FileSystemUtils.deleteRecursively(new File("target/" + name));
        System.setProperty("wasp.db.config.dir", "conf");
        System.setProperty("hsql.database.file", "target/" + name + "/db");
        context = new FileSystemXmlApplicationContext("conf/ldapContext.xml");
        runScript("/com/ixretia/uddi/account/database/account-schema.sql");
        runScript("/com/ixretia/uddi/group/database/group-schema.sql");
    }

    public static InMemoryDirectoryServer server() {
        return server;
    }

    public static void stop() {
        context.close();
        server.shutDown(true);
    }

    /** the externalAccount column of the database copy of the user, null when there is none */
    public static String external(String login) throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor conn = tm.getConnection();
            java.sql.PreparedStatement stmt = conn.prepareStatement("SELECT externalAccount FROM passwd WHERE loginName = ?");
            stmt.setString(1, login);
            java.sql.ResultSet rs = stmt.executeQuery();
            String result = rs.next() ? rs.getString(1) : null;
            conn.close(stmt);
            return result;
        } finally {
            tm.end();
        }
    }

    /** runs one SQL update with the values as its parameters, in a transaction of its own */
    public static void update(String sql, String... values) throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadWrite();
        ConnectionMonitor conn = tm.getConnection();
        java.sql.PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            stmt.setString(i + 1, values[i]);
        }
        stmt.executeUpdate();
        conn.close(stmt);
        tm.commit();
    }
}
