/*
 * Stand-in for the maker's serialization helper (outside code that can't be had here).
 * The same class under its other name, com.garnetor.wasp.serialization.SerializationHelper.
 */
package org.garnetor.wasp.serialization;

public class SerializationHelper extends com.garnetor.wasp.serialization.SerializationHelper {
}
