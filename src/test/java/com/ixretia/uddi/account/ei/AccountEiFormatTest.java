/*
 * One context serves all three tests through EiTestSupport. Each test hands a hand-built XML
 * string to ImportImpl.importData through a StringReader. It then checks either the stored columns
 * and a login, or the AccountException code and message. The tests share one database, so each
 * uses login names of its own.
 */
package com.ixretia.uddi.account.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.uddi.account.AccountCoreApiImpl;

import java.io.StringReader;

import org.ixretia.uddi.account.AccountException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The rules of the export/import format that the tools rest on, through ImportImpl as ImportMain
 * calls it: the root element and its attributes, the optional license, the password form, and the
 * content of an account element.
 */
public class AccountEiFormatTest {

    /**
     * Left without a closing '>' so each test can append more attributes or namespace declarations
     * before closing the start tag.
     */
    private static final String ROOT = "<userAccounts xmlns=\"http://ixretia.com/uddi/account/5.0/exportImport\""
            + " xmlns:a=\"http://ixretia.com/uddi/account/5.0\"";

    private static FileSystemXmlApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        context = EiTestSupport.start("AccountEiFormatTest");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void licenseIsSkippedAndPasswordsAreStoredAsTheirAttributeSays() throws Exception {
        // The first account carries a cleartext "secret" with encryptedPassword="false". The
        // second has no attribute, and its password is already the Base64 MD5 of "pw". The xsi
        // attributes and the license element must be accepted.
        importData(ROOT + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"x y\">"
                + "<license>any licence text</license>"
                + account(" encryptedPassword=\"false\"", "plain", "secret", "")
                + account("", "hashed", AccountExportMainTest.md5("pw"), "")
                + "</userAccounts>");
        // The cleartext password is stored hashed: the column equals md5("secret").
        assertEquals(AccountExportMainTest.md5("secret"), EiTestSupport.column("plain", "password"));
        AccountCoreApiImpl.getApiInstance().login("plain", "secret");
        // Logging in with "pw" works only if the pre-hashed value was stored unchanged rather than
        // hashed again.
        AccountCoreApiImpl.getApiInstance().login("hashed", "pw");
        // The account helper writes no email element, so the column stays null.
        assertNull(EiTestSupport.column("hashed", "email"));
    }

    @Test
    public void rootAndDocumentStructureAreChecked() throws Exception {
        // Each call passes the expected error code, a fragment the message must contain, and the
        // document.
        expect(13001, "Unexpected attributes version=\"5\"", ROOT + " version=\"5\"></userAccounts>");
        expect(13001, "Unexpected element userAccount ", "<userAccount xmlns=\"http://ixretia.com/uddi/account/5.0/exportImport\"/>");
        // A valid account followed by an unknown element; the next line shows that the earlier
        // account "first" was not kept.
        expect(13001, "Unexpected element other ", ROOT + ">" + account("", "first", "pw", "") + "<other/></userAccounts>");
        assertNull(EiTestSupport.column("first", "loginName"));
    }

    @Test
    public void accountContentIsChecked() throws Exception {
        // Content errors all give 13003: an unknown element, a missing loginName, and a property
        // element that has text content.
        expect(13003, "Unexpected input element nickName", ROOT + ">"
                + account("", "second", "pw", "<a:nickName>x</a:nickName>") + "</userAccounts>");
        expect(13003, "loginName", ROOT + "><userAccountExt><a:fullName>No Login</a:fullName></userAccountExt></userAccounts>");
        expect(13003, "property", ROOT + ">" + account("", "second", "pw", "<a:property name=\"p\" value=\"v\">x</a:property>") + "</userAccounts>");
        // None of the three failed documents left the account "second" in the database.
        assertFalse(AccountCoreApiImpl.getApiInstance().checkUserExistence("second"));
    }

    /**
     * Empty attribute and content strings give the plain form; content is placed after fullName
     * and before blocked.
     */
    private static String account(String attributes, String login, String password, String content) {
        return "<userAccountExt" + attributes + "><a:loginName>" + login + "</a:loginName>"
                + "<a:password>" + password + "</a:password>"
                + "<a:fullName>" + login + "</a:fullName>" + content + "<a:blocked>false</a:blocked><a:expiration>0</a:expiration></userAccountExt>";
    }

    private static void importData(String document) throws Exception {
        new ImportImpl(false).importData(new StringReader(document));
    }

    private static void expect(int code, String message, String document) throws Exception {
        try {
            importData(document);
            fail("imported " + document);
        } catch (AccountException e) {
            // The actual message is the assertion text, so a wrong code shows what was raised.
            assertEquals(e.getMessage(), code, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
