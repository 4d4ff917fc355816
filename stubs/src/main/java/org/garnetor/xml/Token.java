/*
 * Stand-in for the maker's XML token (outside code that can't be had here): the current tag of a
 * Tokenizer, copied out by Tokenizer.readToken and refilled by the next call.
 */
package org.garnetor.xml;

import java.util.ArrayList;
import java.util.List;

public class Token {

    int type;
    String namespace = "";
    String localName = "";
    final List<Attribute> attributes = new ArrayList<Attribute>();

    public Token() {
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public Attribute getAttribute(int i) {
        return attributes.get(i);
    }

    /** Loads a tag into this token (used by the tokenizer). */
    public void set(int type, String namespace, String localName, List<Attribute> attributes) {
        this.type = type;
        this.namespace = namespace;
        this.localName = localName;
        this.attributes.clear();
        for (Attribute a : attributes) {
            Attribute copy = new Attribute();
            a.writeTo(copy);
            this.attributes.add(copy);
        }
    }

    public String toString() {
        String name = (namespace.length() == 0 ? "" : "{" + namespace + "}") + localName;
        if (type == Tokenizer.END) {
            return "</" + name + ">";
        }
        if (type != Tokenizer.START) {
            return "[content]";
        }
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Attribute a : attributes) {
            sb.append(' ').append(a);
        }
        return sb.append('>').toString();
    }
}
