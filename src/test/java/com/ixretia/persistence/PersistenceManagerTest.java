/*
 * Exercises the PersistenceManager against a test database that TestDb starts once for the class.
 * The Shop tables are created after that start, and rows are deleted before each test, so every
 * test begins with empty tables. Tests write Shop objects through insert, update and store, then
 * read them back through load, which runs a Query on the key and closes it in a finally block.
 * Some tests open a transaction and pass its connection, so the writes commit or roll back with
 * it. Others pass a RetryPolicy, whose returned value decides whether a failed write is tried
 * again, and the last two map a raw ResultSet onto objects.
 */
package com.ixretia.persistence;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.Query;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.TransactionManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Jobs: insert, update and store objects (alone, in a caller's transaction, with a retry policy);
 * iterate a result set into objects and remove through the iterator.
 */
public class PersistenceManagerTest {

    /**
     * Instance field, also used by the anonymous RetryPolicy in retriesAsThePolicySays, which
     * inserts the missing customer through it.
     */
    private final PersistenceManager pm = PersistenceManager.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        // Must come before createTables: start points the configuration at the test database and
        // drops any Shop tables left behind, so the tables are then built fresh.
        TestDb.start(PersistenceManagerTest.class);
        PersistenceManager.getInstance().createTables(Shop.ALL);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Drops the Shop tables, shuts the database down and clears the configuration, so the next
        // test class can start its own database.
        TestDb.stop();
    }

    @Before
    public void clear() throws Exception {
        // Deletes rows from the tables in reverse order of Shop.ALL, so rows that refer to others
        // go before the rows they point at, and tests can reuse the same ids.
        TestDb.clear();
    }

    /**
     * Builds an unsaved customer; vip and since stay null unless a test sets them.
     */
    static Shop.Customer customer(long id, String name, int visits) {
        Shop.Customer c = new Shop.Customer();
        c.idPK = id;
        c.name = name;
        c.visits = visits;
        return c;
    }

    static Shop.Customer load(long id) throws Exception {
        // Selects the rows whose idPK equals id; since idPK is the key, at most one row matches
        // and only the first is mapped.
        Query q = new Query(PersistentClass.getInstance(Shop.Customer.class).field("idPK").equal(new Long(id)));
        try {
            ResultSetIterator it = q.execute();
            // Null when no row matches, which the tests use to check a removal or a rollback.
            return it.hasNext() ? (Shop.Customer) it.next() : null;
        } finally {
            // Closes the query even when mapping fails, releasing whatever execute opened.
            q.close();
        }
    }

    @Test
    public void insertsUpdatesWithAndWithoutFilterAndStores() throws Exception {
        Shop.Customer c = customer(1, "Ann", 1);
        // A fixed instant, so the equality check after the round trip compares the stored
        // timestamp exactly.
        c.since = new Date(1000000000000L);
        c.vip = Boolean.TRUE;
        pm.insert(c);
        Shop.Customer read = load(1);
        assertEquals("Ann", read.name);
        assertEquals(c.since, read.since);
        assertEquals(Boolean.TRUE, read.vip);

        c.name = "Anna";
        // Setting vip to null checks that update writes nulls too: the reloaded vip is null, not
        // the earlier TRUE.
        c.vip = null;
        assertEquals(1, pm.update(c));
        read = load(1);
        assertEquals("Anna", read.name);
        assertNull(read.vip);

        c.name = "ignored";
        c.visits = 5;
        // The filter keeps only the visits field, so the changed name is not written: the reloaded
        // name stays Anna while visits becomes 5.
        assertEquals(1, pm.update(c, new PersistentFieldFilter() {
            public boolean checkField(Field f) {
                return f.getName().equals("visits");
            }
        }));
        read = load(1);
        assertEquals("Anna", read.name);
        assertEquals(5, read.visits);
        // Update on a key with no row returns 0 and does not insert; the store calls below are
        // what insert customer 2.
        assertEquals(0, pm.update(customer(2, "nobody", 0)));

        // The first store inserts id 2, and the second finds that key and updates it, leaving two
        // customer rows, 1 and 2.
        pm.store(customer(2, "Bob", 1));
        pm.store(customer(2, "Bobby", 2));
        assertEquals("Bobby", load(2).name);
        assertEquals(2, new Query(Shop.Customer.class).countRows());

        // without a key, store always inserts
        Shop.Visit v = new Shop.Visit();
        v.who = "Ann";
        pm.store(v);
        pm.store(v);
        assertEquals(2, new Query(Shop.Visit.class).countRows());
    }

    @Test
    public void writesInsideTheCallersTransaction() throws Exception {
        // The transaction manager hands out the connection of the current transaction; passing
        // that connection to the writes keeps them inside it.
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        // Round 0 rolls back and round 1 repeats the same writes and commits; the second insert of
        // id 1 can only succeed because the rollback left no row behind.
        for (int round = 0; round < 2; round++) {
            tm.beginReadWrite();
            ConnectionMonitor con = tm.getConnection();
            pm.insert(customer(1, "Ann", 1), con);
            pm.store(customer(2, "Bob", 1), con);
            // Store on id 1, inserted earlier in the same uncommitted transaction, finds the row
            // and updates its name to Anna.
            pm.store(customer(1, "Anna", 1), con);
            // Only visits is written: customer 2 keeps the name Bob and gets 7 visits, as the
            // checks after the loop show.
            assertEquals(1, pm.update(customer(2, "Bobby", 7), con, new PersistentFieldFilter() {
                public boolean checkField(Field f) {
                    return f.getName().equals("visits");
                }
            }));
            if (round == 0) {
                tm.rollback();
                // load runs its own query outside the rolled-back transaction; finding nothing
                // shows the insert is gone.
                assertNull(load(1));
            } else {
                tm.commit();
            }
        }
        assertEquals("Anna", load(1).name);
        assertEquals("Bob", load(2).name);
        assertEquals(7, load(2).visits);
    }

    @Test
    public void retriesAsThePolicySays() throws Exception {
        // Records the attempt numbers the persistence manager passes to each policy.
        final List attempts = new ArrayList();
        // the purchase's customer is missing at first: the policy adds it and asks for a retry
        RetryPolicy addCustomer = new RetryPolicy() {
            public long getRetryTimeout(int attempt, PersistenceException last) {
                attempts.add(new Integer(attempt));
                try {
                    // The first insert fails on the foreign key to customer 5; inserting the
                    // customer here lets the retry succeed, so the policy runs once and records
                    // attempt 1.
                    pm.insert(customer(5, "Eve", 0));
                } catch (PersistenceException e) {
                    // This override declares no checked exception, so the failure is wrapped in an
                    // unchecked one.
                    throw new RuntimeException(e);
                }
                // A non-negative value asks for another attempt.
                return 10;
            }
        };
        Shop.Purchase p = new Shop.Purchase();
        p.idPK = 1;
        p.customerFK = 5;
        pm.insert(p, addCustomer);
        assertEquals(Arrays.asList(new Integer[] {new Integer(1)}), attempts);

        attempts.clear();
        RetryPolicy onceOnly = new RetryPolicy() {
            public long getRetryTimeout(int attempt, PersistenceException last) {
                attempts.add(new Integer(attempt));
                // Attempt 1 returns 0 and is retried; attempt 2 returns -1 and ends the retries,
                // so the manager throws and the list holds 1 and 2.
                return attempt < 2 ? 0 : -1;
            }
        };
        // Customer 6 never exists, so every attempt fails on the foreign key.
        p.customerFK = 6;
        try {
            pm.store(p, onceOnly);
            fail("store to a missing customer");
        } catch (PersistenceSqlException expected) {
        }
        assertEquals(Arrays.asList(new Integer[] {new Integer(1), new Integer(2)}), attempts);
        try {
            // With a null filter and the same policy, the update of purchase 1 still fails on the
            // missing customer.
            pm.update(p, null, onceOnly);
            fail("update to a missing customer");
        } catch (PersistenceSqlException expected) {
        }
    }

    @Test
    public void iteratesRowsIntoObjectsAndRemovesOnUpdatableResultSet() throws Exception {
        // Customers 1 to 3, each with visits equal to its id, which the loop checks for every
        // mapped row.
        for (int i = 1; i <= 3; i++) {
            pm.insert(customer(i, "c" + i, i));
        }
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        tm.beginReadWrite();
        ConnectionMonitor con = tm.getConnection();
        // An updatable statement is what lets the iterator delete the current row; the next test
        // shows remove refused on a plain one.
        Statement stmt = con.createUpdatableStatement();
        ResultSet rs = con.executeQuery(stmt, "SELECT idPK, name, vip, since, visits FROM Customer");
        // Columns are matched to Customer fields by name; every selected column has a field here.
        ResultSetIterator it = pm.iterate(rs, Shop.Customer.class);
        List names = new ArrayList();
        while (it.hasNext()) {
            Shop.Customer c = (Shop.Customer) it.next();
            names.add(c.name);
            assertEquals(c.idPK, c.visits);
            if (c.idPK == 2) {
                // Deletes customer 2 through the result set while iteration goes on, so all three
                // names are still collected.
                it.remove();
            }
        }
        // The statement is closed and then the transaction committed, after which load's own query
        // no longer finds customer 2.
        con.close(stmt);
        tm.commit();
        assertEquals(3, names.size());
        assertNull(load(2));
        assertEquals(2, new Query(Shop.Customer.class).countRows());
    }

    @Test
    public void iteratorRejectsRemoveOnReadOnlyResultAndColumnsWithoutField() throws Exception {
        pm.insert(customer(1, "Ann", 1));
        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        // Read-only transaction; end in the finally block closes it whether the checks pass or
        // not.
        tm.beginReadOnly();
        try {
            ConnectionMonitor con = tm.getConnection();
            // A plain statement, whose result set is not updatable, so remove must throw
            // UnsupportedOperationException.
            Statement stmt = con.createStatement();
            ResultSetIterator it = pm.iterate(con.executeQuery(stmt, "SELECT idPK, name FROM Customer"),
                Shop.Customer.class);
            assertTrue(it.hasNext());
            assertEquals("Ann", ((Shop.Customer) it.next()).name);
            try {
                it.remove();
                fail("remove on a read-only result set");
            } catch (UnsupportedOperationException expected) {
            }
            // The single row is already consumed, so hasNext is false; the refused remove did not
            // disturb the iteration.
            assertFalse(it.hasNext());
            try {
                // Customer has no field for the amount column, so iterate throws before any row is
                // read; the message check is case-insensitive because the database may report
                // names in upper case.
                pm.iterate(con.executeQuery(stmt, "SELECT idPK, amount FROM Purchase"), Shop.Customer.class);
                fail("column without a field");
            } catch (PersistenceException e) {
                assertTrue(e.getMessage(), e.getMessage().toUpperCase().indexOf("AMOUNT") >= 0);
            }
            con.close(stmt);
        } finally {
            tm.end();
        }
    }
}
