/*
 * Stand-in for the maker's serialization helper (outside code that can't be had here).
 * org.garnetor.wasp.serialization.SerializationHelper is the same class under its other name.
 */
package com.garnetor.wasp.serialization;

import java.io.IOException;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;

public class SerializationHelper {

    /**
     * Moves the tokenizer at least one token on, past content that is only whitespace, and
     * returns the state reached (Tokenizer.END = 3 on an end tag). It declares
     * MessageProcessingException as its callers expect (account ImportImpl catches it), though this
     * one only fails with IOException or TokenizerException.
     */
    public static int nextNonWhitespace(Tokenizer tokenizer) throws IOException, TokenizerException, MessageProcessingException {
        int state = tokenizer.next();
        while (state == Tokenizer.CONTENT && tokenizer.readContent().trim().length() == 0) {
            state = tokenizer.next();
        }
        return state;
    }
}
