/*
 * Stand-in for the maker's configuration element (outside code that can't be had here).
 */
package org.garnetor.config;

public interface Configurable {

    String getName();

    Configurable getParent();

    /** A typed view of this element: getters, setters, newX and addX read and change it. */
    Object narrow(Class type);

    /** The directory of the file this element was read from, as a file: URL (e.g. "file:/opt/app/conf"). */
    String getReferenceLocation();
}
