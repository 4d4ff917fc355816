/*
 * Tests creating and dropping the tables of the Shop classes, and the rules they rest on.
 * ClassParser turns a class into a Table of Columns, TableCreator checks a set of tables, and a
 * DatabaseSchemaHelper writes the create statement for one database. TestDb starts the database
 * without creating tables, so the first test builds them itself; the other tests parse classes or
 * build Table objects by hand. The existing and indexNames helpers read the schema through a
 * connection taken outside any transaction and release it in a finally block.
 */
package com.ixretia.persistence;

import com.ixretia.persistence.hsql.HsqlSchemaHelper;
import com.ixretia.persistence.postgresql.PostgresqlSchemaHelper;
import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.Query;
import com.ixretia.persistence.tablemodel.Column;
import com.ixretia.persistence.tablemodel.Identity;
import com.ixretia.persistence.tablemodel.Table;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.Database;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Job: create and drop the tables of persistent classes; the rules it rests on (keys, type
 * mapping, names, foreign-key order).
 */
public class TableCreatorTest {

    private final PersistenceManager pm = PersistenceManager.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        TestDb.start(TableCreatorTest.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestDb.stop();
    }

    @Test
    public void createsTablesInForeignKeyOrderWithIndexesSkipsExistingAndDrops() throws Exception {
        // Two fields of Purchase, amount and note, collected as the fields of one index.
        PersistentFieldCollection index = new PersistentFieldCollection();
        index.add(PersistentClass.getInstance(Shop.Purchase.class).field("amount"));
        index.add(PersistentClass.getInstance(Shop.Purchase.class).field("note"));
        // referencing classes first: the creator must reorder them
        Class[] classes = {Shop.Line.class, Shop.Purchase.class, Shop.Customer.class};
        // The array holds a single field collection; afterwards an index whose name contains
        // IX_PURCHAS is expected on Purchase.
        pm.createTables(classes, new PersistentFieldCollection[] {index});
        // existing lists the classes from last to first, which for this array gives Customer,
        // Purchase, Line; the assertion shows that all three tables exist.
        assertEquals(Arrays.asList(new String[] {"Customer", "Purchase", "Line"}), existing(classes));
        // indexNames upper-cases the names it reads, so the match does not depend on how the
        // database stores them.
        assertTrue(indexNames("Purchase").contains("IX_PURCHAS"));

        // A purchase that refers to customer 99 before that customer exists, so the insert must
        // fail on the foreign key.
        Shop.Purchase orphan = new Shop.Purchase();
        orphan.customerFK = 99;
        try {
            pm.insert(orphan);
            fail("foreign key not enforced");
        } catch (PersistenceSqlException expected) {
        }
        Shop.Customer c = new Shop.Customer();
        c.idPK = 99;
        pm.insert(c);
        // Once customer 99 exists, the same object inserts.
        pm.insert(orphan);

        // Calling createTables again on existing tables keeps them and their rows: the one
        // purchase is still counted.
        pm.createTables(classes);
        assertEquals(1, new Query(Shop.Purchase.class).countRows());

        // The classes are listed with referenced tables first, yet afterwards none of the three
        // may exist.
        pm.dropTables(new Class[] {Shop.Customer.class, Shop.Purchase.class, Shop.Line.class});
        assertEquals(new ArrayList(), existing(classes));
    }

    /**
     * Returns the table names of the classes that exist in the database, in reverse order of the
     * array.
     */
    private List existing(Class[] classes) throws Exception {
        Database db = ApiManager.getApiManager().getDatabase();
        // A connection outside the transaction manager, given back in finally.
        ConnectionMonitor con = db.getNoTxConnection();
        try {
            List res = new ArrayList();
            for (int i = classes.length - 1; i >= 0; i--) {
                String name = ClassParser.getTableNameFor(classes[i]);
                if (DatabaseSchemaHelper.getInstance().existsTableInDb(name, con)) {
                    res.add(name);
                }
            }
            return res;
        } finally {
            db.releaseNoTxConnection(con);
        }
    }

    /**
     * Returns the names of all indexes on a table, upper-cased and separated by spaces.
     */
    private String indexNames(String table) throws Exception {
        Database db = ApiManager.getApiManager().getDatabase();
        ConnectionMonitor con = db.getNoTxConnection();
        try {
            DatabaseMetaData md = con.getMetaData();
            // Metadata lookups match the stored case of identifiers, so Purchase becomes PURCHASE
            // on a database that stores upper case, and purchase otherwise.
            table = md.storesUpperCaseIdentifiers() ? table.toUpperCase() : table.toLowerCase();
            // In JDBC, unique set to false returns every index, not only unique ones, and
            // approximate set to false asks for exact values.
            ResultSet rs = md.getIndexInfo(null, null, table, false, false);
            StringBuffer sb = new StringBuffer();
            while (rs.next()) {
                sb.append(rs.getString("INDEX_NAME")).append(' ');
            }
            rs.close();
            return sb.toString().toUpperCase();
        } finally {
            db.releaseNoTxConnection(con);
        }
    }

    @Test
    public void parsesTableNameKeysAndForeignKeysFromFields() throws Exception {
        // Line has two key fields, so its primary key is composed of two columns; purchaseFKPK is
        // a key column that also refers to purchase, the field name before FK.
        Table line = ClassParser.parse(Shop.Line.class);
        assertEquals("Line", line.getName());
        assertTrue(line.hasComposedPrimaryKey());
        assertEquals(2, line.getPrimaryKey().size());
        Column purchase = column(line, "purchaseFKPK");
        assertTrue(purchase.isPrimaryKey());
        assertEquals("purchase", purchase.foreingKeyReferences());
        assertFalse(column(line, "item").isPrimaryKey() || column(line, "item").isForeignKey());

        // Customer declares seven fields, of which the five instance fields that are neither
        // static nor transient become columns.
        Table customer = ClassParser.parse(Shop.Customer.class);
        // static and transient fields are no columns
        assertEquals(5, customer.columns().size());
        assertFalse(customer.hasComposedPrimaryKey());
        assertEquals("idPK", ((Column) customer.getPrimaryKey().get(0)).getName());
        // Visit has no key field, so its key list is empty rather than an error.
        assertTrue(ClassParser.parse(Shop.Visit.class).getPrimaryKey().isEmpty());
        try {
            // The test class has no field that parse maps to a column, so parse must throw.
            ClassParser.parse(TableCreatorTest.class);
            fail("class without persistent fields");
        } catch (PersistenceException expected) {
        }
    }

    /**
     * Finds a column by its exact field name; an unknown name fails the test with the name as the
     * message.
     */
    private static Column column(Table t, String name) {
        for (int i = 0; i < t.columns().size(); i++) {
            if (((Column) t.columns().get(i)).getName().equals(name)) {
                return (Column) t.columns().get(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void rejectsKeywordNamesDuplicatesCyclesAndUnknownReferences() {
        // Each case expects setTables to throw a PersistenceException containing the word: ORDER
        // as a table name or select as a column is reserved, Orders and orders are duplicates
        // despite their case, A and B referring to each other or A to itself is circular, and a
        // reference to a missing Z is unknown.
        assertRejected(new Table[] {table("Orders"), table("ORDER")}, "reserved");
        assertRejected(new Table[] {table("Orders", "select", null)}, "reserved");
        assertRejected(new Table[] {table("Orders"), table("orders")}, "Duplicate");
        assertRejected(new Table[] {table("A", "bFK", "B"), table("B", "aFK", "A")}, "circular");
        assertRejected(new Table[] {table("A", "parentFK", "A")}, "circular");
        assertRejected(new Table[] {table("A", "zFK", "Z")}, "unknown");
    }

    private static Table table(String name) {
        return table(name, "idPK", null);
    }

    /**
     * A table of one long column; the last Column argument names the referenced table, or null for
     * none.
     */
    private static Table table(String name, String column, String references) {
        return new Table(name, Arrays.asList(new Column[] {new Column(column, long.class, false, references)}));
    }

    private static void assertRejected(Table[] tables, String why) {
        try {
            // setTables runs the checks only; no table is created.
            new TableCreator().setTables(tables);
            fail(why);
        } catch (PersistenceException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf(why) >= 0);
        }
    }

    @Test
    public void mapsJavaTypesToTheColumnTypesOfEachDatabase() throws Exception {
        // Built by hand because the key type is Identity, which the helpers write as a generated
        // key: int IDENTITY on HSQLDB, serial8 on PostgreSQL.
        Table identity = new Table("Counter", Arrays.asList(new Column[] {
            new Column("idPK", Identity.class, true, null), new Column("label", String.class, false, null)}));
        // The three statements are joined and searched for fragments, so the test fixes parts of
        // the syntax but not the column order.
        String hsql = ddl(new HsqlSchemaHelper(), Shop.Customer.class) + ddl(new HsqlSchemaHelper(), Shop.Line.class)
            + new HsqlSchemaHelper().createCreateTableCommand(identity);
        // On HSQLDB the composed key and the foreign key are written as table clauses after the
        // columns, and Boolean maps to BIT.
        assertContains(hsql, new String[] {"CREATE CACHED TABLE Customer", "idPK BIGINT NOT NULL PRIMARY KEY",
            "name VARCHAR(512)", "vip BIT", "since TIMESTAMP", "visits INTEGER", "tags OBJECT",
            "purchaseFKPK BIGINT NOT NULL", ", PRIMARY KEY (", ", FOREIGN KEY (purchaseFKPK) REFERENCES purchase",
            "idPK int IDENTITY PRIMARY KEY"});
        String pg = ddl(new PostgresqlSchemaHelper(), Shop.Customer.class) + ddl(new PostgresqlSchemaHelper(), Shop.Line.class)
            + new PostgresqlSchemaHelper().createCreateTableCommand(identity);
        // On PostgreSQL the foreign key is written inline after its column, Boolean maps to
        // BOOLEAN and ArrayList to BYTEA.
        assertContains(pg, new String[] {"CREATE TABLE Customer", "vip BOOLEAN", "since TIMESTAMP", "tags BYTEA",
            "purchaseFKPK BIGINT NOT NULL  REFERENCES purchase", "idPK serial8 NOT NULL PRIMARY KEY"});

        // a null Boolean is bound as BOOLEAN, the type of the PostgreSQL column
        final int[] nullType = {0};
        // A proxy PreparedStatement that records the type argument of setNull; every call on it
        // returns null.
        PreparedStatement recorder = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PreparedStatement.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("setNull")) {
                        nullType[0] = ((Integer) args[1]).intValue();
                    }
                    return null;
                }
            });
        Shop.Customer c = new Shop.Customer();
        assertNull(c.vip);
        // The setter found for Boolean binds the null vip field of c at parameter 1 of the
        // recording statement.
        FieldSetterManager.DEFAULT_FIELD_SETTER_MANAGER.findSetter(Boolean.class, null)
            .setStatement(recorder, 1, Shop.Customer.class.getField("vip"), c);
        assertEquals(Types.BOOLEAN, nullType[0]);
    }

    /**
     * Create statement for the table parsed from a class, as the given helper writes it.
     */
    private static String ddl(DatabaseSchemaHelper helper, Class c) throws Exception {
        return helper.createCreateTableCommand(ClassParser.parse(c));
    }

    /**
     * On failure the message shows the missing fragment and the whole text.
     */
    private static void assertContains(String s, String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            assertTrue(parts[i] + " not in " + s, s.indexOf(parts[i]) >= 0);
        }
    }
}
