package com.ixretia.persistence;

import com.garnetor.debug.Category;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.Database;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 *
 * PersistenceManager implements access to O/R persistence for DBCore
 *
 * This class allows create tables and indexes for your persistent classes 
 * in database, drop them from DB, store and insert instances of classes 
 * to DB, update swot DB records and finally allows to iterate through 
 * results of your DB query transferring them into Java objects.
 * 
 * Note: It is a Singleton class. Only one instance is isssued from the 
 * class and its instance is return by static method
 * {@link PersistenceManager#getInstance}. 
 *
 */
public class PersistenceManager {
    
    private static Category log = 
        Category.getCategory(PersistenceManager.class.getName());

    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance,
     * and every call to getInstance returns it.
     */
    private static final PersistenceManager INSTANCE = new PersistenceManager();
    
    /**
     * Returns instance of this Singleton class
     * 
     * @return instance of {@link PersistenceManager} class
     */
    public static PersistenceManager getInstance() {
        return INSTANCE;
    }
    
    /** Private constructor for singleton class */
    private  PersistenceManager () {
    }
    
    /**
     * Creates tables for Swot classes.
     * 
     * @param classes array of Swot classes for which tables are created
     * @throws PersistenceException error occured during table creation
     * 
     */
    public void createTables(Class[] classes)
        throws PersistenceException {
        // With an empty index array, only the tables are created and no indexes.
        createTables(classes, new PersistentFieldCollection[0]);
    }
    

    /**
     * Creates tables and indexes for Swot classes.<p>
     * 
     * @param classes array of Java Swot classes for which tables are created
     * @param indexes array of <tt>PersistentFieldCollection</tt> objects 
     *        describing tables and thier columns on which indexes have to be 
     *        created
     * @throws PersistenceException error occured during table creation
     * 
     */
    public void createTables(Class[] classes,  
                             PersistentFieldCollection[] indexes) 
        throws PersistenceException {
        try {
            // A new TableCreator is made on each call, so no parsed class data is kept between
            // calls.
            TableCreator creator = new TableCreator();
            creator.parseClasses(classes);
            // The classes are parsed first because the table and index creation works from what
            // parseClasses collected.
            creator.createTableWithIndexes(getDatabase(), indexes);
        }
        catch(SQLException e) {
            // SQL and DBCore failures are both rethrown wrapped, each in its own
            // PersistenceException subtype.
            throw new PersistenceSqlException (e);
        }
        catch(DatabaseCoreException e) {
            throw new PersistenceDbCoreException (e);
        }
    }

    /**
     * Drops tables and indexes for given Swot classes.
     * 
     * @param classes array of Swot classes for which tables are dropped
     * @throws PersistenceException error occured during table drop
     * 
     */
    public void dropTables(Class[] classes)
        throws PersistenceException {
        try {
            TableCreator creator = new TableCreator();
            // The classes are parsed the same way as in createTables before anything is dropped.
            creator.parseClasses(classes);
            creator.dropTables(getDatabase());
        }
        catch(SQLException e) {
            throw new PersistenceSqlException (e);
        }
        catch(DatabaseCoreException e) {
            throw new PersistenceDbCoreException (e);
        }
    }
    /**
     * Get the iterator for an array result set. Returned elements will be of 
     * type <tt>Object</tt>. This iterator supports remove 
     * opeartion but evety removal of row from iterator is immediatelly deleted 
     * in database.<p>
     *
     * 
     * @param result ResultSet to be used for construction of the iterator.
     *        Note: Concurency flag of this result set has to be 
     *        ResultSet.CONCUR_UPDATABLE, otherwise <tt>UnsupportedOperationException</tt> 
     *        is thrown fro <tt>ResultSetIterator.remove()</tt>
     * @param clazz      Class of the object into which are result rows
     *                   unpacked. fieldis from clazz must correspond
     *                   to fields in the result set. There can be public
     *                   fields without any equivalent in result set.
     * @return Iterator  <tt>ResultSetIterator</tt> for access to result elements
     */
    public ResultSetIterator iterate(ResultSet result, Class clazz) 
            throws PersistenceException {
        // A null loader means columns without a specific setter get the default setter from
        // DatabaseSchemaHelper.getDefaultSetter().
        return iterateInternal(result, clazz, null);
    }

    /**
     * Get the iterator for an array result set. 
     * Returned elements will be of type <tt>Object</tt>.
     * This iterator supports remove opeartion
     *
     * @param result ResultSet to be used for construction of the
     *     iterator. Note: Concurency flag of this result set has to be
     *     ResultSet.CONCUR_UPDATABLE, otherwise
     *     <tt>UnsupportedOperationException</tt> is thrown fro
     *     <tt>ResultSetIterator.remove()</tt>
     *
     * @param clazz Class of the object into which are result rows
     *     unpacked. fieldis from clazz must correspond to fields in
     *     the result set. There can be public fields without any
     *     equivalent in result set.
     * @param loader override loader for loading supports
     *
     * @return Iterator <tt>ResultSetIterator</tt> for access to
     *     the result elements.
     */
    public ResultSetIterator iterate(ResultSet result, Class clazz, ClassLoader loader)
            throws PersistenceException {
        return iterateInternal(result, clazz, loader);
    }


    /**
     * Creates iterator
     * @param result   ResultSet
     * @param clazz    Class
     * @param loader   ClassLoader, when null, use default
     * @return         ResultSetIterator
     * @throws PersistenceException
     */
    private ResultSetIterator iterateInternal(ResultSet result, 
            Class clazz, ClassLoader loader) 
            throws PersistenceException {
        int concurrency = ResultSet.CONCUR_READ_ONLY; // assume read-only unless reported otherwise

        // If the driver fails on getConcurrency, the failure is only logged. The read-only default
        // then applies, so remove is rejected.
        try {
            concurrency = result.getConcurrency();
        } catch (SQLException se) {
            // Implementation can be broken?
            log.warn("Error in ResultSet.getConcurrency()", se);
        }

        // Only a CONCUR_UPDATABLE result set gets an iterator whose remove deletes rows. Every
        // other concurrency gets one whose remove always throws.
        if (concurrency==ResultSet.CONCUR_UPDATABLE)
            return new ResultSetIteratorImpl(result, clazz, loader);
        else
            return new UnmodifableResultSetIterator(result, clazz, loader);
    }

   /**
    * Iterator over a ResultSet that unpacks each row into a new instance of the class. remove
    * deletes the current row in the database at once, through ResultSet.deleteRow.
    */
   private static class ResultSetIteratorImpl implements ResultSetIterator {
       /**
        * nextCalled is true when rs.next() has already run for the row not yet returned, and
        * hasNext holds that result. canRemove is true when next returned a row that has not been
        * deleted yet.
        */
       private boolean nextCalled;
       private boolean hasNext;
       private boolean canRemove;

       private ResultSet rs;
       private SqlToJavaMapper.UnpackData unpackData;

       /**
        * Creates new iterator
        * @param rs    ResultSet to iterate over
        * @param clazz Java class to convert to
        * @param loader override storage for loading supports
        * @exception PersistenceException   a problem occured
        */
       ResultSetIteratorImpl(ResultSet rs, Class clazz, ClassLoader loader)
                throws PersistenceException
       {
           if (rs==null) throw new NullPointerException("'rs' must not be null");
           if (clazz==null) throw new NullPointerException("'clazz' must not be null");

           this.rs = rs;
           canRemove = false;
           nextCalled = false;
           hasNext = false;
           // The column-to-field mapping is resolved once here and reused for every row. It fails
           // if any column has no matching public field.
           unpackData = SqlToJavaMapper.prepareUnpack(rs, clazz, loader);
       }

       /**
        * Calls ResultSet.next() when necesary and translates
        * SQLException into PersistenceException
        * @throws PersistenceSqlException   a problem occured
        */
       private void callNext() throws PersistenceSqlException {
           try {
               // Repeated hasNext calls must not move the cursor, so rs.next() runs at most once
               // until next consumes the row.
               if (nextCalled) return;
               hasNext = rs.next();
               nextCalled = true;
           } catch(SQLException e) {
              throw new PersistenceSqlException(e);
           }
       }

       public boolean hasNext() throws PersistenceSqlException {
           callNext();
           return hasNext;
       }

       public Object next() throws PersistenceException {
           callNext();
           if (!hasNext) {
               throw new NoSuchElementException();
           }
           canRemove = true;
           // Reset so that the following hasNext or next advances the cursor. unpack below still
           // reads the current row, because the cursor has not moved yet.
           nextCalled  = false;

           return SqlToJavaMapper.unpack(rs, unpackData);
       }

       public void remove() throws PersistenceSqlException {
           // Only one delete is allowed per row returned by next.
           if (!canRemove) {
               throw new IllegalStateException("next not called or removing for 2nd time");
           }
           try {
               rs.deleteRow();
               // Cleared only after a successful delete, so a failed deleteRow can be tried again.
               canRemove = false;
           } catch(SQLException sqle) {
               throw new PersistenceSqlException(sqle);
           }
       }
    }

    /**
     * Used when the result set is not CONCUR_UPDATABLE or its concurrency could not be read.
     * Iteration works as usual, and remove always throws.
     */
    private static class UnmodifableResultSetIterator
            extends ResultSetIteratorImpl {

        UnmodifableResultSetIterator(ResultSet rs, Class clazz, ClassLoader loader)
                throws PersistenceException {
            super(rs, clazz, loader);
        }

        public void remove() {
            throw new UnsupportedOperationException("Working over unmodifiable result set");
        }
    }

    /**
     * Inserts simple object into database.<p>
     * 
     * See also store methos
     * 
     * @param obj simple imstance of object 
     *        which is inserted intodatabase
     * @see com.ixretia.persistence.PersistenceManager#store
     */
    public void insert(Object obj) throws PersistenceException {
         // Flags store=false and insert=true mean a plain insert in its own transaction with a
         // single attempt.
         insertOrUpdateOrStore(obj, false, true);
    }
    
    /**
     * Inserts simple object into database with custom retry policy.<p>
     * 
     * Data are inserted with custom retry policy defined in 
     * <code>RetryPolicy</code> object.  
     *
     * See also store methos
     * 
     * @param anobject simple imstance of object 
     *        which is inserted into database
     * @param policy retry policy   
     * @see com.ixretia.persistence.PersistenceManager#store
     * @see RetryPolicy
     */
    public void insert(Object anobject, RetryPolicy policy) 
        throws PersistenceException {
         // No field filter applies to an insert, so null is passed.
         insertOrUpdateOrStore(anobject, false, true, null, policy);
    }
    
    /**
     * Stores/inserts/updates given Java object object into database.<p>
     * 
     * @param obj simple imstance of object which is stored to database
     * @param store stores (inserts or updates) object if <tt>true</tt>
     * @param insert inserts object if <tt>true</tt> and <tt>store</tt> is 
     *        <tt>false</tt>, otherwise updates
     * @return number of affected records by update, -1 for insert/store
     */
    private int insertOrUpdateOrStore(Object obj, boolean store, boolean insert) 
        throws PersistenceException {
    
            // Without a retry policy, exactly one attempt is made.
            return insertOrUpdateOrStore(obj, store, insert, null);
    }

    /**
     * Stores/inserts/updates given Java object object into database.<p>
     * 
     * Either object is inserted/stored or updated with all field values (if 
     * no filter is defined) or only fields accepted by <tt>filter</tt> are set.
     * 
     * @param obj simple imstance of object which is stored to database
     * @param store stores (inserts or updates) object if <tt>true</tt>
     * @param insert inserts object if <tt>true</tt> and <tt>store</tt> is 
     *        <tt>false</tt>, otherwise updates
     * @param filter filter of fields whose values are set when updated.
     *        If <tt>null</tt>, all fields are set.
     * @return number of affected records by update, -1 for insert/store
     */
    private int insertOrUpdateOrStore(Object obj, boolean store, boolean insert, 
                                      PersistentFieldFilter filter) 
        throws PersistenceException {
        try {
            // The DML below runs in a new read-write transaction owned by this method. It is
            // committed on success and rolled back otherwise.
            TransactionManager tm = getDatabase().getTransactionManager();
            // Need to use READ-WRITE here
            tm.beginReadWrite();
            // Set only after commit returns. Any exception before that, including one thrown by
            // commit, leads to the rollback in the finally block.
            boolean commited = false;
            try {
                ConnectionMonitor con = tm.getConnection();
                int result = -1; // default result for insert/store
                if (store) {
                    // store takes precedence. The insert flag is read only when store is false.
                    store(obj, con);
                }
                else if (insert) {
                    insert(obj, con);
                }
                else {
                    // Only the update path reports an affected-row count. Insert and store leave
                    // the -1 default.
                    result = update(obj, con, filter);
                }
                tm.commit();
                commited = true;
                return result;
            }
            finally {
                if (! commited) {
                    // Oops, rollback everything
                    try {
                        // A rollback failure is only logged, so the exception that aborted the
                        // transaction is the one the caller sees.
                        tm.rollback();
                    } catch (DatabaseCoreException e) {
                      // error in rollback!!!
                      log.error("Cannot rollback failed transaction", e);
                    }
                }
            }
        }
        catch(DatabaseCoreException e) {
            throw new PersistenceDbCoreException (e);
        }
        catch(SQLException e) {
            throw new PersistenceSqlException (e);
        }
    }
    
    /**
     * Stores/inserts/updates given Java object object into database, retrying
     * failed attempts according to the given retry policy.<p>
     * 
     * Either object is inserted/stored or updated with all field values (if 
     * no filter is defined) or only fields accepted by <tt>filter</tt> are set.
     * 
     * @param obj simple imstance of object which is stored to database
     * @param store stores (inserts or updates) object if <tt>true</tt>
     * @param insert inserts object if <tt>true</tt> and <tt>store</tt> is 
     *        <tt>false</tt>, otherwise updates
     * @param filter filter of fields whose values are set when updated.
     *        If <tt>null</tt>, all fields are set.
     * @param policy retry policy, must not be <tt>null</tt>
     * @return number of affected records by update, -1 for insert/store
     */
    private int insertOrUpdateOrStore(Object obj, boolean store, boolean insert, 
                                      PersistentFieldFilter filter, 
                                      RetryPolicy policy) 
        throws PersistenceException {
        
        // Checked before the first attempt, so a null policy never reaches the database.
        if (policy == null) {
            throw new NullPointerException("policy must not be null");
        }
        // The count is 1 for the first attempt. It is passed to the policy after each failure.
        int retryCount = 0;
        while (true) {
            try {
                retryCount++;
                // Each attempt runs in its own transaction, so a failed attempt is rolled back
                // before the next one starts.
                return insertOrUpdateOrStore(obj, store, insert, filter);
            }
            catch(PersistenceException e) {
                // A negative timeout stops retrying and rethrows the last failure. Zero retries at
                // once. A positive value waits that many milliseconds, for example 500 waits half
                // a second.
                long timeout = policy.getRetryTimeout(retryCount, e);
                if (timeout < 0) {
                    // retry is not permited
                    throw e;
                }
                log.warn("Retrying SQL DML operation, last failure: ", e);
                if (timeout != 0) {
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException ie) {
                        // An interrupt ends the retries: the status is restored and the last
                        // failure rethrown.
                        log.warn(ie);
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        }
    }
    
    /**
     * Inserts given Java object into database.<p>
     * 
     * @param obj simple imstance of object which is inserted to database
     * @param con active connection which is used for insert
     */

    public void insert(Object obj, ConnectionMonitor con) 
            throws PersistenceException {
        // No transaction is begun or committed here; the caller owns the connection's transaction.
        try {
            PreparedStatement insertStmt = null;
            try {
                // Uses the cached unfiltered SQL for the class, so all persistent public fields
                // are inserted.
                SqlCommandsData sqlCmdsData = createSqlCommands(obj.getClass());
                insertStmt = con.prepareStatement(sqlCmdsData.insertScript);
                setParamsInInsert(sqlCmdsData, insertStmt, obj);
                insertStmt.executeUpdate();
            }
            finally {
                if (insertStmt != null) {
                    // The statement is closed through the connection monitor even when setting
                    // parameters or executing fails.
                    con.close(insertStmt);
                }
            }
        }
        catch(SQLException e) {
            throw new PersistenceSqlException (e);
        }
        catch(DatabaseCoreException e) {
             throw new PersistenceDbCoreException (e);
        }
    }

    /**
     * Updates given Java object object into database.<p>
     * 
     * @param obj simple imstance of object which is used for update
     * @return number of records affected by update, if > 1 then more than one 
     *         object has been updated  
     */
    public int update(Object obj) throws PersistenceException {
    
        // Updates all non-key persistent fields in its own transaction with a single attempt. It
        // returns the affected-row count.
        return insertOrUpdateOrStore(obj, false, false);
    }
    
    /**
     * Updates given Java object object into database. Only fields filtered by given 
     * <tt>PersistentFieldFilter</tt> object are updated.<p>
     * Note: Primary key fields are always used.
     * 
     * @param obj simple imstance of object which is used for update
     * @param filter filter for values of fields which have to be set ,
     *        it can be <tt>null</tt>
     * @return number of records affected by update, if > 1 then more than one 
     *         object has been updated  
     */
    public int update(Object obj, PersistentFieldFilter filter) 
        throws PersistenceException {
            // A null filter updates all non-key fields. Key fields are always kept for the WHERE
            // clause.
            return insertOrUpdateOrStore(obj, false, false, filter);
    }
    
    
    /**
     * Updates given Java object object into database with custom retry policy. 
     * Only fields filtered by given 
     * <tt>PersistentFieldFilter</tt> object are updated.<p>
     * Note: Primary key fields are always used.
     * 
     * @param obj simple imstance of object which is used for update
     * @param filter filter for values of fields which have to be set ,
     *        it can be <tt>null</tt>
     * @param retryPolicy retry policy
     * @return number of records affected by update, if > 1 then more than one 
     *         object has been updated  
     */
    public int update(Object obj, PersistentFieldFilter filter, RetryPolicy retryPolicy) 
        throws PersistenceException {
            // Retries follow the policy. Each attempt is a separate transaction.
            return insertOrUpdateOrStore(obj, false, false, filter, retryPolicy);
    }


    /**
     * Update Java object obj by data from obj.
     *
     * @param con connection to be used
     * @param obj setting to be updated
     * @return number of affected rows
     * @exception PersistenceException unable to connect
     */
    public int update(Object obj, ConnectionMonitor con) 
                throws PersistenceException {
        // A null filter sets every non-key persistent field.
        return update (obj, con, null);
    }

    /**
     * Update Java object obj by data from obj.
     *
     * @param con connection to be used
     * @param obj setting to be updated
     * @param filter filter for values of fields which have to be set,
     *        it can be <tt>null</tt>
     * @return number of affected rows
     * @exception PersistenceException unable to connect
     */
    public int update(Object obj, ConnectionMonitor con, 
                      PersistentFieldFilter filter) 
                throws PersistenceException {
        try {
            PreparedStatement updateStmt = null;
            try {
                // Filtered commands are built on every call and are not cached, because they
                // depend on the filter.
                SqlCommandsData sqlCmdsData = createSqlCommands(obj.getClass(), filter);
                updateStmt = con.prepareStatement(sqlCmdsData.updateScript);
                setParamsInUpdate(sqlCmdsData,  updateStmt, obj);
                // Returns 0 when no row matches the key values. It returns more than 1 when the
                // key matches several rows.
                return updateStmt.executeUpdate();
            }
            finally {
                if (updateStmt != null) {
                    con.close(updateStmt);
                }
            }
        }
        catch(SQLException e) {
            throw new PersistenceSqlException (e);
        }
        catch(DatabaseCoreException e) {
             throw new PersistenceDbCoreException (e);
        }
    }

    /**
     * Updates or insert given Java object object into database.<p>
     * 
     * @param obj simple imstance of object which is inserted/updates to database
     */
    public void store(Object obj) throws PersistenceException {
        // Check-then-insert-or-update in its own transaction with a single attempt.
        insertOrUpdateOrStore(obj, true, false);
    }
    
    /**
     * Updates or insert given Java object object into database with custom 
     * retry policy.<p>
     * 
     * Data are stored with custom retry policy defined in <code>RetryPolicy</code>
     * object.  
     * 
     * @param anobject simple imstance of object which is stored to database
     * @param policy retru policy   
     * @see RetryPolicy
     */
    public void store(Object anobject, RetryPolicy policy) 
        throws PersistenceException {
        // Retries follow the policy, and the existence check is repeated on every attempt.
        insertOrUpdateOrStore(anobject, true, false, null, policy);
    }

    /**
     * Updates the record of anobject if it already exists, otherwise inserts it.
     *
     * @param con connection to be used
     * @param anobject object to be stored
     * @exception PersistenceException unable to connect
     */
    public void store(Object anobject, ConnectionMonitor con) 
            throws PersistenceException {
        try {
            PreparedStatement checkIsNewStmt = null;
            PreparedStatement storeStmt = null;
            try {
                Class objectClass = anobject.getClass();
                SqlCommandsData sqlCmdsData = createSqlCommands(objectClass);
                ResultSet checkIsNewRs = null;
                // TODO we could decide also about presence of the checkSelect
                // according to the table we are working with
                if (! sqlCmdsData.primaryKey.isEmpty()) {
                    // Where the database supports it, the check select locks the matched row with
                    // UPDLOCK or FOR UPDATE until the transaction ends.
                    String sqlSelect = createCheckSelect(objectClass, sqlCmdsData.primaryKey);
                    checkIsNewStmt = con.prepareStatement(sqlSelect);
                    int limit = sqlCmdsData.primaryKey.size();
                    for (int i = 0; i < limit; i++) {
                        Field cPkF = (Field) sqlCmdsData.primaryKey.get(i);
                        // Parameters are bound in primaryKey list order, which is the order of the
                        // conditions createCheckSelect writes into WHERE.
                        setStatementParam(checkIsNewStmt, i + 1, cPkF, anobject);
                    }
                    checkIsNewRs = checkIsNewStmt.executeQuery();
                }
                // Any returned row means the record exists and is updated. No row, or no key,
                // means an insert.
                if ((checkIsNewRs != null) && checkIsNewRs.next()) { // it is an old record
                    storeStmt = con.prepareStatement(sqlCmdsData.updateScript);
                    setParamsInUpdate(sqlCmdsData, storeStmt, anobject);
                    storeStmt.executeUpdate();
                }
                else { // no record found, new one
                    storeStmt = con.prepareStatement(sqlCmdsData.insertScript);
                    setParamsInInsert(sqlCmdsData, storeStmt, anobject);
                    storeStmt.executeUpdate();
                }
            }
            finally {
                if (checkIsNewStmt != null) {
                    con.close(checkIsNewStmt);
                }
                if (storeStmt != null) {
                    con.close(storeStmt);
                }
            }
        }
        catch(SQLException e) {
            throw new PersistenceSqlException (e);
        }
        catch(DatabaseCoreException e) {
             throw new PersistenceDbCoreException (e);
        }
    }
  
    /**
     * Create sql command for checking is object has been already inserted to DB.
     *
     * @param clazz class for which store command is generated
     * @param pk list of primary key fields
     * @return  select code for check of existence of object
     */
    private static String createCheckSelect(Class clazz, List pk) 
        throws PersistenceException {
        // Builds, for example, "SELECT 1 FROM T WHERE aPK=? AND bPK=? FOR UPDATE" for key fields
        // aPK and bPK.
        DatabaseSchemaHelper  dbSchemaHelper =
            DatabaseSchemaHelper.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT 1 FROM ");
        sb.append(ClassParser.getTableNameFor(clazz));
        // The MS SQL table hint has to follow the table name directly, before WHERE.
        if (dbSchemaHelper.supportMsSqlHintForUpdate()) {
            sb.append(" WITH (UPDLOCK)");
        }
        sb.append(" WHERE ");
        int limit = pk.size();
        for (int i = 0; i < limit; i++) {
            if (i != 0) {
                sb.append(" AND ");
            }
            sb.append(((Field)pk.get(i)).getName());
            sb.append("=?");
        }
        // FOR UPDATE has to be the last clause, so it is appended after the key conditions.
        if (dbSchemaHelper.supportsSelectForUpdate()) {
            sb.append(" FOR UPDATE");
        }
        return sb.toString();
    }

    /**
     * Sets parameters of update statement; non-key fields fill the SET part,
     * primary key fields the WHERE part
     * @param insData data for update operation
     * @param storeStmt statement
     * @param o instance of the object
     */
    private static void setParamsInUpdate(SqlCommandsData insData, 
                                          PreparedStatement storeStmt, Object o) 
            throws PersistenceException {
        // SET placeholders come first and WHERE placeholders after them. For example, with 5
        // columns of which 2 are keys, non-key fields take positions 1 to 3 and key fields take 4
        // and 5.
        int updPos = 1; // index for setting update parameters
        int limit = insData.columns;
        int pkPos = limit - insData.primaryKey.size() + 1;
        for (int i = 0; i < limit; i++) {
            Field curField = (Field) insData.params.get(i);
            // The same "PK" name suffix decides keys as in createSqlCommands. This keeps the
            // parameter positions in line with the generated SQL.
            if (curField.getName().endsWith("PK")) {
                setStatementParam(storeStmt, pkPos++, curField, o);
            }
            else {
                setStatementParam(storeStmt, updPos++, curField, o);
            }
        }
    }
  
    
    /**
     * Sets parameters of insert statement
     * @param sqlCmdsData data for insert operation
     * @param storeStmt statement
     * @param o instance of the object
     */
    private static void setParamsInInsert(SqlCommandsData sqlCmdsData, PreparedStatement storeStmt, Object o) 
        throws PersistenceException {
    
        // params holds the fields in the same order as the insert column list, so the 1-based
        // position i matches column i.
        int limit = sqlCmdsData.columns;
        for (int i = 1; i <= limit; i++) {
            Field curField = (Field)sqlCmdsData.params.get(i-1);
            setStatementParam(storeStmt, i, curField, o);
        }
    }

    /**
     * Sets the value of field <tt>fromField</tt> of object <tt>o</tt> as
     * parameter at position <tt>colIndex</tt> of the PreparedStatement pstmt.
     *
     * @param pstmt PreparedStatement to set parameter in
     * @param colIndex   1 based index position in the statement
     * @param fromField Field to read out.
     * @param o object whose field value is used
     */
    private static void setStatementParam(PreparedStatement pstmt, 
                                          int colIndex, Field fromField,
                                          Object o) 
        throws PersistenceException {
        try {
            Class fieldType = fromField.getType();
            FieldSetterManager.FieldSetter fs = 
            DatabaseSchemaHelper.getInstance().findSetter(fieldType, null);
            if (fs == null) {
                // A field type without a registered setter falls back to the default setter.
                fs = DatabaseSchemaHelper.getInstance().getDefaultSetter();
            }
            fs.setStatement(pstmt, colIndex, fromField, o);
        }
        catch(SQLException e) {
            // Wrap SQLException by PersistenceSqlException
             throw new PersistenceSqlException("Problem with "+fromField+": "+ e.getMessage(), e);
        } 
        catch(IllegalArgumentException e) {
             // Reflection failures are reported with the field that caused them.
             throw new PersistenceException("Problem with "+fromField+": "+ e.getMessage(), e);
        }
        catch(IllegalAccessException e) {
             throw new PersistenceException("Problem with "+fromField+": "+ e.getMessage(), e);
        }
    }


    /**
     * Holds objects which are used when Java object is either inseretd, 
     * updated or stored. 
     */
    
    private static class SqlCommandsData {
        
        /** SQL text used for insert */
        String insertScript;
        
        /** SQL text used for update */
        String updateScript;
        
        /** number of columns */
        int columns;
        
        /** list of column parameters in transformer */
        List params;
        
        /** List of Fields laying on primary key of given table */
        List primaryKey = new ArrayList();

        public String toString() {
            return "SqlCommandsData: insertScript="+insertScript+
                ", updateScrip="+updateScript+", columns="+
                columns+", params="+params+", PK="+primaryKey;
        }
    }

    /** Data for SQL commands for given classes */
    private static Map sqlCommandsCache = Collections.synchronizedMap(new HashMap());
    
    /**
     * Prepare SqlCommandsData containing data for insertion of Java object of given class.
     * 
     * Note: It also stores created SqlCommandsData for respective class into <tt>sqlCommandsCache</tt> 
     * cache.
     * 
     * 
     * @param clazz Java class
     */
    private static SqlCommandsData createSqlCommands(Class clazz) 
        throws PersistenceException {

        return createSqlCommands(clazz, null);
    }

    private static final String COMMA_SPACE = ", ";
    
    /**
     * Prepare SqlCommandsData containing data for insertion of Java object of given class.
     * 
     * Note: When no filter is given, it also stores created SqlCommandsData for respective 
     * class into <tt>sqlCommandsCache</tt> cache.
     * 
     * @param clazz java class
     * @param filter filter of fields to be used, can be <tt>null</tt>
     */
    private static SqlCommandsData createSqlCommands(Class clazz, 
                            PersistentFieldFilter filter) 
        throws PersistenceException {

        // The cache is used only without a filter, because a filtered field set differs from one
        // call to the next.
        SqlCommandsData res = null;
        if (filter == null) {
            res = (SqlCommandsData) sqlCommandsCache.get(clazz);
            if (res != null) {
                return res;
            }
        }
        
        // getFields returns only public fields, including inherited ones. Their order is not
        // specified, but this one array drives both SQL texts and params, so the positions match.
        Field[] fields = clazz.getFields();
    
        res = new SqlCommandsData();
        res.params = new ArrayList(fields.length);
        
        StringBuffer insColNames = new StringBuffer();
        StringBuffer updColNames = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            Field curField = fields[i];
            if (ClassParser.canBePersistentField(curField)) {
                // Key fields pass even when the filter rejects them, so the update's WHERE clause
                // always names the whole key.
                if (filter == null ||
                    filter.checkField(curField) ||
                    curField.getName().endsWith("PK")) {
                    String fieldName = curField.getName();
                    if (insColNames.length()!=0) insColNames.append(COMMA_SPACE);
                    insColNames.append(fieldName);

                    if (fieldName.endsWith("PK")) {
                        res.primaryKey.add(curField);
                    }
                    else {
                        // only non-key fields are set by update
                        if (updColNames.length() != 0) updColNames.append(COMMA_SPACE);
                        updColNames.append(fieldName).append("=?");
                    }
        
                    // columns counts every kept field, keys included. It sizes the insert values
                    // and bounds the parameter loops.
                    res.columns ++;
                    res.params.add(curField);
                }
            }
        }

        String tableName = ClassParser.getTableNameFor(clazz);
        
        // For fields idPK and name this gives "INSERT INTO T(idPK, name) VALUES (?, ?)".
        res.insertScript = "INSERT INTO " + tableName + "(" + 
                            insColNames + ") VALUES " + 
                            getPreparedInsertValues(res.columns);
        
        if (!res.primaryKey.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            int limit = res.primaryKey.size();
            for (int i = 0; i < limit; i++) {
                Field cPkCol = (Field)res.primaryKey.get(i);
                if (i != 0) {
                    sb.append(" AND ");
                }
                sb.append(cPkCol.getName()); 
                sb.append("=?");
            }
            // For fields idPK and name this gives "UPDATE T SET name=? WHERE idPK=?".
            res.updateScript = "UPDATE " + tableName ;
            // workaround for MsSql table lock in order to prevent deadlocks
            if (DatabaseSchemaHelper.getInstance().supportMsSqlHintForUpdate() &&
                tableName.equals("DbSequenceData")) {
                res.updateScript = res.updateScript + " WITH (TABLOCKX)";
            }
            res.updateScript = res.updateScript + " SET " +
                                updColNames + 
                                " WHERE " + sb.toString();
        }
        if (filter == null) {
            // Cached per class for the life of the class loader; later unfiltered calls reuse it.
            sqlCommandsCache.put(clazz, res);
        }
        
        return res;
    }

    /**
     * Returns prepared SQL sequence of values for <tt>count</tt> of comma separated 
     * prepared parameters (not values). Resulted string is enclosed in brackets '(<params...>)'.
     * <p>
     * Example:  (?, ?, ?, ?)
     * 
     * @param count number of prepared parameters in the result SQL sequence 
     * @return generated SQL sequence of values
     */
    private static String getPreparedInsertValues(int count) {
        // The capacity is only an initial size. Each placeholder after the first needs 3
        // characters ("?, ").
        StringBuffer sb = new StringBuffer(count * 3);
        sb.append('(');
        // A count of 3 gives "(?, ?, ?)" and a count of 0 gives "()".
        for (; count > 0; count--) {
            sb.append('?');
            if (count > 1) {
                sb.append(COMMA_SPACE);
            }
        }
        sb.append(')');
        return sb.toString();
    }
  
    public Database getDatabase() throws PersistenceDbCoreException {
        try {
            // Looked up through ApiManager on every call rather than held in a field.
            return ApiManager.getApiManager().getDatabase();
        }
        catch(DatabaseCoreException e) {
            throw new PersistenceDbCoreException("Cannot get ApiManager", e);
        }
    }
}
