package com.ixretia.persistence.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered collection of persistent fields, for example the columns of an index.
 */
public class PersistentFieldCollection {

    private List fields = new ArrayList();

    public void add(PersistentField field) {
        if (field == null) {
            throw new NullPointerException("Param 'field' is null");
        }
        fields.add(field);
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    /**
     * @return true if all fields are defined in the same class
     */
    public boolean fieldsFromOneClass() {
        for (int i = 1; i < fields.size(); i++) {
            if (((PersistentField) fields.get(i)).definedIn() != getClassOfFields()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the class of the first field
     */
    public Class getClassOfFields() {
        if (fields.isEmpty()) {
            throw new IllegalStateException("Collection is empty");
        }
        return ((PersistentField) fields.get(0)).definedIn();
    }

    /**
     * @return iterator of the fields (of {@link PersistentField}) in order
     */
    public Iterator iterator() {
        return fields.iterator();
    }

    /**
     * @return the column names in order, separated by ", "
     */
    public String toSqlList() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.size(); i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(((PersistentField) fields.get(i)).name());
        }
        return sb.toString();
    }

    public String toString() {
        return fields.toString();
    }
}
