package com.ixretia.uddi.group.ldap;

import static com.ixretia.uddi.group.GroupTestSupport.logins;
import static com.ixretia.uddi.group.GroupTestSupport.names;
import static com.ixretia.uddi.group.GroupTestSupport.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixretia.uddi.account.ldap.LdapTestSupport;
import com.ixretia.uddi.group.GroupCoreApi;
import com.ixretia.uddi.group.GroupCoreApiImpl;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfo;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;

/**
 * The group API on the LDAP backend (conf/ldapContext.xml, the database groups beside): the groups of
 * ou=groups found, read, checked, asked for their members and for the groups of a user; they can't
 * be changed.
 */
public class LdapGroupTest {

    private static GroupCoreApi api;

    @BeforeClass
    public static void start() throws Exception {
        LdapTestSupport.start("LdapGroupTest");
        api = GroupCoreApiImpl.getApiInstance();
        // a database group beside those of the directory, with a directory user as member
        Group team = new Group(new GroupInfo("db-team", "admin"), new UserInfoArrayList(new UserInfo[]{new UserInfo("carol")}), null);
        api.save_group(new GroupArrayList(team), "admin", true);
    }

    @AfterClass
    public static void stop() {
        LdapTestSupport.stop();
    }

    /** job 5: find (directory and database groups, sorted), get full and brief, check */
    @Test
    public void directoryGroupsAreFoundReadAndChecked() throws Exception {
        GroupInfoArrayList found = api.find_group(new Find_group("team"), "admin", true).getGroupInfoArrayList();
        assertEquals(Arrays.asList("db-team", "sales-team"), names(found));
        GroupInfo sales = found.get(1);
        assertEquals("alice", sales.getOwner());
        assertEquals("The sales people", sales.getDescription());
        assertEquals(Boolean.TRUE, sales.getExternal());
        assertEquals(Boolean.FALSE, found.get(0).getExternal());

        Group group = api.get_group(new StringArrayList("sales-team"), Boolean.FALSE, "admin", true).getGroupArrayList().get(0);
        assertEquals(Arrays.asList("alice", "bob"), logins(group.getUserInfoArrayList()));
        assertEquals("Bob Baker", group.getUserInfoArrayList().get(1).getFullName());
        group = api.get_group(new StringArrayList("developers"), Boolean.TRUE, "admin", true).getGroupArrayList().get(0);
        assertEquals("carol", group.getGroupInfo().getOwner());
        assertNull(group.getUserInfoArrayList());
        assertEquals(Arrays.asList("carol"), logins(api.get_group(new StringArrayList("db-team"), Boolean.FALSE, "admin", true)
                .getGroupArrayList().get(0).getUserInfoArrayList()));

        assertTrue(api.checkGroupExistence("developers"));
        assertTrue(api.checkGroupExistence("db-team"));
        assertFalse(api.checkGroupExistence("nothing"));
    }

    /** job 5: where_amI and find_user of a directory group */
    @Test
    public void membersAndMembershipsComeFromTheDirectory() throws Exception {
        assertEquals(Arrays.asList("sales-team", "system#everyone", "system#registered"),
                names(api.where_amI("alice", false).getGroupInfoArrayList()));
        assertEquals(Arrays.asList("developers", "db-team", "system#everyone", "system#registered"),
                names(api.where_amI("carol", false).getGroupInfoArrayList()));
        Find_user request = new Find_user();
        request.setGroupName("sales-team");
        request.setName("b");
        assertEquals(Arrays.asList("bob"), logins(api.find_user(request, "admin", true).getUserInfoArrayList()));
    }

    /** job 5: directory groups can't be saved or changed; database groups can */
    @Test
    public void directoryGroupsAreReadOnly() throws Exception {
        Group sales = new Group(new GroupInfo("sales-team", "admin"));
        assertEquals(22003, refused(() -> api.save_group(new GroupArrayList(sales), "admin", true)));
        UserInfoArrayList carol = new UserInfoArrayList(new UserInfo[]{new UserInfo("carol")});
        assertEquals(22003, refused(() -> api.add_user("sales-team", carol, "admin", true)));
        assertEquals(22003, refused(() -> api.remove_user("developers", carol, "admin", true)));
        api.add_user("db-team", new UserInfoArrayList(new UserInfo[]{new UserInfo("bob")}), "admin", true);
        assertEquals(Arrays.asList("sales-team", "db-team", "system#everyone", "system#registered"),
                names(api.where_amI("bob", false).getGroupInfoArrayList()));
    }

    /** a database copy of a directory group: the directory's values win, the copy (else the default
     *  group) fills the gaps; find lists the group once; delete removes only the copy */
    @Test
    public void directoryGroupWinsOverItsDatabaseCopy() throws Exception {
        LdapTestSupport.update("INSERT INTO groups (groupName, ownerName, description, private, externalGroup) VALUES (?, ?, ?, ?, ?)",
                "developers", "admin", "Copy of the developers", "y", "y");
        // (full, as no other test asks for it: the short-term cache holds what the API answered)
        GroupInfo info = api.get_group(new StringArrayList("developers"), Boolean.FALSE, "admin", true).getGroupArrayList().get(0).getGroupInfo();
        assertEquals("carol", info.getOwner());
        assertEquals("Copy of the developers", info.getDescription());
        GroupInfoArrayList found = api.find_group(new Find_group("dev"), "admin", true).getGroupInfoArrayList();
        assertEquals(Arrays.asList("developers"), names(found));
        assertEquals(Boolean.TRUE, found.get(0).getExternal());
        api.delete_group(new StringArrayList("developers"), "admin", true);
        assertTrue(api.checkGroupExistence("developers"));
        assertEquals("Group of the directory", api.get_group(new StringArrayList("developers"), Boolean.TRUE, "admin", true)
                .getGroupArrayList().get(0).getGroupInfo().getDescription());
    }
}
