/*
 * Checks that a user account in the account 5.0 namespace comes back unchanged after being written
 * with UserAccountExt.toXML and read with UserAccountExt.fromXML. It also checks how reading
 * handles a missing email and an unknown element. Every test starts from the account helper's
 * fixture, which differs only in its email. The second test also rewrites the export document as a
 * base userAccount document, so the base deserializer and the export reader see the same input.
 */
package org.ixretia.uddi.account.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.uddi.account.ei.struct.UserAccountExt;

import java.util.Date;

import org.garnetor.util.WrappedException;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.util.Helper;
import org.junit.Test;

/**
 * The base account as elements of http://ixretia.com/uddi/account/5.0, written and read through the
 * export/import account (userAccountExt), as the account export and import use it.
 */
public class UserAccountSerializerTest {

    private static final String NS = "http://ixretia.com/uddi/account/5.0";

    /**
     * Fills every field the tests look at. The full name holds & and < so that escaping is
     * exercised. The two properties share the name color, and the second has a null value; the
     * first test expects both back as two entries.
     */
    private static UserAccountExt account(String email) throws Exception {
        UserAccountExt account = new UserAccountExt(Boolean.TRUE, "code-1");
        account.setLoginName("reader");
        account.setPassword("uRzRpUeBeQvqorr3QfpniQ==");
        account.setEmail(email);
        account.setFullName("Reader & Writer <x>");
        account.setStateProvince("State");
        account.setServicesLimit(4);
        account.setTModelsLimit(100);
        account.setBlocked(Boolean.FALSE);
        account.setExpires(Boolean.TRUE);
        account.setExpiration(new Date(123456789L));
        account.addProperty(new Property("color", "blue"));
        account.addProperty(new Property("color", null));
        return account;
    }

    @Test
    public void accountIsWrittenAndReadBack() throws Exception {
        UserAccountExt account = account("reader@localhost");
        String xml = account.toXML();
        assertTrue(xml, xml.contains(NS));
        assertTrue(xml, xml.contains("encryptedPassword=\"true\""));
        UserAccount read = UserAccountExt.fromXML(xml);
        assertEquals(account, read);
        assertEquals("code-1", ((UserAccountExt) read).getEnableCode());
        assertEquals(2, read.getPropertyArrayList().size());
    }

    @Test
    public void missingEmailFailsTheBaseAndIsToleratedByTheExportAccount() throws Exception {
        String xml = account(null).toXML();
        assertNull(UserAccountExt.fromXML(xml).getEmail());
        // Turns the export document into a base one: the element is renamed from userAccountExt to
        // userAccount, and the encryptedPassword and enableCode attributes are removed with their
        // leading space; for example, ` enableCode="code-1"` disappears.
        String base = xml.replaceAll("userAccountExt", "userAccount").replaceAll(" (encryptedPassword|enableCode)=\"[^\"]*\"", "");
        try {
            Helper.deserialize(NS + "/exportImport", "userAccount", UserAccountDeserializer.getInstance(), base);
            fail("missing email expected");
        } catch (WrappedException e) {
            assertEquals("Missing required input element ({" + NS + "}email).", e.getMessage());
        }
    }

    @Test
    public void unknownElementIsRefused() throws Exception {
        // Places an empty <other> element in the account namespace just before a prefixed closing
        // tag such as </ns0:userAccountExt>, and $1 writes that tag back after it.
        String xml = account("reader@localhost").toXML().replaceFirst("(</\\w+:userAccountExt>)", "<other xmlns=\"" + NS + "\"/>$1");
        try {
            UserAccountExt.fromXML(xml);
            fail("unexpected element expected");
        } catch (WrappedException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("other"));
        }
    }
}
