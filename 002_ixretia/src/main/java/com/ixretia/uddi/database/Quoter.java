package com.ixretia.uddi.database;

/**
 * Turns a string into an SQL literal of the current database. The implementation is mapped to
 * this interface's name in the databaseMappings of the configuration.
 */
public interface Quoter {

    /**
     * @param s the value, may be null
     * @param unicode whether the literal holds Unicode text (some databases mark it)
     * @return the quoted literal, null for null
     */
    String quote(String s, boolean unicode) throws DatabaseCoreException;
}
