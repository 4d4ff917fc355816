package com.ixretia.uddi.group.ei;

import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;
import com.ixretia.uddi.group.GroupCoreApiImpl;
import com.ixretia.uddi.group.GroupTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.group.struct.GroupArrayList;

/**
 * What a host holds while the tools run: the Spring context of the shipped conf/configContext.xml
 * through BeanFactoryHelper (the tools' initSpring shares it), on an HSQLDB file database of the
 * test class under target/, made anew with the account and group tables of the shipped schemas.
 * Accounts and groups are made through the account and group APIs. Each test class runs in its own
 * JVM.
 */
public final class GroupEiTestSupport {

    private GroupEiTestSupport() {
    }

    public static void accounts(String... logins) throws Exception {
        for (String login : logins) {
            UserAccount account = new UserAccount();
            account.setLoginName(login);
            account.setPassword("pw-" + login);
            account.setEmail(login + "@localhost");
            account.setFullName("Full " + login);
            AccountCoreApiImpl.getApiInstance().saveUserAccount(account, true, "admin");
        }
    }

    /** Saves a group through the group API, as an administrator. */
    public static void group(String name, String owner, String description, boolean privateGroup, String... members)
            throws Exception {
        GroupCoreApiImpl.getApiInstance().save_group(
                new GroupArrayList(GroupTestSupport.group(name, owner, description, privateGroup, members)), "admin", true);
    }

    /** The values of the first column of a query, as stored. */
    public static List<String> column(String sql) throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor conn = tm.getConnection();
            Statement st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, sql);
            List<String> values = new ArrayList<String>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            conn.close(st);
            return values;
        } finally {
            tm.end();
        }
    }

    static String write(String dir, String name, String content) throws Exception {
        File file = new File("target/" + dir + "/" + name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
