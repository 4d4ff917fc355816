/*
 * Stand-in for the maker's tokenizer exception (outside code that can't be had here).
 * Checked, and deliberately not an IOException: callers catch the two apart.
 */
package org.garnetor.xml;

public class TokenizerException extends Exception {

    public TokenizerException(String message) {
        super(message);
    }

    public TokenizerException(Throwable cause) {
        super(cause);
    }
}
