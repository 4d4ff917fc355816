/*
 * Saves three groups through the account and group APIs, runs ExportMain in this JVM to write
 * every group as XML, and parses the file namespace-aware. Each group is folded into one string of
 * owner, description, private flag and members, keyed by name. A TreeMap sorts the keys, so the
 * full list of seven names can be compared as a single string. start creates the database and
 * context before anything is saved, and stop runs in finally.
 */
package com.ixretia.uddi.group.ei;

import static org.junit.Assert.assertEquals;

import com.ixretia.uddi.group.GroupTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Job 1: ExportMain writes every group of the database, made through the group API (a private
 * group, a public one, one without members, and the four fixed ones), with owner, description,
 * scope and members.
 */
public class GroupExportMainTest {

    /**
     * Every element lookup goes through this namespace; an element in any other namespace is not
     * found, and text returns null for it.
     */
    private static final String NS = "http://ixretia.com/uddi/group/5.0";

    @Test
    public void exportWritesEveryGroupWithItsMembers() throws Exception {
        GroupTestSupport.start("GroupExportMainTest");
        try {
            GroupEiTestSupport.accounts("alice", "bob", "carol");
            GroupEiTestSupport.group("alpha", "alice", "Private team", true, "alice", "bob");
            GroupEiTestSupport.group("beta", "bob", "Public team", false, "carol");
            // No description and no members: its exported string shows null and an empty list.
            GroupEiTestSupport.group("empty", "carol", null, false);

            File target = new File("target/GroupExportMainTest/groups.xml");
            // Run in this JVM, so ExportMain works on the database just filled through the same
            // context.
            ExportMain.main(new String[]{"-c", "conf", "--target-file", target.getPath()});

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, getLocalName and getNamespaceURI return null and none
            // of the NS lookups match.
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(target).getDocumentElement();
            assertEquals(NS, root.getNamespaceURI());
            assertEquals("groups", root.getLocalName());
            Map<String, String> groups = new TreeMap<String, String>();
            NodeList list = root.getElementsByTagNameNS(NS, "group");
            for (int i = 0; i < list.getLength(); i++) {
                Element group = (Element) list.item(i);
                List<String> members = new ArrayList<String>();
                NodeList users = group.getElementsByTagNameNS(NS, "userInfo");
                for (int j = 0; j < users.getLength(); j++) {
                    Element user = (Element) users.item(j);
                    // Only login names were given when the groups were saved; the full name and
                    // email come back from the accounts, as in "Full alice/alice@localhost".
                    members.add(text(user, "loginName") + "/" + text(user, "fullName") + "/" + text(user, "email"));
                }
                // String concatenation turns a missing element into the word null, as the entry
                // for the group "empty" shows: "carol null false []".
                groups.put(text(group, "name"), text(group, "owner") + " " + text(group, "description") + " "
                        + text(group, "privateGroup") + " " + members);
            }
            // Seven groups: the three made here plus the four fixed groups of the schema.
            assertEquals(7, groups.size());
            assertEquals("alice Private team true [alice/Full alice/alice@localhost, bob/Full bob/bob@localhost]",
                    groups.get("alpha"));
            assertEquals("bob Public team false [carol/Full carol/carol@localhost]", groups.get("beta"));
            assertEquals("carol null false []", groups.get("empty"));
            // One fixed group checked field by field: owner admin, the schema's description,
            // public, no members.
            assertEquals("admin Administrators of the registry. false []", groups.get("hpsoa#administrators"));
            assertEquals("[alpha, beta, empty, hpsoa#administrators, system#everyone, system#intranet, system#registered]",
                    groups.keySet().toString());
        } finally {
            GroupTestSupport.stop();
        }
    }

    static String text(Element element, String name) {
        NodeList list = element.getElementsByTagNameNS(NS, name);
        // getElementsByTagNameNS searches all descendants and this takes the first match in
        // document order; it returns null when there is none.
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }
}
