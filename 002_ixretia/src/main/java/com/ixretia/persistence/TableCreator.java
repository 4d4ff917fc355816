package com.ixretia.persistence;

import com.garnetor.debug.Category;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.tablemodel.Column;
import com.ixretia.persistence.tablemodel.Table;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.Database;
import com.ixretia.uddi.database.DatabaseCoreException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Facility for creation of tables in DB.
 * <p/>
 * This class can do these steps of creating sql command only if it is necesary.
 * So it doesn't destroy or otherwise arm existing data and allows to run the same class in more
 * instances with different or same classes.
 *
 */
public class TableCreator {
    //----------
    // Constants
    //----------
    // logger and tracer
    private static Category log = Category.getCategory("com.ixretia.persistence.TableCreator");


    //----------------------
    // Instance data members
    //----------------------

    /**
     * List of Table objects representing orderd tables - list will be ordered according
     * to order in which table can be created.
     */
    private List tables = null;

    /**
     * Parses classes to find tables to create.
     *
     * @param classes Classes which will be parsed to find tables to create.
     * @exception PersistenceException When some error occurred while parsing classes (eq. some class cannot be saved to db)
     * or classes form circular reference or names of tables or columns are reserved
     * words in db.
     */
    public void parseClasses(Class[] classes) throws PersistenceException {
        // Cleared first, so a failed parse leaves no earlier ordering in place.
        this.tables = null;

        Collection tblsForClases = new HashSet();
        for (int i = 0; i < classes.length; i++) tblsForClases.add(ClassParser.parse(classes[i]));
        this.tables = orderTables(tblsForClases);
    }

    /**
     * Sets the tables to be created.
     *
     * @param tables Tables which will be created.
     * @exception PersistenceException Thrown when there are tables which references forms
     * circular reference or names of tables column are reserved words.
     */
    public void setTables(Table[] tables) throws PersistenceException {
        // The array is ordered as given; it is not copied, and names are checked
        // case-insensitively for duplicates.
        Collection tblsCol = Arrays.asList(tables);
        this.tables = orderTables(tblsCol);
    }

    private List orderTables(Collection tables) throws PersistenceException {
        // Duplicates must be rejected before the graph is built. The name map would otherwise
        // collapse two tables into one wrapper, and the size check would report a false cycle.
        checkDuplicateNames(tables);
        checkNamesInTables(tables);
        return findTablesOrder(tables);
    }

    private void checkDuplicateNames(Collection tables) throws PersistenceException {
        // Case-insensitive, so "Users" and "USERS" count as the same name.
        Set names = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        String curTblName;
        for (Iterator tblIter = tables.iterator(); tblIter.hasNext();) {
            Table curTbl = (Table) tblIter.next();
            curTblName = curTbl.getName();
            if (!names.add(curTblName)) {
                throw new PersistenceException("Duplicate table name '" + curTblName + "'");
            }
        }
    }

    private void checkNamesInTables(Collection tables) throws PersistenceException {
        for (Iterator tblIter = tables.iterator(); tblIter.hasNext();) {
            Table ctbl = (Table) tblIter.next();
            checkDbName(ctbl.getName());

            for (Iterator colIter = ctbl.columns().iterator(); colIter.hasNext();) {
                Column ccol = (Column) colIter.next();
                checkDbName(ccol.getName());
            }
        }
    }

    private void checkDbName(String name) throws PersistenceException {
        if (KeywordChecker.isKeyword(name)) {
            throw new PersistenceException("Name '" + name + "' is reserved word is some db");
        }
    }


    /**
     * Graph node for the ordering. referencedTables shrinks as its targets are emitted, while
     * referencingTables stays fixed.
     */
    private static class TableWrapper {
        public Table thisTable;
        public Set referencedTables;
        public Set referencingTables;


        TableWrapper(Table thisTable) {
            this.thisTable = thisTable;
            this.referencedTables = new HashSet();
            this.referencingTables = new HashSet();
        }

        public String toString() {
            return thisTable + " ->" + referencedTables;
        }
    }

    /**
     * Orders tables in layers: each pass emits the current roots, removes them from the
     * dependents' remaining references, and promotes dependents left with none to the next layer.
     * A table therefore always comes after every table it references.
     */
    private List findTablesOrder(Collection tables) throws PersistenceException {
        List order = new ArrayList(tables.size());

        Set graphRoots = createGraph(tables);
        while (!graphRoots.isEmpty()) {
            Set newRoots = new HashSet();
            for (Iterator rootIter = graphRoots.iterator(); rootIter.hasNext();) {
                TableWrapper curTbl = (TableWrapper) rootIter.next();
                for (Iterator refsIter = curTbl.referencingTables.iterator(); refsIter.hasNext();) {
                    TableWrapper curRefTable = (TableWrapper) refsIter.next();
                    // Removes the whole current layer at once. newRoots is a set, so a table
                    // referenced by several roots is promoted only once.
                    curRefTable.referencedTables.removeAll(graphRoots);
                    if (curRefTable.referencedTables.isEmpty()) {
                        newRoots.add(curRefTable);
                    }
                }

                order.add(curTbl.thisTable);
            }

            graphRoots = newRoots;
        }

        // A table in a cycle, including one whose foreign key names itself, never loses all its
        // references, so it is never emitted and the count falls short.
        if (order.size() != tables.size()) {
            throw new PersistenceException("Tables contain circular references");
        } else {
            return order;
        }
    }

    /**
     * This method will return set of graph roots.
     *
     * @param tables All tables to be created.
     * @return Set of TableWrappers - roots of neighbourly added tables.
     */
    private Set createGraph(Collection tables) throws PersistenceException {
        // create owned map for retrieving table wrapper by table name
        // create tables to be ordered for given classes
        Map nameToTable = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (Iterator tblIter = tables.iterator(); tblIter.hasNext();) {
            Table curTbl = (Table) tblIter.next();
            nameToTable.put(curTbl.getName(), new TableWrapper(curTbl));
        }

        // connect wrappers according to foreing keys
        for (Iterator wrapperIter = nameToTable.values().iterator(); wrapperIter.hasNext();) {
            TableWrapper curTbl = (TableWrapper) wrapperIter.next();
            List curTblCols = curTbl.thisTable.columns();
            int limit = curTblCols.size();
            for (int i = 0; i < limit; i++) {
                Column curCol = (Column) curTblCols.get(i);
                if (curCol.isForeignKey()) {
                    // find reference wrapper and connect it
                    String refTableName = curCol.foreingKeyReferences();

                    TableWrapper refTable = (TableWrapper) nameToTable.get(refTableName);
                    if (refTable != null) {
                        curTbl.referencedTables.add(refTable);
                        refTable.referencingTables.add(curTbl);
                    } else {
                        // Every referenced table must be in the same set passed in; the ordering
                        // cannot reach tables outside it.
                        throw new PersistenceException(curTbl.thisTable.getName() + " references unknown table " + refTableName);
                    }

                }
            }
        }

        // find roots of created graph
        Set result = new HashSet(tables.size() * 4 / 3 + 1);
        // Roots are tables with no foreign keys into this set; they can be created first.
        for (Iterator rootCandidateIter = nameToTable.values().iterator(); rootCandidateIter.hasNext();) {
            TableWrapper curTbl = (TableWrapper) rootCandidateIter.next();
            if (curTbl.referencedTables.isEmpty()) {
                result.add(curTbl);
            }
        }

        return result;
    }


    /**
     * Creates tables in the database. Existing tables will be not modified.
     *
     * @param database Database where table will be created.
     * @exception SQLException Thrown in case of SQL problems.
     * @exception PersistenceException Form some reasons (eq. name of some filed is reserved word in db) some table cannot be created.
     * @exception DatabaseCoreException Error while using datbase core.
     */
    public void createTables(Database database) throws SQLException, PersistenceException, DatabaseCoreException {
        createTablesInternal(database);
    }

    private Set createTablesInternal(Database database) throws SQLException, PersistenceException, DatabaseCoreException {
        if (database == null) throw new NullPointerException("'database' must not be null");

        ConnectionMonitor conn = null;
        Statement stmt = null;
        try {
            conn = database.getNoTxConnection();
            stmt = conn.createStatement();

            DatabaseSchemaHelper dbsh = DatabaseSchemaHelper.getInstance();
            // Capacity of size*4/3+1 keeps the default 0.75 load factor from forcing a rehash; for
            // example, 9 tables give 13.
            Set createdTables = new HashSet(tables.size() * 4 / 3 + 1);
            final int limit = tables.size();
            for (int i = 0; i < limit; i++) {
                Table curTable = (Table) tables.get(i);

                // Existing tables are skipped entirely, so their data is not touched and they are
                // not reported as created.
                if (!dbsh.existsTableInDb(curTable.getName(), conn)) {
                    String[] sqlCreateTableCmds = dbsh.createCreateTableCommands(curTable);
                    boolean createdHere = true;
                    for (int j = 0; j < sqlCreateTableCmds.length; j++) {
                        String sqlCreateTableCmd = sqlCreateTableCmds[j];

                        log.debug(sqlCreateTableCmd);

                        try {
                            stmt.execute(sqlCreateTableCmd);
                        } catch (SQLException sqle) {
                            // Another instance may have created the table between the existence
                            // check and this statement. The error is rethrown only if the table is
                            // still missing, and the remaining commands for this table still run.
                            if (!dbsh.existsTableInDb(curTable.getName(), conn)) {
                                // re-throw the exception
                                throw sqle;
                            } else {
                                log.debug("Table created by another running instance.", sqle);
                                if (j == 0) createdHere = false; // the first command creates the table
                            }
                        }

                    }

                    // The name is not recorded when another instance created the table
                    // concurrently. This set decides which tables get indexes.
                    if (createdHere) createdTables.add(curTable.getName());
                }

            }

            if (!createdTables.isEmpty()) log.info("Tables created in database: " + createdTables);

            return createdTables;
        } finally {
            // The statement is closed before the connection is handed back; nothing needs
            // releasing if obtaining the connection failed.
            if (conn != null) {
                if (stmt != null) conn.close(stmt);
                database.releaseNoTxConnection(conn);
            }
        }
    }

    /**
     * Will create tables with indexes in database.
     * Indexes are from PersistentFieldCollection which is array. The array is
     * needed because the order in index can be important.
     *
     * @param database  Database where tables wil be created.
     * @param indexes   Indexes to be greated.
     * @exception SQLException Thrown when some sql error.
     * @exception DatabaseCoreException Thrown when some databse core error.
     * @exception PersistenceException Thrown when some index is empty.
     */
    public void createTableWithIndexes(Database database, PersistentFieldCollection[] indexes)
            throws SQLException, DatabaseCoreException, PersistenceException {
        // check params
        for (int i = 0; i < indexes.length; i++) {
            PersistentFieldCollection cindex = indexes[i];
            if (cindex == null) throw new NullPointerException("some index is null");
            if (cindex.isEmpty() || !cindex.fieldsFromOneClass()) {
                throw new IllegalArgumentException("some index empty or field from more classes");
            }
        }

        // save tables in DB and get names of created tables (only created tables can need indexes)
        Set created = createTablesInternal(database);

        // save indexes
        for (int i = 0; i < indexes.length; i++) {
            PersistentFieldCollection cindex = indexes[i];

            // check if it's needed to create index for it's table
            Class clazz = cindex.getClassOfFields();
            String tableName = ClassParser.getTableNameFor(clazz);
            // Indexes are created only for tables this call created; tables that already existed
            // are left as they are.
            if (created.contains(tableName)) {
                // create index
                createIndex(createIndexName(cindex), cindex, database);
            }
        }
    }

    private String createIndexName(PersistentFieldCollection index) {
        // try to create index name according to fields it contains
        StringBuffer sb = new StringBuffer();

        sb.append("ix_");

        String tableName = ClassParser.getTableNameFor(index.getClassOfFields());
        sb.append(tableName);

        for (Iterator i = index.iterator(); i.hasNext();) {
            PersistentField cpf = (PersistentField) i.next();
            sb.append('_');
            sb.append(cpf.name());
        }

        // if name if longer than 18 characters than it is needed to create name
        // according to table name and hash number for index fields
        if (sb.length() <= 18) {
            return sb.toString();
        } else {
            int maxTableNameIndex = Math.min(tableName.length(), 8);
            String hashedName = "ix_" + tableName.substring(0, maxTableNameIndex) + Math.abs(sb.toString().hashCode());
            return hashedName.substring(0, Math.min(hashedName.length(), 18));
        }

    }

    /**
     * Creates database index on tables where is certain field.
     * This method will of course use the capability of persistence mechanism
     * that it back connects fields in sql with mapped classes properties.
     *
     * @param indexName Name of index to be created.
     * @param fields Fields which will be used to creation of index.
     * @param database Database where index will be created.
     * @exception PersistenceException Thrown on error when creating index.
     */
    private void createIndex(String indexName, PersistentFieldCollection fields, Database database) throws PersistenceException {
        if (indexName == null) throw new NullPointerException("indexName is null");
        if (indexName.length() == 0) throw new IllegalArgumentException("indexName is empty");
        if (fields == null) throw new NullPointerException("fields must not be null");
        if (fields.isEmpty()) throw new IllegalArgumentException("fields is empty");
        if (!fields.fieldsFromOneClass()) throw new IllegalArgumentException("Must contain field from one class");

        try {
            ConnectionMonitor conn = null;
            Statement stmt = null;
            try {
                conn = database.getNoTxConnection();
                stmt = conn.createStatement();

                String tblName = ClassParser.getTableNameFor(fields.getClassOfFields());
                // Columns appear in the collection's order, which is why the indexes are passed as
                // ordered collections.
                String sql = "CREATE INDEX " + indexName + " ON " + tblName + "(" + fields.toSqlList() + ")";
                log.debug(sql);

                stmt.execute(sql);
            } finally {
                if (conn != null) {
                    if (stmt != null) conn.close(stmt);
                    database.releaseNoTxConnection(conn);
                }
            }
        } catch (DatabaseCoreException e) {
            // Wrapped so the method declares only PersistenceException.
            throw new PersistenceDbCoreException(e);
        } catch (SQLException e) {
            throw new PersistenceSqlException(e);
        }
    }


    /**
     * Drops all tables of this <code>TableCreator</code> which exist in the database.
     *
     * @param database Database where table will be removed.
     * @exception SQLException Thrown in case of SQL problems.
     * @exception DatabaseCoreException Thrown when there is some problem with database.
     * @exception PersistenceException Thrown when from some reasons some table cannot be dropped.
     */
    public void dropTables(Database database) throws SQLException, DatabaseCoreException, PersistenceException {
        if (database == null) throw new NullPointerException("'database' must not be null");

        ConnectionMonitor conn = null;
        Statement stmt = null;
        try {
            conn = database.getNoTxConnection();
            stmt = conn.createStatement();

            DatabaseSchemaHelper dbsh = DatabaseSchemaHelper.getInstance();

            // Drops in reverse creation order, so referencing tables go before the tables they
            // reference.
            for (int i = tables.size() - 1; i >= 0; i--) {
                Table curTable = (Table) tables.get(i);

                String ctName = curTable.getName();
                if (dbsh.existsTableInDb(ctName, conn)) {
                    String[] sqlDropTableCmds = dbsh.createDropTableCommands(curTable);
                    String sqlDropTableCmd = null;
                    try {
                        for (int j = 0; j < sqlDropTableCmds.length; j++) {
                            sqlDropTableCmd = sqlDropTableCmds[j];

                            log.debug(sqlDropTableCmd);
                            stmt.execute(sqlDropTableCmd);
                        }
                    } catch (SQLException sqle) {
                        log.error("Cannot drop " +  ctName + ". Error while executing DDL: " + sqlDropTableCmd, sqle);
                        throw sqle;
                    }
                }
            }
        } finally {
            if (conn != null) {
                if (stmt != null) conn.close(stmt);
                database.releaseNoTxConnection(conn);
            }
        }
    }
}
