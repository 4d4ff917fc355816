/*
 * Exercises the transaction manager and the connection pool of the database layer on an HSQLDB
 * file database that TestDatabase builds under target/TransactionTest. The module is loaded once
 * for the class and creates the item table; each test starts with that table emptied and ends with
 * every open transaction level rolled back. The tests cover commit and rollback, nested levels,
 * suspend and resume, literal quoting, the open-statement check at commit, the connection without
 * a transaction, and how the pool recovers when its connections are closed behind its back.
 */
package com.ixretia.uddi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.persistence.waspmodule.DbPersistenceWaspModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: connections and transactions of the database layer on HSQLDB.
 */
public class TransactionTest {

    /**
     * These fields are static because the module is loaded only once, in start, and every test
     * works on the same database and manager.
     */
    private static DbPersistenceWaspModule module;
    private static Database db;
    private static TransactionManager tm;

    @BeforeClass
    public static void start() throws Exception {
        // The property is set before the module loads, so it reads the database.xml that
        // TestDatabase wrote, with no extra backend mappings.
        System.setProperty("wasp.db.config.dir", TestDatabase.conf("TransactionTest", "").getPath());
        module = new DbPersistenceWaspModule();
        // Once the module is loaded, ApiManager hands out the database that the tests use.
        module.load(null);
        db = ApiManager.getApiManager().getDatabase();
        tm = db.getTransactionManager();
        // The table is created in a committed transaction of its own, so it exists for every test.
        tm.beginReadWrite();
        tm.getConnection().executeUpdate("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(40))");
        tm.commit();
    }

    @AfterClass
    public static void stop() {
        module.destroy();
        System.clearProperty("wasp.db.config.dir");
    }

    @Before
    public void empty() throws Exception {
        tm.beginReadWrite();
        tm.getConnection().executeUpdate("DELETE FROM item");
        tm.commit();
    }

    /** A failed test must not leave its transaction (and its locks) to the next one. */
    @After
    public void noTransactionLeft() throws Exception {
        // The loop is needed because each nested level must be rolled back on its own; a test that
        // fails between nested begins can leave more than one level open.
        while (tm.transactionStarted()) {
            tm.rollback();
        }
    }

    /**
     * The caller must already have begun a read-write transaction; the insert runs on that
     * transaction's connection and asserts that exactly one row changed.
     */
    private static void insert(int id, String name) throws Exception {
        ConnectionMonitor conn = tm.getConnection();
        PreparedStatement ps = conn.prepareStatement("INSERT INTO item (id, name) VALUES (?, ?)");
        ps.setInt(1, id);
        ps.setString(2, name);
        assertEquals(1, conn.executeUpdate(ps));
        // The statement is closed through the monitor, which keeps it for reuse (see
        // cachedStatementIsReusedAfterClose) and stops it from blocking a later commit.
        conn.close(ps);
    }

    /**
     * Opens its own read-only level. Called with no transaction running, it sees only committed
     * rows, and it returns null when no row has that id.
     */
    private static String name(int id) throws Exception {
        tm.beginReadOnly();
        try {
            ConnectionMonitor conn = tm.getConnection();
            PreparedStatement ps = conn.prepareStatement("SELECT name FROM item WHERE id = ?");
            ps.setInt(1, id);
            ResultSet rs = conn.executeQuery(ps);
            String result = rs.next() ? rs.getString(1) : null;
            conn.close(ps);
            return result;
        } finally {
            // The read-only level is ended even if the query throws, so it does not stay open into
            // the caller's code.
            tm.end();
        }
    }

    @Test
    public void commitKeepsAndRollbackDropsTheWork() throws Exception {
        tm.beginReadWrite();
        insert(1, "kept");
        tm.commit();
        tm.beginReadWrite();
        insert(2, "dropped");
        tm.rollback();
        // Rolling back the only level leaves no transaction running.
        assertFalse(tm.transactionStarted());
        assertEquals("kept", name(1));
        assertNull(name(2));
    }

    @Test
    public void nestedLevelsShareOneTransaction() throws Exception {
        tm.beginReadWrite();
        // The transaction id and the connection are recorded so the nested read-only level can be
        // shown to share both.
        long id = tm.getTransactionId();
        ConnectionMonitor outer = tm.getConnection();
        tm.beginReadOnly();
        assertEquals(id, tm.getTransactionId());
        assertTrue(outer == tm.getConnection());
        tm.end();
        tm.beginReadWrite();
        insert(3, "inner");
        tm.commit();                       // an inner commit commits nothing yet
        assertTrue(tm.transactionStarted());
        // This outer rollback drops row 3, because the inner commit had not committed anything.
        tm.rollback();
        assertNull(name(3));

        // An inner rollback dooms the whole transaction: the outer commit fails.
        tm.beginReadWrite();
        insert(4, "doomed");
        tm.beginReadWrite();
        tm.rollback();
        try {
            // After the inner rollback has doomed the transaction, the outer commit throws
            // SQLException instead of committing row 4.
            tm.commit();
            fail();
        } catch (SQLException expected) {
        }
        // The failed commit leaves the outer level open, so it still has to be rolled back before
        // no transaction remains.
        tm.rollback();
        assertFalse(tm.transactionStarted());
        assertNull(name(4));
    }

    @Test
    public void suspendedTransactionResumesOnItsConnection() throws Exception {
        tm.beginReadWrite();
        insert(5, "suspended");
        long id = tm.getTransactionId();
        // Suspending detaches the transaction from the manager, so it reports no transaction and
        // returns a null connection until the context is resumed.
        TransactionManager.TransactionContext ctx = tm.suspendTransaction();
        assertFalse(tm.transactionStarted());
        assertNull(tm.getConnection());

        // A new transaction with its own id can run while the first is suspended; CALL 1 is a
        // one-row query that proves its connection works.
        tm.beginReadOnly();
        assertNotEquals(id, tm.getTransactionId());
        ConnectionMonitor conn = tm.getConnection();
        Statement stmt = conn.createStatement();
        assertTrue(conn.executeQuery(stmt, "CALL 1").next());
        conn.close(stmt);
        tm.end();

        // Nothing has rolled the suspended context back, so it can still be resumed.
        assertFalse(ctx.isRollbacked());
        tm.resumeTransaction(ctx);
        assertEquals(id, tm.getTransactionId());
        // Committing after the resume keeps the row that was inserted before the suspension.
        tm.commit();
        assertEquals("suspended", name(5));
        try {
            // A context that has been resumed and committed cannot be resumed again; the manager
            // throws IllegalArgumentException.
            tm.resumeTransaction(ctx);
            fail("a context resumes once");
        } catch (IllegalArgumentException expected) {
        }
        // With no transaction running, suspendTransaction has nothing to detach and returns null.
        assertNull(tm.suspendTransaction());
    }

    @Test
    public void quotedLiteralsRoundTrip() throws Exception {
        String name = "O'Hara";
        // The value is wrapped in single quotes and its inner quote is doubled: O'Hara becomes
        // 'O''Hara'.
        assertEquals("'O''Hara'", db.getQuoter().quote(name, false));
        tm.beginReadWrite();
        // The quoted literal is put straight into the SQL text; the read at 279 proves it comes
        // back as the original name.
        tm.getConnection().executeUpdate("INSERT INTO item VALUES (6, " + db.getQuoter().quote(name, true) + ")");
        tm.commit();
        assertEquals(name, name(6));
        assertNull(db.getQuoter().quote(null, false));
    }

    @Test
    public void commitWithOpenStatementFails() throws Exception {
        tm.beginReadWrite();
        insert(7, "open");
        ConnectionMonitor conn = tm.getConnection();
        Statement stmt = conn.createStatement();
        try {
            // The commit is refused with ERROR_STATEMET_NOT_CLOSED because stmt is still open; the
            // insert's own statement was already closed.
            tm.commit();
            fail();
        } catch (DatabaseCoreException e) {
            assertEquals(DatabaseCoreErrorCodes.ERROR_STATEMET_NOT_CLOSED, e.getErrorCode());
        }
        conn.close(stmt);
        // The refused commit leaves the transaction running, so the rollback ends it and drops row
        // 7.
        tm.rollback();
        assertFalse(tm.transactionStarted());
        assertNull(name(7));
    }

    @Test
    public void levelsWithoutTransactionFail() throws Exception {
        // Each pass calls end, then commit, then rollback with no transaction running, and each
        // must fail with code 12031 and exactly this message.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) tm.end();
                else if (i == 1) tm.commit();
                else tm.rollback();
                fail();
            } catch (DatabaseCoreException e) {
                assertEquals(12031, e.getErrorCode());
                assertEquals("(12031) No transaction is running.", e.getMessage());
            }
        }
    }

    @Test
    public void noTxConnectionCommitsEachStatement() throws Exception {
        // The no-transaction connection commits each statement by itself, so a separate read-only
        // transaction sees row 8 before the connection is released.
        ConnectionMonitor conn = db.getNoTxConnection();
        Statement stmt = conn.createStatement();
        stmt.executeUpdate("INSERT INTO item VALUES (8, 'auto')");
        conn.close(stmt);
        assertEquals("auto", name(8));
        db.releaseNoTxConnection(conn);
        try {
            // A released monitor refuses further use with the same code 12031.
            conn.createStatement();
            fail("a released monitor is invalid");
        } catch (DatabaseCoreException e) {
            assertEquals(12031, e.getErrorCode());
        }
        // The pooled connection is back in transaction mode.
        tm.beginReadWrite();
        // Row 9 is missing after the rollback, which shows the connection handed back to the pool
        // takes part in transactions again.
        insert(9, "tx");
        tm.rollback();
        assertNull(name(9));
    }

    @Test
    public void poolTakesBackWhatItHandsOut() throws Exception {
        // The sets hold the underlying JDBC connections, so the monitors are compared by what they
        // wrap and not by the monitor objects.
        Set first = new HashSet();
        ConnectionMonitor[] conns = new ConnectionMonitor[4];
        for (int i = 0; i < conns.length; i++) {
            conns[i] = db.getNoTxConnection();
            first.add(conns[i].getUnderliedConnection());
        }
        // Four monitors held at once wrap four different connections.
        assertEquals(conns.length, first.size());
        for (int i = 0; i < conns.length; i++) {
            db.releaseNoTxConnection(conns[i]);
        }
        Set second = new HashSet();
        for (int i = 0; i < conns.length; i++) {
            conns[i] = db.getNoTxConnection();
            second.add(conns[i].getUnderliedConnection());
        }
        // After release, the next four handed out wrap the same four connections, so the pool
        // reuses them instead of opening new ones.
        assertEquals(first, second);
        for (int i = 0; i < conns.length; i++) {
            db.releaseNoTxConnection(conns[i]);
        }
    }

    @Test
    public void deadConnectionRebuildsThePool() throws Exception {
        // Taking more connections than the pool holds empties it; given back, they are all of it.
        Set before = new HashSet();
        // Ten is more than the pool holds, so after release the set holds every pooled connection.
        ConnectionMonitor[] conns = new ConnectionMonitor[10];
        for (int i = 0; i < conns.length; i++) {
            conns[i] = db.getNoTxConnection();
            before.add(conns[i].getUnderliedConnection());
        }
        for (int i = 0; i < conns.length; i++) {
            db.releaseNoTxConnection(conns[i]);
        }
        // Closing the connections directly, outside the pool, leaves the pool holding only dead
        // connections.
        for (Object c : before) {
            ((Connection) c).close();
        }
        tm.beginReadWrite();
        // Beginning a transaction on the dead pool yields a new connection, none of the closed
        // ones.
        assertFalse(before.contains(tm.getConnection().getUnderliedConnection()));
        insert(10, "fresh");
        tm.commit();
        assertEquals("fresh", name(10));
        // The rebuilt pool holds its default 2 connections and lent none out for good.
        ConnectionMonitor a = db.getNoTxConnection();
        ConnectionMonitor b = db.getNoTxConnection();
        Statement stmt = a.createStatement();
        ResultSet rs = a.executeQuery(stmt, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
        rs.next();
        // The database reports exactly two sessions, a and b, so none of the ten earlier
        // connections is still open.
        assertEquals(2, rs.getInt(1));
        a.close(stmt);
        db.releaseNoTxConnection(a);
        db.releaseNoTxConnection(b);
    }

    @Test
    public void connectionLentOverAPoolRebuildIsNotTakenBack() throws Exception {
        tm.beginReadWrite();
        // The suspended transaction keeps its pooled connection outside the pool while the pool is
        // rebuilt.
        TransactionManager.TransactionContext held = tm.suspendTransaction();
        // The database drops the idle connections; the next begin rebuilds the pool, which closes
        // the held transaction's connection too.
        ConnectionMonitor[] conns = new ConnectionMonitor[10];
        for (int i = 0; i < conns.length; i++) {
            conns[i] = db.getNoTxConnection();
        }
        for (int i = 0; i < conns.length; i++) {
            // Each connection is released first and closed after, so the pool takes back
            // connections that are already dead.
            Connection c = conns[i].getUnderliedConnection();
            db.releaseNoTxConnection(conns[i]);
            c.close();
        }
        // This begin meets the dead pool and rebuilds it; the rollback right after ends that
        // level.
        tm.beginReadWrite();
        tm.rollback();
        // The held context resumes, but its connection was closed by the rebuild, so its rollback
        // fails with DatabaseCoreException.
        tm.resumeTransaction(held);
        try {
            tm.rollback();
            fail("its connection is closed");
        } catch (DatabaseCoreException expected) {
        }
        // Every connection the pool hands out now is a live one.
        for (int i = 0; i < 3; i++) {
            // Three connections, one more than the rebuilt pool's default of two, are taken and
            // given back after the failed rollback.
            conns[i] = db.getNoTxConnection();
        }
        for (int i = 0; i < 3; i++) {
            db.releaseNoTxConnection(conns[i]);
        }
    }

    @Test
    public void cachedStatementIsReusedAfterClose() throws Exception {
        tm.beginReadWrite();
        insert(11, "a");
        ConnectionMonitor conn = tm.getConnection();
        PreparedStatement first = conn.prepareStatement("SELECT name FROM item WHERE id = ?");
        // A statement that is still in use is not handed out again, so the same SQL prepared a
        // second time gets a separate statement.
        PreparedStatement busy = conn.prepareStatement("SELECT name FROM item WHERE id = ?");
        assertTrue("a statement in use is not handed out twice", first != busy);
        first.setInt(1, 11);
        ResultSet rs = conn.executeQuery(first);
        assertTrue(rs.next());
        conn.close(first);
        conn.close(busy);
        PreparedStatement again = conn.prepareStatement("SELECT name FROM item WHERE id = ?");
        // Once both are closed, preparing the same SQL returns the very first statement from the
        // cache, checked by identity.
        assertTrue(again == first);
        conn.close(again);
        tm.commit();
    }
}
