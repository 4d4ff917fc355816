/*
 * Checks the configurator-cluster message structs and their serializers against one another. A
 * fixed set of sample messages is written and read back through each struct's toXML/fromXML
 * overloads (String, Writer/Reader, TokenWriter/Tokenizer, DOM Document/Element) and through the
 * serializer and deserializer singletons, with results compared by equals. Other tests feed
 * hand-written XML to fromXML to pin the exact refusal messages for missing, misordered or extra
 * content. The last test puts entries into ExtensionMapping's static maps or the current
 * ServiceClientContext to swap in another serializer and element name. Those maps and the context
 * are shared process-wide, so clearMappings resets them after every test.
 */
package com.ixretia.uddi.configurator.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.garnetor.util.WrappedException;
import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.Token;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.client.serialization.DeserializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingValue;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.garnetor.xml.ReaderTokenizer;
import com.ixretia.uddi.configurator.cluster.serialization.*;
import com.ixretia.uddi.configurator.cluster.struct.*;

public class ClusterMessagesTest {

    /**
     * Namespace URI of every cluster message element; the tests use it both to build input XML and
     * to check the {namespace}local form inside refusal messages.
     */
    static final String C = "http://ixretia.com/uddi/configuratorCluster/5.0";

    /**
     * Runs after each test because extensionMappingSubstitutesSerializerAndElement puts entries
     * into static maps and sets the client context; leftovers would redirect serialization in
     * later tests.
     */
    @After
    public void clearMappings() {
        ExtensionMapping.serializationMapping.clear();
        ExtensionMapping.deserializationMapping.clear();
        Current.setServiceClientContext(null);
    }

    /**
     * The serialized-event value holds &, < and > so every round trip has to escape and unescape
     * them; a new instance per call lets equals compare distinct objects.
     */
    static Event event() throws Exception {
        return new Event("config.changed", "<a & b>", "42", "hello");
    }

    /**
     * One sample of each message type, in the same order as SERIALIZERS and DESERIALIZERS, which
     * frameworkEntryPointsRoundTrip pairs by index, so reordering one array without the others
     * mismatches the pairs. The rewrite sample has a detail with a null value, and the save sample
     * has no authInfo, so both optional cases are covered.
     */
    static Object[] messages() throws Exception {
        Rewrite_configuration rewrite = new Rewrite_configuration();
        rewrite.setAuthInfo("token");
        rewrite.addConfigurationDetail(new ConfigurationDetail("mail.host", "127.0.0.1"));
        rewrite.addConfigurationDetail(new ConfigurationDetail("empty", null));
        Save_configurationManager save = new Save_configurationManager();
        save.addConfigurationDetail(new ConfigurationDetail("a", "1"));
        save.addConfigurationDetail(new ConfigurationDetail("b", "2"));
        return new Object[] {event(), new Fire_event(event(), "auth"), new Handle_event(event()), rewrite, save,
                new ServerIdentity("http://127.0.0.1:8080/listener")};
    }

    /**
     * Finds a public method by name and single parameter type and invokes it, with target null for
     * static methods such as fromXML. Reflection wraps thrown exceptions in
     * InvocationTargetException, so the cause is rethrown and the callers' catches and assertions
     * see the real exception.
     */
    static Object call(Object target, Class type, String name, Class param, Object arg) throws Exception {
        Method m = type.getMethod(name, param);
        try {
            return m.invoke(target, arg);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Job 1, struct side: every toXML form read back by the matching fromXML gives an equal object. */
    @Test
    public void toXmlAndFromXmlRoundTrip() throws Exception {
        for (Object msg : messages()) {
            Class type = msg.getClass();
            String xml = (String) type.getMethod("toXML").invoke(msg);
            // The String form is passed as the assertion message, so a failed comparison shows the
            // XML that toXML produced.
            assertEquals(xml, msg, call(null, type, "fromXML", String.class, xml));

            StringWriter sw = new StringWriter();
            call(msg, type, "toXML", java.io.Writer.class, sw);
            assertEquals(msg, call(null, type, "fromXML", java.io.Reader.class, new StringReader(sw.toString())));

            sw = new StringWriter();
            // The TokenWriter overload writes through UDDIIndentXmlWriter into the StringWriter,
            // and ReaderTokenizer reads that text back. next() moves onto the root element before
            // the tokenizer is handed to fromXML(Tokenizer), the same preparation read() uses.
            call(msg, type, "toXML", TokenWriter.class, new UDDIIndentXmlWriter(sw, true));
            Tokenizer t = new ReaderTokenizer(new StringReader(sw.toString()));
            t.next();
            assertEquals(msg, call(null, type, "fromXML", Tokenizer.class, t));
            // Checks that fromXML does not read beyond the message's own element, so a caller
            // reading further content continues from the right place.
            assertEquals("left on its end tag", 3, t.currentState());

            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The DOM overload builds the element in the given empty Document and returns it. The
            // namespace check shows the element is created under C, and fromXML(Element) then
            // reads straight from that node.
            Element el = (Element) call(msg, type, "toXML", Document.class, doc);
            assertEquals(C, el.getNamespaceURI());
            assertEquals(msg, call(null, type, "fromXML", Element.class, el));
        }
    }

    /**
     * Returns the written text so it can serve both as an assertion message and as input to
     * read().
     */
    static String write(XMLSerializer ser, Object msg) throws Exception {
        StringWriter sw = new StringWriter();
        ser.serialize(new UDDIIndentXmlWriter(sw, false), msg, null, null);
        return sw.toString();
    }

    /**
     * Follows the framework's call sequence: next() positions on the root element, readToken fills
     * a Token with that start element, and deserialize receives both with Object.class as the
     * expected type. The state check that follows applies the same stopping rule to every
     * deserializer as the struct test applies to fromXML.
     */
    static Object read(XMLDeserializer des, String xml) throws Exception {
        Tokenizer t = new ReaderTokenizer(new StringReader(xml));
        t.next();
        Token token = new Token();
        t.readToken(token);
        Object result = des.deserialize(t, token, Object.class, null, null);
        assertEquals("left on its end tag", 3, t.currentState());
        return result;
    }

    /**
     * Same order as messages() and DESERIALIZERS, so index i pairs a sample with its serializer.
     */
    static final XMLSerializer[] SERIALIZERS = {EventSerializer.getInstance(), Fire_eventSerializer.getInstance(),
            Handle_eventSerializer.getInstance(), Rewrite_configurationSerializer.getInstance(),
            Save_configurationManagerSerializer.getInstance(), ServerIdentitySerializer.getInstance()};
    static final XMLDeserializer[] DESERIALIZERS = {EventDeserializer.getInstance(), Fire_eventDeserializer.getInstance(),
            Handle_eventDeserializer.getInstance(), Rewrite_configurationDeserializer.getInstance(),
            Save_configurationManagerDeserializer.getInstance(), ServerIdentityDeserializer.getInstance()};

    /** Job 1, runtime side: the framework entry points write and read every message; toXML output is the same message. */
    @Test
    public void frameworkEntryPointsRoundTrip() throws Exception {
        Object[] msgs = messages();
        for (int i = 0; i < msgs.length; i++) {
            // The runtime serializer's own output must first be read back by the matching
            // deserializer.
            String xml = write(SERIALIZERS[i], msgs[i]);
            assertEquals(xml, msgs[i], read(DESERIALIZERS[i], xml));
            // what the struct writes, the runtime reads (ServerIdentity's namespace included)
            String own = (String) msgs[i].getClass().getMethod("toXML").invoke(msgs[i]);
            assertEquals(own, msgs[i], read(DESERIALIZERS[i], own));
        }
    }

    /**
     * Returns the WrappedException message that Event.fromXML gives for invalid XML. Any other
     * exception type propagates and fails the test, and accepted input fails it explicitly. fail()
     * throws, so the final return is never reached.
     */
    static String refusal(String xml) throws Exception {
        try {
            Event.fromXML(xml);
        } catch (WrappedException e) {
            return e.getMessage();
        }
        fail("accepted " + xml);
        return null;
    }

    @Test
    public void requiredChildrenOrderAndAttributes() throws Exception {
        // Every case starts from an event element in namespace C that carries the id attribute, so
        // each input lacks exactly one thing: first type, then serializedEvent, then id.
        String open = "<event xmlns='" + C + "' id='1'";
        assertEquals("Missing required input element ({" + C + "}type).",
                refusal(open + "><serializedEvent>x</serializedEvent></event>"));
        assertEquals("Missing required input element ({" + C + "}serializedEvent).",
                refusal(open + "><type>t</type><message>m</message></event>"));
        assertEquals("Missing required input attribute (id).",
                refusal("<event xmlns='" + C + "'><type>t</type><serializedEvent>x</serializedEvent></event>"));
        // out of schema order: serializedEvent before message
        assertEquals("Unexpected input element {" + C + "}message",
                refusal(open + "><type>t</type><serializedEvent>x</serializedEvent><message>m</message></event>"));
        // Unknown attributes are refused with a message that lists them; only its start is
        // checked, so any text after the listed attribute may vary.
        String msg = refusal(open + " other='x'><type>t</type><serializedEvent>x</serializedEvent></event>");
        assertTrue(msg, msg.startsWith("Unexpected input attribute(s) other=\"x\""));
        // xsi attributes are ignored
        Event e = Event.fromXML(open + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='x'>"
                + "<type>t</type><serializedEvent>x</serializedEvent></event>");
        // Equality with the three-argument Event shows that a missing message element reads as the
        // value that constructor leaves.
        assertEquals(new Event("t", "x", "1"), e);
        // a nested event missing its type is refused through the outer message
        try {
            Fire_event.fromXML("<fire_event xmlns='" + C + "'><event id='1'><serializedEvent>x</serializedEvent></event></fire_event>");
            fail();
        } catch (WrappedException ex) {
            assertEquals("Missing required input element ({" + C + "}type).", ex.getMessage());
        }
        // An outer message with no event child is refused as well; the test checks only that the
        // message mentions event.
        try {
            Fire_event.fromXML("<fire_event xmlns='" + C + "'/>");
            fail();
        } catch (WrappedException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("event"));
        }
    }

    @Test
    public void rewriteNeedsItsWrapperSaveHasNone() throws Exception {
        // Namespace of the configuration detail elements, which differs from C; the expected
        // refusal names the list element in this namespace.
        String K = "http://ixretia.com/uddi/configurator/5.0";
        Rewrite_configuration empty = new Rewrite_configuration();
        // Even with no details, toXML writes the configurationDetails wrapper, and fromXML reads
        // that form back as an equal object.
        String xml = empty.toXML();
        assertTrue(xml, xml.contains("configurationDetails"));
        assertEquals(empty, Rewrite_configuration.fromXML(xml));
        try {
            // Without the wrapper, reading fails, so Rewrite_configuration needs the wrapper even
            // when it holds no details.
            Rewrite_configuration.fromXML("<rewrite_configuration xmlns='" + C + "'/>");
            fail();
        } catch (WrappedException e) {
            assertEquals("Missing required input element ({" + K + "}configurationDetailArrayList).", e.getMessage());
        }
        Save_configurationManager save = (Save_configurationManager) messages()[4];
        xml = save.toXML();
        // Save_configurationManager writes its details directly, without a configurationDetails
        // wrapper.
        assertTrue(xml, !xml.contains("configurationDetails") && xml.contains("configurationDetail"));
        try {
            // A detail with a value but no name is refused, so each detail needs its name.
            Save_configurationManager.fromXML("<save_configurationManager xmlns='" + C + "' xmlns:k='" + K
                    + "'><k:configurationDetail><k:value>v</k:value></k:configurationDetail></save_configurationManager>");
            fail();
        } catch (WrappedException e) {
            assertEquals("Missing required input element ({" + K + "}name).", e.getMessage());
        }
    }

    /** Writes an Event under another element name with the id as text of a child; reads it back. */
    static class TaggedEventSerializer implements org.ixretia.uddi.client.serialization.Serializer, org.ixretia.uddi.client.serialization.Deserializer {
        /**
         * Writes a single child, tag, holding the event id, inside an element named by the ns and
         * name arguments; the mapping value registered in the test decides those names. This
         * method declares no checked exceptions, so an IOException from the writer is rethrown
         * unchecked.
         */
        public void serialize(TokenWriter w, Object data, String ns, String name, Map mapping) {
            try {
                w.enter(ns, name);
                org.ixretia.uddi.client.serialization.StringSerializer.serialize(w, ((Event) data).getId(), ns, "tag");
                w.leave();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Starting on the outer start element, it advances past whitespace to the tag child, reads
         * its text as the id, then advances again toward the closing element that read() checks.
         * The type and serialized form are fixed values, so a result equal to Event("tagged", "-",
         * id) shows that this deserializer ran and not the generated one.
         */
        public Object deserialize(Tokenizer t, Token token, Map mapping) throws MessageProcessingException {
            try {
                com.garnetor.wasp.serialization.SerializationHelper.nextNonWhitespace(t);
                String id = org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(t, token);
                com.garnetor.wasp.serialization.SerializationHelper.nextNonWhitespace(t);
                return new Event("tagged", "-", id);
            } catch (Exception e) {
                throw new MessageProcessingException(e);
            }
        }
    }

    @Test
    public void extensionMappingSubstitutesSerializerAndElement() throws Exception {
        TaggedEventSerializer tagged = new TaggedEventSerializer();
        QName other = new QName("urn:example:ext", "taggedEvent");
        // The key pairs Event's class name with its usual element {C}event; the value supplies the
        // replacement serializer and the element name taggedEvent in another namespace.
        ExtensionMapping.serializationMapping.put(new SerializationMappingKey(Event.class.getName(), new QName(C, "event")),
                new SerializationMappingValue(tagged, other));
        // The key pairs the usual element with the substituted one, so reading
        // {urn:example:ext}taggedEvent where an event is expected goes to tagged.
        ExtensionMapping.deserializationMapping.put(new DeserializationMappingKey(new QName(C, "event"), other), tagged);

        String xml = write(EventSerializer.getInstance(), event());
        // Writing through EventSerializer now gives the substituted element with the id 42 as
        // text, and EventDeserializer reads it back through the same mapping.
        assertTrue(xml, xml.contains("taggedEvent") && xml.contains(">42</"));
        assertEquals(new Event("tagged", "-", "42"), read(EventDeserializer.getInstance(), xml));
        // a nested event in the substituted form, read through the outer message's mapping
        Fire_event fire = (Fire_event) read(Fire_eventDeserializer.getInstance(),
                "<fire_event xmlns='" + C + "'><x:taggedEvent xmlns:x='urn:example:ext'><x:tag>7</x:tag></x:taggedEvent></fire_event>");
        assertEquals(new Event("tagged", "-", "7"), fire.getEvent());

        // a mapping in the call's client context wins over the static one
        ServiceClientContext ctx = new ServiceClientContext();
        // The map is empty, so it holds no substitution, and EventSerializer writes the ordinary
        // event element again; clearMappings sets the context back to null afterwards.
        ctx.getContextData().put("serializationMapping", new HashMap());
        Current.setServiceClientContext(ctx);
        xml = write(EventSerializer.getInstance(), event());
        assertTrue(xml, xml.contains("<event ") || xml.contains(":event "));
    }
}
