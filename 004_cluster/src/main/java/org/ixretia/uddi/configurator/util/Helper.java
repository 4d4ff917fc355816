/*
 * Converts between objects and XML through overloads that funnel into two cores. Every serialize
 * form ends in the TokenWriter-and-mapping overload: String goes through Writer, while
 * StringBuffer and Document build on the String form. Every deserialize form ends in the
 * Tokenizer-and-mapping overload: an Element becomes a string by an identity transform, and a
 * string is read through a Reader. Write failures surface as IllegalStateException. Read failures
 * surface as InvalidParameterException when one is anywhere in the cause chain, and as
 * WrappedException otherwise.
 */
package org.ixretia.uddi.configurator.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.garnetor.xml.ReaderTokenizer;

import org.garnetor.util.WrappedException;
import org.garnetor.xml.Token;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * What the structures' toXML and fromXML hand on to: writes an object with its Serializer as the
 * element {namespace}localName, and reads that element back with its Deserializer. Without a
 * mapping argument the extension mapping is empty. org.ixretia.uddi.account.util.Helper and
 * com.ixretia.uddi.approval.production.v3.util.Helper are this class under other names.
 */
public class Helper {

    /**
     * Only null counts: empty strings and empty lists are not null here.
     */
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Built through the Writer overload, so the result is the indenting writer's text.
     */
    public static String serialize(Object obj, String namespace, String localName, Serializer serializer) {
        StringWriter out = new StringWriter();
        serialize(obj, namespace, localName, serializer, out);
        return out.toString();
    }

    public static void serialize(Object obj, String namespace, String localName, Serializer serializer, StringBuffer buffer) {
        // Appends the whole element text at the end of buffer.
        buffer.append(serialize(obj, namespace, localName, serializer));
    }

    /** Returns the element, owned by document; it becomes the document element when there is none. */
    public static Element serialize(Object obj, String namespace, String localName, Serializer serializer, Document document) {
        // The text is parsed back into DOM with namespaces on, then deep-imported so its nodes
        // belong to document rather than to the temporary one.
        String xml = serialize(obj, namespace, localName, serializer);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document parsed = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element element = (Element) document.importNode(parsed.getDocumentElement(), true);
            // In a document that already has a root, the element is only imported, not attached;
            // the caller must place it.
            if (document.getDocumentElement() == null) {
                document.appendChild(element);
            }
            return element;
        } catch (Exception e) {
            // Parser failures come out unchecked, with the cause kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void serialize(Object obj, String namespace, String localName, Serializer serializer, Writer writer) {
        serialize(obj, namespace, localName, serializer, new UDDIIndentXmlWriter(writer, false));
        try {
            // Flushed so the text has reached writer when the method returns.
            writer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void serialize(Object obj, String namespace, String localName, Serializer serializer, TokenWriter tokenWriter) {
        // An empty mapping: every nested object is written by its default serializer.
        serialize(obj, namespace, localName, serializer, tokenWriter, new HashMap());
    }

    /** A failure to write (an I/O error or data the serializer can't take) is an IllegalStateException. */
    public static void serialize(Object obj, String namespace, String localName, Serializer serializer, TokenWriter tokenWriter, Map mapping) {
        try {
            // The serializer writes the whole element itself, from start tag to end tag, under
            // namespace and localName.
            serializer.serialize(tokenWriter, obj, namespace, localName, mapping);
        } catch (Exception e) {
            // Carries the innermost cause's message; for example, a wrapped IOException shows its
            // own text.
            throw new IllegalStateException(rootMessage(e), e);
        }
    }

    public static Object deserialize(String namespace, String localName, Deserializer deserializer, String xml) throws InvalidParameterException, WrappedException {
        return deserialize(namespace, localName, deserializer, new StringReader(xml));
    }

    public static Object deserialize(String namespace, String localName, Deserializer deserializer, Element element) throws InvalidParameterException, WrappedException {
        StringWriter out = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration the text starts with the element itself, which the Reader
            // overload then tokenizes.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(element), new StreamResult(out));
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
        return deserialize(namespace, localName, deserializer, out.toString());
    }

    /** Reads the root element of the document in reader. */
    public static Object deserialize(String namespace, String localName, Deserializer deserializer, Reader reader) throws InvalidParameterException, WrappedException {
        Tokenizer tokenizer;
        try {
            tokenizer = new ReaderTokenizer(reader);
            // Moves to the first token; the core overload refuses it unless it is the expected
            // start tag.
            tokenizer.next();
        } catch (Exception e) {
            throw new WrappedException(rootMessage(e), e);
        }
        return deserialize(namespace, localName, deserializer, tokenizer);
    }

    public static Object deserialize(String namespace, String localName, Deserializer deserializer, Tokenizer tokenizer) throws InvalidParameterException, WrappedException {
        // An empty mapping, so no substitutes are looked up.
        return deserialize(namespace, localName, deserializer, tokenizer, new HashMap());
    }

    /**
     * The tokenizer must be on the start tag of {namespace}localName; on return it is on that
     * element's end tag. A value a structure refuses comes out as its InvalidParameterException,
     * any other fault as WrappedException with the message of the innermost cause.
     */
    public static Object deserialize(String namespace, String localName, Deserializer deserializer, Tokenizer tokenizer, Map mapping) throws InvalidParameterException, WrappedException {
        // Checked before anything is read, so on a wrong root the tokenizer stays where it was.
        if (tokenizer.currentState() != Tokenizer.START
                || !localName.equals(tokenizer.getLocalName()) || !namespace.equals(tokenizer.getNamespace())) {
            throw new WrappedException("Unexpected input element {" + tokenizer.getNamespace() + "}" + tokenizer.getLocalName()
                    + ", expected {" + namespace + "}" + localName);
        }
        try {
            // A fresh Token receives the start tag and its attributes, which deserializers such as
            // Save_configurationDeserializer check.
            Token token = new Token();
            tokenizer.readToken(token);
            return deserializer.deserialize(tokenizer, token, mapping);
        } catch (MessageProcessingException e) {
            throw unwrap(e);
        } catch (TokenizerException e) {
            throw unwrap(e);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    private static WrappedException unwrap(Exception e) throws InvalidParameterException {
        // Walks the whole cause chain, so an InvalidParameterException wrapped in a
        // MessageProcessingException is thrown bare, just as the structure's setter raised it.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof InvalidParameterException) {
                throw (InvalidParameterException) t;
            }
        }
        // Returned rather than thrown, so each catch site can write throw unwrap(e).
        return new WrappedException(rootMessage(e), e);
    }

    private static String rootMessage(Throwable e) {
        Throwable root = e;
        // Stops at a cause that names itself. Example: WrappedException around
        // IllegalStateException around IOException("closed") yields "closed".
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // A cause with no message falls back to toString, such as the class name of a bare
        // NullPointerException.
        return root.getMessage() != null ? root.getMessage() : root.toString();
    }
}
