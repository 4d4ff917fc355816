package org.ixretia.uddi.ei;

import java.io.Reader;

import org.ixretia.uddi.ClientException;

/**
 * Reads the entities of one kind (accounts, groups) from an XML document written by Export.
 */
public interface Import {

    void importData(Reader reader) throws ClientException;
}
