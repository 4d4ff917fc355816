/*
 * Stand-in for the maker's XML pull tokenizer interface (outside code that can't be had here).
 * A cursor over the tokens of a document: start tag, content, end tag. ReaderTokenizer does the work.
 */
package org.garnetor.xml;

import java.io.IOException;

public interface Tokenizer {

    /** Before the first next(). */
    int NONE = 0;
    /** On a start tag. */
    int START = 1;
    /** On character content (adjacent text, CDATA and entities joined into one token). */
    int CONTENT = 2;
    /** On an end tag. */
    int END = 3;
    /** Past the end of the document. */
    int EOF = 4;

    /** Moves to the next token and returns its state. */
    int next() throws IOException, TokenizerException;

    int currentState();

    /** Namespace of the current start or end tag; "" when the name has none (never null). */
    String getNamespace();

    /** Local name of the current start or end tag; "" on content. */
    String getLocalName();

    /** Fills token with the current tag: its kind, name and attributes. */
    void readToken(Token token) throws TokenizerException;

    /** The text of the current content token ("" on a tag); the cursor stays where it is. */
    String readContent() throws IOException, TokenizerException;
}
