package com.ixretia.persistence.tablemodel;

/**
 * Java type of a column whose value the database generates (an auto-increment key). The schema
 * helpers map it to their identity column type; it has no instances.
 */
public final class Identity {

    private Identity() {
    }
}
