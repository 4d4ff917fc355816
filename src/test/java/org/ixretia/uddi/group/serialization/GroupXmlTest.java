/*
 * Checks that a Group written through Group.toXML to a UDDIIndentXmlWriter reads back equal
 * through Group.fromXML. It also checks that reading refuses a group without a name and a group
 * with an unknown element. Both tests read through the private helper, which parses a string with
 * ReaderTokenizer.
 */
package org.ixretia.uddi.group.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnetor.xml.ReaderTokenizer;

import java.io.StringReader;
import java.io.StringWriter;

import org.garnetor.util.WrappedException;
import org.garnetor.xml.Tokenizer;
import org.junit.Test;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * A group as the export writes and the import reads it: element group of
 * http://ixretia.com/uddi/group/5.0 with its info and members, through Group.toXML(TokenWriter) and
 * Group.fromXML(Tokenizer) as the two tools call them.
 */
public class GroupXmlTest {

    @Test
    public void groupWrittenAsXmlReadsBackEqual() throws Exception {
        GroupInfo info = new GroupInfo("team", "alice");
        // The description holds <, & and ' so that escaping on write and read is exercised.
        info.setDescription("Team <one> & 'two'");
        info.setPrivateGroup(Boolean.FALSE);
        info.setExternal(Boolean.FALSE);
        // One member is built from four arguments with the third null and one from a single
        // string, so both forms pass through the round trip.
        Group group = new Group(info, new UserInfoArrayList(new UserInfo[]{
                new UserInfo("bob", "Bob Smith", null, "bob@localhost"), new UserInfo("carol")}), Boolean.FALSE);

        StringWriter out = new StringWriter();
        group.toXML(new UDDIIndentXmlWriter(out, false));
        String xml = out.toString();
        // The root binds the ns0 prefix on itself, and nothing comes before it, not even an XML
        // declaration.
        assertTrue(xml, xml.startsWith("<ns0:group xmlns:ns0=\"http://ixretia.com/uddi/group/5.0\">"));
        assertEquals(group, read(xml));
    }

    @Test
    public void groupWithoutNameOrWithAnUnknownElementIsRefused() throws Exception {
        String ns = " xmlns=\"http://ixretia.com/uddi/group/5.0\"";
        try {
            // A groupInfo with an owner but no name fails with InvalidParameterException, while
            // the unknown member element below fails with WrappedException, so the two cases are
            // caught separately.
            read("<group" + ns + "><groupInfo><owner>alice</owner></groupInfo></group>");
            fail("missing name refused");
        } catch (InvalidParameterException e) {
            // the name of the group is required
        }
        try {
            read("<group" + ns + "><groupInfo><name>team</name></groupInfo><member>bob</member></group>");
            fail("unknown element refused");
        } catch (WrappedException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("member"));
        }
    }

    private static Group read(String xml) throws Exception {
        Tokenizer tokenizer = new ReaderTokenizer(new StringReader(xml));
        // The first next() skips anything before the root and stops on the <group> start tag, so
        // Group.fromXML is handed a tokenizer standing on that element.
        tokenizer.next();
        return Group.fromXML(tokenizer);
    }
}
