/*
 * Builds a DELETE statement for the one table behind the class used by a condition expression,
 * then runs it and returns the number of rows removed. The constructor checks the condition and
 * builds the SQL and its parameter list once. Both execute and toString reuse that stored result.
 * execute opens a read-write transaction, binds the parameters, runs the update and commits. If
 * any step fails, it rolls back and rethrows the error wrapped in a persistence exception.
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
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class DeleteQuery {

    private Expression condition;
    private Class usedClass;
    private Expression.PreparedSql prepSql;

    public DeleteQuery(Expression condition) {
        this.condition = condition;

        Set usedClasses = condition.usedClasses();
        // A DELETE can target only one table, so a condition that uses no class, or fields from
        // two classes, is rejected here before any SQL is built.
        if (usedClasses.size() != 1) {
            throw new IllegalArgumentException("Condition must use exactly 1 class");
        }

        usedClass = (Class) usedClasses.iterator().next();
        // Building the SQL now, after usedClass is set, means toSql can read the table name. Later
        // calls to execute and toString all share this one result.
        prepSql = toSql();
    }


    public int execute() throws PersistenceException {
        try {
            PersistenceManager persMgr = PersistenceManager.getInstance();
            TransactionManager txMgr = persMgr.getDatabase().getTransactionManager();
            boolean ok = false;
            try {
                txMgr.beginReadWrite();
                ConnectionMonitor conn = txMgr.getConnection();
                PreparedStatement pstmt = null;
                int affectedRows = 0;
                try {
                    pstmt = conn.prepareStatement(prepSql.sqlScript);
                    // The condition's constants fill its "?" placeholders in list order. The
                    // "DELETE FROM ... WHERE" prefix adds no placeholders, so the positions still
                    // match.
                    Query.setConstantsInPrepStmt(prepSql.constants, pstmt);
                    affectedRows = pstmt.executeUpdate();
                } finally {
                    if (pstmt != null) {
                        conn.close(pstmt);
                    }
                }
                txMgr.commit();
                // ok becomes true only after commit returns. If preparing, executing or committing
                // throws, the finally block below rolls the transaction back.
                ok = true;
                return affectedRows;
            } finally {
                if (!ok) {
                    txMgr.rollback();
                }
            }
        } catch (DatabaseCoreException e) {
            // Both kinds of database failure are rethrown as persistence exceptions, so callers
            // handle just PersistenceException.
            throw new PersistenceDbCoreException(e);
        } catch (SQLException e) {
            throw new PersistenceSqlException(e);
        }
    }

    /**
     * Create the SQL query.
     */
    private Expression.PreparedSql toSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM ");
        sb.append(ClassParser.getTableNameFor(usedClass));

        sb.append(" WHERE ");
        Expression.PreparedSql prepSql = condition.toPreparedSql();
        List constants = prepSql.constants;
        sb.append(prepSql.sqlScript);

        // The condition's constant list is passed on unchanged, since the prefix adds no
        // parameters.
        return new Expression.PreparedSql(sb.toString(), constants);
    }

    /**
     * Create the string representation of the query.
     * @return  the SQL query
     */
    public String toString() {
        return prepSql.toString();
    }

}
