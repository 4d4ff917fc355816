/*
 * Maps Java field types and JDBC SQL type codes to setter objects that copy one value between a
 * reflected object field and a JDBC column in both directions: setField reads a ResultSet column
 * into a field, and setStatement binds a field to a PreparedStatement parameter. Setters are
 * registered into three maps by key kind, and findSetter tries the combined Java-and-SQL key
 * first, then the SQL type alone, then the Java type alone. A static block fills a manager with
 * the primitive, wrapper, Date and String setters and wraps it as a read-only shared default. The
 * serialization setters store any object as Java-serialized bytes. Their loader variants resolve
 * classes, including array classes, through a given class loader.
 */
package com.ixretia.persistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances start empty and mutable; the shared read-only default is built once in the static
 * initializer below.
 */
public class FieldSetterManager {

    /**
     * Returns a manager whose register overloads all throw UnsupportedOperationException but whose
     * lookups use the given manager's maps by reference, so the maps are shared rather than
     * copied, and anything still registered through the original manager is visible through the
     * returned one.
     */
    static FieldSetterManager createUnmodifiableInstance(FieldSetterManager fsm) {

        // The anonymous subclass overrides only the three register overloads; findSetter is
        // inherited unchanged, so lookups behave exactly as on the source manager.
        FieldSetterManager unmodFsm = new FieldSetterManager() {
            public void register(ByJavaFieldSetter fieldSetter) {
                throw new UnsupportedOperationException("This FieldSetterManager is unmofiable");
            }

            public void register(BySqlFieldSetter fieldSetter) {
                throw new UnsupportedOperationException("This FieldSetterManager is unmofiable");
            }

            public void register(ByJavaAndSqlFieldSetter fieldSetter) {
                throw new UnsupportedOperationException("This FieldSetterManager is unmofiable");
            }
        };
        // These assignments replace the empty maps that the subclass's own field initializers
        // created; a static method of the enclosing class may reach the private fields of any
        // instance.
        unmodFsm.byJavaMap = fsm.byJavaMap;
        unmodFsm.bySqlMap = fsm.bySqlMap;
        unmodFsm.byJavaAndSqlMap = fsm.byJavaAndSqlMap;
        return unmodFsm;
    }


    /**
     * Composite key for the combined registry: two keys are equal only when both the Java class
     * and the JDBC type code match, so a setter registered for (Integer.class, INTEGER) is not
     * found for (Long.class, INTEGER).
     */
    private static class JavaAndSqlKey {
        Class javaType;
        int sqlType;

        JavaAndSqlKey(Class javaType, int sqlType) {
            this.javaType = javaType;
            this.sqlType = sqlType;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof JavaAndSqlKey)) {
                return false;
            }

            final JavaAndSqlKey javaAndSqlKey = (JavaAndSqlKey) o;

            if (sqlType != javaAndSqlKey.sqlType) {
                return false;
            }
            // A null javaType equals only another null javaType; findSetter never builds a key
            // with null, but the check keeps equals consistent with hashCode.
            if (javaType != null ? !javaType.equals(javaAndSqlKey.javaType) : javaAndSqlKey.javaType != null) {
                return false;
            }

            return true;
        }

        /**
         * Combines both parts so that equal keys hash alike; for example, a null class with SQL
         * type code 4 gives 29 * 0 + 4 = 4.
         */
        public int hashCode() {
            int result;
            result = (javaType != null ? javaType.hashCode() : 0);
            result = 29 * result + sqlType;
            return result;
        }
    }

    /**
     * Keyed by the Class returned from forFieldType; a primitive type such as Integer.TYPE and its
     * wrapper Integer.class are distinct keys, so each needs its own setter.
     */
    private Map byJavaMap = new HashMap();
    /**
     * Keyed by boxed JDBC type codes; a lookup with any Integer of the same value hits, because
     * Integer compares by value.
     */
    private Map bySqlMap = new HashMap();
    /**
     * Keyed by JavaAndSqlKey; holds only setters registered through the combined overload.
     */
    private Map byJavaAndSqlMap = new HashMap();

    /**
     * Registering a second setter for the same class replaces the first, since HashMap.put
     * overwrites the old value.
     */
    public void register(ByJavaFieldSetter fieldSetter) {
        byJavaMap.put(fieldSetter.forFieldType(), fieldSetter);
    }

    /**
     * The int code is boxed so it matches the Integer passed to findSetter; a later registration
     * for the same code replaces the earlier one.
     */
    public void register(BySqlFieldSetter fieldSetter) {
        Integer key = new Integer(fieldSetter.forSqlType());
        bySqlMap.put(key, fieldSetter);
    }

    /**
     * Java picks this overload for an argument statically typed as ByJavaAndSqlFieldSetter, so
     * such a setter goes only into the combined map; to be found by Java type alone or by SQL type
     * alone, it must also be registered through a cast to one of the other interfaces.
     */
    public void register(ByJavaAndSqlFieldSetter fieldSetter) {
        JavaAndSqlKey key = new JavaAndSqlKey(fieldSetter.forFieldType(), fieldSetter.forSqlType());
        byJavaAndSqlMap.put(key, fieldSetter);
    }


    /**
     * Returns the most specific registered setter, or null when none matches. Either argument may
     * be null, which skips every stage that needs it, so with both null the result is null.
     * Example: for (Boolean.TYPE, Types.BIT) in the default manager the combined and SQL maps are
     * empty, so the Java-type map yields the primitive boolean setter.
     */
    public FieldSetter findSetter(Class javaType, Integer sqlType) {
        // try to find the best match according the java and sql types
        if (javaType != null && sqlType != null) {
            JavaAndSqlKey searchKey = new JavaAndSqlKey(javaType, sqlType.intValue());
            FieldSetter res = (FieldSetter) byJavaAndSqlMap.get(searchKey);
            if (res != null) {
                return res;
            }
        }

        // try to find an approprite setter according the sql type only
        if (sqlType != null) {
            // A setter keyed by SQL type alone wins over one keyed by Java type alone, so
            // registering, say, a BLOB setter decides every lookup that supplies that SQL code,
            // whatever the field's class.
            FieldSetter res = (FieldSetter) bySqlMap.get(sqlType);
            if (res != null) {
                return res;
            }
        }

        // try to find the setter according java type
        if (javaType != null) {
            FieldSetter res = (FieldSetter) byJavaMap.get(javaType);
            if (res != null) {
                return res;
            }
        }

        // no matching setter found
        return null;
    }


    /*
     * Default and pre-defined setter objects
     */
    public static final FieldSetter OBJECT_FIELD_SETTER = new DefaultFieldSetter();
    /**
     * Neither this nor BINARY_FIELD_SETTER is registered in the default manager, so findSetter on
     * that manager never returns them; they can be registered in another manager or used directly.
     * BlobFieldSetter reads BINARY_FIELD_SETTER only when a method is called, so the order of
     * these two initializers does not matter.
     */
    public static final BySqlFieldSetter BLOB_FIELD_SETTER = new BlobFieldSetter();
    public static final BySqlFieldSetter BINARY_FIELD_SETTER = new BinaryFieldSetter();
    /**
     * Assigned exactly once in the static block below, after every built-in setter is registered;
     * it shares its maps with the temporary manager there, which is not kept anywhere else.
     */
    public static final FieldSetterManager DEFAULT_FIELD_SETTER_MANAGER;




    /*
     * Registration of the predefined setters
     */
    static {
        // Registration goes through a plain mutable manager first, because the read-only wrapper
        // rejects every register call.
        FieldSetterManager modFsm = new FieldSetterManager();

        // Each of these setters implements ByJavaFieldSetter, so all of them land in byJavaMap;
        // the default manager therefore matches only on exact Java field type, and primitive and
        // wrapper types get separate setters.
        modFsm.register(new PrimBooleanFieldSetter());
        modFsm.register(new BooleanFieldSetter());
        modFsm.register(new PrimCharFieldSetter());
        modFsm.register(new CharacterFieldSetter());
        modFsm.register(new PrimByteFieldSetter());
        modFsm.register(new ByteFieldSetter());
        modFsm.register(new PrimShortFieldSetter());
        modFsm.register(new ShortFieldSetter());
        modFsm.register(new PrimIntFieldSetter());
        modFsm.register(new IntegerFieldSetter());
        modFsm.register(new PrimLongFieldSetter());
        modFsm.register(new LongFieldSetter());
        modFsm.register(new PrimFloatFieldSetter());
        modFsm.register(new FloatFieldSetter());
        modFsm.register(new PrimDoubleFieldSetter());
        modFsm.register(new DoubleFieldSetter());

        // java.util.Date is matched only by exact class, so a field declared as java.sql.Timestamp
        // or java.sql.Date does not find this setter by Java type.
        modFsm.register(new DateFieldSetter());
        modFsm.register(new StringFieldSetter());

        DEFAULT_FIELD_SETTER_MANAGER = createUnmodifiableInstance(modFsm);
    }


    /**
     * The wrapper setters map SQL NULL to a null field and a null field to SQL NULL; the primitive
     * setters cannot hold null and store the driver's default instead.
     */
    static class BooleanFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Boolean.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // wasNull reports on the last column read, so it must come right after the getter;
            // getBoolean returns false for NULL, so without the check a NULL column would become
            // Boolean.FALSE.
            boolean boolVal = source.getBoolean(colIndex);
            if (source.wasNull()) {
                field.set(instance, null);
            } else {
                field.set(instance, boolVal ? Boolean.TRUE : Boolean.FALSE);
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            // A null field binds SQL NULL typed BOOLEAN instead of a value; a field holding a
            // non-Boolean value fails with ClassCastException.
            Boolean boolObj = (Boolean) fromField.get(source);
            if (boolObj == null) {
                pstmt.setNull(colIndex, Types.BOOLEAN);
            } else {
                pstmt.setBoolean(colIndex, boolObj.booleanValue());
            }
        }
    }

    static class PrimBooleanFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Boolean.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                              int sqlType) throws SQLException, IllegalAccessException {
            // For a NULL column getBoolean returns false, and false is stored, since a primitive
            // field cannot be null.
            field.setBoolean(instance, source.getBoolean(colIndex));
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws SQLException, IllegalAccessException {
            pstmt.setBoolean(colIndex, fromField.getBoolean(source));
        }
    }

    static class CharacterFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Character.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                             throws SQLException, IllegalAccessException, PersistenceException {
            // A CHAR value is read as a string and must have exactly one character: a NULL column
            // gives a null field, while an empty string or "ab" throws PersistenceException.
            String strVal = source.getString(colIndex);
            if (source.wasNull()) {
                field.set(instance, null);
            } else {
                if (strVal.length() != 1) {
                    throw new PersistenceException("Value to field " + field
                    + " must be 1 char; was=" + strVal);
                }
                field.set(instance, new Character(strVal.charAt(0)));
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException {
            Character ch = (Character)fromField.get(source);
            if (ch == null) {
                pstmt.setNull(colIndex, Types.CHAR);
            } else {
                // Written as a one-character string, the same form setField reads back.
                pstmt.setString(colIndex, ch.toString());
            }
        }
    }

    static class PrimCharFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Character.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException, PersistenceException {
            // Unlike the wrapper setter, a NULL column is an error here, since a char field has no
            // value to stand for it; getString returns null for NULL.
            String strVal = source.getString(colIndex);
            if (strVal == null) {
                throw new PersistenceException("Value of primitive char field"
                        + " was null in DB");
            }

            if (strVal.length() != 1) {
                throw new PersistenceException("Value to field " + field
                + " must be 1 char; was=" + strVal);
            }
            field.setChar(instance, strVal.charAt(0));
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                ) throws IllegalAccessException, SQLException {
            // Converts the primitive char to a one-character string; for example 'x' becomes "x".
            String charStr = String.valueOf(fromField.getChar(source));
            pstmt.setString(colIndex, charStr);
        }
    }

    static class ByteFieldSetter implements ByJavaFieldSetter {
          public Class forFieldType() {
              return Byte.class;
          }

          public void setField(Field field,
                               Object instance,
                               ResultSet source,
                               int colIndex,
                               int sqlType)
                               throws SQLException, IllegalAccessException {
              // getByte returns 0 for NULL, so wasNull decides between a null field and the value
              // read.
              byte byteVal = source.getByte(colIndex);
              if (source.wasNull()) {
                  field.set(instance, null);
              } else {
                  field.set(instance, new java.lang.Byte(byteVal));
              }
          }

          public void setStatement(PreparedStatement pstmt,
                                   int colIndex,
                                   Field fromField,
                                   Object source
                                   ) throws IllegalAccessException, SQLException, IllegalArgumentException {
              Byte byteObj = (Byte) fromField.get(source);
              if (byteObj == null) {
                  // A null Byte field binds a NULL typed INTEGER.
                  pstmt.setNull(colIndex, Types.INTEGER);
              } else {
                  pstmt.setByte(colIndex, byteObj.byteValue());
              }
          }
    }

    static class PrimByteFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Byte.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // A NULL column arrives as 0 from getByte and is stored as 0.
            byte byteVal = source.getByte(colIndex);
            field.setByte(instance, byteVal);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            pstmt.setByte(colIndex, fromField.getByte(source));
        }
    }

    static class ShortFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Short.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // getShort gives 0 for NULL; wasNull turns that case into a null field.
            short shortVal = source.getShort(colIndex);
            if (source.wasNull()) {
                field.set(instance, null);
            } else {
                field.set(instance, new java.lang.Short(shortVal));
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            Short shortObj = (Short) fromField.get(source);
            if (shortObj == null) {
                // A null Short field binds a NULL typed INTEGER.
                pstmt.setNull(colIndex, Types.INTEGER);
            } else {
                pstmt.setShort(colIndex, shortObj.shortValue());
            }
        }
    }

    static class PrimShortFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Short.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // A NULL column is stored as 0.
            short shortVal = source.getShort(colIndex);
            field.setShort(instance, shortVal);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            pstmt.setShort(colIndex, fromField.getShort(source));
        }
    }

    static class IntegerFieldSetter implements ByJavaFieldSetter {
         public Class forFieldType() {
             return Integer.class;
         }

         public void setField(Field field,
                              Object instance,
                              ResultSet source,
                              int colIndex,
                              int sqlType) throws SQLException, IllegalAccessException {
             // wasNull must follow getInt directly; getInt gives 0 for NULL, which would otherwise
             // look the same as a stored 0.
             int intVal = source.getInt(colIndex);
             if (source.wasNull()) {
                 field.set(instance, null);
             } else {
                 field.set(instance, new java.lang.Integer(intVal));
             }
         }

         public void setStatement(PreparedStatement pstmt,
                                  int colIndex,
                                  Field fromField,
                                  Object source)
                                  throws IllegalAccessException, SQLException, IllegalArgumentException {
             java.lang.Integer integerObj = (java.lang.Integer) fromField.get(source);
             if (integerObj == null) {
                 pstmt.setNull(colIndex, Types.INTEGER);
             } else {
                 pstmt.setInt(colIndex, integerObj.intValue());
             }
         }
    }

    static class PrimIntFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Integer.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                          throws SQLException, IllegalAccessException {
            // A NULL column is stored as 0.
            int intVal = source.getInt(colIndex);
            field.setInt(instance, intVal);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            pstmt.setInt(colIndex, fromField.getInt(source));
        }
    }

    static class LongFieldSetter implements ByJavaFieldSetter {
          public Class forFieldType() {
            return Long.class;
          }

          public void setField(Field field,
                               Object instance,
                               ResultSet source,
                               int colIndex,
                               int sqlType) throws SQLException, IllegalAccessException {
              // getLong gives 0 for NULL; wasNull separates that case from a stored 0.
              long longVal = source.getLong(colIndex);
              if (source.wasNull()) {
                  field.set(instance, null);
              } else {
                  field.set(instance, new java.lang.Long(longVal));
              }
          }

          public void setStatement(PreparedStatement pstmt,
                                   int colIndex,
                                   Field fromField,
                                   Object source)
                                   throws IllegalAccessException, SQLException, IllegalArgumentException {
              Long longObj = (Long) fromField.get(source);
              if (longObj == null) {
                  // A null Long field binds a NULL typed BIGINT.
                  pstmt.setNull(colIndex, Types.BIGINT);
              } else {
                  pstmt.setLong(colIndex, longObj.longValue());
              }
          }
    }

    static class PrimLongFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Long.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                          throws SQLException, IllegalAccessException {
            // A NULL column is stored as 0.
            long longVal = source.getLong(colIndex);
            field.setLong(instance, longVal);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            pstmt.setLong(colIndex, fromField.getLong(source));
        }
    }

    static class FloatFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Float.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // getFloat gives 0 for NULL; wasNull turns that case into a null field.
            float floatVal = source.getFloat(colIndex);
            if (source.wasNull()) {
                field.set(instance, null);
            } else {
                field.set(instance, new java.lang.Float(floatVal));
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            java.lang.Float floatObj = (java.lang.Float) fromField.get(source);
            if (floatObj == null) {
                // A null Float field binds a NULL typed FLOAT.
                pstmt.setNull(colIndex, Types.FLOAT);
            } else {
                pstmt.setFloat(colIndex, floatObj.floatValue());
            }
        }
    }

    static class PrimFloatFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Float.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                          throws SQLException, IllegalAccessException {
            // A NULL column is stored as 0.0.
            float floatVal = source.getFloat(colIndex);
            field.setFloat(instance, floatVal);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            pstmt.setFloat(colIndex, fromField.getFloat(source));
        }
    }

    static class DoubleFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Double.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // getDouble gives 0 for NULL; wasNull separates that case from a stored 0.0.
            double doubleVal = source.getDouble(colIndex);
            if (source.wasNull()) {
                field.set(instance, null);
            } else {
                field.set(instance, new java.lang.Double(doubleVal));
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            java.lang.Double doubleObj = (java.lang.Double) fromField.get(source);
            if (doubleObj == null) {
                // A null Double field binds a NULL typed DOUBLE.
                pstmt.setNull(colIndex, Types.DOUBLE);
            } else {
                pstmt.setDouble(colIndex, doubleObj.doubleValue());
            }
        }
    }

    static class PrimDoubleFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Double.TYPE;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                          throws SQLException, IllegalAccessException {
            // A NULL column arrives as 0.0 and is stored as 0.0.
            double doubleVal = source.getDouble(colIndex);
            field.setDouble(instance, doubleVal);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            pstmt.setDouble(colIndex, fromField.getDouble(source));
        }
    }

    static class DateFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return Date.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType) throws SQLException, IllegalAccessException {
            // getTimestamp returns null for SQL NULL, so no wasNull call is needed; a non-null
            // value is copied into a plain java.util.Date with the same milliseconds, so the field
            // never receives the Timestamp subclass, and precision below a millisecond is dropped.
            Timestamp timeStamp = source.getTimestamp(colIndex);
            if (timeStamp == null) {
                field.set(instance, null);
            } else {
                field.set(instance, new java.util.Date(timeStamp.getTime()));
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException {
            Date dateObj = (Date) fromField.get(source);
            if (dateObj == null) {
                pstmt.setNull(colIndex, Types.TIMESTAMP);
            } else {
                // The millisecond value is wrapped in a Timestamp so the time of day is kept; for
                // example, a Date at 1500 ms is bound as a Timestamp at 1500 ms.
                long time = dateObj.getTime();
                pstmt.setTimestamp(colIndex, new Timestamp(time));
            }
        }
    }

    static class StringFieldSetter implements ByJavaFieldSetter {
        public Class forFieldType() {
            return String.class;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                             throws SQLException, IllegalAccessException, PersistenceException {
            // Assigns whatever getObject returns, so a NULL column gives null; Field.set throws
            // IllegalArgumentException if the driver returns a non-String object for the column.
            field.set(instance, source.getObject(colIndex));
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException, PersistenceException {
            String strValue = (String)fromField.get(source);
            if (strValue == null) {
                pstmt.setNull(colIndex, Types.VARCHAR);
            } else {
                // The limit is read from DatabaseSchemaHelper on each call, and a value is
                // rejected when it is longer: with a limit of 255, a 255-character string passes
                // and a 256-character string throws PersistenceException before anything is bound.
                int stringLimit = DatabaseSchemaHelper.getInstance().getUsedStringLength();
                if (stringLimit < strValue.length()) {
                    throw new PersistenceException("String value '" + strValue
                        + "' is longer that " + stringLimit
                        + " and does not fit into the database column");
                }
                pstmt.setString(colIndex, strValue);
            }
        }
    }

    /**
     * Stores any serializable field value as Java-serialized bytes and reads it back with
     * ObjectInputStream's default class resolution; it is keyed by SQL type only, so it is never
     * matched on Java type.
     */
    static class BinaryFieldSetter implements BySqlFieldSetter {

        public int forSqlType() {
            return Types.BINARY;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                             throws SQLException, IllegalAccessException, PersistenceException {
            try {
                // Declared outside the inner try so the finally block can close the stream whether
                // deserialization or the field assignment fails; getBinaryStream returns null for
                // SQL NULL, which leaves value null and sets the field to null.
                InputStream is = null;
                try {
                    is = source.getBinaryStream(colIndex);

                    Object value = null;
                    if (is != null) {
                        // readObject reads the first serialized object in the column, the form
                        // setStatement below writes; the ObjectInputStream itself is not closed,
                        // only the underlying stream in the finally block.
                        ObjectInputStream ois = new ObjectInputStream(is);
                        value = ois.readObject();
                    }

                    // The field is set inside the inner try, so the stream is closed even when the
                    // assignment throws.
                    field.set(instance, value);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (ClassNotFoundException cnfe) {
                // Both checked failures are wrapped in PersistenceException with the cause kept;
                // SQLException and IllegalAccessException pass through unchanged.
                throw new PersistenceException("Class to be deserialized from BINARY not found: "
                    + cnfe.getMessage(), cnfe);
            } catch (IOException ioe) {
                // An IOException thrown by close in the finally block is wrapped here as well.
                throw new PersistenceException("Error reading BINARY column '"
                    + field.getName() + "': " + ioe.getMessage(), ioe);
            }
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException, PersistenceException {

            Object obj = fromField.get(source);
            // A null field binds SQL NULL typed BINARY and skips serialization entirely.
            if (obj == null) {
                pstmt.setNull(colIndex, Types.BINARY);
                return;
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
                // The ObjectOutputStream is closed before toByteArray so that its buffered block
                // data reaches baos; a value whose class is not serializable throws
                // NotSerializableException, an IOException, which is wrapped below.
                oos.close();
                pstmt.setBytes(colIndex, baos.toByteArray());
            } catch (java.io.IOException ioe) {
                throw new PersistenceException("Cannot serialize a static class: "
                    + ioe.getMessage(), ioe);
            }

        }
    }

    /**
     * Differs from the binary setter only in its registration key, BLOB; both directions delegate
     * to the shared BINARY_FIELD_SETTER instance, so BLOB and BINARY columns hold the same
     * serialized form.
     */
    static class BlobFieldSetter implements BySqlFieldSetter {
        public int forSqlType() {
            return Types.BLOB;
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                             throws SQLException, IllegalAccessException, PersistenceException {
            BINARY_FIELD_SETTER.setField(field, instance, source, colIndex, sqlType);
        }

        public void setStatement(PreparedStatement pstmt,
                                 int colIndex,
                                 Field fromField,
                                 Object source
                                 ) throws IllegalAccessException, SQLException, IllegalArgumentException, PersistenceException {
            BINARY_FIELD_SETTER.setStatement(pstmt, colIndex, fromField, source);
        }
    }

    /**
     * Contract for copying one value: setField reads column colIndex (1-based, as in JDBC) of the
     * current row into field of instance, and setStatement binds field of source to parameter
     * colIndex. The sqlType argument is passed along, but none of the setters here read it.
     */
    public interface FieldSetter {

        void setField(Field field,
                      Object instance,
                      ResultSet source,
                      int colIndex,
                      int sqlType) throws SQLException, IllegalAccessException, PersistenceException;

        void setStatement(PreparedStatement pstmt,
                          int colIndex,
                          Field fromField,
                          Object source) throws IllegalAccessException, SQLException, IllegalArgumentException, PersistenceException;

    }

    /**
     * Setters found by exact field class, the last stage of findSetter.
     */
    public interface ByJavaFieldSetter extends FieldSetter {

        Class forFieldType();

    }

    /**
     * Setters found by JDBC type code, which findSetter checks before the Java type.
     */
    public interface BySqlFieldSetter extends FieldSetter {

        int forSqlType();

    }

    /**
     * Inherits both key methods; when registered through its own overload it is keyed by the pair
     * and matched before any other kind.
     */
    public interface ByJavaAndSqlFieldSetter extends ByJavaFieldSetter, BySqlFieldSetter {

    }


    /**
     * Passes values through getObject and setObject with no conversion or null handling of its
     * own, so the driver's mapping decides the types; findSetter never returns it, so it is
     * reached only through OBJECT_FIELD_SETTER.
     */
    static class DefaultFieldSetter implements FieldSetter {

        public void setField(Field field,
                                          Object instance,
                                          ResultSet source,
                                          int colIndex,
                                          int sqlType)
                                          throws SQLException, IllegalAccessException, PersistenceException {
            Object object = source.getObject(colIndex);
            // Field.set throws IllegalArgumentException when the driver's object does not fit the
            // field, for example a Long into an Integer field.
            field.set(instance, object);
        }

        public void setStatement(PreparedStatement pstmt, int colIndex, Field fromField, Object source)
                throws IllegalAccessException, SQLException, IllegalArgumentException, PersistenceException {

            pstmt.setObject(colIndex, fromField.get(source));
        }
    }

    /**
     * object input stream which resolves classes using the given class loader
     */
    public static class ObjectInputStreamWithLoader extends ObjectInputStream {

        /**
         * Never null after construction, because the constructor rejects a null loader.
         */
        private ClassLoader loader;

        public ObjectInputStreamWithLoader(InputStream in, ClassLoader loader) throws IOException {
            // super(in) reads and checks the serialization stream header, so an IOException for a
            // bad header comes before the null-loader check.
            super(in);

            if (loader == null) {
                throw new NullPointerException("Param 'loader' is null");
            }

            this.loader = loader;
        }

        /**
         * Loads every non-array class through the given loader instead of the default resolution.
         * Array names use descriptor form, so the component type is resolved on its own and the
         * array class rebuilt from it.
         */
        protected Class resolveClass(ObjectStreamClass classDesc)
                throws IOException, ClassNotFoundException {
            String name = classDesc.getName();
            if (!name.startsWith("[")) {
                return loader.loadClass(name);
            }

            // array class: count the dimensions, resolve the component type
            // and rebuild the array class from it
            int dimension = 0;
            // Counts the leading brackets: for "[[I" the loop stops at index 2, giving dimension
            // 2.
            while (name.charAt(dimension) == '[') {
                dimension++;
            }
            Class simpleType;
            // For "[[Ljava.lang.String;" dimension is 2, so the substring runs from index 3 to
            // just before the final ';', giving "java.lang.String", which is loaded through the
            // loader.
            if (name.charAt(dimension) == 'L') { // object
                // strip the leading brackets, the 'L' and the trailing ';'
                String simpleTypeName = name.substring(dimension + 1, name.length() - 1);
                simpleType = loader.loadClass(simpleTypeName);
            } else { // primitive type
                // Each letter is the JVM descriptor code for a primitive component, such as 'J'
                // for long and 'Z' for boolean; any other letter throws IllegalArgumentException.
                switch (name.charAt(dimension)) {
                    case 'Z':
                        simpleType = Boolean.TYPE;
                        break;
                    case 'B':
                        simpleType = Byte.TYPE;
                        break;
                    case 'C':
                        simpleType = Character.TYPE;
                        break;
                    case 'D':
                        simpleType = Double.TYPE;
                        break;
                    case 'F':
                        simpleType = Float.TYPE;
                        break;
                    case 'I':
                        simpleType = Integer.TYPE;
                        break;
                    case 'J':
                        simpleType = Long.TYPE;
                        break;
                    case 'S':
                        simpleType = Short.TYPE;
                        break;
                    default:
                        throw new IllegalArgumentException("" + classDesc + " is invalid");
                }
            }
            // A zero length in every dimension is enough, since only the class of the created
            // array is used; Array.newInstance(int.class, new int[]{0, 0}) yields an empty int[][]
            // whose class is returned.
            int[] sizeTemplate = new int[dimension];
            for (int i = 0; i < dimension; i++) {
                sizeTemplate[i] = 0;
            }
            return Array.newInstance(simpleType, sizeTemplate).getClass();
        }
    }

    /**
     * special setter - same as BINARY_FIELD_SETTER but resolves classes using specified class loader
     */
    public static class BinaryFieldSetterWithLoader extends BinaryFieldSetter {

        /**
         * Resolves the classes of deserialized values; set once and never null.
         */
        private ClassLoader loader;

        /**
         * Rejects null at once, so a bad setup fails on construction instead of on the first read.
         */
        public BinaryFieldSetterWithLoader(ClassLoader loader) {
            if (loader == null) {
                throw new NullPointerException("loader parameter must not be null");
            }
            this.loader = loader;
        }

        /**
         * Same flow as BinaryFieldSetter.setField, except that it reads through
         * ObjectInputStreamWithLoader; setStatement and forSqlType are inherited, so writing uses
         * the same serialization and the key stays BINARY.
         */
        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                             throws SQLException, IllegalAccessException, PersistenceException {
            try {
                InputStream is = null;
                try {
                    is = source.getBinaryStream(colIndex);

                    Object value = null;
                    if (is != null) {
                        ObjectInputStream ois = new ObjectInputStreamWithLoader(is, loader);
                        value = ois.readObject();
                    }

                    field.set(instance, value);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (ClassNotFoundException cnfe) {
                throw new PersistenceException("Class to be deserialized from BINARY not found: "
                    + cnfe.getMessage(), cnfe);
            } catch (IOException ioe) {
                throw new PersistenceException("Error reading BINARY column '"
                    + field.getName() + "': " + ioe.getMessage(), ioe);
            }
        }
    }


    /**
     * Keeps the BLOB key and inherits setStatement, which still writes through
     * BINARY_FIELD_SETTER; only reading goes through a loader-aware binary setter.
     */
    public static class BlobFieldSetterWithLoader extends BlobFieldSetter {

        private BinaryFieldSetterWithLoader realSetter;

        public BlobFieldSetterWithLoader(ClassLoader loader) {
            // A null loader makes the inner constructor throw NullPointerException, so this setter
            // cannot be built without one.
            realSetter = new BinaryFieldSetterWithLoader(loader);
        }

        public void setField(Field field,
                             Object instance,
                             ResultSet source,
                             int colIndex,
                             int sqlType)
                             throws SQLException, IllegalAccessException, PersistenceException {
            realSetter.setField(field, instance, source, colIndex, sqlType);
        }
    }


}
