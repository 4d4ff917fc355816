package com.ixretia.persistence.postgresql;

import com.ixretia.persistence.DatabaseSchemaHelper;
import com.ixretia.persistence.FieldSetterManager;
import com.ixretia.persistence.tablemodel.Identity;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * PostgreSQL-specific column types, default setter and table lookup used when building the schema.
 */
public class PostgresqlSchemaHelper extends DatabaseSchemaHelper {

    /**
     * Check if a table with a given name exists.
     * @param tableName  name of the table to check
     * @param cm  connection monitor to use
     * @return   true if table exists in database, false otherwise
     * @throws DatabaseCoreException could not get statement object
     * @throws SQLException execution of the query failed
     */
    protected boolean existsTableInDb(String tableName, ConnectionMonitor cm)
        throws DatabaseCoreException, SQLException {
        Statement stmt = null;
        try {
            // A null or empty name is rejected before any statement is opened, so there is nothing
            // to close on this path.
            if (tableName == null || tableName.length() == 0) {
                throw new NullPointerException("'tableName' is null or empty");
            }

            stmt = cm.createStatement();
            //casting "tablename" to lower() is used, because names are stored as case sensitive
            //but user cannot predict their case sensitivity
            ResultSet rs = stmt.executeQuery("SELECT 1 FROM pg_tables " +
                                             "WHERE lower(tablename)=lower(" + quote(tableName, false) + ")");
            // True as soon as one row matches; the result set is released together with the
            // statement closed below.
            return rs.next();
        } finally {
            if (stmt != null) {
                cm.close(stmt);
            }
        }
    }

    /**
     * Return the SQL data type that is used for boolean.
     * @return SQL data type
     */
    protected String getSqlForBoolean() {
        return "BOOLEAN";
    }

    /**
     * Return the SQL data type that is used for byte.
     * @return SQL data type
     */
    protected String getSqlForByte() {
        //there is no "TINYINT" in postgres, use SMALL INT
        return "SMALLINT";
    }

    /**
     * Both float and double map to this type, so float values are stored in double precision.
     */
    private static final String DOUBLE_PRECISION = "DOUBLE PRECISION";

    /**
     * Return the SQL data type that is used for float.
     * @return SQL data type
     */
    protected String getSqlForFloat() {
        return DOUBLE_PRECISION;
    }

    /**
     * Return the SQL data type that is used for double.
     * @return SQL data type
     */
    protected String getSqlForDouble() {
        return DOUBLE_PRECISION;
    }

    /**
     * Return the SQL data type that is used for other types like String or byte[].
     * @return SQL data type
     */
    protected String getSqlForOtherTypes() {
        // Strings and byte arrays are stored as raw bytes, matching the binary default setter.
        return "BYTEA";
    }

    /**
     * Get default setter used for given property type (if not
     * specified explicitly in stored type definition).
     * @return default setter for given property type.
     */
    protected FieldSetterManager.FieldSetter getDefaultSetter() {
        //for postgresql we need a setter which sets parameter as binary array
        return FieldSetterManager.BINARY_FIELD_SETTER;
    }

    /**
     * Register mapping for types which do not have primitives like
     * Identity
     */
    protected void registerNonPrimitiveTypes() {
        //postgresql has "serial" which is auto incremented integer it is Identity here
        registerTypeMapping(Identity.class, "serial8 NOT NULL");
    }
}
