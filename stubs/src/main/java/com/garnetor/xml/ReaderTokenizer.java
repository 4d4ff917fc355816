/*
 * Stand-in for the maker's Reader-based XML tokenizer (outside code that can't be had here).
 * A pull parser over a Reader: the JDK's StAX parser reads the document, this class turns its
 * events into the Tokenizer's start / content / end tokens. Comments, processing instructions and
 * whitespace outside the root element are skipped.
 */
package com.garnetor.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;

public class ReaderTokenizer implements Tokenizer {

    private static final XMLInputFactory FACTORY = XMLInputFactory.newFactory();

    static {
        FACTORY.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        FACTORY.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

    private final XMLStreamReader reader;
    /** The reader stands on an event not yet turned into a token. */
    private boolean pending;
    private int depth;

    private int state = NONE;
    private String namespace = "";
    private String localName = "";
    private String content = "";
    private final List<Attribute> attributes = new ArrayList<Attribute>();

    public ReaderTokenizer(Reader in) throws TokenizerException {
        try {
            reader = FACTORY.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw new TokenizerException(e);
        }
    }

    public int next() throws IOException, TokenizerException {
        if (state == EOF) {
            return state;
        }
        if (state == END) {
            depth--;
        }
        StringBuilder text = null;
        try {
            while (true) {
                int event;
                if (pending) {
                    event = reader.getEventType();
                    pending = false;
                } else if (reader.hasNext()) {
                    event = reader.next();
                } else {
                    event = XMLStreamConstants.END_DOCUMENT;
                }
                switch (event) {
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                    case XMLStreamConstants.ENTITY_REFERENCE:
                        if (depth > 0) {
                            if (text == null) {
                                text = new StringBuilder();
                            }
                            text.append(reader.getText());
                        }
                        continue;
                    case XMLStreamConstants.START_ELEMENT:
                    case XMLStreamConstants.END_ELEMENT:
                    case XMLStreamConstants.END_DOCUMENT:
                        if (text != null) {
                            pending = true;
                            return setContent(text.toString());
                        }
                        return setTag(event);
                    default:
                        // comments, processing instructions, DTD: not tokens
                        continue;
                }
            }
        } catch (XMLStreamException e) {
            throw new TokenizerException(e.getMessage());
        }
    }

    private int setContent(String text) {
        state = CONTENT;
        content = text;
        namespace = "";
        localName = "";
        attributes.clear();
        return state;
    }

    private int setTag(int event) {
        attributes.clear();
        content = "";
        if (event == XMLStreamConstants.END_DOCUMENT) {
            state = EOF;
            namespace = "";
            localName = "";
            return state;
        }
        namespace = nonNull(reader.getNamespaceURI());
        localName = reader.getLocalName();
        if (event == XMLStreamConstants.START_ELEMENT) {
            state = START;
            depth++;
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                attributes.add(new Attribute(nonNull(reader.getAttributeNamespace(i)),
                        reader.getAttributeLocalName(i), reader.getAttributeValue(i)));
            }
        } else {
            state = END;
        }
        return state;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public int currentState() {
        return state;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getLocalName() {
        return localName;
    }

    public void readToken(Token token) throws TokenizerException {
        token.set(state, namespace, localName, attributes);
    }

    public String readContent() {
        return state == CONTENT ? content : "";
    }
}
