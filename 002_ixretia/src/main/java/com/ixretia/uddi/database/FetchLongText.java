package com.ixretia.uddi.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * FetchLongText interface. It is used for fetching long text from a result set.
 */
public interface FetchLongText {

    /**
     * Fetch long text.
     *
     * @param   resultSet   current JDBC resultset
     * @param   column      number of columnID.
     * @return  long text.
     * @exception   SQLException   if a database access error occurs.
     */
    public String fetchLongText(ResultSet resultSet, int column) throws SQLException;
}
