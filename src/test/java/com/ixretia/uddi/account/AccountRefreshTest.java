/*
 * Starts the shared test context and drives the account API through one configuration change. A
 * mixed-case account is saved and logged in under the shipped case-sensitive rule. A refresh for a
 * key outside shared.um. leaves the cached API instance in place. The bean's case rule is then
 * flipped and a shared.um. key is signalled, and the rebuilt instance is checked on save, lookup,
 * login and find. The context is closed in finally, so a failed assertion still releases it.
 */
package com.ixretia.uddi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.config.beans.ConfigurationRefreshedMarker;
import com.hp.ixretia.um.config.beans.account.AccountConfigBean;

import java.util.Collections;

import org.junit.Test;
import org.ixretia.uddi.account.struct.Find_userAccount;
import org.ixretia.uddi.account.struct.UserAccount;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Configuration refresh: a changed shared.um. key told to the refresh marker makes the next
 * getApiInstance() build the API anew from the configuration; here the login name case rule.
 */
public class AccountRefreshTest {

    /**
     * Builds an unsaved account with the fixed password "pw" and a fixed email, so accounts differ
     * only by the login name and its case.
     */
    private static UserAccount account(String login) throws Exception {
        UserAccount account = new UserAccount();
        account.setLoginName(login);
        account.setPassword("pw");
        account.setEmail("user@localhost");
        return account;
    }

    @Test
    public void changedUserManagementKeyRebuildsTheApiWithTheNewCaseRule() throws Exception {
        FileSystemXmlApplicationContext context = AccountTestSupport.start("AccountRefreshTest");
        try {
            // Taken before any refresh so that later assertSame and assertNotSame can compare
            // instances by identity.
            AccountCoreApi api = AccountCoreApiImpl.getApiInstance();
            ConfigurationRefreshedMarker marker = (ConfigurationRefreshedMarker)
                    context.getBean(ConfigurationRefreshedMarker.ACCOUNT_CONF_MARKER);

            // case-sensitive login names (as shipped)
            api.saveUserAccount(account("CaseUser"), true, null);
            // An exact-case login must succeed; any exception here ends the test.
            api.login("CaseUser", "pw");
            try {
                api.login("caseuser", "pw");
                fail("unknown user expected");
            } catch (LocalizedAccountException e) {
                // The same name in lower case must be rejected with errno 13005 under the
                // case-sensitive rule.
                assertEquals(13005, e.getErrno());
            }

            // a key outside shared.um. changes nothing
            marker.onNewConfiguration(null, Collections.singletonMap("shared.other.key", "x"));
            // The same object means no rebuild happened for a key outside shared.um.
            assertSame(api, AccountCoreApiImpl.getApiInstance());

            ((AccountConfigBean) context.getBean("account_core")).getAccount().setCaseInsensitiveLoginName(true);
            // The bean value is set before the marker is told, so the rebuild triggered here reads
            // caseInsensitiveLoginName as true.
            marker.onNewConfiguration(null, Collections.singletonMap("shared.um.account.caseInsensitiveLoginName", "true"));
            AccountCoreApi rebuilt = AccountCoreApiImpl.getApiInstance();
            assertNotSame(api, rebuilt);
            // A second call returns the rebuilt object again, so one refresh causes one rebuild,
            // not one per call.
            assertSame(rebuilt, AccountCoreApiImpl.getApiInstance());

            // case-insensitive login names: stored, found and logged in lower case
            assertEquals("mixedcase", rebuilt.saveUserAccount(account("MixedCase"), true, null).getLoginName());
            // A lookup with the upper-case name finds the account stored in lower case.
            assertEquals("mixedcase", rebuilt.getUserAccount("MIXEDCASE").getLoginName());
            rebuilt.login("mIxEdCaSe", "pw");
            // A shorter, upper-case search name still matches, and index 0 is taken as the only
            // account saved under this rule.
            assertEquals("mixedcase", rebuilt.findUserAccount(new Find_userAccount("MIXED"))
                    .getUserInfoArrayList().get(0).getLoginName());
        } finally {
            // Closed in finally so the next test class's context does not meet one left open.
            context.close();
        }
    }
}
