/*
 * Checks the static ConfigHelper registry on a configuration directory that TestDatabase.conf
 * makes for each test and files() then extends. The extra files are other.xml with one config
 * entry, notes.xml with none and skipped.XML with an upper-case extension. The assertions show
 * that only database and other are loaded. ConfigHelper keeps its state statically, so destroy()
 * after each test empties it before the next init. Tests that check flushing or reloading call
 * destroy or reload between steps. Failures are checked by ConfigurationException error codes and
 * messages.
 */
package com.ixretia.uddi.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnetor.config.xml.XMLConfigurator;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.Database;
import com.ixretia.uddi.database.TestDatabase;
import com.ixretia.uddi.database.config.DatabaseConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.garnetor.config.Configurable;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 1: the registry of configuration files.
 */
public class ConfigHelperTest {

    private File dir;

    @Before
    public void files() throws Exception {
        // The directory already holds the database configuration, since init finds "database"
        // beside "other".
        dir = TestDatabase.conf("ConfigHelperTest", "");
        write("other.xml", "<configuration><config name=\"other\" savingPeriod=\"0\" local=\"true\"/></configuration>");
        // notes.xml has no config element and adds no name.
        write("notes.xml", "<configuration><comment>no config entry</comment></configuration>");
        // skipped.XML is not loaded, so only files ending in lower-case .xml count.
        write("skipped.XML", "<configuration><config name=\"skipped\"/></configuration>");
    }

    @After
    public void destroy() {
        // Empties the static registry for the next test; changedValueIsFlushedToTheFile shows it
        // also writes changed values back to their files.
        ConfigHelper.destroy();
    }

    private void write(String name, String xml) throws Exception {
        Files.write(new File(dir, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void initLoadsEveryConfigurationOfTheDirectory() throws Exception {
        ConfigHelper.init(dir.getPath());
        String[] names = ConfigHelper.getConfigNames();
        // Sorted because the order of getConfigNames isn't part of the contract tested.
        Arrays.sort(names);
        assertArrayEquals(new String[] {"database", "other"}, names);
        assertEquals(dir.getPath(), ConfigHelper.getConfigDirectory());
        assertEquals(2, ConfigHelper.getConfigurators().length);
        assertEquals(2, ConfigHelper.getConfigInfos().length);

        ConfigInfo other = ConfigHelper.getConfigInfo("other");
        assertTrue(other.isLocal());
        // savingPeriod 0 comes from other.xml; the database entry's 2000 and local false come from
        // its own file.
        assertEquals(0, other.getSavingPeriod());
        assertEquals("other.xml", other.getConfigFile().getName());
        ConfigInfo database = ConfigHelper.getConfigInfo("database");
        assertFalse(database.isLocal());
        assertEquals(2000, database.getSavingPeriod());

        Configurable config = ConfigHelper.getConfigurable("database");
        assertEquals("database", config.getName());
        DatabaseConfig db = (DatabaseConfig) config.narrow(DatabaseConfig.class);
        assertEquals("hsql", db.getDatabase().getDriverProperty().getType());
        assertEquals(2, db.getDatabase().getConnectionPool().getDefaultPoolSize());
    }

    @Test
    public void initFromHostReferenceLoadsItsDirectory() throws Exception {
        // The host's own file names the directory relative to itself.
        File host = new File(dir.getParentFile(), "host.xml");
        Files.write(host.toPath(), "<configuration uddiConfigDir=\"conf\"><service/></configuration>".getBytes(StandardCharsets.UTF_8));
        XMLConfigurator configurator = new XMLConfigurator();
        Map params = new HashMap();
        // wasp.location gives the directory and wasp.config.location the file name from which
        // XMLConfigurator reads host.xml.
        params.put("wasp.location", host.getParent());
        params.put("wasp.config.location", host.getName());
        configurator.init(params);
        ConfigHelper.init(configurator.getTopEntries("service")[0]);
        assertEquals(2, ConfigHelper.getConfigNames().length);
        // Both sides are compared as canonical files because the loaded directory is built from
        // the host's location and the relative "conf".
        assertEquals(dir, new File(ConfigHelper.getConfigDirectory()).getCanonicalFile());
    }

    @Test
    public void changedValueIsFlushedToTheFile() throws Exception {
        // Naming a file restricts loading to other.xml.
        ConfigHelper.init(dir.getPath(), "other.xml");
        ConfigHelper.Config config = (ConfigHelper.Config) ConfigHelper.getConfigurable("other").narrow(ConfigHelper.Config.class);
        // The change lives only in memory until destroy writes it out.
        config.setLocal(false);
        ConfigHelper.destroy();
        assertTrue(new String(Files.readAllBytes(new File(dir, "other.xml").toPath()), StandardCharsets.UTF_8).contains("local=\"false\""));
        // Reloading from disk shows the flushed value persisted.
        ConfigHelper.init(dir.getPath(), "other.xml");
        assertFalse(ConfigHelper.getConfigInfo("other").isLocal());
    }

    @Test
    public void reloadFiresTheEventAndReinitialisesTheDatabase() throws Exception {
        ConfigHelper.init(dir.getPath());
        final List events = new ArrayList();
        EventManager.addListener(ConfigReloadEvent.EVENT_TYPE, new EventListener() {
            public void handle(Event event) {
                events.add(event);
            }
            public void init(Object config) {
            }
            public void destroy() {
            }
        });
        Database database = ApiManager.getApiManager().getDatabase();
        assertEquals("'a'", database.getQuoter().quote("a", true));

        // Switch the quoter of the hsql type and reload: the database layer takes the new one.
        DatabaseConfig.DatabaseMappings mappings = (DatabaseConfig.DatabaseMappings) ConfigHelper.getConfigurator("database")
            .getTopEntries("databaseMappings")[0].narrow(DatabaseConfig.DatabaseMappings.class);
        // Indices pick the first database mapping and its second interface mapping; the name check
        // guards that choice.
        DatabaseConfig.InterfaceMapping quoter = mappings.getDatabaseMapping()[0].getInterfaceMapping()[1];
        assertEquals("com.ixretia.uddi.database.Quoter", quoter.getInterfaceName());
        quoter.setClassName("com.ixretia.uddi.database.mssql.Quoter");
        ConfigHelper.reload("database");

        // The Database object fetched before the reload now quotes with the new class ('a' becomes
        // N'a'), so the reload replaced its quoter in place.
        assertEquals("N'a'", database.getQuoter().quote("a", true));
        // A reload of one name fires exactly one event, listing only that name.
        assertEquals(1, events.size());
        ConfigReloadEvent event = (ConfigReloadEvent) events.get(0);
        assertArrayEquals(new String[] {"database"}, event.getConfigNames());
        assertEquals("The configuration database has changed.", event.getMessage());

        // reload() with no name covers every loaded configuration, so the second event also
        // reports "other".
        ConfigHelper.reload();
        assertEquals(2, events.size());
        assertTrue(((ConfigReloadEvent) events.get(1)).isConfigReloaded("other"));
        // Shuts down the database this test reinitialised.
        database.shutdown();
    }

    @Test
    public void missingNamesAndUnloadedRegistryFail() throws Exception {
        ConfigHelper.init(dir.getPath());
        try {
            ConfigHelper.getConfigurable("nothing");
            fail();
        } catch (ConfigurationException e) {
            assertEquals(11001, e.getErrorCode());
            // Messages put the error code in parentheses before the text.
            assertEquals("(11001) The configuration nothing is not loaded.", e.getMessage());
        }
        try {
            // reload reports an unknown name with the same code as a lookup.
            ConfigHelper.reload("nothing");
            fail();
        } catch (ConfigurationException e) {
            assertEquals(11001, e.getErrorCode());
        }
        ConfigHelper.destroy();
        try {
            // After destroy, even a name that was loaded gives 11012 rather than 11001.
            ConfigHelper.getConfigurable("database");
            fail();
        } catch (ConfigurationException e) {
            assertEquals(11012, e.getErrorCode());
            assertEquals("(11012) No configuration is loaded.", e.getMessage());
        }
    }

    @Test
    public void duplicateNamesAndUnreadableDirectoryFail() throws Exception {
        // copy.xml reuses the name "other", so init fails and its message names the clash.
        write("copy.xml", "<configuration><config name=\"other\"/></configuration>");
        try {
            ConfigHelper.init(dir.getPath());
            fail();
        } catch (ConfigurationException e) {
            assertEquals(11004, e.getErrorCode());
            assertEquals("(11004) Two configuration files use the name other.", e.getMessage());
        }
        try {
            // A directory that doesn't exist gives 11002.
            ConfigHelper.init(dir.getPath() + "/none");
            fail();
        } catch (ConfigurationException e) {
            assertEquals(11002, e.getErrorCode());
        }
    }
}
