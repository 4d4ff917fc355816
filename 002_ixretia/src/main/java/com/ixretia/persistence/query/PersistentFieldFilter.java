package com.ixretia.persistence.query;

import java.lang.reflect.Field;

/**
 * Chooses the persistent fields an update sets or a query selects.
 */
public interface PersistentFieldFilter {

    /**
     * @param field a persistent field
     * @return true if the field is used
     */
    boolean checkField(Field field);
}
