package com.ixretia.persistence.query;

import java.util.List;
import java.util.Set;

/**
 * A condition of a {@link Query} or {@link DeleteQuery}. Conditions are made by the comparisons
 * of {@link PersistentField} and {@link NestedAggregateQuery}.
 */
public abstract class Expression {

    /**
     * @return the condition as SQL with its constants written as literals
     */
    abstract String toSql();

    /**
     * @return the condition as SQL with a "?" for each constant, and the constants in that order
     */
    abstract PreparedSql toPreparedSql();

    /**
     * @return the persistent classes (of Class) whose tables the condition reads
     */
    abstract Set usedClasses();

    public String toString() {
        return toSql();
    }

    /**
     * SQL text with "?" placeholders and the constants (of {@link Constant}) to bind to them.
     */
    static class PreparedSql {
        String sqlScript;
        List constants;

        PreparedSql(String sqlScript, List constants) {
            this.sqlScript = sqlScript;
            this.constants = constants;
        }

        public String toString() {
            return sqlScript + " " + constants;
        }
    }
}
