package com.ixretia.persistence;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps rows of result set into Java objects
 */
class SqlToJavaMapper {
    /**
     * Only static helpers; no instances are created.
     */
    private SqlToJavaMapper() {
    }
    
    /**
     * Data necessary for transformation of a result set row
     * into Java object instance.
     */
    public static class UnpackData {
        /**  row from resultset is transmitted into instannce of this class */
        private Class theClass;
        /** number of columns in each row */
        private int columnCount;
        /** Column types as SQL types common for all rows */
        private int[] sqlColumnTypes;
        /** For unpacking all result setrows there is one field for each column for each row, it is corresponds to the columns */
        private Field[] fields;
        /** setters for results for each result set column */
        private FieldSetterManager.FieldSetter[] columnSetters;

        
        public String toString() {
            return "UnpackData " + "theClass=" + theClass + ", " +
                 "columnCount=" + columnCount + ", " +
                 "fields=" + Arrays.asList(fields) + ", " +
                 "columnSetter=" + Arrays.asList(columnSetters);
        }
    }
    

    /**
     * Resolves, once per result set, the field, SQL type and setter for each column. unpack then
     * reuses them for every row. Both arguments must be non-null.
     */
    public static UnpackData prepareUnpack(ResultSet result, Class clazz,
            ClassLoader loader) throws PersistenceException {
        try {
            if ((result == null) || (clazz == null)) {
                throw new NullPointerException("Some param is null");
            }
            ResultSetMetaData metaData = result.getMetaData();
            // Runs before the arrays are built. Every column is then known to have a field, so
            // theField below is never null.
            check(metaData, clazz);

            UnpackData unpackData = new UnpackData();
            unpackData.theClass = clazz;
            final int colCount = unpackData.columnCount = metaData
                    .getColumnCount();
            unpackData.sqlColumnTypes = new int[colCount];
            unpackData.fields = new Field[colCount];
            unpackData.columnSetters = new FieldSetterManager.FieldSetter[colCount];

            Map classFields = getFieldMap(clazz);
            DatabaseSchemaHelper dbSchmHlp = DatabaseSchemaHelper.getInstance();
            for (int i = 1; i <= colCount; i++) {
                // Names are matched regardless of case, so a column reported as NAME maps to a
                // field called name.
                Field theField = (Field) classFields.get(metaData
                        .getColumnName(i));
                int theSqlType = metaData.getColumnType(i);
                // The setter is chosen by both the Java field type and the column's SQL type.
                // Reading uses the SQL type, unlike writing, which uses the Java type only.
                FieldSetterManager.FieldSetter theSetter = dbSchmHlp
                        .findSetter(theField.getType(), new Integer(theSqlType));

                // The loader changes only which default setter is used when no specific setter
                // matches.
                if (theSetter == null) {
                    if (loader == null) {
                        theSetter = dbSchmHlp.getDefaultSetter();
                    } else {
                        theSetter = dbSchmHlp.getDefaultSetter(loader);
                    }
                }

                // The arrays are 0-based while JDBC columns are 1-based, so column i is stored at
                // index i-1.
                final int index = i - 1;
                unpackData.sqlColumnTypes[index] = theSqlType;
                unpackData.fields[index] = theField;
                unpackData.columnSetters[index] = theSetter;
            }
            return unpackData;
        }
        catch(SQLException e) {
            throw new PersistenceSqlException(e);
        }        
    }

    
    /**
     * Unpacks row <tt>result</tt> into object of class <tt>unpackData.theClass</tt>
     * 
     * @param result row of result set to transform
     * @param unpackData data precreated in  {@link #prepareUnpack}
     */
    public static Object unpack(ResultSet result, UnpackData unpackData) 
        throws PersistenceException {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Otherwise the
            // exceptions below are raised.
            Object newInstance = unpackData.theClass.newInstance();

            for (int i = 0; i < unpackData.columnCount; i++) {
                FieldSetterManager.FieldSetter theSetter = unpackData.columnSetters[i];
                Field theField = unpackData.fields[i];
                int theSqlType = unpackData.sqlColumnTypes[i];
                try {
                    // i+1 converts back to the 1-based JDBC column index.
                    theSetter.setField(theField, newInstance, result, i+1, theSqlType);
                }
                catch (IllegalAccessException iae) {
                    throw new PersistenceException("IllegalAccess to " + theField, iae);
                }
                catch (IllegalArgumentException iae) {
                    throw new PersistenceException("IllegalArgument when setting " + theField, iae);
                }
            }
            return newInstance;
        }
        catch(InstantiationException e) {
            throw new PersistenceException("Cannot create an instance of " + unpackData.theClass, e);
        }
        catch(IllegalAccessException e) {
            throw new PersistenceException("Illegal access: " + e.getMessage(), e);
        }
        catch(SQLException e) {
            throw new PersistenceSqlException(e);
        }
    }


    /**
     * Create map of the fields for given class where field names are keys .
     * This map is needed to map columns of result set into fields of Java object.
     * 
     * @param clazz class of java object the  field map has to be created
     */
    private static Map getFieldMap(Class clazz) {
        // Case-insensitive keys. Public fields whose names differ only in case collapse to one
        // entry, and the last one in getFields order wins.
        Map fields = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Field[] fieldsArray = clazz.getFields();
        for (int i = 0; i < fieldsArray.length; i++) {
            Field cf = fieldsArray[i];
            fields.put(cf.getName(), cf);
        }
        return fields;
    }

    /**
     * Check if all columns from meta data of the result setcan be mapped to a fields of <tt>clazz</tt>
     * 
     * @param resMetaData metadata of the result set
     * @param clazz class with public fields whose names corresponds to the columns of the result set
     */
    private static void check(ResultSetMetaData resMetaData, Class clazz)
        throws SQLException, PersistenceException {
        // Fails on the first column without a field. Public fields with no matching column are
        // allowed and stay unset.
        Map fields = getFieldMap(clazz);
        int colCount = resMetaData.getColumnCount();
        for (int i = 1; i <= colCount; i++) {
            String name = resMetaData.getColumnName(i);
            Field field = (Field) fields.get(name);
            if (field == null) {
                throw new PersistenceException("Field '" + name + "' not in class");
            }
        }
    }
}
