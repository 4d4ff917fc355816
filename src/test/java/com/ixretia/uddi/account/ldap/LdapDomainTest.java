package com.ixretia.uddi.account.ldap;

import static org.junit.Assert.assertEquals;

import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;
import com.ixretia.uddi.account.struct.LoginName;
import com.ixretia.uddi.account.struct.UserAccountExt;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.account.struct.Find_userAccount;

/**
 * The single.ldap.multiple.searchbase scenario of conf/ldapContext.xml: login names domain/login, the
 * domain ou=domain,ou=users, market an enabled name of ou=sales, ou=dev disabled; then the escaping
 * rules and the parsing of domain/login names.
 */
public class LdapDomainTest {

    private static AccountCoreApi api;

    @BeforeClass
    public static void start() throws Exception {
        LdapTestSupport.start("LdapDomainTest", "ldap.scenario", "single.ldap.multiple.searchbase");
        api = AccountCoreApiImpl.getApiInstance();
    }

    @AfterClass
    public static void stop() {
        LdapTestSupport.stop();
    }

    /** job 4: login and get by domain/login, disabled domains refused, findDomain */
    @Test
    public void domainLoginNamesSelectTheSearchBase() throws Exception {
        api.login("market/alice", "alice-pw");
        assertEquals("y", LdapTestSupport.external("market/alice"));
        api.login("sales/dup", "dup-pw");
        LdapAccountTest.refused(13005, () -> api.login("dev/carol", "carol-pw"));
        LdapAccountTest.refused(13005, () -> api.login("alice", "alice-pw"));
        UserAccountExt bob = (UserAccountExt) api.getUserAccount("market/bob");
        assertEquals("Bob Baker", bob.getFullName());
        assertEquals("uid=bob,ou=sales,ou=users,dc=example,dc=com", bob.getLdapDn());
        LdapAccountTest.refused(13005, () -> api.getUserAccount("dev/carol"));

        assertEquals("market/alice,market/bob,market/dup", LdapAccountTest.names(api.findUserAccount(new Find_userAccount("market/%"))));
        assertEquals("admin,market/alice,market/bob,market/dup",
                LdapAccountTest.names(api.findUserAccount(new Find_userAccount(""))));
        assertEquals(Arrays.asList("market"), Arrays.asList(new LdapBackendImpl().findDomain().toArray()));
    }

    /** a domain/login name: the delimiter splits, a backslash before it keeps it in the login */
    @Test
    public void loginNamesAreSplitAtTheDelimiter() {
        LoginName name = new LoginName("market/alice", "/");
        assertEquals("market", name.getDomain());
        assertEquals("alice", name.getLoginName());
        name = new LoginName("a\\/b", "/");
        assertEquals("", name.getDomain());
        assertEquals("a/b", name.getLoginName());
        name = new LoginName("alice", "/");
        assertEquals("", name.getDomain());
    }

    /** values in filters and DNs are escaped, so a name can't widen a search or leave its base */
    @Test
    public void filterAndDnValuesAreEscaped() throws Exception {
        LdapBackendImpl backend = new LdapBackendImpl();
        assertEquals("a\\2ab\\28c\\29\\5c\\00", backend.escape("a*b(c)\\\u0000"));
        assertEquals("(&(uid=x\\2a)(objectclass=inetOrgPerson))", backend.getUserFilter("x*"));
        assertEquals("(objectclass=person)", backend.filterMakeFit(" objectclass=person "));
        assertEquals("\\#a\\,b\\=c\\+d\\<e\\>f\\;g\\\\h\\\"#", backend.escapeDN("#a,b=c+d<e>f;g\\h\"#"));
        assertEquals("#a,b=c", backend.unescapeDN("\\#a\\,b\\=c"));
        assertEquals("ou=a\\,b,ou=users", backend.getSearchbase("ou=users", "a,b"));
        assertEquals("cn=a\\,b", backend.removeUselessEscapes("cn=a\\\\,b"));
        LdapAccountTest.refused(13005, () -> api.getUserAccount("market/a*"));
        LdapAccountTest.refused(13005, () -> api.login("market/*", "alice-pw"));
        LdapAccountTest.refused(13005, () -> api.login("a,b/alice", "alice-pw"));
    }
}
