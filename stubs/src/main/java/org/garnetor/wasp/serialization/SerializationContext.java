/*
 * Stand-in for the maker's SOAP runtime type SerializationContext (outside code that can't be had here).
 * The (de)serializers receive it from the runtime and never use it, so it has no members.
 */
package org.garnetor.wasp.serialization;

public interface SerializationContext {
}
