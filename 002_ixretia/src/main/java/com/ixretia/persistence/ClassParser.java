package com.ixretia.persistence;

import com.ixretia.persistence.tablemodel.Column;
import com.ixretia.persistence.tablemodel.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a persistent class to its table.
 * <ul>
 * <li>The table is named after the class, without package and enclosing class.</li>
 * <li>Every public field that is not static, final or transient is a column of the same name.</li>
 * <li>A field whose name ends in <code>PK</code> is part of the primary key.</li>
 * <li>A field whose name, without a trailing <code>PK</code>, ends in <code>FK</code> is a foreign
 * key to the table named by the part before <code>FK</code> (<code>customerFK</code> references
 * table <code>customer</code>; table names are not case-sensitive).</li>
 * </ul>
 */
public class ClassParser {

    private static final String PK_SUFFIX = "PK";
    private static final String FK_SUFFIX = "FK";

    private ClassParser() {
    }

    /**
     * Creates the table model of a class.
     * @param clazz persistent class
     * @return table for the class
     * @exception PersistenceException the class has no persistent field, or a foreign key field
     * names no table
     */
    public static Table parse(Class clazz) throws PersistenceException {
        List fields = getPersistentFields(clazz);
        if (fields.isEmpty()) {
            throw new PersistenceException("Class " + clazz.getName() + " has no persistent field");
        }
        List columns = new ArrayList(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            Field cfield = (Field) fields.get(i);
            String name = cfield.getName();
            boolean pk = name.endsWith(PK_SUFFIX);
            String keyless = pk ? name.substring(0, name.length() - PK_SUFFIX.length()) : name;
            String references = null;
            if (keyless.endsWith(FK_SUFFIX)) {
                references = keyless.substring(0, keyless.length() - FK_SUFFIX.length());
                if (references.length() == 0) {
                    throw new PersistenceException("Foreign key " + cfield + " names no table");
                }
            }
            columns.add(new Column(name, cfield.getType(), pk, references));
        }
        return new Table(getTableNameFor(clazz), columns);
    }

    /**
     * @param clazz persistent class
     * @return name of the table of the class: the class name without package and enclosing class
     */
    public static String getTableNameFor(Class clazz) {
        String name = clazz.getName();
        return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
    }

    /**
     * @param field a field
     * @return true if the field is public and neither static, final nor transient
     */
    public static boolean canBePersistentField(Field field) {
        int mod = field.getModifiers();
        return Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)
            && !Modifier.isTransient(mod);
    }

    /**
     * @param clazz persistent class
     * @return the persistent fields (of Field) of the class, in the order of Class.getFields
     */
    public static List getPersistentFields(Class clazz) {
        Field[] fields = clazz.getFields();
        List res = new ArrayList(fields.length);
        for (int i = 0; i < fields.length; i++) {
            if (canBePersistentField(fields[i])) {
                res.add(fields[i]);
            }
        }
        return res;
    }
}
