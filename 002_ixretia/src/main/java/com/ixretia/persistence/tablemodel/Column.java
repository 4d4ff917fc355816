package com.ixretia.persistence.tablemodel;

/**
 * One column of a {@link Table}: its name, the Java type it is mapped from, whether it belongs to
 * the primary key and which table it references, if any.
 */
public class Column {

    private String name;
    private Class javaType;
    private boolean primaryKey;
    private String references;

    /**
     * @param name column name
     * @param javaType Java type the SQL type is chosen by
     * @param primaryKey true if the column is part of the primary key
     * @param references name of the table this column references, null if it is no foreign key
     */
    public Column(String name, Class javaType, boolean primaryKey, String references) {
        if (name == null || javaType == null) {
            throw new NullPointerException("Params 'name' and 'javaType' must not be null");
        }
        this.name = name;
        this.javaType = javaType;
        this.primaryKey = primaryKey;
        this.references = references;
    }

    public String getName() {
        return name;
    }

    public Class getJavaType() {
        return javaType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isForeignKey() {
        return references != null;
    }

    /**
     * @return name of the referenced table, null if the column is no foreign key
     */
    public String foreingKeyReferences() {
        return references;
    }

    public String toString() {
        return name;
    }
}
