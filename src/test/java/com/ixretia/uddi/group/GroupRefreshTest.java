/*
 * Checks that the group API instance is kept between calls and is built anew only after a
 * shared.um. key is reported to the configuration markers. Two accounts are saved, and the
 * instance is then compared by identity before and after the notifications. The rebuilt instance
 * shows the smaller result size and lower-cased login names. The config beans are changed before
 * the markers are told, so the instance built next reads the new values; start must come before
 * any API call, and stop runs in finally.
 */
package com.ixretia.uddi.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.hp.ixretia.spring.BeanFactoryHelper;
import com.hp.ixretia.um.config.beans.ConfigurationRefreshedMarker;
import com.hp.ixretia.um.config.beans.account.AccountConfigBean;
import com.hp.ixretia.um.config.beans.group.GroupConfigBean;
import com.ixretia.uddi.account.AccountCoreApiImpl;

import java.util.Collections;

import org.junit.Test;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupArrayList;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * Configuration refresh: a changed shared.um. key told to groupApi.configration.refreshedMarker
 * makes the next getApiInstance() build the group API anew from the configuration; then the
 * login-name case rule of the accounts as the group API applies it.
 */
public class GroupRefreshTest {

    @Test
    public void changedUserManagementKeysRebuildTheApiWithTheNewResultSizeAndCaseRule() throws Exception {
        // Makes a fresh database under target/GroupRefreshTest and starts the Spring context,
        // which every API call below needs.
        GroupTestSupport.start("GroupRefreshTest");
        try {
            // alice and bob are saved as accounts so that the group saved later has existing users
            // as owner and members.
            for (String login : new String[]{"alice", "bob"}) {
                UserAccount account = new UserAccount();
                account.setLoginName(login);
                account.setPassword("pw");
                account.setEmail(login + "@localhost");
                AccountCoreApiImpl.getApiInstance().saveUserAccount(account, true, null);
            }
            GroupCoreApi api = GroupCoreApiImpl.getApiInstance();
            ConfigurationRefreshedMarker marker = (ConfigurationRefreshedMarker)
                    BeanFactoryHelper.getBean(ConfigurationRefreshedMarker.GROUP_CONF_MARKER);
            // No group has been saved yet, so the four groups found by the empty pattern are the
            // fixed ones; this count is the baseline that the result size of one cuts down later.
            assertEquals(4, api.find_group(new Find_group(""), "admin", true).getGroupInfoArrayList().size());

            // a key outside shared.um. changes nothing
            marker.onNewConfiguration(null, Collections.singletonMap("shared.other.key", "x"));
            // The same instance shows that a key outside shared.um. caused no rebuild; without
            // this check, the assertNotSame below would prove nothing about which keys count.
            assertSame(api, GroupCoreApiImpl.getApiInstance());

            ((GroupConfigBean) BeanFactoryHelper.getBean("group_core")).getGroup().setDefaultResultSize(1);
            ((AccountConfigBean) BeanFactoryHelper.getBean("account_core")).getAccount().setCaseInsensitiveLoginName(true);
            // The bean values are set before the markers fire, so the instance built on the next
            // getApiInstance call sees a result size of 1 and the case-insensitive rule.
            marker.onNewConfiguration(null, Collections.singletonMap("shared.um.group.defaultResultSize", "1"));
            ((ConfigurationRefreshedMarker) BeanFactoryHelper.getBean(ConfigurationRefreshedMarker.ACCOUNT_CONF_MARKER))
                    .onNewConfiguration(null, Collections.singletonMap("shared.um.account.caseInsensitiveLoginName", "true"));
            // The first call after the notifications builds a new instance.
            GroupCoreApi rebuilt = GroupCoreApiImpl.getApiInstance();
            assertNotSame(api, rebuilt);
            // The second call returns that same instance, so the rebuild happens once and the new
            // instance is then kept.
            assertSame(rebuilt, GroupCoreApiImpl.getApiInstance());
            // With defaultResultSize 1, the empty search that found four groups now returns one.
            assertEquals(1, rebuilt.find_group(new Find_group(""), "admin", true).getGroupInfoArrayList().size());

            // case-insensitive login names: owner and members compared and stored in lower case
            Group group = new Group(new GroupInfo("Team", "ALICE"), new UserInfoArrayList(
                    new UserInfo[]{new UserInfo("BOB"), new UserInfo("Bob"), new UserInfo("alice")}), null);
            // The caller, the owner and the members are each written in a different case; BOB and
            // Bob name the same user once case is ignored.
            rebuilt.save_group(new GroupArrayList(group), "Alice", false);
            // The group is read back by yet another spelling, aLiCe; Boolean.FALSE asks for the
            // full group, since LdapGroupTest shows that TRUE leaves the member list null.
            Group saved = rebuilt.get_group(new StringArrayList("Team"), Boolean.FALSE, "aLiCe", false).getGroupArrayList().get(0);
            assertEquals("alice", saved.getGroupInfo().getOwner());
            // Three entries became two lower-case logins: BOB, Bob and alice give [alice, bob].
            assertEquals("[alice, bob]", saved.getUserInfoArrayList().toString());
            // A lookup by upper-case BOB still finds Team, so membership lookups fold case as
            // well.
            assertEquals("Team", rebuilt.where_amI("BOB", false).getGroupInfoArrayList().get(0).getName());
        } finally {
            // Releasing the context in finally keeps a failed assertion from leaving it held for
            // the JVM.
            GroupTestSupport.stop();
        }
    }
}
