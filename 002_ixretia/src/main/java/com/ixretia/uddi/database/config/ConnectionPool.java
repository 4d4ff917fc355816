package com.ixretia.uddi.database.config;

/**
 * Pool settings held as plain ints. The interface sets no bounds, for example it does not require
 * defaultPoolSize to stay at or below maxPoolSize.
 */
public interface ConnectionPool {
     /**
    * Returns the value of the 'defaultPoolSize' attribute.
    */
    int getDefaultPoolSize();
    /**
     * Sets the value of the 'defaultPoolSize' attribute.
     */
    void setDefaultPoolSize(int defaultPoolSize);


     /**
    * Returns the value of the 'maxPoolSize' attribute.
    */
    int getMaxPoolSize();
    /**
     * Sets the value of the 'maxPoolSize' attribute.
     */
    void setMaxPoolSize(int maxPoolSize);


     /**
    * Returns the value of the 'poolCleaningInterval' attribute.
    */
    int getPoolCleaningInterval();
    /**
     * Sets the value of the 'poolCleaningInterval' attribute.
     */
    void setPoolCleaningInterval(int poolCleaningInterval);
    
    
     /**
	 * Returns the value of the 'preparedStatementCacheSize' attribute.
	 */
    int getPreparedStatementCacheSize();
    /**
     * Sets the value of the 'preparedStatementCacheSize' attribute.
     */
    void setPreparedStatementCacheSize(int cacheSize);

 }
