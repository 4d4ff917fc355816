/*
 * Runs the account and group APIs with backend type external and ldap.moreBackends false, set as
 * system properties before the context starts. The single test reuses LdapAccountTest.refused and
 * names. It checks login, get and find served from the directory, that the database "admin" still
 * logs in, and that saving an account or a database group is refused.
 */
package com.ixretia.uddi.account.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.ixretia.um.group.LocalizedGroupException;
import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.account.struct.UserAccountExt;
import com.ixretia.uddi.group.GroupCoreApi;
import com.ixretia.uddi.group.GroupCoreApiImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * Backend type external with the LDAP backends as the plug-in classes (className), the database
 * accounts and groups not served beside them (ldap.moreBackends false).
 */
public class LdapExternalTest {

    private static AccountCoreApi api;

    @BeforeClass
    public static void start() throws Exception {
        // The settings are name, value pairs turned into system properties before
        // conf/ldapContext.xml is loaded.
        LdapTestSupport.start("LdapExternalTest", "ldap.backend", "external", "ldap.moreBackends", "false");
        api = AccountCoreApiImpl.getApiInstance();
    }

    @AfterClass
    public static void stop() {
        LdapTestSupport.stop();
    }

    /** job 6: login and get through the class named by className; nothing beside the directory */
    @Test
    public void theNamedClassServesLoginAndGet() throws Exception {
        api.login("bob", "bob-pw");
        // A valid login with another user's password is refused like a wrong one.
        LdapAccountTest.refused(13005, () -> api.login("bob", "alice-pw"));
        LdapAccountTest.refused(13001, () -> api.login("dup", "dup-pw"));
        // The database "admin" login is still accepted in this setup.
        api.login("admin", "changeit");
        UserAccountExt alice = (UserAccountExt) api.getUserAccount("alice");
        assertEquals("Alice Archer", alice.getFullName());
        assertEquals("uid=alice,ou=sales,ou=users,dc=example,dc=com", alice.getLdapDn());
        // The same "%o" result as with the LDAP backend in LdapAccountTest.
        assertEquals("bob,carol", LdapAccountTest.names(api.findUserAccount(new Find_userAccount("%o"))));

        UserAccount other = new UserAccount();
        other.setLoginName("other");
        other.setPassword("pw");
        // A new account can't be saved here; the errno matches the refused saves of
        // LdapAccountTest.
        LdapAccountTest.refused(13003, () -> api.saveUserAccount(other, true, "admin"));
        GroupCoreApi groups = GroupCoreApiImpl.getApiInstance();
        // The first group matched by "sales" is "sales-team".
        assertEquals("sales-team", groups.find_group(new Find_group("sales"), "admin", true).getGroupInfoArrayList().get(0).getName());
        try {
            // fail() throws an AssertionError, which escapes the catch below, so only a
            // LocalizedGroupException with errno 22003 passes.
            groups.save_group(new GroupArrayList(new Group(new GroupInfo("db-team", "admin"))), "admin", true);
            fail("a database group can't be saved without ldap.moreBackends");
        } catch (LocalizedGroupException e) {
            assertEquals(22003, e.getErrno());
        }
    }
}
