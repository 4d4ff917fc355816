/*
 * Runs the import tool against an HSQLDB file database prepared once for the class, then checks
 * what was stored through a fresh Spring context and the account API. createAlice stores one
 * account through a setup context and closes it before any test runs. It also reads the
 * accounts.xml resource into a shared string. Each test writes that text, edited or not, to a file
 * under target/ and passes its path to ImportMain.main. Only after the tool returns does the test
 * open its own context through api(), which the @After method closes.
 */
package com.ixretia.uddi.account.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.uddi.account.AccountCoreApi;
import com.ixretia.uddi.account.AccountCoreApiImpl;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.ixretia.uddi.account.AccountException;
import org.ixretia.uddi.account.struct.UserAccount;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Job 2: ImportMain reads an exported file, edited, into a database where alice exists and bob and
 * carol don't; a file with an account element of an unknown attribute is refused as a whole.
 */
public class AccountImportMainTest {

    /**
     * The unedited accounts.xml text; the refusal test builds its bad file from it by string
     * replacement, so each replaced substring must stay present in the resource.
     */
    private static String exported;
    private static FileSystemXmlApplicationContext context;

    @BeforeClass
    public static void createAlice() throws Exception {
        // The setup context is closed in finally, so only the "alice" row remains and no context
        // of this class is open when the tool runs.
        FileSystemXmlApplicationContext setup = EiTestSupport.start("AccountImportMainTest");
        try {
            EiTestSupport.save("alice", "pw-alice", "alice@localhost", "Alice A", "color", "blue");
        } finally {
            setup.close();
        }
        // The resource is resolved relative to this class's package and decoded as UTF-8, the same
        // charset write() uses for the copy given to the tool.
        try (InputStream in = AccountImportMainTest.class.getResourceAsStream("accounts.xml")) {
            exported = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @After
    public void close() {
        // Reset to null, so a test that fails before calling api() doesn't make this method close
        // the previous test's context a second time.
        if (context != null) {
            context.close();
            context = null;
        }
    }

    @Test
    public void importUpdatesExistingAccountsAndCreatesTheOthers() throws Exception {
        // The short options -c and -s give the configuration directory and the source file; the
        // refusal test passes the same roles with --config-path and --source-file.
        ImportMain.main(new String[]{"-c", "conf", "-s", write("accounts.xml", exported)});

        AccountCoreApi api = api();
        UserAccount alice = api.getUserAccount("alice");
        assertEquals("Alice Edited", alice.getFullName());
        // createAlice saved "alice" with the single property color, so a count of 2 shows that her
        // properties now come from the file.
        assertEquals(2, alice.getPropertyArrayList().size());
        assertNull(api.getUserAccount("bob").getEmail());
        assertEquals("Carol C", api.getUserAccount("carol").getFullName());
        // Read straight from the passwd column: the enableCode written in the file reaches the
        // stored row.
        assertEquals("103382b1-f9c9-11f1-aa39-102ccbf0aa39", EiTestSupport.column("bob", "enableCode"));
        // login throws on a wrong password, so passing for all three logins shows that the
        // passwords in the file, marked encryptedPassword="true", were stored usably.
        for (String login : new String[]{"alice", "bob", "carol"}) {
            api.login(login, "pw-" + login);
        }
    }

    @Test
    public void unknownAttributeRefusesTheWholeFile() throws Exception {
        // A stored "Never Stored" name or login "dave" would show that part of the file was
        // written. If the enableCode prefix isn't in the resource, replace changes nothing and the
        // test ends at fail().
        String bad = exported.replace("Alice Edited", "Never Stored").replace(">bob<", ">dave<")
                .replace("<userAccountExt encryptedPassword=\"true\" enableCode=\"1033f7e0",
                        "<userAccountExt foo=\"bar\" encryptedPassword=\"true\" enableCode=\"1033f7e0");
        try {
            ImportMain.main(new String[]{"--config-path", "conf", "--source-file", write("bad.xml", bad)});
            fail("imported a file with an unknown attribute");
        } catch (AccountException e) {
            assertEquals(13003, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Unexpected input attributes foo=\"bar\""));
        }
        AccountCoreApi api = api();
        // Neither the new login nor the changed name reached the database, so the refusal covers
        // the whole file.
        assertFalse(api.checkUserExistence("dave"));
        assertFalse("Never Stored".equals(api.getUserAccount("alice").getFullName()));
    }

    /**
     * Files.write creates or truncates the file but not its parent, so
     * target/AccountImportMainTest must already exist when this runs.
     */
    private static String write(String name, String content) throws Exception {
        File file = new File("target/AccountImportMainTest/" + name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The account API of a context opened after the tool has closed its own. */
    private static AccountCoreApi api() {
        // Kept in the static field so that close() releases this context after the test.
        context = new FileSystemXmlApplicationContext("conf/configContext.xml");
        return AccountCoreApiImpl.getApiInstance();
    }
}
