/*
 * Wraps one JDBC connection and routes statement creation, execution, commit and rollback through
 * it. Every operation first calls check, which fails once invalidateConnection has cleared the
 * connection. Each statement created here is registered with a CheckStatements tracker and must be
 * released through close, because commit and rollback throw instead of going ahead while a
 * registered statement is still open. Prepared statements come from a PreparedStatementCache when
 * one was supplied, otherwise straight from the connection.
 */
package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionMonitor {

    private Connection conn;
    private PreparedStatementCache pstmtCache;
    private CheckStatements cs;

    private static final Category log = Category
        .getCategory("database_core.com.ixretia.uddi.database.ConnectionMonitor");

    public ConnectionMonitor(Connection conn) {
        // Public construction never uses a prepared-statement cache; only code in this package can
        // pass one.
        this(conn, null);
    }

    ConnectionMonitor(Connection conn, PreparedStatementCache pstmtCache) {
        this.conn = conn;
        this.pstmtCache = pstmtCache;
        cs = new CheckStatements();
    }

    public Statement createStatement() throws SQLException, DatabaseCoreException {
        this.check();
        Statement stmt = conn.createStatement();
        cs.addStatement(stmt);
        return stmt;
    }

    public Statement createScrollableStatement() throws SQLException, DatabaseCoreException {
        this.check();
        Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        cs.addStatement(stmt);
        return stmt;
    }

    public Statement createUpdatableStatement() throws SQLException, DatabaseCoreException {
        this.check();
        Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        cs.addStatement(stmt);
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException, DatabaseCoreException {
        this.check();
        log.debug("prepareStatement..." + sql + "");
        PreparedStatement stmt = null;
        if (pstmtCache != null) {
            // A cached statement is registered like a fresh one, so it too must be passed to close
            // before commit or rollback.
            stmt = pstmtCache.getPreparedStatement(conn, sql);
        } else {
            stmt = conn.prepareStatement(sql);
        }
        cs.addStatement(stmt);
        return stmt;
    }


    protected void commit() throws SQLException, DatabaseCoreException {
        this.check();
        // Runs before conn.commit, so a leftover statement raises an exception and the transaction
        // is not committed.
        cs.checkUnclosedStatements();
        conn.commit();
    }

    protected void rollback() throws SQLException, DatabaseCoreException {
        this.check();
        // The tracker empties its registry before throwing, so a second rollback call after that
        // exception reaches conn.rollback.
        cs.checkUnclosedStatements();
        conn.rollback();
    }

    protected void invalidateConnection(){
        // After this, every method that calls check throws ERROR_NO_TRANSACTION; the connection
        // itself is not closed here.
        conn = null;
    }

    protected void check() throws DatabaseCoreException {
        if (conn == null) {
            throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_NO_TRANSACTION, DatabaseCoreBundle.getString("ERROR_12031_NoTransaction"));
        }
    }

    /**
     * A safe method to close statements.
     */
    public void close(Statement stmt) throws SQLException, DatabaseCoreException {
        this.check();
        log.debug("Close ... Statement");
        // Deregistered before closing, so a statement whose close throws is no longer counted as
        // open.
        cs.removeStatement(stmt);
        stmt.close();
    }

    protected Connection getUnderliedConnection() throws DatabaseCoreException {
        this.check();
        // Statements created directly on the returned connection bypass the tracker.
        return conn;
    }

    /**
     * Executes the update; the execution time is logged at debug level.
     */

    public int executeUpdate(PreparedStatement stmt) throws SQLException, DatabaseCoreException {
        // connection completness check
        this.check();
        // The statement is neither registered nor closed here, so the caller keeps ownership.
        // Timing is wall-clock milliseconds, so an update that takes 3 ms logs TIME=3.
        try {
            log.debug("executeUpdate(maxRows="+stmt.getMaxRows()+")");
            long t1 = System.currentTimeMillis();
            int result = stmt.executeUpdate();
            long t2 = System.currentTimeMillis();
            log.debug("executeUpdate OK... " + (new Integer(result)).toString() +
                " rows : " + "TIME=" + (t2 - t1));
            return result;
        } catch (SQLException sqle) {
            log.debug("executeUpdate FAILED: " +
                "executeUpdate # " + sqle.getErrorCode() + " : " + sqle.getSQLState(), sqle);
            throw sqle;
        }
    }

    /**
     * Executes the update in a new statement, which is always closed;
     * the execution time is logged at debug level.
     */
    public int executeUpdate(String update) throws SQLException, DatabaseCoreException {
        // connection completness check
        this.check();
        Statement stmt = null;
        try {
            log.debug("executeUpdate(" + update + ")");
            // Created through this monitor so it is tracked. The finally block closes it through
            // close, so it is deregistered whether or not the update throws.
            stmt = this.createStatement();
            long t1 = System.currentTimeMillis();
            int result = stmt.executeUpdate(update);
            long t2 = System.currentTimeMillis();
            log.debug("executeUpdate OK... " + (new Integer(result)) +
                " rows, " + "TIME=" + (t2 - t1));
            return result;
        } catch (SQLException sqle) {
            // Unlike the prepared-statement variant, a failure here is logged at error level with
            // the SQL text before it is rethrown.
            log.error("executeUpdate FAILED: " +
                "executeUpdate \"" + update + "\" # " + sqle.getErrorCode() + " : " + sqle.getSQLState(), sqle);
            throw sqle;
        } finally {
            if (stmt != null) this.close(stmt);
        }
    }

    public ResultSet executeQuery(PreparedStatement stmt) throws SQLException, DatabaseCoreException {
        // connection completness check
        this.check();
        try {
            log.debug("executeQuery( maxRows="+stmt.getMaxRows()+")");
            long t1 = System.currentTimeMillis();
            // Under JDBC, closing the statement also closes this ResultSet, so the caller must
            // read it before passing the statement to close.
            ResultSet rs = stmt.executeQuery();
            long t2 = System.currentTimeMillis();
            log.debug("executeQueryPreparedStatement OK... " + "TIME=" +
                (t2 - t1));
            return rs;
        } catch (SQLException sqle) {
            log.debug("executeQuery FAILED: " +
                "executeQuery", sqle);
            throw sqle;
        }
    }

    public ResultSet executeQuery(Statement stmt, String query) throws SQLException, DatabaseCoreException {
        // connection completness check
        this.check();
        try {
            log.debug("executeQuery( maxRows="+stmt.getMaxRows()+", sql="+query);
            long t1 = System.currentTimeMillis();
            ResultSet rs = stmt.executeQuery(query);
            long t2 = System.currentTimeMillis();
            log.debug("executeQueryStatement OK... " + "TIME=" +
                (t2 - t1));
            return rs;
        } catch (SQLException sqle) {
            log.debug("executeQuery FAILED: " +
                "executeQuery", sqle);
            throw sqle;
        }
    }


    public DatabaseMetaData getMetaData() throws SQLException, DatabaseCoreException {
        this.check();
        return conn.getMetaData();
    }

}
