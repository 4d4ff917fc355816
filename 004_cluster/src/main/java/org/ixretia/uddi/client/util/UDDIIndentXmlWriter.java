package org.ixretia.uddi.client.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.garnetor.xml.TokenWriter;

/**
 * A TokenWriter that writes indented XML to a Writer. A start tag stays open until the element's
 * first child or text, or its end, so prefixes and attributes set after enter() still land on it.
 * Namespaces are declared where they are first needed (a fresh prefix ns0, ns1, ... unless one
 * was set with setPrefixForNamespace). Elements holding only text stay on one line, so text is
 * written exactly as given.
 */
public class UDDIIndentXmlWriter implements TokenWriter {

    private static final String INDENT = "  ";

    private final Writer out;
    private boolean declaration;
    private int prefixCounter;

    /** Open elements, innermost last. */
    private final List<Element> open = new ArrayList<Element>();
    /** The innermost element's start tag is not written yet. */
    private boolean startPending;

    private static class Element {
        String namespace;
        String localName;
        String qname;
        /** prefix to namespace declared on this element */
        final Map<String, String> declared = new LinkedHashMap<String, String>();
        final List<String[]> attributes = new ArrayList<String[]>();
        boolean hasChildren;
    }

    /**
     * @param writer where the XML goes; it is neither flushed nor closed here
     * @param xmlDeclaration write an XML declaration before the root element
     */
    public UDDIIndentXmlWriter(Writer writer, boolean xmlDeclaration) {
        this.out = writer;
        this.declaration = xmlDeclaration;
    }

    public void enter(String namespace, String localName) throws IOException {
        Element parent = open.isEmpty() ? null : open.get(open.size() - 1);
        if (parent != null) {
            flushStart();
            parent.hasChildren = true;
            out.write("\n");
        } else if (declaration) {
            out.write("<?xml version=\"1.0\"?>\n");
            declaration = false;
        }
        indent(open.size());
        Element e = new Element();
        e.namespace = namespace == null ? "" : namespace;
        e.localName = localName;
        open.add(e);
        startPending = true;
    }

    public void leave() throws IOException {
        if (open.isEmpty()) {
            throw new IllegalStateException("leave() without enter()");
        }
        Element e = open.get(open.size() - 1);
        if (startPending) {
            writeStart(e, true);
            startPending = false;
        } else {
            if (e.hasChildren) {
                out.write("\n");
                indent(open.size() - 1);
            }
            out.write("</" + e.qname + ">");
        }
        open.remove(open.size() - 1);
    }

    public void setPrefixForNamespace(String prefix, String namespace) {
        if (!startPending) {
            throw new IllegalStateException("No open start tag to declare a prefix on");
        }
        open.get(open.size() - 1).declared.put(prefix == null ? "" : prefix, namespace == null ? "" : namespace);
    }

    public void attribute(String namespace, String localName, String value) {
        if (!startPending) {
            throw new IllegalStateException("No open start tag for attribute " + localName);
        }
        open.get(open.size() - 1).attributes.add(new String[] {namespace == null ? "" : namespace, localName, value});
    }

    public void text(String text) throws IOException {
        if (open.isEmpty()) {
            throw new IllegalStateException("Text outside an element");
        }
        flushStart();
        out.write(escape(text, false));
    }

    private void flushStart() throws IOException {
        if (startPending) {
            writeStart(open.get(open.size() - 1), false);
            startPending = false;
        }
    }

    private void writeStart(Element e, boolean empty) throws IOException {
        // the element's own name
        if (e.namespace.length() == 0) {
            if (lookup("").length() != 0) {
                e.declared.put("", "");
            }
            e.qname = e.localName;
        } else {
            String prefix = prefixFor(e.namespace, true);
            if (prefix == null) {
                prefix = newPrefix();
                e.declared.put(prefix, e.namespace);
            }
            e.qname = prefix.length() == 0 ? e.localName : prefix + ":" + e.localName;
        }
        // attribute names (a qualified attribute needs a non-empty prefix)
        List<String> names = new ArrayList<String>();
        for (String[] a : e.attributes) {
            if (a[0].length() == 0) {
                names.add(a[1]);
            } else {
                String prefix = prefixFor(a[0], false);
                if (prefix == null) {
                    prefix = newPrefix();
                    e.declared.put(prefix, a[0]);
                }
                names.add(prefix + ":" + a[1]);
            }
        }
        StringBuilder sb = new StringBuilder("<").append(e.qname);
        for (Map.Entry<String, String> d : e.declared.entrySet()) {
            sb.append(d.getKey().length() == 0 ? " xmlns" : " xmlns:" + d.getKey());
            sb.append("=\"").append(escape(d.getValue(), true)).append('"');
        }
        for (int i = 0; i < names.size(); i++) {
            sb.append(' ').append(names.get(i)).append("=\"").append(escape(e.attributes.get(i)[2], true)).append('"');
        }
        sb.append(empty ? "/>" : ">");
        out.write(sb.toString());
    }

    /** The namespace a prefix is bound to in the open elements, "" if none. */
    private String lookup(String prefix) {
        for (int i = open.size() - 1; i >= 0; i--) {
            String ns = open.get(i).declared.get(prefix);
            if (ns != null) {
                return ns;
            }
        }
        return "";
    }

    /** A prefix in scope for namespace, or null; the default namespace counts when allowed. */
    private String prefixFor(String namespace, boolean allowDefault) {
        if (allowDefault && namespace.equals(lookup(""))) {
            return "";
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            for (Map.Entry<String, String> d : open.get(i).declared.entrySet()) {
                if (d.getKey().length() != 0 && namespace.equals(d.getValue()) && namespace.equals(lookup(d.getKey()))) {
                    return d.getKey();
                }
            }
        }
        return null;
    }

    private String newPrefix() {
        String prefix;
        do {
            prefix = "ns" + prefixCounter++;
        } while (lookup(prefix).length() != 0);
        return prefix;
    }

    private void indent(int depth) throws IOException {
        for (int i = 0; i < depth; i++) {
            out.write(INDENT);
        }
    }

    private static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\r': sb.append("&#13;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
