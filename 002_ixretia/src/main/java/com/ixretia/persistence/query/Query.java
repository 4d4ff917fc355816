package com.ixretia.persistence.query;

import com.garnetor.debug.Category;
import com.ixretia.persistence.ClassParser;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.PersistenceSqlException;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.RetryPolicy;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents an SQL query. Return of the query is an Iterator of requested type.
 */
public final class Query {
    private static Category log = Category.getCategory("com.ixretia.persistence.query.Query");

    private Class resultType;
    private Expression condition;
    private OrderBy order;
    private Set usedClasses;
    private int limit;
    private PersistentFieldFilter filter;

    /**
     * Construct query from {@link Expression}. Create SQL such that is
     * return requested fields of the one class from condition.
     * @param condition expression
     */
    public Query(Expression condition) {
        this(condition, (PersistentFieldFilter) null);
    }

    /**
     * Constructs query from {@link Expression}. Create SQL such that is
     * return requested fields of the one class from condition.
     * @param condition expression
     * @param fieldFilter field filter
     */
    public Query(Expression condition, PersistentFieldFilter fieldFilter) {
        // The result type is the only class the condition uses; a condition over no classes or
        // over several is rejected, since the result type could not be chosen.
        this.usedClasses = condition.usedClasses();
        if (usedClasses.size() != 1)
            throw new IllegalArgumentException("Condition not using 1 class: " + usedClasses);
        this.resultType = (Class) usedClasses.iterator().next();
        this.condition = condition;
        this.order = null;
        this.limit = 0;
        this.filter = fieldFilter;
    }

    /**
     * Construct query to select all objects of class <code>resultType</code>, i.e.
     * <code>SELECT ...fields... FROM resultTableName</code>. Return of the query is an Iterator of requested type.
     * @param resultType class from will be selected
     */
    public Query(Class resultType) {
        this(resultType, null, null, 0);
    }

    /**
     * Construct query to select sorted objects of class <code>resultType</code>. Return of the query is an Iterator of
     * requested type.
     * @param resultType class from will be selected
     * @param order result ordering
     */
    public Query(Class resultType, OrderBy order) {
        this(resultType, order, null, 0);
    }

    public Query(Class resultType, OrderBy order, int limit) {
        this(resultType, order, null, limit);
    }

    public Query(Class resultType, PersistentFieldFilter fieldFilter) {
        this(resultType, null, fieldFilter, 0);
    }

    public Query(Class resultType, OrderBy order, PersistentFieldFilter fieldFilter) {
        this(resultType, order, fieldFilter, 0);
    }

    /**
     * Without a condition, FROM names only resultType. A limit of zero or below means no row cap,
     * because execution sets a maximum only when the limit is positive.
     */
    public Query(Class resultType, OrderBy order, PersistentFieldFilter fieldFilter, int limit) {
        if (resultType == null)
            throw new NullPointerException("Param 'resultType' is null");
        this.resultType = resultType;
        this.condition = null;
        this.order = order;
        this.usedClasses = Collections.singleton(resultType);
        this.limit = limit;
        this.filter = fieldFilter;
    }

    /**
     * Constructs SQL query from condition and result type. The result contains
     * fields from result type.
     * @param condition - where condition
     * @param resultType - type that is described by expression
     */
    public Query(Expression condition, Class resultType) {
        this(condition, resultType, null, 0);
    }

    public Query(Expression condition, Class resultType, OrderBy order) {
        this(condition, resultType, order, 0);
    }

    public Query(Expression condition, Class resultType, OrderBy order, int limit) {
        this(condition, resultType, order, null, limit);
    }

    public Query(Expression condition, Class resultType, OrderBy order, PersistentFieldFilter fieldFilter) {
        this(condition, resultType, order, fieldFilter, 0);
    }

    /**
     * FROM lists the classes the condition uses, not resultType. resultType only decides the
     * selected columns and the type the iterator builds.
     */
    public Query(Expression condition, Class resultType, OrderBy order, PersistentFieldFilter fieldFilter, int limit) {
        if (condition == null)
            throw new NullPointerException("Param 'condition' is null");
        if (resultType == null)
            throw new NullPointerException("Param 'resultType' is null");
        this.usedClasses =  condition.usedClasses();
        this.condition = condition;
        this.resultType = resultType;
        this.order = order;
        this.limit = limit;
        this.filter = fieldFilter;
    }

    /**
     * Builds SELECT columns FROM tables WHERE condition ORDER BY order. The constants come back in
     * the order of the condition's placeholders. The columns are the persistent fields of
     * resultType that pass the filter, or all of them when there is no filter.
     */
    private Expression.PreparedSql toSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        boolean first = true;
        for(Iterator i = ClassParser.getPersistentFields(resultType).iterator(); i.hasNext(); ) {
            Field cfield = (Field) i.next();
            if (filter == null || filter.checkField(cfield)) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(cfield.getName());
            }
        }
        // Still true here means the filter rejected every field, which would give an empty column
        // list.
        if (first) {
            throw new IllegalStateException("No rows in SELECT, all filtered");
        } else {
            appendFrom(sb);
            List constants = appendWhere(sb);
            appendOrderBy(sb);
            return new Expression.PreparedSql(sb.toString(), constants);
        }
    }

    /**
     * Counts rows matching the condition. The field filter and ORDER BY are left out, as neither
     * changes the count.
     */
    private Expression.PreparedSql toCountSql(boolean distinct) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        sb.append("*) ");
        appendFrom(sb);
        List constants = appendWhere(sb);
        return new Expression.PreparedSql(sb.toString(), constants);
    }

    private void appendFrom(StringBuffer sb) {
        sb.append(" FROM ");
        boolean first = true;
        for(Iterator i = usedClasses.iterator(); i.hasNext(); ) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            // Several tables are joined by comma, so only the WHERE clause relates their rows;
            // table order follows the set's iteration order.
            sb.append(ClassParser.getTableNameFor((Class) i.next()));
        }
    }

    /**
     * Returns the values to bind, in placeholder order. With no condition the list is empty, so
     * binding does nothing.
     */
    private List appendWhere(StringBuffer sb) {
        final List constants;
        if (condition != null) {
            sb.append(" WHERE ");
            Expression.PreparedSql prepSql = condition.toPreparedSql();
            constants = prepSql.constants;
            sb.append(prepSql.sqlScript);
        } else {
            constants = Collections.EMPTY_LIST;
        }
        return constants;
    }

    private void appendOrderBy(StringBuffer sb) {
        if (order != null) {
            sb.append(" ORDER BY ");
            sb.append(order.toSql());
        }
    }

    /** @return SQL query instance */
    public String toString() {
        // The SQL is rebuilt on every call, so this throws IllegalStateException when the filter
        // rejects every field.
        return toSql().toString();
    }

    /**
     * State of the currently open execution. shouldClose is true from a successful transaction
     * start until close(), and marks that this instance owns txMgr and statement.
     */
    private TransactionManager txMgr = null;
    private PreparedStatement statement = null;
    private boolean shouldClose = false;


    /**
     * Call method execute as long as given policy allows next retry.
     *
     * @param retryPolicy given retry policy
     * @return iterator over result
     */
    public ResultSetIterator execute(RetryPolicy retryPolicy)
        throws PersistenceException {
        if (retryPolicy == null) {
            throw new NullPointerException("policy must not be null");
        }

        // attempt is 1 on the first failure. The policy's timeout decides what follows: below zero
        // rethrows that failure, zero retries at once, and above zero waits that many
        // milliseconds. An interrupted wait is only logged and the retry goes ahead.
        int attempt = 0;
        while (true) {
            try {
                attempt++;
                return execute();
            } catch (PersistenceException pe) {
                final long timeOut = retryPolicy.getRetryTimeout(attempt, pe);
                if (timeOut < 0) {
                    throw pe;
                }
                log.warn("Retrying SQL query, last failure: ", pe);
                if (timeOut != 0) {
                    try {
                        Thread.sleep(timeOut);
                    } catch(InterruptedException e) {
                        log.warn(e);
                    }
                }
            }
        }
    }

    /**
     * Executes the query in a read-only transaction.
     * @return iterator over the result set and open transaction
     * @throws PersistenceException if execute fail or if started new transaction fail
     */
    public ResultSetIterator execute() throws PersistenceException {
        return executeInternal(null);
    }

    /**
     * Executes the query in a read-only transaction.
     * @param loader classloader
     * @return iterator over the result set and open transaction
     * @throws PersistenceException if execute fail or if started new transaction fail
     */
    public ResultSetIterator execute(ClassLoader loader) throws PersistenceException {
        return executeInternal(loader);
    }

    private ResultSetIterator executeInternal(ClassLoader loader) throws PersistenceException {
        try {
            // Ends any transaction and statement left open by an earlier execute on this instance,
            // so at most one result is open per Query.
            close();
            PersistenceManager persMgr = PersistenceManager.getInstance();
            txMgr = persMgr.getDatabase().getTransactionManager();
            txMgr.beginReadOnly();
            // Set right after the transaction begins, so if a later step throws, the transaction
            // stays open until close() or the next execute ends it.
            shouldClose = true;
            ConnectionMonitor connection = txMgr.getConnection();
            Expression.PreparedSql prepSql = toSql();
            statement = connection.prepareStatement(prepSql.sqlScript);
            setConstantsInPrepStmt(prepSql.constants, statement);
            if (limit > 0)
                statement.setMaxRows(limit);
            log.debug("Executing SQL query: " + prepSql.sqlScript);
            ResultSet result = statement.executeQuery();
            ResultSetIterator resultIterator = loader == null
                    ? persMgr.iterate(result, resultType)
                    : persMgr.iterate(result, resultType, loader);
            // The caller must call close() after iterating; the transaction and statement stay
            // open until then. The wrapper rejects remove() because the transaction is read-only.
            return new ResultSetIteratorWrapper(resultIterator);
        } catch(SQLException e) {
            throw new PersistenceSqlException(e);
        } catch(DatabaseCoreException e) {
            throw new PersistenceDbCoreException(e);
        }
    }

    /**
     * Count rows of executed sql query.
     *
     * @return the number of rows of executed sql query
     * @throws IllegalStateException if should close otherwise it could overwrite another transaction
     */
    public int countRows() throws PersistenceException {
        // Counting begins and ends its own read-only transaction through the shared transaction
        // manager, so doing this while an execute result is open could end that transaction.
        if (shouldClose)
            throw new IllegalStateException("Cannot count between execute and close");

        try {
            PersistenceManager pm = PersistenceManager.getInstance();
            TransactionManager txMgr = pm.getDatabase().getTransactionManager();
            txMgr.beginReadOnly();
            PreparedStatement pstmt = null;
            try {
                Expression.PreparedSql prepSql = toCountSql(false);
                pstmt = txMgr.getConnection().prepareStatement(prepSql.sqlScript);
                setConstantsInPrepStmt(prepSql.constants, pstmt);
                ResultSet rs = pstmt.executeQuery();
                // A COUNT query always yields exactly one row, so the result of next() is not
                // checked.
                rs.next();
                return rs.getInt(1);
            } finally {
                // The statement is closed before the transaction ends, and the transaction ends
                // even when preparing or running the count throws.
                if (pstmt != null) {
                    txMgr.getConnection().close(pstmt);
                }
                txMgr.end();
            }
        } catch (DatabaseCoreException e) {
            throw new PersistenceDbCoreException(e);
        } catch (SQLException e) {
            throw new PersistenceSqlException(e);
        }
    }

    /**
     * JDBC parameters are 1-based, so constants[i] binds to placeholder i + 1; for example, the
     * third constant binds to parameter 3.
     */
    static void setConstantsInPrepStmt(final List constants, PreparedStatement pstmt) throws SQLException {
        for(int i = 0, limit = constants.size(); i < limit; i++) {
            Constant cconst = (Constant) constants.get(i);
            cconst.setPrepStmtParam(pstmt, i + 1);
        }
    }

    /**
     * If this instance opened transaction, then this method close transaction and statement.
     */
    public void close() throws PersistenceException {
        try {
            log.debug("Closing SQL query; shouldClose=" + shouldClose);
            if (shouldClose) {
                // Cleared before the closing calls, so if one of them throws, later close() calls
                // do nothing instead of repeating it.
                shouldClose = false;
                if (statement != null) {
                    txMgr.getConnection().close(statement);
                }
                txMgr.end();
                txMgr = null;
                statement = null;
            }
        } catch(SQLException e) {
            throw new PersistenceSqlException(e);
        } catch(DatabaseCoreException e) {
            throw new PersistenceDbCoreException(e);
        }
    }

    /**
     * Passes iteration through to the result iterator and forbids removal, since rows are read in
     * a read-only transaction.
     */
    private final class ResultSetIteratorWrapper implements ResultSetIterator {

        private ResultSetIterator wrappedIterator;

        ResultSetIteratorWrapper(ResultSetIterator wrappedIterator) {
            this.wrappedIterator = wrappedIterator;
        }

        public boolean hasNext() throws PersistenceException {
            return wrappedIterator.hasNext();
        }

        public Object next() throws PersistenceException {
            return wrappedIterator.next();
        }

        public void remove() {
            throw new UnsupportedOperationException("Remove not supported in r/o tx");
        }
    }
}
