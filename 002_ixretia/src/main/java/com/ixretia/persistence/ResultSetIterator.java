package com.ixretia.persistence;

/**
 * Iterator over the rows of a result set, each row unpacked into a new object. Unlike
 * java.util.Iterator, every step may fail with a PersistenceException.
 */
public interface ResultSetIterator {

    boolean hasNext() throws PersistenceException;

    Object next() throws PersistenceException;

    /**
     * Deletes the row last returned by next from the database.
     */
    void remove() throws PersistenceException;
}
