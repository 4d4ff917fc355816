/*
 * Drives DbPersistenceWaspModule through load, init and destroy, with the configuration directory
 * taken from the system property wasp.db.config.dir, which clearProperty removes after each test.
 * The main test writes a table and checks that destroy shuts HSQLDB down and destroys the
 * configuration registry. It then loads again and reads the row back from the files. Two more
 * tests cover a missing directory and a request for a configuration that was never loaded.
 */
package com.ixretia.uddi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.persistence.waspmodule.DbPersistenceWaspModule;
import com.ixretia.uddi.config.ConfigHelper;
import com.ixretia.uddi.config.ConfigurationException;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import org.garnetor.wasp.WaspInternalException;
import org.junit.After;
import org.junit.Test;

/**
 * Job 2: the host starts the database layer through DbPersistenceWaspModule and stops it again.
 */
public class DbModuleTest {

    @After
    public void clearProperty() {
        System.clearProperty("wasp.db.config.dir");
    }

    @Test
    public void loadGivesWorkingDatabaseAndDestroyShutsItDown() throws Exception {
        // A test configuration without extra mappings; the module reads its directory path from
        // the property.
        File conf = TestDatabase.conf("DbModuleTest", "");
        System.setProperty("wasp.db.config.dir", conf.getPath());
        DbPersistenceWaspModule module = new DbPersistenceWaspModule();
        module.load(null);
        module.init();
        // After load and init, the first registered configuration name is database.
        assertEquals("database", ConfigHelper.getConfigNames()[0]);

        TransactionManager tm = ApiManager.getApiManager().getDatabase().getTransactionManager();
        // A read-write transaction creates and fills a table, and commit makes the row part of the
        // database files that the second start reads.
        tm.beginReadWrite();
        tm.getConnection().executeUpdate("CREATE TABLE started (id INT)");
        tm.getConnection().executeUpdate("INSERT INTO started VALUES (7)");
        tm.commit();
        // HSQLDB keeps a .lck file beside the database files while it is open, so the file's
        // removal after destroy shows a real shutdown.
        File lock = new File(TestDatabase.dbFile("DbModuleTest") + ".lck");
        assertTrue("HSQLDB holds its lock while running", lock.exists());

        module.destroy();
        assertFalse("SHUTDOWN releases the database files", lock.exists());
        try {
            ConfigHelper.getConfigNames();
            fail("the registry is destroyed too");
        } catch (ConfigurationException e) {
            // After destroy the registry refuses queries with error 11012.
            assertEquals(11012, e.getErrorCode());
        }

        // The data was written to the files: a new start reads it back.
        module.load(null);
        // Reloading the database configuration after load opens the database again; the
        // transaction manager obtained before destroy is used again here.
        ConfigHelper.reload("database");
        tm.beginReadOnly();
        ConnectionMonitor conn = tm.getConnection();
        Statement stmt = conn.createStatement();
        ResultSet rs = conn.executeQuery(stmt, "SELECT id FROM started");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
        // The statement is closed through the ConnectionMonitor that created it, and end()
        // finishes the read-only transaction before the module is destroyed.
        conn.close(stmt);
        tm.end();
        module.destroy();
    }

    @Test
    public void loadFailsOnUnreadableDirectory() {
        // A directory that does not exist: load wraps the ConfigurationException in
        // WaspInternalException, and the cause carries code 11002 and its message.
        System.setProperty("wasp.db.config.dir", "target/DbModuleTest-missing");
        try {
            new DbPersistenceWaspModule().load(null);
            fail();
        } catch (WaspInternalException e) {
            assertEquals(11002, ((ConfigurationException) e.getCause()).getErrorCode());
            assertTrue(e.getCause().getMessage().startsWith("(11002) Cannot read the configuration directory"));
        }
    }

    @Test
    public void databaseOfUnloadedConfigurationFails() throws Exception {
        // An existing but empty directory loads without error, yet asking for the configuration
        // nodb fails with 11001 and a message that names database.xml.
        File empty = new File("target/DbModuleTest-empty");
        empty.mkdirs();
        System.setProperty("wasp.db.config.dir", empty.getPath());
        DbPersistenceWaspModule module = new DbPersistenceWaspModule();
        module.load(null);
        try {
            ApiManager.getApiManager("nodb");
            fail();
        } catch (DatabaseCoreException e) {
            assertEquals(11001, e.getErrorCode());
            assertTrue(e.getMessage().contains("The configuration nodb is not loaded."));
            assertTrue(e.getMessage().contains("database.xml"));
        } finally {
            // The configuration name is set back to database in every case, so later tests keep
            // using it.
            ApiManager.setConfigName("database");
        }
        module.destroy();
    }
}
