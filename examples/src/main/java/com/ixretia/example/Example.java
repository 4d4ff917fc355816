package com.ixretia.example;

import com.ixretia.persistence.waspmodule.DbPersistenceWaspModule;
import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;
import com.ixretia.uddi.group.GroupCoreApi;
import com.ixretia.uddi.group.GroupCoreApiImpl;

import com.ixretia.uddi.configurator.cluster.ConfiguratorManagerApi;
import com.ixretia.uddi.configurator.cluster.ConfiguratorManagerStub;
import com.ixretia.uddi.configurator.cluster.struct.ServerIdentity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;

import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.configurator.standin.ConfiguratorStandIn;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfo;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Does the host's part: loads the database layer from conf/ (or the directory given as the first
 * argument), runs one transaction, starts the account API and creates, finds and logs in an account,
 * and shuts the layer down; then writes and reads one cluster message and one approval message, and
 * registers a node through the cluster's manager proxy with the configurator stand-in.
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

            // the account API: the Spring beans of configContext.xml, the account tables when they
            // are missing, then create (once), find and log in an account
            // (-Dexample.context=ldapContext.xml: the LDAP backends, README "LDAP and external backends")
            FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(
                    "file:" + System.getProperty("wasp.db.config.dir") + "/" + System.getProperty("example.context", "configContext.xml"));
            try {
                createTables("passwd", "/com/ixretia/uddi/account/database/account-schema.sql");
                AccountCoreApi accounts = AccountCoreApiImpl.getApiInstance();
                if (!accounts.checkUserExistence("example")) {
                    UserAccount account = new UserAccount();
                    account.setLoginName("example");
                    account.setPassword("secret");
                    account.setEmail("example@localhost");
                    account.setFullName("Example User");
                    accounts.saveUserAccount(account, true, "admin");
                }
                System.out.println("Accounts found for ex%: "
                        + accounts.findUserAccount(new Find_userAccount("ex")).getUserInfoArrayList());
                accounts.login("example", "secret");
                System.out.println("example logged in");

                // the group API: the group tables when they are missing, a group (once) with the
                // account as its member, and the groups the account is in
                createTables("groups", "/com/ixretia/uddi/group/database/group-schema.sql");
                GroupCoreApi groups = GroupCoreApiImpl.getApiInstance();
                if (!groups.checkGroupExistence("example-team")) {
                    groups.save_group(new GroupArrayList(new Group(new GroupInfo("example-team", "admin"))), "admin", true);
                    groups.add_user("example-team", new UserInfoArrayList(new UserInfo[]{new UserInfo("example")}), "admin", true);
                }
                System.out.println("example is in the groups " + groups.where_amI("example", false).getGroupInfoArrayList());

                // a user of the directory (-Dexample.login, -Dexample.password): login and its groups
                String login = System.getProperty("example.login");
                if (login != null) {
                    accounts.login(login, System.getProperty("example.password", ""));
                    System.out.println(login + " logged in; in the groups " + groups.where_amI(login, false).getGroupInfoArrayList());
                }
            } finally {
                context.close();
            }
        } finally {
            module.destroy();
        }

        // Cluster client: register a node with the configurator manager (the stand-in, on a free port of 127.0.0.1).
        ConfiguratorStandIn standIn = new ConfiguratorStandIn(0);
        standIn.start();
        try {
            ConfiguratorManagerApi manager = ConfiguratorManagerStub.getInstance(standIn.getURL());
            manager.register(new ServerIdentity("http://127.0.0.1:8080/listener"));
            System.out.println("Node registered with the configurator manager at " + standIn.getURL());
        } finally {
            standIn.stop();
        }
        xmlMessages();
    }

    /**
     * Writes and reads one cluster message and one approval message through the entry points the
     * SOAP runtime calls (XMLSerializer / XMLDeserializer).
     */
    static void xmlMessages() throws Exception {
        com.ixretia.uddi.configurator.cluster.struct.Fire_event fire = new com.ixretia.uddi.configurator.cluster.struct.Fire_event(
                new com.ixretia.uddi.configurator.cluster.struct.Event("config.changed", "<settings/>", "1"));
        roundTrip(com.ixretia.uddi.configurator.cluster.serialization.Fire_eventSerializer.getInstance(),
                com.ixretia.uddi.configurator.cluster.serialization.Fire_eventDeserializer.getInstance(), fire);

        org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail detail = new org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail();
        detail.getEntityKeys().add("uddi:example:business:1");
        com.ixretia.uddi.approval.production.v3.struct.Approve approve = new com.ixretia.uddi.approval.production.v3.struct.Approve();
        approve.setApprovalEntitiesDetail(detail);
        approve.setRequestorName("admin");
        roundTrip(com.ixretia.uddi.approval.production.v3.serialization.ApproveSerializer.getInstance(),
                com.ixretia.uddi.approval.production.v3.serialization.ApproveDeserializer.getInstance(), approve);
    }

    static void roundTrip(org.garnetor.wasp.serialization.XMLSerializer serializer,
            org.garnetor.wasp.serialization.XMLDeserializer deserializer, Object message) throws Exception {
        java.io.StringWriter out = new java.io.StringWriter();
        serializer.serialize(new org.ixretia.uddi.client.util.UDDIIndentXmlWriter(out, true), message, null, null);
        System.out.println(out);
        org.garnetor.xml.Tokenizer tokenizer = new com.garnetor.xml.ReaderTokenizer(new java.io.StringReader(out.toString()));
        tokenizer.next();
        org.garnetor.xml.Token token = new org.garnetor.xml.Token();
        tokenizer.readToken(token);
        Object read = deserializer.deserialize(tokenizer, token, message.getClass(), null, null);
        System.out.println("read back: " + (message.equals(read) ? "equal to the message written" : "DIFFERENT"));
    }

    /**
     * Runs the statements of the SQL script (a classpath resource) when the table is missing.
     */
    static void createTables(String table, String script) throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadWrite();
        boolean ok = false;
        try {
            ConnectionMonitor conn = tm.getConnection();
            ResultSet tables = conn.getMetaData().getTables(null, null, "%", new String[]{"TABLE"});
            boolean found = false;
            while (tables.next()) {
                found |= table.equalsIgnoreCase(tables.getString("TABLE_NAME"));
            }
            if (!found) {
                String sql;
                try (InputStream in = Example.class.getResourceAsStream(script)) {
                    sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (statement.trim().length() > 0) {
                        conn.executeUpdate(statement);
                    }
                }
            }
            tm.commit();
            ok = true;
        } finally {
            if (!ok) {
                tm.rollback();
            }
        }
    }
}
