/*
 * Serves as the base for database API components, exposing transaction control, connection access,
 * quoting and null-aware column reads as protected helpers. init takes the shared transaction
 * manager and quoter from the Database reached through the ApiManager. Every helper delegates to
 * those two objects, so init must be called before any of them.
 */
package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseApi {
    
    private ApiManager apiManager;

    private TransactionManager tm;

    private Quoter qm;
    
    private static Category log = Category
        .getCategory("database_core.com.ixretia.uddi.database.DatabaseApi");


    public void init(ApiManager apiManager) throws DatabaseCoreException {
    	
        this.apiManager = apiManager;

        Database database = apiManager.getDatabase();
        
        this.tm = database.getTransactionManager();
        this.qm = database.getQuoter();
    }
    
    protected ApiManager getApiManager() {
        return apiManager;
    }

    protected void beginReadOnly() throws DatabaseCoreException {
        tm.beginReadOnly();
    }

    protected void end() throws DatabaseCoreException {
        tm.end();
    }
    
    protected void beginReadWrite() throws DatabaseCoreException {
        tm.beginReadWrite();
    }

    protected void commit() throws SQLException, DatabaseCoreException {
        tm.commit();
    }
    
    protected void rollback() throws DatabaseCoreException {
        tm.rollback();
    }
    
	protected ConnectionMonitor getConnection() throws DatabaseCoreException {
        return tm.getConnection();
    }
	
	protected long getTransactionId() throws DatabaseCoreException {
	    return tm.getTransactionId();
	}
    
    protected String quote(String s) throws DatabaseCoreException {
        // Quotes without the unicode option; this is the same as calling quote(s, false).
        return qm.quote(s, false);
    }

    protected String quote(String s, boolean unicode) throws DatabaseCoreException {
        return qm.quote(s, unicode);
    }
    
    protected void close(Statement stmt) throws DatabaseCoreException {
        try {
            if (stmt != null) {
                // Closes the statement through the current transaction's connection monitor. An
                // SQLException is only logged at debug level, but a DatabaseCoreException from
                // getConnection still propagates.
                tm.getConnection().close(stmt);
            }
		} catch (SQLException e) {
			log.debug("CloseStatement()",e);
		}        
    }
    
   protected String getString(ResultSet rs, int index) throws SQLException {
     	
     	String result = rs.getString(index);
     	
     	// The wasNull check makes an SQL NULL always come back as null, whatever value the
     	// driver's getString gave.
     	if (rs.wasNull()) {
     		return null;
     	} 
     	
     	return result;
     }
     
     protected String getString(ResultSet rs, String columnName) throws SQLException {
      	
     	String result = rs.getString(columnName);
      	
     	if (rs.wasNull()) {
     		return null;
     	} 
     		
     	return result;
     }
}
