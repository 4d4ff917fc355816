package com.ixretia.persistence;

import com.ixretia.persistence.tablemodel.Column;
import com.ixretia.persistence.tablemodel.Identity;
import com.ixretia.persistence.tablemodel.Table;
import com.ixretia.uddi.database.AbstractManager;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.DatabaseApi;
import com.ixretia.uddi.database.DatabaseConfigHelper;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * DatabaseSchemaHelper provides all necessary SQL commands for managing UDDI Table schemas.
 */
public class DatabaseSchemaHelper extends DatabaseApi {
    /**
     * Assigned only by DatabaseSchemaHelperManager.init.
     */
    private static DatabaseSchemaHelper instance = null;

    /**
     * Only objects of type TABLE are searched, so a view with the given name is reported as
     * absent.
     */
    private static String[] typeTableArray = new String[] { "TABLE"};
    private static final String NL = System.getProperty("line.separator");
    private static final String INDENT = "   ";
    private volatile boolean typesRegistered = false;

    private Map javaToSqlMap = null;


    /**
     * Returns singleton instance of <code>DatabaseSchemaHelper</code>.
     * @return Instance of <code>DatabaseSchemaHelper</code>.
     */
    public final static synchronized DatabaseSchemaHelper getInstance() throws PersistenceException {
        try {
            if (instance == null) {
                // init assigns the static instance as a side effect; the call itself returns
                // nothing.
                DatabaseSchemaHelperManager.managerInstance.init();
            }
            return instance;
        } catch (DatabaseCoreException e) {
            throw new PersistenceDbCoreException("Get DatabaseSchemaHelper failed: " +
                e.getMessage(), e);
        }
    }

    /**
     * Checks if table of given name exists in database.
     * @param tableName Name of table.
     * @param cm Connection monitor to obtain metadata.
     * @return <code>true</code> if table exists, otherwise <code>false</code>.
     */
    protected boolean existsTableInDb(String tableName, ConnectionMonitor cm) throws DatabaseCoreException, SQLException {
        // Empty names are rejected with the same exception as null.
        if (tableName == null || tableName.length() == 0) {
            throw new NullPointerException("'tableName' is null or empty");
        }
        DatabaseMetaData metaData = cm.getMetaData();
        // getTables treats the name as a LIKE pattern in which '_' and '%' are wildcards. Escaping
        // stops "MY_TABLE" from also matching "MYXTABLE". The hook below receives the already
        // escaped pattern.
        tableName = escapeTableName(tableName, metaData.getSearchStringEscape());
        tableName = processSearchTableName(tableName);

        boolean found = false;
        ResultSet tableRs = null;
        try {
            // Null catalog and schema do not narrow the search, so a matching table in any schema
            // counts as found.
            tableRs = cm.getMetaData().getTables(null, null, tableName, typeTableArray);
            found = tableRs.next();
        } finally {
            if (tableRs != null) {
                // Closed in finally so the result set is released even if next() throws.
                tableRs.close();
            }
        }
        return found;
    }

    /**
     * Transforms name of table to be capable of being used in DatabaseMetaData.getTables method.
     * @param originalName Name of table being searched for.
     * @return Transformed name to be used for search.
     * @see DatabaseMetaData#getTables
     */
    protected String processSearchTableName(String originalName) {
        return originalName;
    }

    /**
     * Escapes special DB characters used in table search based on the args in
     * DatabaseMetaData.getTables method. Escapes with resect to '_' and '%' characters.
     * @param name Table name
     * @param metacharEscape String used to escape search metacharacters.
     * @return Table name with special char escapes.
     * @see DatabaseMetaData#getTables
     */
    public static String escapeTableName(String name, String metacharEscape){
        int nameLen = name.length();
        // Capacity covers the worst case of every char escaped with a one-char escape. Example:
        // "A_B%" with escape "\" gives "A\_B\%".
        StringBuffer sb = new StringBuffer(nameLen*2);
        for (int i=0; i<nameLen; i++){
        char ch = name.charAt(i);
        if (ch == '_' || ch == '%')
            sb.append(metacharEscape);
        sb.append(ch);
        }
        return sb.toString();
    }


    /**
     * Creates SQL command for table creation.
     *
     */
    protected String createCreateTableCommand(Table table) {
        if (table == null) {
            throw new NullPointerException("Param 'table' must not be null");
        }
        // Decides whether the key is declared on its column or as one table-level PRIMARY KEY
        // clause.
        boolean composedPK = table.hasComposedPrimaryKey();
        StringBuffer b = new StringBuffer();
        b.append(getCreateTableStr());
        b.append(' ');
        b.append(table.getName());
        b.append(" (").append(NL);
        List columns = table.columns();
        int limit = columns.size();
        for (int i = 0; i < limit; i++) {
            Column curCol = (Column)columns.get(i);
            b.append(INDENT);
            b.append(createColumnExpression(curCol, composedPK));
            // No comma after the last column; a composite key clause brings its own leading comma.
            // For key (A, B) the tail reads "B VARCHAR(512) NOT NULL " NL ", PRIMARY KEY (A, B))".
            if (i < limit -1) {
                b.append(",");
            }
            b.append(NL);
        }
        b.append(getConstraintInsertions(table));
        b.append(')');
        String insertAfter = getInsertAfterCreateTable();
        // Appended after the closing parenthesis, separated by a space, and only when non-empty.
        if (null != insertAfter && insertAfter.length() > 0) {
            b.append(' ').append(insertAfter);
        }
        b.append(NL);
        return b.toString();
    }

    /**
     * Returns array of database-dependant commands which lead to creation of talbe
     * in database.
     * @param table Table represented by java object.
     * @return Database commands necessary for creation of table in database scheme.
     */
    protected String[] createCreateTableCommands(Table table) {
        return new String[] {createCreateTableCommand(table)};
    }

    /**
     * Provides inserts of constraints to "create table" command.
     * @param table Table used for this statement.
     * @return  Insertion.
     */
    protected String getConstraintInsertions(Table table) {
        if (table.hasComposedPrimaryKey()) {
            StringBuffer sb = new StringBuffer();
            // The leading comma separates this clause from the last column, which gets no comma of
            // its own.
            sb.append(", PRIMARY KEY (");
            List pk = table.getPrimaryKey();
            int limit = pk.size();
            for (int i = 0; i < limit; i++) {
               Column cPkCol = (Column)pk.get(i);
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(cPkCol.getName());
            }
            sb.append(')');
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns string which in beginning of "create table" statent
     * @return String.
    */
    protected String getCreateTableStr() {
        return "CREATE TABLE";
    }

    /**
     * Provides insert after "create table" statement.
     * @return  Insertion.
     */
    protected String getInsertAfterCreateTable() {
        return "";
    }



    /**
     * Creates SQL create table command phrase for given column in table.
     * @param column Table's column for which commands are created.
     * @param composedPrimaryKey If table has composed primary key.
     * @return Create table phrase for given colums.
     */
    protected String createColumnExpression(Column column, boolean composedPrimaryKey) {
        StringBuffer b = new StringBuffer();
        b.append(column.getName());
        b.append(" ");
        b.append(getSqlTypeStr(column.getJavaType()));
        if (column.isPrimaryKey()) {
            // Composite key columns only get NOT NULL here; getConstraintInsertions adds the
            // table-level PRIMARY KEY clause.
            if (composedPrimaryKey) {
                b.append(" NOT NULL ");
            } else {
                /**
                 * Check if the mapped java object is com.ixretia.persistence.tablemodel.Identity (primary id object)
                 */
                if (column.getJavaType().equals(Identity.class)) {
                    b.append(" PRIMARY KEY ");
                } else {
                    b.append(" NOT NULL PRIMARY KEY ");
                }
            }
        }
        if (column.isForeignKey()) {
            String fkConstraint = createForeingKeyConstaint(column);
            // An override may return null to leave out the reference clause.
            if (fkConstraint != null) {
                b.append(fkConstraint);
            }
        }
        return b.toString();
    }

    /**
     * Creates foregin key constraint for given column.
     * @param column Column which is a foreign key.
     * @return FK constraint phrase.
     */
    protected String createForeingKeyConstaint(Column column) {
        return new StringBuffer().append(" REFERENCES ").append(column.foreingKeyReferences()).toString();
    }

    /**
     * Creates SQL table "drop" command.
     * @param tableName Name of table.
     * @return SQL drop table command.
     */
    protected String createDropTableCommand(String tableName) {
        if (tableName == null || tableName.length() == 0) {
            throw new NullPointerException("'tableName' is null or empty");
        }
        return new StringBuffer().append("DROP TABLE ").append(tableName).toString();
    }

    /**
     * Returns array of database-dependant commands which lead to dropping of talbe
     * from database.
     * @param table Table represented by java object.
     * @return Database commands necessary for dropping of table in database scheme.
     */
    protected String[] createDropTableCommands(Table table) {
        return new String[] {createDropTableCommand(table.getName())};
    }


    /**
     * Returns string representing java type in SQL.
     * @param javaType Java type.
     * @return SQL version of type.
     */
    final String getSqlTypeStr(Class javaType) {
        // Checked without the lock so lookups skip synchronization once the map exists;
        // registerTypes repeats the check under the lock.
        if (!typesRegistered) {
            registerTypes();
        }
        // Lookup is by exact Class. A subclass of a mapped type is not matched, so
        // java.sql.Timestamp falls through to getSqlForOtherTypes ("BLOB" by default) rather than
        // TIMESTAMP.
        String sqlType = (String)javaToSqlMap.get(javaType);
        return (sqlType == null) ? getSqlForOtherTypes() : sqlType;
    }

    /**
     * Registers default mapping between java and SQL type systems. This
     * class call it lazely when some class type is asked for.
     */
    private synchronized void registerTypes() {
        if (typesRegistered) {
            return;
        }
        javaToSqlMap = new HashMap();
        registerPrimitiveTypes();
        // register object types
        registerTypeMapping(String.class, "VARCHAR(" + getUsedStringLength() + ")");

        registerTypeMapping(Date.class, "TIMESTAMP");
        // Runs after the defaults, so a subclass mapping for String, Date or a primitive type
        // replaces the default entry.
        registerNonPrimitiveTypes();
        // Set last. The volatile write publishes the fully built map, so a caller that sees true
        // never reads a half-filled one.
        typesRegistered = true;
    }

    private void registerPrimitiveTypes() {
        // register primitive types
        String forChar = getSqlForChar();
        registerTypeMapping(Character.class, forChar);
        // Wrapper and primitive share one SQL string, so Integer and int fields map to the same
        // column type.
        registerTypeMapping(char.class, forChar);
        String forBoolean = getSqlForBoolean();
        registerTypeMapping(Boolean.class, forBoolean);
        registerTypeMapping(boolean.class, forBoolean);
        String forByte = getSqlForByte();
        registerTypeMapping(Byte.class, forByte);
        registerTypeMapping(byte.class, forByte);
        String forShort = getSqlForShort();
        registerTypeMapping(Short.class, forShort);
        registerTypeMapping(short.class, forShort);
        String forInt = getSqlForInt();
        registerTypeMapping(Integer.class, forInt);
        registerTypeMapping(int.class, forInt);
        String forLong = getSqlForLong();
        registerTypeMapping(Long.class, forLong);
        registerTypeMapping(long.class, forLong);
        String forFloat = getSqlForFloat();
        registerTypeMapping(Float.class, forFloat);
        registerTypeMapping(float.class, forFloat);
        String forDouble = getSqlForDouble();
        registerTypeMapping(Double.class, forDouble);
        registerTypeMapping(double.class, forDouble);
    }

    /**
     * Returns SQL string representing java's <code>char</code> in database.
     * Defaut implementation returns <code>CHAR(1)</code>
     *
     */
    protected String getSqlForChar() {
        return "CHAR(1)";
    }

    /**
     * Returns SQL string representing java's <code>boolean</code> in database.
     * Default implementation returns <code>BIT</code>
     *
     */
    protected String getSqlForBoolean() {
        return "BIT";
    }

    /**
     * Returns SQL string representing java's <code>byte</code> in database.
     * Default implementation returns <code>TINYINT</code>
     *
     */
    protected String getSqlForByte() {
        return "TINYINT";
    }

    /**
     * Returns SQL string representing java's <code>short</code> in database.
     * Default implementation returns <code>SMALLINT</code>
     *
     */
    protected String getSqlForShort() {
        return "SMALLINT";
    }

    /**
     * Returns SQL string representing java's <code>int</code> in database.
     * Default implementation returns <code>INTEGER</code>
     *
     */
    protected String getSqlForInt() {
        return "INTEGER";
    }

    /**
     * Returns SQL string representing java's <code>long</code> in database.
     * Default implementation returns <code>BIGINT</code>
     *
     */
    protected String getSqlForLong() {
        return "BIGINT";
    }

    /**
     * Returns SQL string representing java's <code>float</code> in database.
     * Default implementation returns <code>REAL</code>
     *
     */
    protected String getSqlForFloat() {
        return "REAL";
    }

    /**
     * Returns SQL string representing java's <code>double</code> in database.
     * Default implementation returns <code>DOUBLE</code>
     *
     */
    protected String getSqlForDouble() {
        return "DOUBLE";
    }

    /**
     * Returns max length of VARCHAR field of table.
     * Default implementation returns value 512.
     */
    protected int getUsedStringLength() {
        return 512;
    }

    /**
     * Register mapping of user defined types to SQL type system. Default implementation
     * does nothing
     */
    protected void registerNonPrimitiveTypes() {
    }

    /**
     * Registers type mapping.
     * @param javaType Java type to map.
     * @param sqlType SQL string representation of java type..
     */
    final protected void registerTypeMapping(Class javaType, String sqlType) {
        // javaToSqlMap is null until registerTypes creates it, so this is meant to be called from
        // registerNonPrimitiveTypes.
        javaToSqlMap.put(javaType, sqlType);
    }

    /**
     * Resolves java type for which no specific way of persisting is defined.
     * Default implementation returns <code>BLOB</code>
     *
     */
    protected String getSqlForOtherTypes() {
        return "BLOB";
    }


    /**
     * Returns FieldSetter for field that can't be resolved in find method.
     * Default implementation <code>BLOB</code>.
     * @return FieldSetter for unknown type;
     */
    protected FieldSetterManager.FieldSetter getDefaultSetter() {
        return FieldSetterManager.BLOB_FIELD_SETTER;
    }


    /**
     * Returns FieldSetter for field that can't be resolved in find method.
     * Default implementation returns <code>BinaryFieldSetterWithLoader</code>
     * @param loader ClassLoader to be passed to field setter.
     * @return FieldSetter for unknown type;
     */
    protected FieldSetterManager.FieldSetter getDefaultSetter(ClassLoader loader) {
        return new FieldSetterManager.BinaryFieldSetterWithLoader(loader);
    }


    /**
     * Returns <code>FieldSetter</code> able to set java ResultSet value
     * to java object field. Default implementation delegates to default FieldSetterManager.
     * @param javaType Java type of field to set.
     * @param sqlType field sql type.
     * @return FieldSetter capable of setting data of given type.
     */
    protected FieldSetterManager.FieldSetter findSetter(Class javaType, Integer sqlType) {
        return FieldSetterManager.DEFAULT_FIELD_SETTER_MANAGER.findSetter(javaType, sqlType);
    }

    /**
     * Informs whether driver supports "FOR UPDATE" phrase in select statement.
     * @return <code>true</code> if it supports "FOR UPDATE" phrase, <code>false</code> otherwise.
     */
    protected boolean supportsSelectForUpdate() {
        return true;
    }

    /**
     * Tells whether handler supports MSSQL syntax hint for updatable resul sets.
     * @return <code>true</code> if it does support it, <code>false</code> otherwise.
     */
    protected boolean supportMsSqlHintForUpdate() {
        return false;
    }

    private static class DatabaseSchemaHelperManager implements AbstractManager {
        static DatabaseSchemaHelperManager managerInstance = new DatabaseSchemaHelperManager();

        private boolean registered = false;

        public void init() throws DatabaseCoreException {
            // Locks the DatabaseSchemaHelper class object, the same monitor as the static
            // synchronized getInstance, so init and getInstance never run at the same time.
            synchronized(DatabaseSchemaHelper.class) {
                ApiManager apiManager = ApiManager.getApiManager();
                DatabaseConfigHelper databaseConfigHelper = apiManager.getDatabaseConfigHelper();
                // Registration with the config helper happens only once; later init calls only
                // rebuild the instance.
                if (!registered) {
                    databaseConfigHelper.register(this);
                    registered = true;
                }
                // use the database dependant implementation if one is configured, otherwise the default one
                instance = (DatabaseSchemaHelper)ApiManager.getApiManager().getDatabaseDependantInstance(DatabaseSchemaHelper.class.getName());
                if (instance == null) {
                    instance = new DatabaseSchemaHelper();
                }
            }
        }

    }

}
