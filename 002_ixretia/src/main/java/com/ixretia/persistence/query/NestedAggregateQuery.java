/*
 * Represents a scalar subquery that applies count-distinct, min or max to one field's column
 * across the whole table of the class that declares that field. It can be run on its own through
 * execute, which returns the aggregate as a long. It can also be wrapped in parentheses and
 * compared with a long constant through equal, lessThan and the other methods. Each of those
 * returns an inner CompareAggregateExpression tied to this query, so the subquery can sit inside a
 * larger condition.
 */
package com.ixretia.persistence.query;

import com.ixretia.persistence.ClassParser;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.PersistenceSqlException;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;

/**
 * A special query object corresponding to nested aggregating query
 */
public class NestedAggregateQuery {

    /**
     * Query field where MIN, MAX and COUNT DISTINCT aggregate function work
     */
    static class AggregateFunction {

        /**
         * The SQL name is plain "count". toSqlWithoutBraces adds "DISTINCT" only for this
         * instance.
         */
        public static final AggregateFunction COUNT_DISTINCT = new AggregateFunction("count");

        public static final AggregateFunction MIN = new AggregateFunction("min");

        public static final AggregateFunction MAX = new AggregateFunction("max");

        private final String sqlName;

        /**
         * Because the constructor is private, only the three constants exist. This lets the
         * identity comparison with == in toSqlWithoutBraces pick the DISTINCT case reliably.
         */
        private AggregateFunction(String sqlName) {
            this.sqlName = sqlName;
        }

        public String sqlName() {
            return sqlName;
        }

        public String toString() {
            return sqlName();
        }
    }

    private PersistentField field;
    private AggregateFunction function;



    NestedAggregateQuery(PersistentField field, AggregateFunction function) {
        if (field == null || function == null) {
            throw new NullPointerException("No parameter can be null");
        }

        this.field = field;
        this.function = function;
    }

    String toSql() {
        //creates the whole SQL query
        StringBuffer sb = new StringBuffer();
        // The parentheses let the SELECT stand as a value on the left of a comparison operator
        // inside a bigger WHERE clause.
        sb.append("(");
        sb.append(toSqlWithoutBraces());
        sb.append(")");
        return sb.toString();
    }

    private String toSqlWithoutBraces() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append(function.sqlName());
        sb.append("(");
        // For a field named x declared in a class with table T, COUNT_DISTINCT yields "SELECT
        // count(DISTINCT x) FROM T", and MIN yields "SELECT min(x) FROM T". There is no WHERE or
        // GROUP BY clause.
        sb.append(function == AggregateFunction.COUNT_DISTINCT ? "DISTINCT " : "");
        sb.append(field.name());
        sb.append(")");
        sb.append(" FROM ").append(ClassParser.getTableNameFor(field.definedIn()));
        return sb.toString();
    }


    Expression.PreparedSql toPreparedSql() {
        // The subquery has no placeholders, so its constant list is empty.
        return new Expression.PreparedSql(toSql(), Collections.EMPTY_LIST);
    }

    /**
     * There is exactly one class, the field's declaring class. A comparison built here therefore
     * passes a one-class check such as the one in DeleteQuery's constructor.
     */
    Set usedClasses() {
        return Collections.singleton(field.definedIn());
    }


    private class CompareAggregateExpression extends Expression {

        private PersistentField.ComparisonOperator operator;
        private Constant constant;

        CompareAggregateExpression(PersistentField.ComparisonOperator operator, long constant) {
            if (operator == null) {
                throw new NullPointerException("operator may not be null");
            }
            this.operator = operator;
            this.constant = Constant.valueOf(constant);
        }

        String toSql() {
            StringBuffer sb = new StringBuffer();
            // This form writes the constant as a SQL literal. toPreparedSql below uses a "?"
            // placeholder instead.
            sb.append(NestedAggregateQuery.this.toSql());
            sb.append(operator.sql());
            sb.append(constant.toSqlString());
            return sb.toString();
        }

        Expression.PreparedSql toPreparedSql() {
            PreparedSql psql = NestedAggregateQuery.this.toPreparedSql();
            StringBuffer sb = new StringBuffer();
            sb.append(psql.sqlScript);
            sb.append(operator.sql());
            // For example, greaterThan(5) gives the parenthesized subquery, then the operator's
            // SQL, then "?", with 5 as the single bound constant.
            sb.append("?");
            return new PreparedSql(sb.toString(), Collections.singletonList(constant));
        }

        Set usedClasses() {
            return NestedAggregateQuery.this.usedClasses();
        }
    }

    /**
     * Checks the equality of the aggregate result to the given constant
     */
    public Expression equal(long constant) {
        return new CompareAggregateExpression(PersistentField.ComparisonOperator.EQUAL, constant);
    }

    /**
     * Checks the inequality of the aggregate result to the given constant
     */
    public Expression notEqual(long constant) {
        return new CompareAggregateExpression(PersistentField.ComparisonOperator.NOT_EQUAL, constant);
    }

    /**
     * Checks that the aggregate result is less than the given constant
     */
    public Expression lessThan(long constant) {
        return new CompareAggregateExpression(PersistentField.ComparisonOperator.LESS, constant);
    }

    /**
     * Checks that the aggregate result is less than or equal to the given constant
     */
    public Expression lessThanOrEqual(long constant) {
        return new CompareAggregateExpression(PersistentField.ComparisonOperator.LESS_EQUAL, constant);
    }

    /**
     * Checks that the aggregate result is greater than the given constant
     */
    public Expression greaterThan(long constant) {
        return new CompareAggregateExpression(PersistentField.ComparisonOperator.GREATER, constant);
    }

    /**
     * Checks that the aggregate result is greater than or equal to the given constant
     */
    public Expression greaterThanOrEqual(long constant) {
        return new CompareAggregateExpression(PersistentField.ComparisonOperator.GREATER_EQUAL, constant);
    }

    /**
     * Execute the nested aggregate query and return its result
     */
    public long execute() throws PersistenceException {
        try {
            PersistenceManager pm = PersistenceManager.getInstance();
            TransactionManager txMgr = pm.getDatabase().getTransactionManager();

            // The read-only transaction is never committed. The finally block below ends it,
            // whether the query succeeded or failed.
            txMgr.beginReadOnly();
            PreparedStatement pstmt = null;
            ConnectionMonitor conn = null;
            try {
                conn = txMgr.getConnection();
                // The subquery runs as a top-level statement here, so it has no surrounding
                // parentheses.
                pstmt = conn.prepareStatement(toSqlWithoutBraces());
                ResultSet rs = pstmt.executeQuery();
                // An aggregate with no GROUP BY returns one row, so the result of next() is not
                // checked. On an empty table, min and max give SQL NULL, which JDBC getLong reads
                // as 0.
                rs.next();
                return rs.getLong(1);
            } finally {
                if (pstmt != null) {
                    // conn is set before pstmt, so whenever pstmt is non-null, conn is non-null
                    // too.
                    conn.close(pstmt);
                }
                txMgr.end();
            }
        } catch (DatabaseCoreException e) {
            throw new PersistenceDbCoreException(e);
        } catch (SQLException e) {
            throw new PersistenceSqlException(e);
        }
    }

}
