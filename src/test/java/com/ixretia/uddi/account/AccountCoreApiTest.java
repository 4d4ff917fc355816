/*
 * Tests the account API on the database backend after AccountTestSupport starts it through a
 * Spring file-system context. A handler on the audit logger collects every event message, so tests
 * can look for CREATE or DELETE with INFO or ERROR. Accounts are built by account and saved
 * through saveUserAccount, whose flag marks an admin caller and whose last argument names the
 * calling login; results are read back through the API or straight from the passwd table by
 * column. call wraps what the API throws in a RuntimeException, and assertRefused expects a
 * LocalizedAccountException as its cause and checks its error number and text. Nothing clears data
 * between tests, so each test uses its own logins.
 */
package com.ixretia.uddi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.account.struct.Enable_userAccount;
import org.ixretia.uddi.account.struct.FindQualifier;
import org.ixretia.uddi.account.struct.FindQualifierArrayList;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The account API on the database backend, started as the host starts it (AccountTestSupport):
 * built-in users, save, get/check, find, delete, enable and login.
 */
public class AccountCoreApiTest {

    /**
     * 30 * DAY is 2,592,000,000, beyond the int range, so DAY is a long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static FileSystemXmlApplicationContext context;
    private static AccountCoreApi api;
    /**
     * Audit messages of the whole class, never cleared, so checks only ask whether the text
     * contains an event.
     */
    private static final List<String> audit = new ArrayList<String>();
    /** held so that the handler stays on the logger */
    private static final Logger auditLog = Logger.getLogger("com.hp.ixretia.audit.EventDispatcher");

    @BeforeClass
    public static void start() throws Exception {
        // Added before the context starts, so events raised at startup, such as creating the
        // built-in admin, are captured too.
        auditLog.addHandler(new Handler() {
            public void publish(LogRecord record) {
                audit.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // Starts the backend under this test's name; the context is closed after the class.
        context = AccountTestSupport.start("AccountCoreApiTest");
        api = AccountCoreApiImpl.getApiInstance();
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    /**
     * Email and full name are derived from the login, for example Full alice, which the full-name
     * searches rely on.
     */
    private static UserAccount account(String login, String password) throws Exception {
        UserAccount account = new UserAccount();
        account.setLoginName(login);
        account.setPassword(password);
        account.setEmail(login + "@localhost");
        account.setFullName("Full " + login);
        return account;
    }

    /** one column of the passwd row, read through the database layer */
    private static String column(String login, String column) throws Exception {
        // Read-only transaction closed by end in finally; the value is read as text, and null
        // means the login has no row.
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor conn = tm.getConnection();
            Statement st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, "SELECT " + column + " FROM passwd WHERE loginName = '" + login + "'");
            String value = rs.next() ? rs.getString(1) : null;
            conn.close(st);
            return value;
        } finally {
            tm.end();
        }
    }

    /**
     * Changes the table without going through the API, as the cache test needs.
     */
    private static void sql(String update) throws Exception {
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadWrite();
        tm.getConnection().executeUpdate(update);
        tm.commit();
    }

    /**
     * An empty text matches any message, since every string contains it.
     */
    private static void assertRefused(int code, String text, Runnable call) {
        try {
            call.run();
            fail("refused expected");
        } catch (RuntimeException e) {
            // Any other cause fails the test with a ClassCastException.
            LocalizedAccountException cause = (LocalizedAccountException) e.getCause();
            assertEquals(code, cause.getErrno());
            assertTrue(cause.getMessage(), cause.getMessage().contains(text));
        }
    }

    /** runs an API call inside a Runnable for assertRefused */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Adapts a call that throws checked exceptions to Runnable by wrapping any Exception, so
     * assertRefused finds the original as the cause.
     */
    private static Runnable call(Call call) {
        return () -> {
            try {
                call.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Builds the qualifier list for a Find_userAccount.
     */
    private static FindQualifierArrayList qualifiers(FindQualifier... items) {
        FindQualifierArrayList list = new FindQualifierArrayList();
        for (FindQualifier item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Login names in result order; a null info list counts as empty.
     */
    private static List<String> logins(UserList list) {
        List<String> names = new ArrayList<String>();
        UserInfoArrayList infos = list.getUserInfoArrayList();
        for (int i = 0; infos != null && i < infos.size(); i++) {
            names.add(infos.get(i).getLoginName());
        }
        return names;
    }

    // 1. built-in users

    @Test
    public void builtInUserIsStoredAndLogsIn() throws Exception {
        // The built-in admin row exists before any test saves; servicesLimit is read as text.
        assertEquals("Administrator", column("admin", "fullName"));
        assertEquals("1000", column("admin", "servicesLimit"));
        api.login("admin", "changeit");
        // The handler was on the logger before startup, so the admin's creation event is already
        // in the list.
        assertTrue(audit.toString(), audit.toString().contains("CREATE INFO subject=admin"));
    }

    // 2. save

    @Test
    public void adminCreatesEnabledAccountWithDefaultLimitsAndMd5Password() throws Exception {
        UserAccount account = account("alice", "pw1");
        // Services given as -1 reads back as 4, businesses keeps 7, and the unset tModels limit
        // reads back as 100.
        account.setServicesLimit(-1);
        account.setBusinessesLimit(7);
        UserAccountExt created = (UserAccountExt) api.saveUserAccount(account, true, null);
        assertNotNull(created.getEnableCode());
        // The password column holds the Base64 text of the MD5 digest of the UTF-8 bytes; both
        // checks expect the same value.
        assertEquals(AccountHelper.toMD5("pw1"), column("alice", "password"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(
                java.security.MessageDigest.getInstance("MD5").digest("pw1".getBytes("UTF-8"))), column("alice", "password"));
        // An account created by an admin without a blocked flag is stored with n.
        assertEquals("n", column("alice", "blocked"));
        UserAccount stored = api.getUserAccount("alice");
        assertEquals(Integer.valueOf(7), stored.getBusinessesLimit());
        assertEquals(Integer.valueOf(4), stored.getServicesLimit());
        assertEquals(Integer.valueOf(100), stored.getTModelsLimit());
        // Expiration is 0 when no expiry was asked for.
        assertEquals(0L, stored.getExpiration().getTime());
        api.login("alice", "pw1");
        assertTrue(audit.toString().contains("CREATE INFO subject=alice"));
    }

    @Test
    public void adminCreatesExpiringAccountWithDefaultExpiration() throws Exception {
        UserAccount account = account("expiring", "pw");
        // With expiry asked and no date given, the expiration must lie 30 days after the save,
        // bounded by the clock before and after it.
        account.setExpires(Boolean.TRUE);
        long before = System.currentTimeMillis();
        api.saveUserAccount(account, true, null);
        long expiration = api.getUserAccount("expiring").getExpiration().getTime();
        assertTrue(expiration >= before + 30 * DAY && expiration <= System.currentTimeMillis() + 30 * DAY);
    }

    @Test
    public void nonAdminCreateTakesLimitsAndExpiryFromConfigurationAndStaysBlocked() throws Exception {
        UserAccount account = account("carol", "pw");
        // A non-admin save ignores the services limit and the expiry: services reads 4 and expires
        // reads false.
        account.setServicesLimit(99);
        account.setExpires(Boolean.TRUE);
        UserAccountExt created = (UserAccountExt) api.saveUserAccount(account, false, null);
        UserAccount stored = api.getUserAccount("carol");
        assertEquals(Integer.valueOf(4), stored.getServicesLimit());
        assertEquals(Boolean.FALSE, stored.getExpires());
        // Blocked until enabled with the code the save returned; login is refused with 13005 until
        // then.
        assertEquals("y", column("carol", "blocked"));
        assertRefused(13005, "blocked", call(() -> api.login("carol", "pw")));
        api.enableUserAccount(new Enable_userAccount("carol", created.getEnableCode()));
        api.login("carol", "pw");
    }

    @Test
    public void nonAdminUpdatesOwnAccountButNotLimitsBlockedOrExpiry() throws Exception {
        api.saveUserAccount(account("dan", "pw"), true, null);
        // Null password on an update; login with the old password still works afterwards.
        UserAccount update = account("dan", null);
        update.setFullName("Dan Changed");
        update.setServicesLimit(50);
        update.setBlocked(Boolean.TRUE);
        update.setExpires(Boolean.TRUE);
        // dan updating its own account changes only the full name; the limit, blocked flag and
        // expiry keep their stored values.
        api.saveUserAccount(update, false, "dan");
        UserAccount stored = api.getUserAccount("dan");
        assertEquals("Dan Changed", stored.getFullName());
        assertEquals(Integer.valueOf(4), stored.getServicesLimit());
        assertEquals(Boolean.FALSE, stored.getBlocked());
        assertEquals(Boolean.FALSE, stored.getExpires());
        api.login("dan", "pw");

        // an admin's null limits keep the stored ones, its values replace them
        UserAccount admin = account("dan", "pw2");
        admin.setBlocked(Boolean.FALSE);
        admin.setBindingsLimit(9);
        admin.addProperty(new Property("color", "blue"));
        api.saveUserAccount(admin, true, "admin");
        stored = api.getUserAccount("dan");
        assertEquals(Integer.valueOf(9), stored.getBindingsLimit());
        assertEquals(Integer.valueOf(4), stored.getServicesLimit());
        assertEquals("blue", stored.getPropertyArrayList().get(0).getValue());
        api.login("dan", "pw2");
    }

    @Test
    public void backendCreateReportsARuntimeFailure() throws Exception {
        // The backend is taken from the ApiManager by its interface name and called directly.
        AccountBackendApi backend = (AccountBackendApi) ApiManager.getApiManager().getApiInstance(AccountBackendApi.class.getName());
        // no expiration date
        assertRefused(13001, "", call(() -> backend.createUserAccount(account("noexpiry", "pw"), false)));
    }

    @Test
    public void saveRefusesEmptyPasswordOnCreateAndNonAdminUpdateWithoutCaller() throws Exception {
        // A blank password counts as empty: refused with 13003, no row is created, and the failure
        // is audited as CREATE ERROR.
        assertRefused(13003, "empty", call(() -> api.saveUserAccount(account("nopassword", " "), true, null)));
        assertFalse(api.checkUserExistence("nopassword"));
        assertTrue(audit.toString().contains("CREATE ERROR subject=nopassword"));
        api.saveUserAccount(account("frank", "pw"), true, null);
        // A non-admin update without a calling login is refused with 13006, the message naming
        // frank.
        assertRefused(13006, "frank", call(() -> api.saveUserAccount(account("frank", "x"), false, null)));
    }

    // 3. get and check

    @Test
    public void getAndCheckAreServedFromTheCacheTheSecondTime() throws Exception {
        api.saveUserAccount(account("gina", "pw"), true, null);
        api.saveUserAccount(account("hugo", "pw"), true, null);
        assertEquals("Full gina", api.getUserAccount("gina").getFullName());
        // The password is never returned by get.
        assertNull(api.getUserAccount("gina").getPassword());
        assertEquals(2, api.getUserAccounts(Arrays.asList("gina", "hugo")).size());
        // The update goes around the API, so the unchanged full name read next shows the account
        // came from the cache.
        sql("UPDATE passwd SET fullName = 'Changed behind' WHERE loginName = 'gina'");
        assertEquals("Full gina", api.getUserAccount("gina").getFullName());
        assertTrue(api.checkUserExistence("gina"));
        assertFalse(api.checkUserExistence("nobody"));
        // An unknown login is refused with 13005.
        assertRefused(13005, "nobody", call(() -> api.getUserAccount("nobody")));
    }

    // 4. find

    private static void findAccounts() throws Exception {
        // Created only on the first call in the class, so either find test can run first; fa3 is
        // then blocked by an admin update.
        if (!api.checkUserExistence("fa1")) {
            for (String login : new String[]{"fa1", "fa2", "fa3"}) {
                api.saveUserAccount(account(login, "pw"), true, null);
            }
            UserAccount blocked = account("fa3", null);
            blocked.setBlocked(Boolean.TRUE);
            api.saveUserAccount(blocked, true, "admin");
        }
    }

    @Test
    public void findByLoginAndFullNameExactApproximateAndCase() throws Exception {
        findAccounts();
        // The default search on the login name finds fa1 to fa3 in ascending order, including the
        // blocked fa3.
        assertEquals(Arrays.asList("fa1", "fa2", "fa3"), logins(api.findUserAccount(new Find_userAccount("fa"))));
        assertEquals(Arrays.asList("fa2"), logins(api.findUserAccount(
                new Find_userAccount("fa2", null, qualifiers(FindQualifier.exactMatch), null, null))));
        // fa% with sortByNameDesc gives the same three in reverse order.
        assertEquals(Arrays.asList("fa3", "fa2", "fa1"), logins(api.findUserAccount(
                new Find_userAccount("fa%", null, qualifiers(FindQualifier.sortByNameDesc), null, null))));
        assertEquals(Arrays.asList("fa1"), logins(api.findUserAccount(new Find_userAccount("Full fa1", null,
                qualifiers(FindQualifier.findByFullName, FindQualifier.exactMatch), null, null))));
        // Logins are lower case, so a case-sensitive FA matches nothing.
        assertEquals(0, logins(api.findUserAccount(new Find_userAccount("FA", null,
                qualifiers(FindQualifier.caseSensitiveMatch), null, null))).size());
        // Case-insensitive on full names, FULL FA matches Full fa1, Full fa2 and Full fa3.
        assertEquals(3, logins(api.findUserAccount(new Find_userAccount("FULL FA", null,
                qualifiers(FindQualifier.caseInsensitiveMatch, FindQualifier.findByFullName), null, null))).size());
        // findBlockedAccount keeps only the blocked fa3.
        assertEquals(Arrays.asList("fa3"), logins(api.findUserAccount(
                new Find_userAccount("fa", null, qualifiers(FindQualifier.findBlockedAccount), null, null))));
    }

    @Test
    public void findPagesAndLimitsToLoginNames() throws Exception {
        findAccounts();
        // One result starting at the second match: fa2 of three, reported as actual count 3,
        // include count 1 and list head 2.
        UserList page = api.findUserAccount(new Find_userAccount("fa", null, null, 1, 2));
        assertEquals(Arrays.asList("fa2"), logins(page));
        assertEquals(3, page.getListDescription().getActualCount());
        assertEquals(1, page.getListDescription().getIncludeCount());
        assertEquals(2, page.getListDescription().getListHead());
        // The extra list brings fa3 into the result beside the exact match fa1.
        assertEquals(Arrays.asList("fa1", "fa3"), logins(api.findUserAccount(new Find_userAccount("fa1", null,
                qualifiers(FindQualifier.exactMatch), null, null), Arrays.asList("fa3"))));
    }

    @Test
    public void findRefusesConflictingQualifiers() throws Exception {
        // Each pair contradicts itself, and every one is refused with 13003 and a message
        // containing contradict.
        FindQualifier[][] pairs = {
            {FindQualifier.sortByNameAsc, FindQualifier.sortByNameDesc},
            {FindQualifier.approximateMatch, FindQualifier.exactMatch},
            {FindQualifier.findByFullName, FindQualifier.findByLoginName},
            {FindQualifier.caseInsensitiveMatch, FindQualifier.caseSensitiveMatch}};
        for (FindQualifier[] pair : pairs) {
            assertRefused(13003, "contradict", call(() -> api.findUserAccount(
                    new Find_userAccount("fa", null, qualifiers(pair), null, null))));
        }
    }

    // 5. delete

    @Test
    public void deleteRemovesAccountAndPropertiesWithAuditEvents() throws Exception {
        UserAccount account = account("eve", "pw");
        account.addProperty(new Property("p", "v"));
        api.saveUserAccount(account, true, null);
        // Delete returns the removed account.
        assertEquals("eve", api.deleteUserAccount("eve").getLoginName());
        assertFalse(api.checkUserExistence("eve"));
        assertNull(column("eve", "loginName"));
        assertTrue(audit.toString().contains("DELETE INFO subject=eve"));
        // A second delete of the same login is refused with 13005 and audited as DELETE ERROR.
        assertRefused(13005, "eve", call(() -> api.deleteUserAccount("eve")));
        assertTrue(audit.toString().contains("DELETE ERROR subject=eve"));
    }

    // 6. enable

    @Test
    public void enableWithTheEnableCodeOnlyUnblocks() throws Exception {
        UserAccount account = account("ivan", "pw");
        // An admin may create an account already blocked.
        account.setBlocked(Boolean.TRUE);
        UserAccountExt created = (UserAccountExt) api.saveUserAccount(account, true, null);
        // A wrong code is refused with 13003 and leaves blocked at y.
        assertRefused(13003, "wrong-code", call(() -> api.enableUserAccount(new Enable_userAccount("ivan", "wrong-code"))));
        assertEquals("y", column("ivan", "blocked"));
        api.enableUserAccount(new Enable_userAccount("ivan", created.getEnableCode()));
        assertEquals("n", column("ivan", "blocked"));
        api.login("ivan", "pw");
    }

    // 7. login

    @Test
    public void loginChecksUserPasswordAndBlocked() throws Exception {
        UserAccount account = account("jack", "pw");
        api.saveUserAccount(account, true, null);
        api.login("jack", "pw");
        // A successful login fills currentLoginTime in the row.
        assertNotNull(column("jack", "currentLoginTime"));
        assertRefused(13005, "Wrong password", call(() -> api.login("jack", "bad")));
        assertRefused(13005, "Unknown user", call(() -> api.login("nobody", "pw")));
        // A null password is refused with 13003 and a message containing required.
        assertRefused(13003, "required", call(() -> api.login("jack", null)));
        UserAccount blocked = account("jack", null);
        blocked.setBlocked(Boolean.TRUE);
        // An admin update blocks jack, after which even the right password is refused with 13005.
        api.saveUserAccount(blocked, true, "admin");
        assertRefused(13005, "blocked", call(() -> api.login("jack", "pw")));
    }
}
