package org.ixretia.uddi.ei;

import java.io.Writer;

import org.ixretia.uddi.ClientException;

/**
 * Writes the entities of one kind (accounts, groups) as an XML document.
 */
public interface Export {

    /** writes the document into the file at the given path in its own transaction */
    void exportData(String path) throws ClientException;

    /** writes the document into the writer in its own transaction */
    void exportData(Writer writer) throws ClientException;

    /** writes the document into the writer within the caller's transaction */
    void exportDataNonTransactional(Writer writer) throws ClientException;
}
