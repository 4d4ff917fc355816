/*
 * Reads a long text column from the current row of a ResultSet by pulling its character stream one
 * character at a time into a buffer.
 */
package com.ixretia.uddi.database.oracle;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.DatabaseApi;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FetchLongText extends DatabaseApi implements com.ixretia.uddi.database.FetchLongText  {

    private static Category log = Category.getCategory("database_core.com.ixretia.uddi.database.oracle.FetchLongText");

    public String fetchLongText(ResultSet resultSet, int index) throws SQLException {
        StringBuffer longText = new StringBuffer();
        try {
            // Returns null for a SQL NULL column. A failure while reading is logged and thrown as
            // an SQLException.
            Reader r = resultSet.getCharacterStream(index);
            if (r != null) {
                // read() returns -1 at the end of the stream; each other value is one UTF-16 unit,
                // cast back to char.
                for(int i = r.read(); i!=-1; i=r.read()) {
                    longText.append((char)i);
                }
            } else return null;
        } catch (Exception e) {
            log.warn("Exception", e);
            // SQLExceptions are rethrown as they are; IOExceptions and others are wrapped so
            // callers only handle SQLException.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
        }
        return longText.toString();
    }
}
