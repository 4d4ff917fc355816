/*
 * Stand-in for the maker's XML token writer interface (outside code that can't be had here).
 * enter() opens an element; until its first child or text the start tag stays open, so
 * setPrefixForNamespace() and attribute() still land on it. The writer declares the namespaces
 * it needs itself. UDDIIndentXmlWriter does the work.
 */
package org.garnetor.xml;

import java.io.IOException;

public interface TokenWriter {

    void enter(String namespace, String localName) throws IOException;

    void leave() throws IOException;

    /** Binds prefix ("" = the default namespace) to namespace on the open start tag. */
    void setPrefixForNamespace(String prefix, String namespace);

    /** Adds an attribute to the open start tag (namespace "" for an unqualified one). */
    void attribute(String namespace, String localName, String value);

    /** Writes character content into the current element. */
    void text(String text) throws IOException;
}
