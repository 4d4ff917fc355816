package com.ixretia.persistence;

import java.sql.SQLException;

/**
 * SQLException thrown from PersistenceManager 
 */
public class PersistenceSqlException extends PersistenceException {
    
    /**
     * Creates new exception
     * @param message        messagde
     * @param parent the exception thrown into this class
     */
    public PersistenceSqlException(String message, SQLException parent){
        super(message, parent);
    }
            
    /**
     * Creates new exception
     * @param parent the exception thrown into this class
     */
    public PersistenceSqlException(SQLException parent){
        // The generic message "SQLException" is used; the details stay in the wrapped parent.
        super("SQLException", parent);
    }

    /**
     * The cause exception that is wrapped into this class
     * @return the SQLException that is wrapped into this class
     */
    public SQLException causeSqlException(){
        // The cast holds only because both constructors accept nothing but a SQLException as
        // parent, and getCause is expected to return that parent.
        return (SQLException)getCause();
    }
}
