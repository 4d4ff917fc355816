/*
 * Exercises the account API against an in-memory directory started once for the class, with at
 * most 4 results per search and database accounts beside it. start() maps stateProvince to the st
 * attribute in the live directory configuration and gives "alice" an st value before any test
 * reads her, then caches the API. refused() expects a LocalizedAccountException with a given
 * errno; names() renders a result list as comma-joined logins. LdapDomainTest and LdapExternalTest
 * reuse both helpers. All tests share one directory and one database, so entries added or saved by
 * one test, such as "tom", remain for the others in the same run.
 */
package com.ixretia.uddi.account.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.hp.ixretia.um.config.beans.directory.PropertiesMappingBean;
import com.ixretia.uddi.account.config.DirectoryConfig;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.hp.ixretia.um.config.ConfigManager;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;

/**
 * The account API on the LDAP backend (conf/ldapContext.xml, single.ldap.single.searchbase, the
 * database accounts beside, at most 4 users a search): login, get and find, external-user sync.
 */
public class LdapAccountTest {

    /**
     * Set once in start(), after the context exists.
     */
    private static AccountCoreApi api;

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas that call the API can be
     * passed to refused().
     */
    interface Call {
        void run() throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        // The limit of 4 is what makes the "%" search in findMergesAndReportsTruncation report
        // truncation.
        LdapTestSupport.start("LdapAccountTest", "ldap.maxResults", "4");
        // stateProvince has no setter of its own in the mapping bean: it is mapped as a property
        DirectoryConfig directory = (DirectoryConfig) ConfigManager.getInstance().getConfiguration("directory");
        ((PropertiesMappingBean) directory.getDirectory().getUser().getPropertiesMapping())
                .addProperty(new PropertiesMappingBean.MappingPropertyBean("stateProvince", "st"));
        // Must come after the mapping is added and before any read of "alice", whose stateProvince
        // is expected to be "Oregon".
        LdapTestSupport.server().modify("uid=alice,ou=sales,ou=users,dc=example,dc=com", new Modification(ModificationType.ADD, "st", "Oregon"));
        api = AccountCoreApiImpl.getApiInstance();
    }

    @AfterClass
    public static void stop() {
        LdapTestSupport.stop();
    }

    /**
     * fail() throws an AssertionError, not a LocalizedAccountException, so an accepted call
     * escapes the catch; any other exception type also propagates to the test.
     */
    static void refused(int errno, Call call) throws Exception {
        try {
            call.run();
            fail("refused with " + errno + " expected");
        } catch (LocalizedAccountException e) {
            assertEquals(errno, e.getErrno());
        }
    }

    static String names(UserList list) {
        UserInfoArrayList infos = list.getUserInfoArrayList();
        StringBuilder names = new StringBuilder();
        // A null list gives the empty string; for entries alice and bob the result is "alice,bob".
        for (int i = 0; infos != null && i < infos.size(); i++) {
            names.append(i == 0 ? "" : ",").append(infos.get(i).getLoginName());
        }
        return names.toString();
    }

    /** job 1: a bind as the entry found by uid; the database copy is made at the first login */
    @Test
    public void loginBindsAsTheUsersEntry() throws Exception {
        // "carol" has no database row before her first login; afterwards her externalAccount
        // column holds "y".
        assertNull(LdapTestSupport.external("carol"));
        api.login("carol", "carol-pw");
        assertEquals("y", LdapTestSupport.external("carol"));
        // A second login succeeds while the database copy already exists.
        api.login("carol", "carol-pw");
        // A wrong password, an empty one, an unknown login and the literal "ldap" all give the
        // same errno.
        refused(13005, () -> api.login("carol", "wrong"));
        refused(13005, () -> api.login("carol", ""));
        refused(13005, () -> api.login("nobody", "x"));
        refused(13005, () -> api.login("carol", "ldap"));
        // "dup" is refused with an errno different from a bad password's.
        refused(13001, () -> api.login("dup", "dup-pw"));
        // The database account "admin" still logs in beside the directory.
        api.login("admin", "changeit");
    }

    /** job 2: the fields the directory mapping gives, the gaps from the default account */
    @Test
    public void getMapsTheDirectoryEntry() throws Exception {
        // The cast throws ClassCastException if the backend answers with a plain UserAccount.
        UserAccountExt alice = (UserAccountExt) api.getUserAccount("alice");
        assertEquals("Alice Archer", alice.getFullName());
        assertEquals("alice@example.com", alice.getEmail());
        assertEquals("+1 555 0101", alice.getPhone());
        // Comes from the st attribute that start() added, through the stateProvince mapping.
        assertEquals("Oregon", alice.getStateProvince());
        assertEquals("de", alice.getLanguageCode());
        assertEquals("uid=alice,ou=sales,ou=users,dc=example,dc=com", alice.getLdapDn());
        assertEquals(Boolean.TRUE, alice.getExternal());
        assertEquals(Integer.valueOf(100), alice.getTModelsLimit());
        UserAccount bob = api.getUserAccount("bob");
        assertEquals("en", bob.getLanguageCode());
        assertNull(bob.getEmail());
        assertTrue(api.checkUserExistence("bob"));
        assertFalse(api.checkUserExistence("nobody"));
        // One call mixes a directory login and a database login.
        assertEquals(2, api.getUserAccounts(Arrays.asList("alice", "admin")).size());
    }

    /** job 2: directory users merged with the database ones, sorted; the result limit reported */
    @Test
    public void findMergesAndReportsTruncation() throws Exception {
        // "a" matches as a prefix: "admin" and "alice", 2 results under the limit of 4, so not
        // truncated.
        UserList found = api.findUserAccount(new Find_userAccount("a"));
        assertEquals("admin,alice", names(found));
        assertEquals(Boolean.FALSE, found.getTruncated());
        // "%" matches more logins than the limit allows; only the sorted start of the list is
        // checked.
        found = api.findUserAccount(new Find_userAccount("%"));
        assertEquals(Boolean.TRUE, found.getTruncated());
        assertTrue(names(found).startsWith("admin,alice,bob,carol"));
    }

    /** job 3: duplicateExternalUser, copies whose user left the directory, saving refused */
    @Test
    public void externalUsersAreSynchronised() throws Exception {
        // "tom" exists only in the directory and only from here on.
        LdapTestSupport.server().add("dn: uid=tom,ou=dev,ou=users,dc=example,dc=com", "objectClass: inetOrgPerson",
                "uid: tom", "cn: Tom Temp", "sn: Temp", "userPassword: tom-pw");
        // Makes the database copy without a login.
        api.duplicateExternalUser("tom");
        assertEquals("y", LdapTestSupport.external("tom"));
        assertEquals(0, api.getNonExistentExternalUsers().size());
        LdapTestSupport.server().delete("uid=tom,ou=dev,ou=users,dc=example,dc=com");
        // Once the directory entry is gone, the remaining copy is reported.
        assertEquals(Arrays.asList("tom"), Arrays.asList(api.getNonExistentExternalUsers().toArray()));
        StringArrayList asked = new StringArrayList();
        asked.add("alice");
        asked.add("tom");
        asked.add("ghost");
        // Only the given names are checked: "alice" is in the directory and left out; the deleted
        // "tom" and the never-present "ghost" are returned in the order asked.
        assertEquals(Arrays.asList("tom", "ghost"), Arrays.asList(api.getNonExistingExternalUsers(asked).toArray()));

        UserAccount alice = new UserAccount();
        alice.setLoginName("alice");
        alice.setFullName("Someone Else");
        // A full name differing from the directory's is refused.
        refused(13003, () -> api.saveUserAccount(alice, true, "admin"));
        alice.setFullName("Alice Archer");
        alice.setLanguageCode("de");
        alice.setPassword("new-password");
        // Even with the directory's name and language, setting a password is refused with the same
        // errno.
        refused(13003, () -> api.saveUserAccount(alice, true, "admin"));
    }

    /** the directory's values win over those of the database copy, which fill its gaps */
    @Test
    public void directoryValuesWinOverTheDatabaseCopy() throws Exception {
        // Keeping the directory's name and language lets these saves pass, unlike those in
        // externalUsersAreSynchronised.
        for (String login : new String[]{"alice", "bob"}) {
            UserAccount account = new UserAccount();
            account.setLoginName(login);
            account.setFullName(api.getUserAccount(login).getFullName());
            account.setLanguageCode(api.getUserAccount(login).getLanguageCode());
            account.setEmail(login + "@db.example.com");
            account.setCity("Springfield");
            account.setStateProvince("Oregon");
            api.saveUserAccount(account, true, "admin");
        }
        assertEquals("y", LdapTestSupport.external("bob"));
        // (getUserAccount would answer with the saved copy, which the account cache holds)
        Map<String, UserAccount> accounts = new HashMap<String, UserAccount>();
        for (UserAccount account : api.getUserAccounts(Arrays.asList("alice", "bob"))) {
            accounts.put(account.getLoginName(), account);
        }
        // "alice" has an email in the directory, which wins; her city has no directory value, so
        // the copy's fills it.
        assertEquals("alice@example.com", accounts.get("alice").getEmail());
        assertEquals("Springfield", accounts.get("alice").getCity());
        // "bob" has no directory email (getMapsTheDirectoryEntry sees null) and no st value, so
        // both come from the copy.
        assertEquals("bob@db.example.com", accounts.get("bob").getEmail());
        assertEquals("Oregon", accounts.get("bob").getStateProvince());
        // With the trailing match seen for "a", "%o" selects logins containing o: "bob" and
        // "carol". The first result carries the copy's email too.
        UserList found = api.findUserAccount(new Find_userAccount("%o"));
        assertEquals("bob,carol", names(found));
        assertEquals("bob@db.example.com", found.getUserInfoArrayList().get(0).getEmail());
        // With this class's configuration, the whole text stays the login name; LdapDomainTest
        // shows the split under the domain scenario.
        assertEquals("sales/alice", new com.ixretia.uddi.account.struct.LoginName("sales/alice", "/").getLoginName());
    }
}
