package com.ixretia.uddi.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Default implementation of FetchLongText interface.
 *
 * @see com.ixretia.uddi.database.FetchLongText
 */
public class DefaultFetchLongText extends DatabaseApi implements FetchLongText {

    // implementation of the FetchLongText
    public String fetchLongText(ResultSet resultSet, int columnId) throws SQLException{
        // Reads the column like any other string via DatabaseApi.getString. This is the fallback
        // used when no database-specific FetchLongText is mapped.
        return getString(resultSet, columnId);
    }


}
