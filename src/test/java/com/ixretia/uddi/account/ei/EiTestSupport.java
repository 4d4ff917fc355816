package com.ixretia.uddi.account.ei;

import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.account.AccountTestSupport;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.UserAccount;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * What a host does before the tools run: the shipped conf/configContext.xml (which starts the
 * database layer on conf/database.xml) on an HSQLDB file database of the test class under target/,
 * made anew, with the account tables of the shipped schema. The tools load the same configuration
 * again through BeanFactoryHelper; each test class runs in its own JVM.
 */
final class EiTestSupport {

    private EiTestSupport() {
    }

    static FileSystemXmlApplicationContext start(String name) throws Exception {
        return AccountTestSupport.start(name);
    }

    /** Saves an account through the account API, as an administrator. */
    static void save(String login, String password, String email, String fullName, String... properties)
            throws Exception {
        UserAccount account = new UserAccount();
        account.setLoginName(login);
        account.setPassword(password);
        if (email != null) {
            account.setEmail(email);
        }
        account.setFullName(fullName);
        for (int i = 0; i < properties.length; i += 2) {
            account.addProperty(new Property(properties[i], properties[i + 1]));
        }
        AccountCoreApiImpl.getApiInstance().saveUserAccount(account, true, "admin");
    }

    /** The value of one column of passwd for the login, or null when there is no such row. */
    static String column(String login, String column) throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor conn = tm.getConnection();
            PreparedStatement st = conn.prepareStatement("SELECT " + column + " FROM passwd WHERE loginName = ?");
            st.setString(1, login);
            ResultSet rs = conn.executeQuery(st);
            String value = rs.next() ? rs.getString(1) : null;
            conn.close(st);
            return value;
        } finally {
            tm.end();
        }
    }
}
