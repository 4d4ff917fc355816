package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Thread safe Database Connection Pool.
 * 
 */
public class ConnectionPool {
	
    /**
     * Idle connections ready to hand out, all of them also in allConnections. Connections are
     * taken from the front and the sweeper removes them from the back.
     */
    protected Vector pool = null;
    
    /**
     * Every connection the pool has opened, whether idle or lent out. Sweeping and closing work
     * from this list.
     */
    protected Vector allConnections = null;

    private PreparedStatementCache pstmtCache = null;
    
    private Driver driver;
    
    private Timer timer = null;
    
    private static Category log = Category
        .getCategory("database_core.com.ixretia.uddi.database.ConnectionPool");
    
	/**
	 * Connections lent out and not yet released.
	 */
	private int currentlyUsedConnections;
    /**
     * Peak of currentlyUsedConnections since the last sweep. The sweeper keeps at least this many
     * connections open.
     */
    private int maxUsedTogether;
    
    // Connection pool configuration parameters
    private int defaultPoolSize;
    private int maxPoolSize;
    private int cleaningInterval;
    private int preparedStatementCacheSize;
    
    /**
	 * @param driver The connection source.
	 * @param defaultPoolSize The default connection count in pool.
	 * @param maxPoolSize Maximal connection count in pool.
	 * @param cleaningInterval Pool cleaning interval in hours.
	 * @param preparedStatementCacheSize Size of the prepared statement cache.
	 * @throws DatabaseCoreException
	 */
	public synchronized void init(Driver driver, int defaultPoolSize, int maxPoolSize, int cleaningInterval, int preparedStatementCacheSize) throws DatabaseCoreException {
		
		this.driver = driver;
		this.defaultPoolSize = defaultPoolSize;
		this.maxPoolSize = maxPoolSize;
		this.cleaningInterval = cleaningInterval;
		this.preparedStatementCacheSize = preparedStatementCacheSize;
		
		reinit();
	}

	/**
     * Creates defined number of new connections for the first time or recreates all connections after
     * disconnection. 
     * @throws DatabaseCoreException
     */
    public synchronized void reinit() throws DatabaseCoreException {
        
    	// Cached statements belong to the old connections, so the cache is destroyed before those
    	// connections are closed.
    	if (pstmtCache != null) {
    		pstmtCache.destroy();
    	}

    	// closeConnections also cancels the previous timer, so only the new sweeper stays
    	// scheduled.
    	if (allConnections != null) {
    		closeConnections();
    	}
        
        pool = new Vector(defaultPoolSize);
        allConnections = new Vector(defaultPoolSize);
        pstmtCache = new PreparedStatementCache(preparedStatementCacheSize);
        
        try {
        	Connection conn;
			for (int i = 0; i < defaultPoolSize; i++) {
                conn = driver.getConnection();
                // A null from the driver is treated as a failure. Connections opened before it
                // stay in both lists.
                if (conn == null) {
                    throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION
                        , DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"));
                }
                pool.add(conn);
                allConnections.add(conn);
            }
		} catch (SQLException e) {
			throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION
					, DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"), e);
		}

		// Daemon timer, so a pending sweep does not keep the JVM running.
		timer = new Timer(true);
        // Hours to milliseconds: 2 hours gives 2*1000*60*60 = 7,200,000 ms. The first sweep runs
        // one interval after init.
        long interval = cleaningInterval*1000L*60*60;
        timer.schedule(new ConnectionPoolSweeper(this), interval, interval);

        currentlyUsedConnections = 0;
        maxUsedTogether = 0;
        
        log.debug("Initialization, maxPoolSize: " + maxPoolSize + ", currentlyUsedConnections: " + currentlyUsedConnections);
    }
	
	/**
	 * Close connection source.
	 */
	public void destroy() {
		if (pstmtCache != null) {
			pstmtCache.destroy();
		}
		closeConnections();
	}
	
	/**
	 * Method should be called periodically for cleaning unused connections.
	 * 
	 */
	public synchronized void sweepConnections() {
		log.debug("sweepConnections()");

		// Connections above the larger of the configured size and the recent peak. With 10 open, a
		// default of 5 and a peak of 7, 3 are closed.
		int count = allConnections.size() - Math.max(defaultPoolSize, maxUsedTogether);
		
		while (count > 0) {
			// get last connection from pool and delete it
			int connIndex = pool.size() - 1;
			// Only idle connections are closed, never lent-out ones, so fewer than count may be
			// removed.
			if (connIndex < 0) {
				break;
			}
			Connection conn = (Connection) pool.get(connIndex);
			pool.remove(connIndex);
			allConnections.remove(conn);
			count--;
			
			try {
				pstmtCache.closeConnection(conn);
				conn.close();
			} catch (SQLException e) {
				log.error(DatabaseCoreBundle.getString("ERROR_12062_CloseConnection"), e);
			}			
		}
		
		// The next period's peak starts from the current use.
		maxUsedTogether = currentlyUsedConnections;
	}

    /**
     * Closes all connections and removes them from pool.
     * 
     */
    public synchronized void closeConnections() {
    	
    	if (timer != null) {
    		timer.cancel();
    	}
    	
    	if (allConnections != null) {
    		while (allConnections.size() > 0) {
    			// get first connection from pool and delete it
    			Connection conn = (Connection) allConnections.remove(0);
    			try {
    				pstmtCache.closeConnection(conn);
    				conn.close();
				} catch (SQLException e) {
					log.error(DatabaseCoreBundle.getString("ERROR_12062_CloseConnection"), e);
				}			
    		}
    	}
    	
    	// Fresh empty lists leave the pool usable after closing, and reinit refills them.
    	allConnections = new Vector();
    	pool = new Vector();
    }

    /**
     * Returns a connection from the pool. If there is no such free connection, new will be created or thread will wait for free connection.
     * 
     * @return Connection.
     * @throws SQLException
     * @throws DatabaseCoreException 
     */
    public synchronized Connection getConnection() throws SQLException, DatabaseCoreException {
    	
    	Connection conn = getConnectionFromPool();
    	
        if (conn == null) {
            // The pool is empty here, so every open connection is lent out and this count equals
            // the total.
            if (currentlyUsedConnections < maxPoolSize) {
            	conn = driver.getConnection();
                if (conn == null) {
                    throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION
                         , DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"));
                }
                // A new connection is only recorded. It joins the idle list when it is released.
                allConnections.add(conn);
            } else {
                do {
                    try {
                    	log.debug("wait ...");
                        // Waiting releases the monitor, and notifyAll in releaseConnection wakes
                        // this thread. An interrupt ends the wait with error 12021 and stays set.
                        wait();
                    } catch (InterruptedException e) {
                    	log.debug("... wake up");
                    	Thread.currentThread().interrupt();
                    	throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_OBTAIN_CONNECTION
                    	    , DatabaseCoreBundle.getString("ERROR_12021_ObtainConnection"), e);
                    }
                    // Another woken thread may have taken the connection first, so the pool is
                    // checked again.
                    conn = getConnectionFromPool();
                } while (conn == null);
            }
        }

    	currentlyUsedConnections++;
        log.debug("Number of the currently used connections has been increased to " + currentlyUsedConnections);
        
        if (maxUsedTogether < currentlyUsedConnections) {
        	maxUsedTogether = currentlyUsedConnections;
        }
        
    	return conn;
    }

   	/* 
   	 * Gets connection from pool or null. 
   	 */ 
    private synchronized Connection getConnectionFromPool() {
        if (pool.size() > 0) {
            return (Connection) pool.remove(0);
        } 
        return null;
    }
    
    /**
     * Returns specified connection to the pool.
     * @param conn 
     *
     */
    public synchronized void releaseConnection(Connection conn) {
        // Each release must match one getConnection call. The connection goes to the end of the
        // idle list. One lent out before reinit or closeConnections is closed and no longer the
        // pool's, so it is not taken back.
        if (!allConnections.contains(conn)) {
            return;
        }
        currentlyUsedConnections--;
        log.debug("Number of the currently used connections has been decreased to " + currentlyUsedConnections);
        pool.add(conn);
        // Wakes all waiting callers. Those that find the pool empty wait again.
        notifyAll();
    }
    
    /**
     * Returns connection's dummy query.
     * @return Dummy query for validation in connection pool.
     */
    String getDummyQuery() {
    	return driver.getDummyQuery();
    }

    PreparedStatementCache getPreparedStatementCache() {
    	return pstmtCache;
    }
    
    /**
     * Runs sweepConnections on the timer thread. That call synchronizes on the pool.
     */
    static class ConnectionPoolSweeper extends TimerTask {
    	
		private final ConnectionPool connectionPool;

		ConnectionPoolSweeper(ConnectionPool connectionPool) {
			super();
			this.connectionPool = connectionPool;
		}

    	public void run() {
    		connectionPool.sweepConnections();
    	}
    }
    
}
