/*
 * Round-trips the approval-production request messages through their serializers and deserializers
 * and checks the XML they write. write() serializes one message to a string. read() puts a
 * ReaderTokenizer on the root start tag, lets the deserializer consume the element and asserts
 * where the tokenizer stopped. refusal() expects read() to fail and returns the message of the
 * root exception. dom() parses written text namespace-aware, so element namespaces and local names
 * can be checked. Approve and CheckExistence are compared by equals after a round trip;
 * download_taxonomy, getEntitiesDetail and upload_taxonomy are only written.
 */
package com.ixretia.uddi.approval.production.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail;
import org.ixretia.uddi.approval.v3.struct.Keys;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.garnetor.xml.ReaderTokenizer;
import com.ixretia.uddi.approval.production.v3.serialization.*;
import com.ixretia.uddi.approval.production.v3.struct.*;

public class ApprovalMessagesTest {

    /**
     * P is the namespace of the request elements; A is the namespace of the approval structures
     * nested in them.
     */
    static final String P = "http://ixretia.com/uddi/approval_production/5.0";
    static final String A = "http://ixretia.com/uddi/approval/5.0";

    static String write(XMLSerializer ser, Object msg) throws Exception {
        StringWriter sw = new StringWriter();
        ser.serialize(new UDDIIndentXmlWriter(sw, false), msg, null, null);
        return sw.toString();
    }

    static Object read(XMLDeserializer des, String xml) throws Exception {
        // next() moves the tokenizer to the first token, and readToken fills the token the
        // deserializer starts from.
        Tokenizer t = new ReaderTokenizer(new StringReader(xml));
        t.next();
        Token token = new Token();
        t.readToken(token);
        Object result = des.deserialize(t, token, Object.class, null, null);
        assertEquals("left on its end tag", 3, t.currentState());
        return result;
    }

    static String refusal(XMLDeserializer des, String xml) throws Exception {
        try {
            read(des, xml);
        } catch (MessageProcessingException e) {
            // The deserializer's cause is reported as the root exception; without one, the
            // wrapper's own message is returned.
            Throwable root = e.getRootException();
            return root != null ? root.getMessage() : e.getMessage();
        }
        // Reached only when read() accepted the input; fail() throws, and the return only
        // satisfies the method's type.
        fail("accepted " + xml);
        return null;
    }

    static Element dom(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getElementsByTagNameNS would not match
        // these namespaced elements.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** Job 2: approve and checkExistence are written and read back. */
    @Test
    public void approveAndCheckExistenceRoundTrip() throws Exception {
        Approve approve = new Approve();
        ApprovalEntitiesDetail detail = new ApprovalEntitiesDetail();
        detail.getEntityKeys().add("uddi:127.0.0.1:business:1");
        detail.getEntityKeys().add("uddi:127.0.0.1:service:2");
        approve.setApprovalEntitiesDetail(detail);
        approve.setRequestorName("alice");
        String xml = write(ApproveSerializer.getInstance(), approve);
        // The written XML is the failure message. The check relies on Approve.equals comparing the
        // keys and the requestor.
        assertEquals(xml, approve, read(ApproveDeserializer.getInstance(), xml));

        CheckExistence check = new CheckExistence();
        Keys keys = new Keys();
        keys.getKeys().add("uddi:127.0.0.1:tmodel:3");
        check.setKeys(keys);
        xml = write(CheckExistenceSerializer.getInstance(), check);
        Element root = dom(xml);
        // The root stays in P while the nested keys element keeps A.
        assertEquals(P, root.getNamespaceURI());
        assertEquals(A, root.getElementsByTagNameNS(A, "keys").item(0).getNamespaceURI());
        assertEquals(check, read(CheckExistenceDeserializer.getInstance(), xml));
    }

    @Test
    public void requiredChildOrderAndAttributes() throws Exception {
        // The start tag is left open, so each case appends attributes or '>' and children; P is
        // the default namespace and a: is bound to A.
        String open = "<approve xmlns='" + P + "' xmlns:a='" + A + "'";
        // requestorName alone leaves out the required approvalEntitiesDetail.
        assertEquals("Missing required input element ({" + A + "}approvalEntitiesDetail).",
                refusal(ApproveDeserializer.getInstance(), open + "><requestorName>bob</requestorName></approve>"));
        // the required child must come first
        assertEquals("Missing required input element ({" + A + "}approvalEntitiesDetail).",
                refusal(ApproveDeserializer.getInstance(), open + "><requestorName>bob</requestorName><a:approvalEntitiesDetail/></approve>"));
        // An unknown attribute refuses the message; only the start of the text is checked.
        String msg = refusal(ApproveDeserializer.getInstance(), open + " id='1'><a:approvalEntitiesDetail/></approve>");
        assertTrue(msg, msg.startsWith("Unexpected input attribute(s) id=\"1\""));
        // An xsi:type attribute is accepted where id isn't, and an empty approvalEntitiesDetail
        // reads as an empty key list, not null.
        Approve ok = (Approve) read(ApproveDeserializer.getInstance(), open
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='a:x'><a:approvalEntitiesDetail/></approve>");
        assertEquals(0, ok.getApprovalEntitiesDetail().getEntityKeys().size());
        // An empty checkExistence lacks its required keys.
        assertEquals("Missing required input element ({" + A + "}keys).",
                refusal(CheckExistenceDeserializer.getInstance(), "<checkExistence xmlns='" + P + "'/>"));
    }

    /** Job 2: the three write-only requests. */
    @Test
    public void downloadGetEntitiesUploadWritten() throws Exception {
        Download_taxonomy download = new Download_taxonomy();
        download.setRequestorName("carol");
        download.setTModelKey("uddi:127.0.0.1:tmodel:9");
        Element root = dom(write(Download_taxonomySerializer.getInstance(), download));
        assertEquals("download_taxonomy", root.getLocalName());
        assertEquals("carol", root.getElementsByTagNameNS(P, "requestorName").item(0).getTextContent());
        // tModelKey is written in the UDDI v3 namespace, while requestorName stays in P.
        assertEquals("uddi:127.0.0.1:tmodel:9",
                root.getElementsByTagNameNS("urn:uddi-org:api_v3", "tModelKey").item(0).getTextContent());

        // Only the requestor is set; the output must still have the P root named
        // getEntitiesDetail.
        GetEntitiesDetail get = new GetEntitiesDetail();
        get.setRequestorName("dave");
        root = dom(write(GetEntitiesDetailSerializer.getInstance(), get));
        assertEquals(P, root.getNamespaceURI());
        assertEquals("getEntitiesDetail", root.getLocalName());
        assertEquals("dave", root.getElementsByTagNameNS(P, "requestorName").item(0).getTextContent());

        root = dom(write(Upload_taxonomySerializer.getInstance(), new Upload_taxonomy()));
        assertEquals("upload_taxonomy", root.getLocalName());
        // An empty Upload_taxonomy is written as an element with no child nodes at all.
        assertEquals(0, root.getChildNodes().getLength());
    }
}
