package com.ixretia.persistence.query;

import com.ixretia.persistence.ClassParser;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a persistent class.
 */
public final class PersistentClass {


    /**
     * One instance per Class, created on first request and kept; this class never removes entries.
     */
    private static Map classToInstance = new HashMap();

    /**
     * Return an instance for a class.
     * @param forClass  the class
     * @return  a PersistentClass reference
     */
    public static synchronized PersistentClass getInstance(Class forClass) {
        // Repeated calls with the same Class return the same object.
        PersistentClass instance = (PersistentClass) classToInstance.get(forClass);
        if (instance == null) {
            instance = new PersistentClass(forClass);
            classToInstance.put(forClass, instance);
        }
        return instance;
    }


    private Class thisClass;

    private PersistentClass(Class thisClass) {
        if (thisClass == null) {
            throw new NullPointerException("thisClass must not be null");
        }
        this.thisClass = thisClass;
        this.fields = new HashMap();
    }


    /**
     * Get the name of the class. This name is used as table name.
     * @return  name of the class
     */
    public String getName() {
        // Returns the table name mapped for the class, not the Java class name.
        return ClassParser.getTableNameFor(thisClass);
    }


    private Map fields;

    /**
     * Get a PersistentField object for a field. The field must be public and is accessed via Java reflection.
     * @param fieldName  the field name
     * @return  a PersistentField instance representing the field
     */
    public synchronized PersistentField field(String fieldName) {
        // Fields are cached by name, so the same name always yields the same PersistentField.
        PersistentField pf = (PersistentField) fields.get(fieldName);
        if (pf == null) {
            Field jf;
            try {
                // getField finds only public fields, inherited ones included; a missing or
                // non-public field becomes an IllegalArgumentException.
                jf = thisClass.getField(fieldName);
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException("Cannot find field " + fieldName + ": " + e.getMessage());
            }
            pf = new PersistentField(jf);
            fields.put(fieldName, pf);
        }
        return pf;
    }


}
