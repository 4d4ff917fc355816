/*
 * One database serves the whole class: the class setup makes three accounts and the groups alpha
 * and gamma. Each test then writes an XML file under target/, runs ImportMain in this JVM, and
 * reads the groups and groupMembers tables by SQL. The tests work on different groups (alpha/beta,
 * gamma/delta, epsilon/zeta, eta), so their order matters only through the setup rows. A refused
 * file is checked by the GroupException code and message, and by the absence of each of its groups
 * from the table.
 */
package com.ixretia.uddi.group.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.uddi.group.GroupTestSupport;

import org.ixretia.uddi.group.GroupException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 2: ImportMain reads a file of groups into a database where some groups exist: groups are
 * created and updated with the members of the file (a member listed twice counts once); with
 * --migrate the stored members stay too; an element the format doesn't know, an owner that is no
 * account or an attribute of the root refuses the whole file.
 */
public class GroupImportMainTest {

    private static final String DIR = "GroupImportMainTest";

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class, so the rows made here are seen by every test.
        GroupTestSupport.start(DIR);
        GroupEiTestSupport.accounts("alice", "bob", "carol");
        // alpha starts private with alice and bob, so an import that makes it public with carol
        // alone is visible in both the row and the members.
        GroupEiTestSupport.group("alpha", "alice", "Old", true, "alice", "bob");
        // gamma holds alice and bob, so the migrate test can show that stored members stay.
        GroupEiTestSupport.group("gamma", "bob", "Kept", false, "alice", "bob");
    }

    @AfterClass
    public static void stop() {
        GroupTestSupport.stop();
    }

    @Test
    public void importCreatesAndUpdatesGroupsWithTheMembersOfTheFile() throws Exception {
        // beta lists alice twice; the member check below expects her once.
        String file = GroupEiTestSupport.write(DIR, "groups.xml", groups(
                group("alpha", "alice", "New", "false", "carol"),
                group("beta", "bob", "Created", "true", "alice", "carol", "alice")));
        // -s names the source file; without --migrate, the members in the file take the place of
        // the stored ones.
        ImportMain.main(new String[]{"-c", "conf", "-s", file});

        // row joins the description and the private column: false in the file is stored as n, true
        // as y.
        assertEquals("[New n]", row("alpha"));
        // alice and bob are gone: only the file's member carol remains.
        assertEquals("[carol]", members("alpha"));
        assertEquals("[Created y]", row("beta"));
        assertEquals("[alice, carol]", members("beta"));
    }

    @Test
    public void migrateKeepsTheStoredMembers() throws Exception {
        String file = GroupEiTestSupport.write(DIR, "migrate.xml", groups(
                group("gamma", "bob", "Kept", "false", "carol"),
                group("delta", "carol", null, "false", "carol")));
        // Long option names are used here; --migrate keeps the stored members beside the ones in
        // the file.
        ImportMain.main(new String[]{"--config-path", "conf", "--source-file", file, "--migrate"});

        // alice and bob from the setup stay, next to carol from the file.
        assertEquals("[alice, bob, carol]", members("gamma"));
        assertEquals("[carol]", members("delta"));
    }

    @Test
    public void unknownElementOrOwnerRefusesTheWholeFile() throws Exception {
        // epsilon is valid in both refused files, so its absence afterwards shows the whole file
        // was refused, not just the bad group.
        String first = group("epsilon", "alice", null, "false", "bob");
        String unknown = GroupEiTestSupport.write(DIR, "unknown.xml", groups(first,
                group("zeta", "alice", null, "false", "bob").replace("<external>", "<color>red</color><external>")));
        try {
            ImportMain.main(new String[]{"-c", "conf", "-s", unknown});
            fail("imported an unknown element");
        } catch (GroupException e) {
            // An unknown element gives 22003, and the message names it with its namespace.
            assertEquals(22003, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("{http://ixretia.com/uddi/group/5.0}color"));
        }
        String owner = GroupEiTestSupport.write(DIR, "owner.xml", groups(first,
                group("zeta", "nobody", null, "false", "bob")));
        try {
            ImportMain.main(new String[]{"-c", "conf", "-s", owner});
            fail("imported a group of an unknown owner");
        } catch (GroupException e) {
            // An owner who has no account gives 22001.
            assertEquals(22001, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("The user nobody does not exist"));
        }
        // Neither refused file left epsilon or zeta in the table.
        assertEquals("[]", GroupEiTestSupport.column(
                "SELECT groupName FROM groups WHERE groupName IN ('epsilon', 'zeta')").toString());
    }

    @Test
    public void attributeOfTheRootIsRefused() throws Exception {
        String file = GroupEiTestSupport.write(DIR, "attribute.xml", groups(group("eta", "alice", null, "false"))
                .replace("<groups ", "<groups version='5' "));
        try {
            ImportMain.main(new String[]{"-c", "conf", "-s", file});
            fail("imported a root with an attribute");
        } catch (GroupException e) {
            // An attribute on the root gives 22001, and the message names the attribute.
            assertEquals(22001, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Unexpected attribute(s) version"));
        }
        assertEquals("[]", GroupEiTestSupport.column("SELECT groupName FROM groups WHERE groupName = 'eta'").toString());
    }

    /**
     * A default namespace on the root puts every unprefixed child into the group namespace that
     * ImportMain reads.
     */
    private static String groups(String... groups) {
        return "<groups xmlns='http://ixretia.com/uddi/group/5.0'>" + String.join("", groups) + "</groups>";
    }

    /**
     * Elements are written in a fixed order: name, owner, an optional description, privateGroup,
     * external, then one userInfo per member. Values go in unescaped, so they must be plain text.
     */
    private static String group(String name, String owner, String description, String privateGroup, String... members) {
        StringBuilder xml = new StringBuilder("<group><groupInfo><name>" + name + "</name><owner>" + owner + "</owner>");
        if (description != null) {
            xml.append("<description>").append(description).append("</description>");
        }
        xml.append("<privateGroup>").append(privateGroup).append("</privateGroup><external>false</external></groupInfo>");
        for (String member : members) {
            xml.append("<userInfo><loginName>").append(member).append("</loginName></userInfo>");
        }
        return xml.append("</group>").toString();
    }

    private static String row(String name) throws Exception {
        // The name is spliced into the SQL string, so it must contain no quote.
        return GroupEiTestSupport.column("SELECT description || ' ' || private FROM groups WHERE groupName = '" + name + "'")
                .toString();
    }

    private static String members(String name) throws Exception {
        // ORDER BY memberName gives a stable order for the string comparison.
        return GroupEiTestSupport.column("SELECT memberName FROM groupMembers WHERE groupName = '" + name
                + "' ORDER BY memberName").toString();
    }
}
