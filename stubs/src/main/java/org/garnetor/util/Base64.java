/*
 * Stand-in for the maker's Base64 codec (outside code that can't be had here). Hands on to
 * java.util.Base64.
 */
package org.garnetor.util;

public final class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
