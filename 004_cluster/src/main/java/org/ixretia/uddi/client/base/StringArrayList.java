package org.ixretia.uddi.client.base;

/**
 * A list of Strings.
 */
public class StringArrayList extends UDDIList<String> {

    public StringArrayList() {
    }

    /** A list holding the one given item. */
    public StringArrayList(String item) {
        add(item);
    }

    /** The items as a String array (LDAP returning attributes). */
    public String[] toArray() {
        return toArray(new String[size()]);
    }
}
