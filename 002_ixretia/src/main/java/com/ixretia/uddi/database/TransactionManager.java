package com.ixretia.uddi.database;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.utils.FramedThreadLocalMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * It's the responsibility of the TransactionManager
 * to manage the JDBC transactions providing the database connections.
 * <p/>
 */
public class TransactionManager
{
   /**
    * Shared by all instances; genId is synchronized so managers built on different threads never
    * draw the same number. After Integer.MAX_VALUE the counter wraps to negative values.
    */
   private static int idGenerator = 0;

   private synchronized static int genId() {
      return idGenerator++;
   }
   /**
    * The connection pool.
    */
   private ConnectionPool connectionPool;
   /*
   * The connnection identifier.
   */
   private String connectionIdentifier;
   /*
   * The transaction info identifier.
   */
   private String infoIdentifier;
   private static Category log = Category.getCategory("database_core."
                                               + TransactionManager.class.getName());
   private TransactionInitializerHelper transactionInitializerHelper;

    /**
    * Creates a <code>TransactionManager</code> and initialises it with the pool <code>connectionPool</code>
    * Each instance created by this constructor gets a new generated identifier.
    * @param connectionPool connection pool to initialise the manager
    */
   public TransactionManager(ConnectionPool connectionPool) {
      // The first manager built this way gets id "0", so its slot keys are "0_TM_CONNECTION" and
      // "0_TM_INFO".
      this(connectionPool,""+genId());
   }

   /**
    * This method is responsible of initializing <code>this</code>
    * the id will determine the connection to be accessed in the database. it is needed for distinct
    * databases since the connection will no be shared. so if a single transaction needs to access 2
    * distinct databases, it should be initialized with 2 different ids.
    * @param connectionPool The connection pool
    * @param id the conn identifier
    */
   public TransactionManager(ConnectionPool connectionPool, String id) {
      // These keys name this manager's per-thread slots. Two managers given the same id share one
      // connection and one transaction info on a thread, and distinct ids keep them apart.
      this.connectionIdentifier = id+"_TM_CONNECTION";
      this.infoIdentifier = id+"_TM_INFO";
      init(connectionPool);
      transactionInitializerHelper = new TransactionInitializerHelper();
   }

   /**
    * This method is responsible of initializing
    * <code>this</code>
    *
    * @param connectionPool The connection pool
    */
   private void init(ConnectionPool connectionPool) {
      this.connectionPool = connectionPool;
   }

   /**
    * This method starts the read_only transaction process.
    *
    * @throws DatabaseCoreException If the process can't open the connection.
    */
   public void beginReadOnly() throws DatabaseCoreException {
      TransactionInfo info = getTransactionInfo();
      info.beginReadOnly();
   }

   /**
    * This method starts the read_write transaction process.
    *
    * @throws DatabaseCoreException If the process can't open the connection.
    */
   public void beginReadWrite() throws DatabaseCoreException {
      TransactionInfo info = getTransactionInfo();
      info.beginReadWrite();
   }

   /**
    * Gets the transcation info, opening a new connection
    * and transaction info for the current thread if none exists yet.
    *
    * @return TransactionInfo The Instance of the transcation info.
    * @throws DatabaseCoreException If the instance can't be created.
    */
   private TransactionInfo getTransactionInfo() throws DatabaseCoreException {
      // Only the first begin on a thread opens a connection. Nested begins find the stored info
      // and reuse it.
      TransactionInfo info = (TransactionInfo) FramedThreadLocalMap.get(infoIdentifier);
      if (info==null) {
         Connection conn = null;
         // The loop exits only with a connection that passed the dummy query, or by an exception
         // from getConnectionFromPool.
         while (true) {
            conn = getConnectionFromPool();
            if (isAlive(conn))
               break;
            log.warn("Reinitializing JDBC connection pool");
            connectionPool.reinit();
         }  // end of while
         // Both slots are filled before initTransaction runs. suspendTransaction treats one slot
         // set without the other as an internal error.
         FramedThreadLocalMap.set(connectionIdentifier, new ConnectionMonitor(conn, connectionPool.getPreparedStatementCache()));
         info = new TransactionInfo();
         FramedThreadLocalMap.set(infoIdentifier, info);
         transactionInitializerHelper.initTransaction(conn);
      }
      return info;
   }

   /**
    * A null from the pool and an SQLException are both reported as error 12021.
    */
   private Connection getConnectionFromPool()
    throws DatabaseCoreException
   {
      Connection conn = null;
      try {
         conn = connectionPool.getConnection();
      } catch(SQLException e) {
         throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION,
               DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"),
               e);
      }
      if (conn==null)
         throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION,
            DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"));
      return conn;
   }

   /**
    * This method stop the transaction process.
    *
    * @throws DatabaseCoreException If the process can't open the connection.
    */
   public void end() throws DatabaseCoreException {
      TransactionInfo info = (TransactionInfo) FramedThreadLocalMap.get(infoIdentifier);
      if (info == null) {
         throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_NO_TRANSACTION,
                                         DatabaseCoreBundle.getString("ERROR_12031_NoTransaction"));
      }
      info.end();
      // Only when getDeep() returns 0 is the connection given back. Inner ends leave it bound to
      // the thread.
      if (info.getDeep() == 0) {
         ConnectionMonitor connection = (ConnectionMonitor) FramedThreadLocalMap.get(connectionIdentifier);
         // Slots are cleared before the rollback, so the thread sees no transaction even if the
         // rollback throws.
         FramedThreadLocalMap.set(connectionIdentifier, null);
         FramedThreadLocalMap.set(infoIdentifier, null);
         try {
            // rollback transaction
            connection.rollback();
         } catch (SQLException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_IN_TRANSACTION,
                                            DatabaseCoreBundle.getString("ERROR_12032_InTransaction"),
                                            e);
         } finally {
            // As in rollback(), the connection returns to the pool even when the rollback fails.
            connectionPool.releaseConnection(connection.getUnderliedConnection());
            // The monitor is invalidated after its underlying connection goes back to the pool. It
            // must not be used after this.
            connection.invalidateConnection();
         }
      }
   }

   /**
    * This method commits the current running transaction.
    * If the current thread is not involved in a transaction an
    * exception will be rised.
    *
    * @throws SQLException          In an error case.
    * @throws DatabaseCoreException If a transaction doesn't ran
    */
   public void commit() throws SQLException, DatabaseCoreException {
      TransactionInfo info = (TransactionInfo) FramedThreadLocalMap.get(infoIdentifier);
      if (info == null) {
         throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_NO_TRANSACTION,
                                         DatabaseCoreBundle.getString("ERROR_12031_NoTransaction"));
      }
      info.commit();
      if (info.getDeep() == 0) {
         ConnectionMonitor connection = (ConnectionMonitor) FramedThreadLocalMap.get(connectionIdentifier);
         // The commit runs before the slots are cleared. If it throws, the slots stay set and a
         // later rollback or end can still find the transaction.
         connection.commit();
         FramedThreadLocalMap.set(connectionIdentifier, null);
         FramedThreadLocalMap.set(infoIdentifier, null);
         connectionPool.releaseConnection(connection.getUnderliedConnection());
         connection.invalidateConnection();
      }
   }

   /**
    * This method rolls-back the transaction process.
    *
    * @throws DatabaseCoreException In an error case.
    */
   public void rollback() throws DatabaseCoreException {
      TransactionInfo info = (TransactionInfo) FramedThreadLocalMap.get(infoIdentifier);
      if (info == null) {
         throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_NO_TRANSACTION,
                                         DatabaseCoreBundle.getString("ERROR_12031_NoTransaction"));
      }
      info.rollback();
      if (info.getDeep() == 0) {
         ConnectionMonitor connection = (ConnectionMonitor) FramedThreadLocalMap.get(connectionIdentifier);
         FramedThreadLocalMap.set(connectionIdentifier, null);
         FramedThreadLocalMap.set(infoIdentifier, null);
         try {
            connection.rollback();
         } catch (SQLException e) {
            log.debug("rollback:",e);
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_IN_TRANSACTION,
            DatabaseCoreBundle.getString("ERROR_12032_InTransaction"),
            e);
         } finally {
            // The release is in finally, so the connection returns to the pool even when the
            // rollback fails.
            connectionPool.releaseConnection(connection.getUnderliedConnection());
            connection.invalidateConnection();
         }
      }
   }

   /**
    * Please call this method when having a transaction running
    * @return the connection to access the database and operate upon it
    */
   public ConnectionMonitor getConnection() {
      // Returns null when no transaction is running on this thread.
      return (ConnectionMonitor) FramedThreadLocalMap.get(connectionIdentifier);
   }

   /**
    * Returns a long representing the transaction id. Should be called only from inside a transaction
    * @throws NullPointerException if the method is called without an existing transaction.
    * @return the transaction id.
    */
   public long getTransactionId() {
      return ((TransactionInfo) FramedThreadLocalMap.get(infoIdentifier)).getTransactionId();
   }

   /**
    * This function executes a dummy query to check that the connection is still
    * opened.
    */
   private boolean isAlive(Connection connection) {
      // Any exception, runtime ones included, marks the connection as dead. A failure to close the
      // statement is only logged and does not change the result.
      String checkDatabase = connectionPool.getDummyQuery();

      Statement stmt = null;
      try {
         stmt = connection.createStatement();

         // liveness probe
         stmt.executeQuery( checkDatabase );
         return true;
      } catch(Exception e) {
         return false;
      } finally {
         if (stmt!=null)
            try {
               stmt.close();
            } catch (SQLException e) {
               log.warn("SQLException in isAlive: ",e);
            }
      }
   }

   public TransactionInitializerHelper getTransactionInitializerHelper() {
      return transactionInitializerHelper;
   }

   /**
    * Checks only the info slot of the current thread.
    */
   public boolean transactionStarted() {
      return FramedThreadLocalMap.get(infoIdentifier)!=null;
   }

    /**
    * Class for remembering tx context - its state.
    */
   public static class TransactionContext
   {
      // members
      private TransactionInfo info;
      private ConnectionMonitor connection;

      // ctor
      private TransactionContext(TransactionInfo info, ConnectionMonitor connection) {
         this.info = info;
         this.connection = connection;
      }

      // test methods

      /**
       *
       * @return true if tx is rollbacked, false otherwise
       */
      public boolean isRollbacked() {
         // Reads the rollback field of the saved info directly.
         return info.rollback;
      }


      // other methods
      public String toString() {
         return "TransactionContext: info=" + info + ", connection=" + connection;
      }
   }   // TransactionContext

   /**
    * Suspends transaction (if exists) for current thread.
    * @return null if no transaction exists
    */
   public TransactionContext suspendTransaction() {
      // Both slots null means nothing to suspend, and exactly one null is an inconsistent state.
      // Otherwise both are detached, so the thread can begin a new transaction on a fresh
      // connection.
      TransactionInfo info = (TransactionInfo) FramedThreadLocalMap.get(infoIdentifier);
      ConnectionMonitor conn = (ConnectionMonitor) FramedThreadLocalMap.get(connectionIdentifier);

      // early return
      if(info == null && conn == null)
         return null;

      // sanity check
      if(info == null || conn == null)
         throw new IllegalStateException("Internal error in db_core, tx context not complete");
      
      // suspend
      FramedThreadLocalMap.set(connectionIdentifier, null);
      FramedThreadLocalMap.set(infoIdentifier, null);

      // create return object
      return new TransactionContext(info, conn);
   }

   /**
    * Resumes previously suspended transaction in context contextToRestore for current thread.
    *
    * @param contextToRestore context to restore
    * @throws IllegalStateException in case tx already started
    */
   public void resumeTransaction(TransactionContext contextToRestore) {
      // sanity check
      if(transactionStarted())
         throw new IllegalStateException("Incorrect db_core use: tx already running");

      // sanity check
      if(contextToRestore.info == null || contextToRestore.connection == null)
         throw new IllegalArgumentException("Invalid contextToRestore");

      // restore
      FramedThreadLocalMap.set(connectionIdentifier, contextToRestore.connection);
      // The thread slots are refilled before the context is emptied.
      FramedThreadLocalMap.set(infoIdentifier, contextToRestore.info);

      // reset input paramater - it is no longer valid
      contextToRestore.connection = null;
      // Emptying the context lets it be resumed only once. A second resume throws
      // IllegalArgumentException.
      contextToRestore.info = null;
   }
}
