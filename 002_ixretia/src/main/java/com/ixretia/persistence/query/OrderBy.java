package com.ixretia.persistence.query;

/**
 * Order of the results of a {@link Query}: by one persistent field, ascending or descending.
 */
public class OrderBy {

    private PersistentField field;
    private boolean ascending;

    /**
     * @param field field to order by
     * @param ascending true for ascending, false for descending order
     */
    public OrderBy(PersistentField field, boolean ascending) {
        if (field == null) {
            throw new NullPointerException("Param 'field' is null");
        }
        this.field = field;
        this.ascending = ascending;
    }

    /**
     * @return the ORDER BY clause without the keywords, for example "name DESC"
     */
    public String toSql() {
        return field.name() + (ascending ? " ASC" : " DESC");
    }

    public String toString() {
        return toSql();
    }
}
