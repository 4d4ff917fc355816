/*
 * Starts the LDAP test setup in the single.ldap.multiple.searchbase scenario and checks that a
 * directory group's owner, its members and the membership lookup all use names in the form
 * domain/login. The API is fetched once after start and used by the test; stop releases the setup
 * after the class.
 */
package com.ixretia.uddi.group.ldap;

import static com.ixretia.uddi.group.GroupTestSupport.logins;
import static com.ixretia.uddi.group.GroupTestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixretia.uddi.account.ldap.LdapTestSupport;
import com.ixretia.uddi.group.GroupCoreApi;
import com.ixretia.uddi.group.GroupCoreApiImpl;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Group;

/**
 * Directory groups in the single.ldap.multiple.searchbase scenario of conf/ldapContext.xml: members
 * and owner are named domain/login, as the account API names them there.
 */
public class LdapDomainGroupTest {

    /**
     * Set once in start, after the context exists.
     */
    private static GroupCoreApi api;

    @BeforeClass
    public static void start() throws Exception {
        LdapTestSupport.start("LdapDomainGroupTest", "ldap.scenario", "single.ldap.multiple.searchbase");
        api = GroupCoreApiImpl.getApiInstance();
    }

    @AfterClass
    public static void stop() {
        LdapTestSupport.stop();
    }

    @Test
    public void membersAndOwnerCarryTheirDomain() throws Exception {
        // Boolean.FALSE asks for the full group with its members, not the brief form.
        Group group = api.get_group(new StringArrayList("sales-team"), Boolean.FALSE, "admin", true).getGroupArrayList().get(0);
        assertEquals("market/alice", group.getGroupInfo().getOwner());
        assertEquals(Arrays.asList("market/alice", "market/bob"), logins(group.getUserInfoArrayList()));
        // where_amI takes the qualified name market/bob, the same form the member list uses.
        assertTrue(names(api.where_amI("market/bob", false).getGroupInfoArrayList()).contains("sales-team"));
    }
}
