package com.ixretia.persistence.query;

import com.ixretia.uddi.database.DefaultQuoter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A value compared in a condition, bound as a statement parameter.
 */
public class Constant {

    private Object value;

    private Constant(Object value) {
        this.value = value;
    }

    public static Constant valueOf(long value) {
        return new Constant(Long.valueOf(value));
    }

    /**
     * @param value a value of a persistent field's type; a Date is bound as a timestamp and a
     * Character as a one-char string, as the field setters store them
     */
    public static Constant valueOf(Object value) {
        if (value == null) {
            throw new NullPointerException("Constant must not be null");
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            value = new Timestamp(((Date) value).getTime());
        } else if (value instanceof Character) {
            value = value.toString();
        }
        return new Constant(value);
    }

    /**
     * @return the value as an SQL literal
     */
    public String toSqlString() {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return new DefaultQuoter().quote(value.toString());
    }

    public void setPrepStmtParam(PreparedStatement pstmt, int index) throws SQLException {
        pstmt.setObject(index, value);
    }

    public String toString() {
        return toSqlString();
    }
}
