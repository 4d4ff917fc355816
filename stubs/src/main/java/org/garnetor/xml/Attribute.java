/*
 * Stand-in for the maker's XML attribute record (outside code that can't be had here).
 */
package org.garnetor.xml;

public class Attribute {

    /** Namespace URI, "" for an unqualified attribute. */
    public String uri;
    public String localName;
    public String value;

    public Attribute() {
    }

    public Attribute(String uri, String localName, String value) {
        this.uri = uri;
        this.localName = localName;
        this.value = value;
    }

    /** Copies every field into target. */
    public void writeTo(Attribute target) {
        target.uri = uri;
        target.localName = localName;
        target.value = value;
    }

    public String toString() {
        return ((uri == null || uri.length() == 0) ? "" : "{" + uri + "}") + localName + "=\"" + value + "\"";
    }
}
