/*
 * Tests Query and DeleteQuery on the Shop tables, which are created once and refilled by fill
 * before each test, so every test starts from the same five customers and three purchases.
 * Conditions are built from the PersistentField objects of Customer and Purchase. A Query yields
 * mapped objects through execute or a number through countRows, and ids turns the objects into a
 * list of keys and closes the query. The second test compares a field with max, min and
 * countDistinct taken over the purchases.
 */
package com.ixretia.persistence.query;

import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.Shop;
import com.ixretia.persistence.TestDb;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job: query by a condition with order and limit, count, delete by a condition, compare with an
 * aggregate of another table.
 */
public class QueryTest {

    private static final PersistentClass CUSTOMER = PersistentClass.getInstance(Shop.Customer.class);
    private static final PersistentClass PURCHASE = PersistentClass.getInstance(Shop.Purchase.class);

    @BeforeClass
    public static void start() throws Exception {
        TestDb.start(QueryTest.class);
        PersistenceManager.getInstance().createTables(Shop.ALL);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestDb.stop();
    }

    /** Customers 1..5 with 10..50 visits and names c1..c5; purchases of customers 3 and 4. */
    @Before
    public void fill() throws Exception {
        // Clears first, so the rows below always get the same keys.
        TestDb.clear();
        PersistenceManager pm = PersistenceManager.getInstance();
        for (int i = 1; i <= 5; i++) {
            Shop.Customer c = new Shop.Customer();
            c.idPK = i;
            c.name = "c" + i;
            c.visits = 10 * i;
            pm.insert(c);
        }
        // Purchases 1 to 3 go to customers 3, 4 and 4, with amounts 2.5, 5.0 and 7.5.
        long[] buyers = {3, 4, 4};
        for (int i = 0; i < buyers.length; i++) {
            Shop.Purchase p = new Shop.Purchase();
            p.idPK = i + 1;
            p.customerFK = buyers[i];
            p.amount = 2.5 * (i + 1);
            pm.insert(p);
        }
    }

    /**
     * Keys of the returned Customer or Purchase objects in result order; the query is closed even
     * if mapping fails.
     */
    private static List ids(Query q) throws Exception {
        try {
            List res = new ArrayList();
            for (ResultSetIterator it = q.execute(); it.hasNext();) {
                Object o = it.next();
                res.add(new Long(o instanceof Shop.Customer ? ((Shop.Customer) o).idPK : ((Shop.Purchase) o).idPK));
            }
            return res;
        } finally {
            q.close();
        }
    }

    private static List longs(long[] values) {
        List res = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            res.add(new Long(values[i]));
        }
        return res;
    }

    @Test
    public void queriesWithOrderAndLimitCountsAndDeletes() throws Exception {
        PersistentField visits = CUSTOMER.field("visits");
        // More than 15 visits leaves customers 2 to 5; descending by visits with a limit of 3
        // gives 5, 4, 3.
        Query q = new Query(visits.greaterThan(new Integer(15)), Shop.Customer.class, new OrderBy(visits, false), 3);
        assertEquals(longs(new long[] {5, 4, 3}), ids(q));
        // Without order or limit the same condition counts all four.
        assertEquals(4, new Query(visits.greaterThan(new Integer(15))).countRows());
        assertEquals(longs(new long[] {1}), ids(new Query(CUSTOMER.field("name").equal("c1"))));

        // a filter chooses the selected columns; the others keep their defaults
        Query names = new Query(Shop.Customer.class, new OrderBy(CUSTOMER.field("name"), true), new PersistentFieldFilter() {
            public boolean checkField(Field f) {
                return f.getName().equals("name");
            }
        });
        Shop.Customer first = (Shop.Customer) names.execute().next();
        names.close();
        assertEquals("c1", first.name);
        // visits was not selected, so it keeps the int default 0.
        assertEquals(0, first.visits);

        // Customers 1 and 2 have 10 and 20 visits, so both are deleted; no purchase refers to
        // them.
        assertEquals(2, new DeleteQuery(visits.lessThanOrEqual(new Integer(20))).execute());
        assertEquals(longs(new long[] {3, 4, 5}), ids(new Query(Shop.Customer.class, new OrderBy(visits, true))));
        assertEquals(0, new DeleteQuery(CUSTOMER.field("name").equal("nobody")).execute());
    }

    @Test
    public void comparesWithAggregatesOfAnotherTable() throws Exception {
        PersistentField idPK = CUSTOMER.field("idPK");
        PersistentField buyer = PURCHASE.field("customerFK");
        // the customer with the largest id among the buyers, and those below the smallest
        assertEquals(longs(new long[] {4}), ids(new Query(idPK.equal(buyer.max()))));
        assertEquals(longs(new long[] {1, 2}), ids(new Query(idPK.lessThan(buyer.min()), Shop.Customer.class,
            new OrderBy(idPK, true))));
        // two distinct buyers
        assertEquals(2, buyer.countDistinct().execute());
        // Two distinct buyers make the condition idPK greater than 2, which gives 3, 4 and 5.
        assertEquals(longs(new long[] {3, 4, 5}), ids(new Query(idPK.greaterThan(buyer.countDistinct()),
            Shop.Customer.class, new OrderBy(idPK, true))));
        // countDistinct is 2, and 2 is not greater than 2, so nothing is counted.
        assertEquals(0, new Query(buyer.countDistinct().greaterThan(2)).countRows());
        // The largest amount is 7.5, at least 7, so the condition holds for every purchase and all
        // three are deleted.
        assertEquals(3, new DeleteQuery(PURCHASE.field("amount").max().greaterThanOrEqual(7)).execute());
    }
}
