/*
 * The test runs in two phases. With a context open, it saves three accounts and records each
 * enableCode column, including admin, which it does not save itself. After the context is closed,
 * it runs ExportMain.main on conf and parses the file with a namespace-aware DOM. Exported
 * accounts are keyed by loginName, so the set of exported logins can be compared to the recorded
 * set. Fields, properties and passwords are then checked per account.
 */
package com.ixretia.uddi.account.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Job 1: ExportMain writes every account of the database, made through the account API, with its
 * fields, properties, stored password and enable code.
 */
public class AccountExportMainTest {

    private static final String NS = "http://ixretia.com/uddi/account/5.0/exportImport";
    private static final String ACCOUNT_NS = "http://ixretia.com/uddi/account/5.0";

    @Test
    public void exportWritesEveryAccountAsStored() throws Exception {
        FileSystemXmlApplicationContext context = EiTestSupport.start("AccountExportMainTest");
        // Filled while the database is open and read after the export, so it outlives the context.
        Map<String, String> codes = new TreeMap<String, String>();
        try {
            EiTestSupport.save("alice", "pw-alice", "alice@localhost", "Alice A", "color", "blue", "team", "red");
            EiTestSupport.save("bob", "pw-bob", null, "Bob B");
            EiTestSupport.save("carol", "pw-carol", "carol@localhost", "Carol C");
            for (String login : new String[]{"admin", "alice", "bob", "carol"}) {
                codes.put(login, EiTestSupport.column(login, "enableCode"));
            }
        } finally {
            // Closed before ExportMain.main runs, which is given only the conf directory to work
            // from.
            context.close();
        }

        File target = new File("target/AccountExportMainTest/accounts.xml");
        ExportMain.main(new String[]{"-c", "conf", "--target-file", target.getPath()});

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getLocalName return null and the NS
        // lookups below find nothing.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(target).getDocumentElement();
        assertEquals(NS, root.getNamespaceURI());
        assertEquals("userAccounts", root.getLocalName());
        NodeList list = root.getElementsByTagNameNS(NS, "userAccountExt");
        Map<String, Element> accounts = new TreeMap<String, Element>();
        for (int i = 0; i < list.getLength(); i++) {
            Element account = (Element) list.item(i);
            accounts.put(text(account, "loginName"), account);
            assertEquals("true", account.getAttribute("encryptedPassword"));
            // Each exported enableCode attribute must equal the column value read before the
            // export.
            assertEquals(codes.get(text(account, "loginName")), account.getAttribute("enableCode"));
        }
        // Equal key sets mean no account is missing and none is extra, admin included.
        assertEquals(codes.keySet(), accounts.keySet());

        Element alice = accounts.get("alice");
        // The stored password is exported as is: the Base64 MD5 of the cleartext, as md5 computes
        // it.
        assertEquals(md5("pw-alice"), text(alice, "password"));
        assertEquals("alice@localhost", text(alice, "email"));
        assertEquals("Alice A", text(alice, "fullName"));
        assertEquals("false", text(alice, "blocked"));
        NodeList properties = alice.getElementsByTagNameNS(ACCOUNT_NS, "property");
        assertEquals(2, properties.getLength());
        Map<String, String> values = new TreeMap<String, String>();
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            values.put(property.getAttribute("name"), property.getAttribute("value"));
        }
        // The TreeMap orders entries by name, so toString gives this fixed text whatever order the
        // properties were written in.
        assertEquals("{color=blue, team=red}", values.toString());

        Element bob = accounts.get("bob");
        assertEquals(md5("pw-bob"), text(bob, "password"));
        assertEquals("Bob B", text(bob, "fullName"));
        // Bob was saved with a null email, so no email element is written and text returns null.
        assertNull(text(bob, "email"));
        assertEquals(0, bob.getElementsByTagNameNS(ACCOUNT_NS, "property").getLength());
        assertEquals(md5("pw-carol"), text(accounts.get("carol"), "password"));
    }

    /**
     * Returns the text of the first matching descendant, or null when there is none, so a missing
     * element differs from an empty one.
     */
    private static String text(Element account, String name) {
        NodeList list = account.getElementsByTagNameNS(ACCOUNT_NS, name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and Base64-encodes the digest; its 16 bytes always give 24
     * characters ending in "==".
     */
    static String md5(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
