/*
 * Builds the backend's quoter, connection initializer, driver manager, connection pool and
 * transaction manager, then configures them from the database configuration. The constructor
 * creates every member unconfigured, and the transaction manager gets the same pool object at that
 * point. Because of this, init must run before any connection is requested. Inside init, the
 * quoter and connection initializer are set up first, then the driver, then the pool that draws
 * its connections from that driver. shutdown passes the pool to a Shutdown implementation looked
 * up by interface name.
 */
package com.ixretia.uddi.database;

import com.garnetor.debug.Category;
import com.ixretia.uddi.database.config.DatabaseConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Represents the member of the Backend.
 * 
 */
public class Database implements AbstractManager  {

	private TransactionManager transactionManager;

    private ConnectionPool connectionPool;
    
    private DriverManager driverManager;

    private QuoterManager quoter;

    private ConnectionInitializerManager connectionInitializer;
    
    private ApiManager apiManager;
    
    private static Category log = Category
        .getCategory("database_core.com.ixretia.uddi.database.Database");

    /**
     * Guards registration so that calling init more than once registers this instance with the
     * config helper only on the first call.
     */
    private boolean registered = false;

    /**
     * Creates this instance and its members.
     */
    public Database(ApiManager apiManager) {
        this.apiManager = apiManager;
        
        quoter = new QuoterManager();

        connectionInitializer = new ConnectionInitializerManager();
        
        // The driver manager holds the same connection initializer that init configures later, so
        // init must set up the initializer before the driver manager.
        driverManager = new UDDIDriverManager(connectionInitializer);
        
        connectionPool = new ConnectionPool();
        
        // The pool is still empty here; it only gets its driver and connections when init calls
        // connectionPool.init.
        transactionManager = new TransactionManager(connectionPool);
    }

    /**
     * Initializes the quoter, connection initializer, driver and connection pool from the configuration.
     * @throws DatabaseCoreException 
     */
    public void init() throws DatabaseCoreException {

    	DatabaseConfigHelper databaseConfigHelper = apiManager.getDatabaseConfigHelper();
    	
        // lazy registration
        if (!registered) {
            databaseConfigHelper.register(this);
            registered = true;
        }

        String quoterImpl = databaseConfigHelper.getDatabaseDependantBackendMap(Quoter.class.getName());
        // A Quoter mapping is required. The ConnectionInitializer mapping read next is not checked
        // and may be passed on as null.
        if (quoterImpl == null) {
        	throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_MISSING_DB_MAPPING
        			, DatabaseCoreBundle.getString("ERROR_12044_MissingDbMapping_P1", Quoter.class.getName()));
        }
        quoter.init(quoterImpl);
        
        String connectionInitializerImpl = databaseConfigHelper.getDatabaseDependantBackendMap(ConnectionInitializer.class.getName());        
        
        connectionInitializer.init(connectionInitializerImpl);
        
        String driverImpl = databaseConfigHelper.getDatabaseDependantBackendMap(Driver.class.getName());
        if (driverImpl == null) {
        	throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_MISSING_DB_MAPPING
        			, DatabaseCoreBundle.getString("ERROR_12044_MissingDbMapping_P1", Driver.class.getName()));
        }
        DatabaseConfig.Database database = databaseConfigHelper.getDatabase();
        driverManager.init(driverImpl, database.getDriverProperty());
        
        com.ixretia.uddi.database.config.ConnectionPool connectionPool = database.getConnectionPool();
        if (connectionPool == null) {
            log.debug("connection pool missing");
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_MISSING_ELEMENT
        			, DatabaseCoreBundle.getString("ERROR_12042_MissingElement_P1", "database/poolConfig"));
        }
        // Pool init opens defaultPoolSize connections through driverManager and schedules the
        // sweeper; the cleaning interval is in hours, so 2 gives 7,200,000 ms.
        this.connectionPool.init(driverManager, connectionPool.getDefaultPoolSize(), connectionPool.getMaxPoolSize(), connectionPool.getPoolCleaningInterval(), connectionPool.getPreparedStatementCacheSize());
       }

    /**
     * Shutdown the backend.
     */
    public void shutdown() {
    	try {
			// Both lookup and shutdown failures are only logged at info level, so shutdown never
			// throws these checked exceptions.
			Shutdown shutdownManager = (Shutdown) apiManager.getDatabaseDependantInstance(Shutdown.class.getName());
			shutdownManager.shutdown(connectionPool);
		} catch (DatabaseCoreException e) {
			log.info("DatabaseCoreException", e);
		} catch (SQLException e) {
			log.info("SQLException", e);
		}
    }

    /**
     * Returns transaction manager.
     * @return Transaction manager.
     */
    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    /**
     * Return quoter.
     * @return Quoter.
     */
    public Quoter getQuoter() {
        return quoter;
    }
    
    /**
     * Returns <code>TransactionInitializerHelper</code>.
     * 
     * @return TransactionInitializerHelper.
     */
    public TransactionInitializerHelper getTransactionInitializerHelper() {
    	return this.transactionManager.getTransactionInitializerHelper();
    }

    /**
     * Returns connection without transactions support. It has AutoCommit=true.
     * @return Connection without transactions (with AutoCommit = true).
     * @throws DatabaseCoreException
     */
    public ConnectionMonitor getNoTxConnection() throws DatabaseCoreException {
    	Connection conn = null;
    	try {
            // This may block until another thread releases a connection, once maxPoolSize
            // connections are lent out.
            conn = connectionPool.getConnection();
            conn.setAutoCommit(true);
            return new ConnectionMonitor(conn, connectionPool.getPreparedStatementCache());
        } catch (SQLException e) {
            // A connection taken before setAutoCommit failed goes back to the pool.
            if (conn != null) {
                connectionPool.releaseConnection(conn);
            }
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION
            		, DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"), e);        	
        }
    }
    
    /**
     * Releases connection (returns it to connection pool).
     * @param connMon Connection monitor.
     * @throws DatabaseCoreException
     */
    public void releaseNoTxConnection(ConnectionMonitor connMon) throws DatabaseCoreException {
    	try {
    		// Autocommit is reset to false before the connection goes back to the pool. If this
    		// throws, the connection is neither released nor invalidated.
    		connMon.getUnderliedConnection().setAutoCommit(false);
            connectionPool.releaseConnection(connMon.getUnderliedConnection());
			// The monitor is invalidated after the release, so it cannot go on using a connection
			// that the pool may already have lent to another caller.
			connMon.invalidateConnection();
        } catch (SQLException e) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_IN_TRANSACTION
            		, DatabaseCoreBundle.getString("ERROR_12032_InTransaction"), e);        	
    	}
    }
}
