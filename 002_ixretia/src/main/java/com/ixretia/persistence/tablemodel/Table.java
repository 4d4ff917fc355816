package com.ixretia.persistence.tablemodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A table: its name and its columns in order.
 */
public class Table {

    private String name;
    private List columns;
    private List primaryKey;

    /**
     * @param name table name
     * @param columns the columns (of {@link Column}) in the order they are created
     */
    public Table(String name, List columns) {
        if (name == null || columns == null) {
            throw new NullPointerException("Params 'name' and 'columns' must not be null");
        }
        this.name = name;
        this.columns = Collections.unmodifiableList(new ArrayList(columns));
        List pk = new ArrayList();
        for (Iterator i = this.columns.iterator(); i.hasNext();) {
            Column ccol = (Column) i.next();
            if (ccol.isPrimaryKey()) {
                pk.add(ccol);
            }
        }
        this.primaryKey = Collections.unmodifiableList(pk);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the columns (of {@link Column}) in order
     */
    public List columns() {
        return columns;
    }

    /**
     * @return the primary key columns (of {@link Column}) in column order
     */
    public List getPrimaryKey() {
        return primaryKey;
    }

    /**
     * @return true if the primary key has more than one column
     */
    public boolean hasComposedPrimaryKey() {
        return primaryKey.size() > 1;
    }

    public String toString() {
        return name;
    }
}
