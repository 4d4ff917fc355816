/*
 * Tests the group API of GroupCoreApiImpl on the database backend that GroupTestSupport starts,
 * with seven accounts, alice to gina, that admin creates once for the whole class. All tests share
 * one database, so every test that creates groups gives them its own name prefix (s-, f-, g-, m-,
 * w-, d-, e-, r-) to keep finds and counts apart. Refusals are checked by the error code that
 * GroupTestSupport.refused returns. A handler on the mail notification logger collects each logged
 * message in mails, and the retire test counts and searches those messages.
 */
package com.ixretia.uddi.group;

import static com.ixretia.uddi.group.GroupTestSupport.logins;
import static com.ixretia.uddi.group.GroupTestSupport.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.FindQualifier;
import org.ixretia.uddi.group.struct.FindQualifierArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupList;

/**
 * The group API on the database backend, started as the host starts it (GroupTestSupport): save,
 * find, get and check, members and find_user, where_amI, delete and deleteAccount, retire with mail;
 * then the rules they rest on.
 */
public class GroupCoreApiTest {

    /**
     * Both are set in start and reused by every test.
     */
    private static GroupCoreApi api;
    private static AccountCoreApi accounts;
    /**
     * Holds the message of each record logged on the mail logger; the handler fills it, and only
     * the retire test reads it.
     */
    private static final List<String> mails = new ArrayList<String>();
    /** held so that the handler stays on the logger */
    private static final Logger mailLog = Logger.getLogger("com.hp.ixretia.notification.email.MailNotification");

    @BeforeClass
    public static void start() throws Exception {
        // The handler is added before the support starts, so any mail logged during the run is
        // captured.
        mailLog.addHandler(new Handler() {
            public void publish(LogRecord record) {
                mails.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        GroupTestSupport.start("GroupCoreApiTest");
        accounts = AccountCoreApiImpl.getApiInstance();
        // The seven base accounts are saved by admin; user() gives each a full name such as "Alice
        // Smith", which the find_user tests by full name depend on.
        for (String login : new String[]{"alice", "bob", "carol", "dave", "erin", "frank", "gina"}) {
            user(login, null);
        }
        api = GroupCoreApiImpl.getApiInstance();
    }

    @AfterClass
    public static void stop() {
        GroupTestSupport.stop();
    }

    /**
     * Saves an account with password pw, an email of login@localhost, a full name of the
     * capitalised login plus " Smith", and an optional property, saving as admin.
     */
    private static void user(String login, Property property) throws Exception {
        UserAccount account = new UserAccount();
        account.setLoginName(login);
        account.setPassword("pw");
        account.setEmail(login + "@localhost");
        // Worked example: "carol" gives 'C' + "arol" + " Smith" = "Carol Smith".
        account.setFullName(Character.toUpperCase(login.charAt(0)) + login.substring(1) + " Smith");
        if (property != null) {
            account.addProperty(property);
        }
        accounts.saveUserAccount(account, true, "admin");
    }

    /**
     * Passes the arguments on to GroupTestSupport.group, with null as its third argument.
     */
    private static Group group(String name, String owner, boolean privateGroup, String... members) throws Exception {
        return GroupTestSupport.group(name, owner, null, privateGroup, members);
    }

    /**
     * Collects all the groups into one list and saves them in a single save_group call as the
     * given login, with the given admin flag.
     */
    private static void save(String login, boolean admin, Group... groups) throws Exception {
        GroupArrayList list = new GroupArrayList();
        for (Group group : groups) {
            list.add(group);
        }
        api.save_group(list, login, admin);
    }

    private static List<String> names(GroupList list) {
        return GroupTestSupport.names(list.getGroupInfoArrayList());
    }

    /**
     * Reads the full group (brief FALSE) with a null login and the admin flag set, so private
     * groups can be read as well, and returns the member logins in the order they come back.
     */
    private static List<String> members(String group) throws Exception {
        return logins(api.get_group(new StringArrayList(group), Boolean.FALSE, null, true).getGroupArrayList().get(0).getUserInfoArrayList());
    }

    /**
     * The qualifier list passed here is the same object that find_group later fills with its
     * defaults, which the rules test reads back.
     */
    private static Find_group find(String name, Integer maxRows, Integer listHead, FindQualifier... qualifiers) throws Exception {
        FindQualifierArrayList list = new FindQualifierArrayList();
        for (FindQualifier qualifier : qualifiers) {
            list.add(qualifier);
        }
        return new Find_group(name, null, list, maxRows, listHead);
    }

    /**
     * Builds a find_user request for one group's members; the qualifier type here is the account
     * one, not the group one.
     */
    private static Find_user findUser(String group, String name, Integer maxRows, Integer listHead,
            org.ixretia.uddi.account.struct.FindQualifier... qualifiers) throws Exception {
        Find_user request = new Find_user();
        request.setGroupName(group);
        request.setName(name);
        request.setMaxRows(maxRows);
        request.setListHead(listHead);
        org.ixretia.uddi.account.struct.FindQualifierArrayList list = new org.ixretia.uddi.account.struct.FindQualifierArrayList();
        for (org.ixretia.uddi.account.struct.FindQualifier qualifier : qualifiers) {
            list.add(qualifier);
        }
        request.setFindQualifierArrayList(list);
        return request;
    }

    // ===== jobs =====

    @Test
    public void saveCreatesGroupsOfTheUserAndOfAnotherOwnerAndRefusesWhatItMayNot() throws Exception {
        // Alice saves two groups of her own in one call; admin then saves a group that bob owns.
        save("alice", false, group("s-private", "alice", true, "bob"), group("s-public", "alice", false, "bob", "carol"));
        save("admin", true, group("s-bob", "bob", false, "alice"));
        Group saved = api.get_group(new StringArrayList("s-private"), Boolean.FALSE, "alice", false).getGroupArrayList().get(0);
        assertEquals("alice", saved.getGroupInfo().getOwner());
        assertEquals(Boolean.TRUE, saved.getGroupInfo().getPrivateGroup());
        assertEquals(Arrays.asList("bob"), logins(saved.getUserInfoArrayList()));
        assertEquals(Arrays.asList("bob", "carol"), members("s-public"));
        // The owner stays bob, even though admin saved the group.
        assertEquals("bob", api.get_group(new StringArrayList("s-bob"), Boolean.TRUE, null, true).getGroupArrayList().get(0).getGroupInfo().getOwner());

        // an owner may change the members; a non-owner may neither name another owner nor take the group
        save("alice", false, group("s-public", "alice", false, "carol"));
        // Saving again replaces the member list instead of adding to it: bob is gone and only
        // carol is left.
        assertEquals(Arrays.asList("carol"), members("s-public"));
        // Refused with 22003: carol names alice as owner (590), carol takes over alice's group
        // (591), admin saves a system group (592), and admin names an owner with no account (594);
        // 593 is refused with 22006 for the unknown member.
        assertEquals(22003, refused(() -> save("carol", false, group("s-other", "alice", false))));
        assertEquals(22003, refused(() -> save("carol", false, group("s-public", "carol", false))));
        assertEquals(22003, refused(() -> save("admin", true, group("system#everyone", "admin", false))));
        assertEquals(22006, refused(() -> save("alice", false, group("s-unknown", "alice", false, "nobody"))));
        assertEquals(22003, refused(() -> save("admin", true, group("s-ghost", "ghost", false))));
        // The refused saves created nothing.
        assertFalse(api.checkGroupExistence("s-unknown"));
        assertFalse(api.checkGroupExistence("s-ghost"));
    }

    @Test
    public void findMatchesNamesScopesSortsAndPagesAndShowsOnlyWhatTheUserMaySee() throws Exception {
        save("alice", false, group("f-alpha", "alice", false), group("f-beta", "alice", true), group("f-gamma", "alice", false));
        save("bob", false, group("f-delta", "bob", true));

        // Alice sees her own private f-beta, bob does not but sees his own private f-delta, and
        // admin sees all four; by default the names come sorted in ascending order.
        assertEquals(Arrays.asList("f-alpha", "f-beta", "f-gamma"), names(api.find_group(find("f-", null, null), "alice", false)));
        assertEquals(Arrays.asList("f-alpha", "f-delta", "f-gamma"), names(api.find_group(find("f-", null, null), "bob", false)));
        assertEquals(Arrays.asList("f-alpha", "f-beta", "f-delta", "f-gamma"), names(api.find_group(find("f-", null, null), "admin", true)));
        assertEquals(Arrays.asList("f-beta"), names(api.find_group(find("f-beta", null, null, FindQualifier.exactMatch), "alice", false)));
        // With exactMatch, "f-" equals no group's name, so the result is empty.
        assertEquals(Arrays.asList(), names(api.find_group(find("f-", null, null, FindQualifier.exactMatch), "alice", false)));
        assertEquals(Arrays.asList("f-delta"), names(api.find_group(find("f-", null, null, FindQualifier.findMyGroups), "bob", false)));
        assertEquals(Arrays.asList("f-beta"), names(api.find_group(find("f-", null, null, FindQualifier.findPrivateGroups), "alice", false)));
        // With the admin flag, findPrivateGroups lists the private groups of both users.
        assertEquals(Arrays.asList("f-beta", "f-delta"), names(api.find_group(find("f-", null, null, FindQualifier.findPrivateGroups), "admin", true)));
        assertEquals(Arrays.asList("f-alpha", "f-gamma"), names(api.find_group(find("f-", null, null, FindQualifier.findPublicGroups), "bob", false)));
        assertEquals(Arrays.asList("f-gamma", "f-delta", "f-beta", "f-alpha"), names(api.find_group(find("f-", null, null, FindQualifier.sortByNameDesc), "admin", true)));

        // Alice can see three f- groups: f-alpha, f-beta and f-gamma. A listHead of 2 starts at
        // the second of them and a maxRows of 2 takes two, giving f-beta and f-gamma, with an
        // actual count of 3 and an include count of 2.
        GroupList page = api.find_group(find("f-", 2, 2), "alice", false);
        assertEquals(Arrays.asList("f-beta", "f-gamma"), names(page));
        assertEquals(3, page.getListDescription().getActualCount());
        assertEquals(2, page.getListDescription().getIncludeCount());
        assertEquals(2, page.getListDescription().getListHead());

        // exactMatch and approximateMatch together contradict each other and are refused with
        // 22003.
        assertEquals(22003, refused(() -> api.find_group(find("f-", null, null, FindQualifier.exactMatch, FindQualifier.approximateMatch), "alice", false)));
    }

    @Test
    public void getReadsGroupsFullOrBriefWithTheTwoSystemGroupsAndRefusesWhatTheUserMayNotSee() throws Exception {
        save("alice", false, group("g-private", "alice", true, "bob"));

        // A brief read sets the brief flag and leaves out the member list.
        Group brief = api.get_group(new StringArrayList("g-private"), Boolean.TRUE, "alice", false).getGroupArrayList().get(0);
        assertNull(brief.getUserInfoArrayList());
        assertEquals(Boolean.TRUE, brief.getBrief());
        assertEquals(Arrays.asList("bob"), members("g-private"));

        // system#everyone puts anonymous first, and its other members are exactly the members of
        // system#registered, in the same order (637).
        List<String> everyone = members("system#everyone");
        assertEquals("anonymous", everyone.get(0));
        assertTrue(everyone.containsAll(Arrays.asList("admin", "alice", "frank")));
        List<String> registered = members("system#registered");
        assertEquals(everyone.subList(1, everyone.size()), registered);
        assertTrue(api.checkGroupExistence("system#everyone"));
        assertTrue(api.checkGroupExistence("system#registered"));
        assertTrue(api.checkGroupExistence("g-private"));
        assertFalse(api.checkGroupExistence("g-none"));

        // Carol is neither owner nor member of the private group, so she is refused with 22004;
        // with the admin flag the same read succeeds (644).
        assertEquals(22004, refused(() -> api.get_group(new StringArrayList("g-private"), Boolean.FALSE, "carol", false)));
        assertEquals(1, api.get_group(new StringArrayList("g-private"), Boolean.FALSE, "carol", true).getGroupArrayList().size());
        // A group name that does not exist is refused with 22005.
        assertEquals(22005, refused(() -> api.get_group(new StringArrayList("g-none"), Boolean.FALSE, "alice", false)));
    }

    @Test
    public void membersAreAddedRemovedAndFoundByLoginOrFullName() throws Exception {
        save("alice", false, group("m-team", "alice", false, "bob"));
        // The members come back in login order whatever order they were added in.
        api.add_user("m-team", new UserInfoArrayList(new UserInfo[]{new UserInfo("carol"), new UserInfo("dave")}), "alice", false);
        assertEquals(Arrays.asList("bob", "carol", "dave"), members("m-team"));
        // Adding a member who is already there is refused with 22003, and so is removing one who
        // is not (656).
        assertEquals(22003, refused(() -> api.add_user("m-team", new UserInfoArrayList(new UserInfo[]{new UserInfo("carol")}), "alice", false)));
        api.remove_user("m-team", new UserInfoArrayList(new UserInfo[]{new UserInfo("bob")}), "alice", false);
        assertEquals(Arrays.asList("carol", "dave"), members("m-team"));
        assertEquals(22003, refused(() -> api.remove_user("m-team", new UserInfoArrayList(new UserInfo[]{new UserInfo("bob")}), "alice", false)));

        org.ixretia.uddi.account.struct.FindQualifier exact = org.ixretia.uddi.account.struct.FindQualifier.exactMatch;
        org.ixretia.uddi.account.struct.FindQualifier fullName = org.ixretia.uddi.account.struct.FindQualifier.findByFullName;
        // "%" matches every member; "da" without qualifiers matches dave alone.
        assertEquals(Arrays.asList("carol", "dave"), logins(api.find_user(findUser("m-team", "%", null, null), "alice", false).getUserInfoArrayList()));
        assertEquals(Arrays.asList("dave"), logins(api.find_user(findUser("m-team", "da", null, null), "alice", false).getUserInfoArrayList()));
        // An exact match on "da" finds nobody, and the result then has a null user list rather
        // than an empty one.
        assertNull(api.find_user(findUser("m-team", "da", null, null, exact), "alice", false).getUserInfoArrayList());
        // With findByFullName the name is matched against full names, exactly here and
        // approximately at 664.
        assertEquals(Arrays.asList("carol"), logins(api.find_user(findUser("m-team", "Carol Smith", null, null, exact, fullName), "alice", false).getUserInfoArrayList()));
        assertEquals(Arrays.asList("dave"), logins(api.find_user(findUser("m-team", "Dave", null, null, fullName), "alice", false).getUserInfoArrayList()));
        // Of the two members, carol and dave, a listHead of 2 and a maxRows of 1 return only dave,
        // while the actual count stays 2.
        UserList page = api.find_user(findUser("m-team", "%", 1, 2), "alice", false);
        assertEquals(Arrays.asList("dave"), logins(page.getUserInfoArrayList()));
        assertEquals(2, page.getListDescription().getActualCount());

        // In find_user on system#everyone, anonymous is sorted among the logins, so the first
        // three by login are admin, alice and anonymous.
        assertEquals(Arrays.asList("admin", "alice", "anonymous"), logins(api.find_user(findUser("system#everyone", "%", 3, null), "alice", false).getUserInfoArrayList()));
        assertEquals(Arrays.asList("frank"), logins(api.find_user(findUser("system#registered", "fr", null, null), "alice", false).getUserInfoArrayList()));
        // find_user on an unknown group is refused with 22005.
        assertEquals(22005, refused(() -> api.find_user(findUser("m-none", "%", null, null), "alice", false)));
    }

    @Test
    public void whereAmIListsTheGroupsOfAUserWithEveryoneAndRegistered() throws Exception {
        // Admin creates one group for itself and one for alice, and gina is a member of both.
        save("admin", true, group("w-two", "admin", true, "gina"), group("w-one", "alice", false, "gina", "carol"));
        // where_amI lists the user's groups by name, then the two system groups; a login that
        // belongs to no group still gets those two.
        assertEquals(Arrays.asList("w-one", "w-two", "system#everyone", "system#registered"), names(api.where_amI("gina", false)));
        assertEquals(Arrays.asList("system#everyone", "system#registered"), names(api.where_amI("nobody", false)));
    }

    @Test
    public void deleteRemovesGroupsOfTheOwnerOrAdminAndDeleteAccountRemovesMembershipsAndOwnedGroups() throws Exception {
        save("alice", false, group("d-one", "alice", false, "bob"), group("d-two", "alice", false));
        // Carol does not own d-one, so the delete is refused with 22003; the owner's delete
        // returns the deleted group.
        assertEquals(22003, refused(() -> api.delete_group(new StringArrayList("d-one"), "carol", false)));
        assertEquals("d-one", api.delete_group(new StringArrayList("d-one"), "alice", false).getGroupArrayList().get(0).getGroupInfo().getName());
        api.delete_group(new StringArrayList("d-two"), "admin", true);
        assertFalse(api.checkGroupExistence("d-one"));
        assertFalse(api.checkGroupExistence("d-two"));
        // Admin cannot delete a system group (22003), and a name that does not exist is refused
        // with 22005; the administrators group is still there.
        assertEquals(22003, refused(() -> api.delete_group(new StringArrayList("system#registered"), "admin", true)));
        assertEquals(22005, refused(() -> api.delete_group(new StringArrayList("d-none"), "admin", true)));
        assertTrue(api.checkGroupExistence("hpsoa#administrators"));

        save("erin", false, group("e-own", "erin", false, "bob"));
        save("alice", false, group("e-other", "alice", false, "erin", "bob"));
        // deleteAccount removes the group erin owned and takes her out of alice's group, leaving
        // bob as its only member.
        api.deleteAccount("erin");
        assertFalse(api.checkGroupExistence("e-own"));
        assertEquals(Arrays.asList("bob"), members("e-other"));
    }

    @Test
    public void retireStoresTheStatusAndMailsTheMembersWhosePrimaryGroupItWas() throws Exception {
        // Frank is saved again, now with a primary-group property whose value ends in r-team; bob,
        // also a member, has no such property.
        user("frank", new Property("user.primary.owner", "_sstntgrp:r-team"));
        save("alice", false, group("r-team", "alice", false, "frank", "bob"));
        assertFalse(api.isRetired("r-team"));

        // Retiring sets the status, clears frank's property, and logs exactly one mail, addressed
        // to frank.
        api.retireGroup("r-team");
        assertTrue(api.isRetired("r-team"));
        UserAccount frank = accounts.getUserAccount("frank");
        assertTrue(frank.getPropertyArrayList() == null || frank.getPropertyArrayList().size() == 0);
        assertEquals(1, mails.size());
        assertTrue(mails.get(0), mails.get(0).contains("MAIL to [TO:user frank]"));
        assertTrue(mails.get(0), mails.get(0).contains("Subject: Your primary group was removed"));
        assertTrue(mails.get(0), mails.get(0).contains("The group r-team was retired"));

        // Unretiring clears the status and sends no mail, so the count stays at 1.
        api.unretireGroup("r-team");
        assertFalse(api.isRetired("r-team"));
        assertEquals(1, mails.size());
        // Retiring a group that does not exist is refused with 22005.
        assertEquals(22005, refused(() -> api.retireGroup("r-none")));

        // more members than one page of find_user, one of them without a full name: all are reached
        Property primary = new Property("user.primary.owner", "_sstntgrp:r-large");
        // Twelve members: eleven made by user() with full names, and r-plain saved with no full
        // name and no email.
        String[] large = new String[12];
        for (int i = 0; i < 11; i++) {
            large[i] = "r-member" + i;
            user(large[i], primary);
        }
        large[11] = "r-plain";
        UserAccount plain = new UserAccount();
        plain.setLoginName(large[11]);
        plain.setPassword("pw");
        plain.addProperty(primary);
        accounts.saveUserAccount(plain, true, "admin");
        save("alice", false, group("r-large", "alice", false, large));
        // Retiring r-large logs one more mail, bringing the count to 2, and that one mail must
        // name every member.
        api.retireGroup("r-large");
        assertEquals(2, mails.size());
        for (String login : large) {
            UserAccount member = accounts.getUserAccount(login);
            assertTrue(login, member.getPropertyArrayList() == null || member.getPropertyArrayList().size() == 0);
            // The character class makes the login end at a comma or a bracket, so r-member1 cannot
            // match inside r-member10.
            assertTrue(mails.get(1), mails.get(1).matches("(?s).*TO:user " + login + "[,\\]].*"));
        }
    }

    // ===== rules =====

    @Test
    public void findQualifiersGetTheirDefaultsAndContradictionsAreRefused() throws Exception {
        // An empty name with no qualifiers makes find_group write its defaults into the request:
        // four qualifiers and a maxRows of 10.
        Find_group all = find("", null, null);
        api.find_group(all, "alice", false);
        assertEquals("[approximateMatch, findPrivateGroups, findPublicGroups, sortByNameAsc]", all.getFindQualifierArrayList().toString());
        assertEquals(Integer.valueOf(10), all.getMaxRows());
        // With findMyGroups, neither findPrivateGroups nor findPublicGroups is added; only
        // approximateMatch and sortByNameAsc are appended.
        Find_group mine = find("", null, null, FindQualifier.findMyGroups);
        api.find_group(mine, "alice", false);
        assertEquals("[findMyGroups, approximateMatch, sortByNameAsc]", mine.getFindQualifierArrayList().toString());

        // Both sort orders together, findMyGroups with findPublicGroups, full name with login
        // name, and case-insensitive with case-sensitive are each refused with 22003.
        assertEquals(22003, refused(() -> api.find_group(find("", null, null, FindQualifier.sortByNameAsc, FindQualifier.sortByNameDesc), "alice", false)));
        assertEquals(22003, refused(() -> api.find_group(find("", null, null, FindQualifier.findMyGroups, FindQualifier.findPublicGroups), "alice", false)));
        assertEquals(22003, refused(() -> api.find_user(findUser("system#registered", "%", null, null,
                org.ixretia.uddi.account.struct.FindQualifier.findByFullName, org.ixretia.uddi.account.struct.FindQualifier.findByLoginName), "alice", false)));
        assertEquals(22003, refused(() -> api.find_user(findUser("system#registered", "%", null, null,
                org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch, org.ixretia.uddi.account.struct.FindQualifier.caseSensitiveMatch), "alice", false)));
    }

    @Test
    public void whereAmIAndGetGroupOfOneUserKeepTheirOwnCachedResults() throws Exception {
        // both keys end in ".bob.isAdmin-false"; the operation name keeps them apart
        GroupList groups = api.where_amI("bob", false);
        // An empty name list returns no groups for bob, and where_amI afterwards still returns its
        // earlier list (768).
        assertEquals(0, api.get_group(new StringArrayList(), null, "bob", false).getGroupArrayList().size());
        assertEquals(names(groups), names(api.where_amI("bob", false)));
    }
}
