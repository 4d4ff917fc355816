package com.ixretia.persistence.query;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

/**
 * A persistent field, got from {@link PersistentClass#field}. Its comparisons make the conditions
 * of queries, and its aggregates the nested queries they can compare with.
 */
public final class PersistentField {

    /**
     * Operator of a comparison; sql() is its SQL form.
     */
    public static final class ComparisonOperator {

        public static final ComparisonOperator EQUAL = new ComparisonOperator("=");
        public static final ComparisonOperator NOT_EQUAL = new ComparisonOperator("<>");
        public static final ComparisonOperator LESS = new ComparisonOperator("<");
        public static final ComparisonOperator LESS_EQUAL = new ComparisonOperator("<=");
        public static final ComparisonOperator GREATER = new ComparisonOperator(">");
        public static final ComparisonOperator GREATER_EQUAL = new ComparisonOperator(">=");

        private final String sql;

        private ComparisonOperator(String sql) {
            this.sql = sql;
        }

        public String sql() {
            return sql;
        }

        public String toString() {
            return sql();
        }
    }

    private Field field;

    PersistentField(Field field) {
        if (field == null) {
            throw new NullPointerException("Param 'field' is null");
        }
        this.field = field;
    }

    /**
     * @return the name of the field, which is its column name
     */
    public String name() {
        return field.getName();
    }

    /**
     * @return the class that declares the field
     */
    public Class definedIn() {
        return field.getDeclaringClass();
    }

    public String toString() {
        return definedIn().getName() + "." + name();
    }

    /**
     * Compares the field with a value, which is bound as a statement parameter, or with the result
     * of a nested aggregate query. The expression uses only the class of this field.
     */
    private class Comparison extends Expression {

        private ComparisonOperator operator;
        private Constant constant;
        private NestedAggregateQuery nested;

        Comparison(ComparisonOperator operator, Object value) {
            this.operator = operator;
            this.constant = Constant.valueOf(value);
        }

        Comparison(ComparisonOperator operator, NestedAggregateQuery nested) {
            if (nested == null) {
                throw new NullPointerException("Nested query must not be null");
            }
            this.operator = operator;
            this.nested = nested;
        }

        String toSql() {
            return name() + operator.sql() + (nested == null ? constant.toSqlString() : nested.toSql());
        }

        Expression.PreparedSql toPreparedSql() {
            if (nested == null) {
                return new PreparedSql(name() + operator.sql() + "?", Collections.singletonList(constant));
            }
            PreparedSql psql = nested.toPreparedSql();
            return new PreparedSql(name() + operator.sql() + psql.sqlScript, psql.constants);
        }

        Set usedClasses() {
            return Collections.singleton(definedIn());
        }
    }

    public Expression equal(Object value) {
        return new Comparison(ComparisonOperator.EQUAL, value);
    }

    public Expression equal(NestedAggregateQuery nested) {
        return new Comparison(ComparisonOperator.EQUAL, nested);
    }

    public Expression notEqual(Object value) {
        return new Comparison(ComparisonOperator.NOT_EQUAL, value);
    }

    public Expression notEqual(NestedAggregateQuery nested) {
        return new Comparison(ComparisonOperator.NOT_EQUAL, nested);
    }

    public Expression lessThan(Object value) {
        return new Comparison(ComparisonOperator.LESS, value);
    }

    public Expression lessThan(NestedAggregateQuery nested) {
        return new Comparison(ComparisonOperator.LESS, nested);
    }

    public Expression lessThanOrEqual(Object value) {
        return new Comparison(ComparisonOperator.LESS_EQUAL, value);
    }

    public Expression lessThanOrEqual(NestedAggregateQuery nested) {
        return new Comparison(ComparisonOperator.LESS_EQUAL, nested);
    }

    public Expression greaterThan(Object value) {
        return new Comparison(ComparisonOperator.GREATER, value);
    }

    public Expression greaterThan(NestedAggregateQuery nested) {
        return new Comparison(ComparisonOperator.GREATER, nested);
    }

    public Expression greaterThanOrEqual(Object value) {
        return new Comparison(ComparisonOperator.GREATER_EQUAL, value);
    }

    public Expression greaterThanOrEqual(NestedAggregateQuery nested) {
        return new Comparison(ComparisonOperator.GREATER_EQUAL, nested);
    }

    /**
     * @return query of the smallest value of this field in its table
     */
    public NestedAggregateQuery min() {
        return new NestedAggregateQuery(this, NestedAggregateQuery.AggregateFunction.MIN);
    }

    /**
     * @return query of the largest value of this field in its table
     */
    public NestedAggregateQuery max() {
        return new NestedAggregateQuery(this, NestedAggregateQuery.AggregateFunction.MAX);
    }

    /**
     * @return query of the number of distinct values of this field in its table
     */
    public NestedAggregateQuery countDistinct() {
        return new NestedAggregateQuery(this, NestedAggregateQuery.AggregateFunction.COUNT_DISTINCT);
    }
}
