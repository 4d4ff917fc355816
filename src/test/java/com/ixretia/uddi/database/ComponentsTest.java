/*
 * Tests how ApiManager finds and builds database components by class or interface name, using a
 * test configuration that maps the Counter interface to CountingApi. One ApiManager is set up for
 * the whole class, and its database is shut down afterwards. The tests cover four cases: instances
 * from getApiInstance are cached and initialised once, and a registered AbstractManager is
 * initialised again on reload. getDatabaseDependantInstance builds a new object per call, and
 * unusable names fail with distinct error codes.
 */
package com.ixretia.uddi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.uddi.config.ConfigHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 4: components looked up by interface name through ApiManager.
 */
public class ComponentsTest {

    /** The interface name mapped in backendMapping. */
    public interface Counter {
    }

    /**
     * Counts the two init paths separately, init(ApiManager) from DatabaseApi and init() from
     * AbstractManager, so the tests can tell the first creation apart from a configuration reload.
     */
    public static class CountingApi extends DatabaseApi implements AbstractManager, Counter {
        int apiInits;
        int managerInits;

        public void init(ApiManager apiManager) throws DatabaseCoreException {
            super.init(apiManager);
            apiInits++;
        }

        public void init() {
            managerInits++;
        }
    }

    /** Its manager init fails the first time, as when what it needs is not up yet. */
    public static class LateApi extends DatabaseApi implements AbstractManager {
        /**
         * Static, so it counts attempts across every instance created; the first call throws and
         * later ones succeed.
         */
        static int attempts;
        boolean ready;

        public void init() throws DatabaseCoreException {
            if (attempts++ == 0) {
                throw new DatabaseCoreException(12021, "not up yet");
            }
            ready = true;
        }
    }

    /**
     * Abstract, so it cannot be instantiated; the test expects code 12052 for it.
     */
    public abstract static class AbstractApi extends DatabaseApi {
    }

    /**
     * Has only a private constructor, so it cannot be created from outside; the test expects code
     * 12053.
     */
    public static class HiddenApi extends DatabaseApi {
        private HiddenApi() {
        }
    }

    private static ApiManager am;

    @BeforeClass
    public static void start() throws Exception {
        // Writes a database configuration whose extra XML maps Counter to CountingApi, and loads
        // it into ConfigHelper before the ApiManager is fetched.
        ConfigHelper.init(TestDatabase.conf("ComponentsTest",
            "<interfaceMapping interfaceName=\"" + Counter.class.getName() + "\" className=\"" + CountingApi.class.getName() + "\"/>").getPath());
        am = ApiManager.getApiManager();
    }

    @AfterClass
    public static void stop() {
        // The database is shut down first, while the configuration registry still exists.
        am.getDatabase().shutdown();
        ConfigHelper.destroy();
    }

    @Test
    public void mappedApiIsOneCachedInstanceInitialisedOnce() throws Exception {
        CountingApi api = (CountingApi) am.getApiInstance(Counter.class.getName());
        assertTrue(api == am.getApiInstance(Counter.class.getName()));
        // The interface name and the mapped class name both reach one cached instance, and each
        // init path has run once.
        assertTrue("the mapped class name finds the same instance", api == am.getApiInstance(CountingApi.class.getName()));
        assertEquals(1, api.apiInits);
        assertEquals(1, api.managerInits);

        // A registered manager initialises again when its configuration reloads.
        ConfigHelper.reload("database");
        // Reloading database reruns only init(); init(ApiManager) is not repeated.
        assertEquals(2, api.managerInits);
        assertEquals(1, api.apiInits);
    }

    @Test
    public void failedInitRunsAgainOnTheNextRequest() throws Exception {
        try {
            am.getApiInstance(LateApi.class.getName());
            fail();
        } catch (DatabaseCoreException e) {
            assertEquals(12021, e.getErrorCode());
        }
        // The next request for the same name runs init again, and it returns an instance that is
        // ready.
        assertTrue(((LateApi) am.getApiInstance(LateApi.class.getName())).ready);
    }

    @Test
    public void databaseDependantInstanceIsNewEachCall() throws Exception {
        DatabaseApi first = am.getDatabaseDependantInstance(Shutdown.class.getName());
        // The Shutdown interface name yields the HSQLDB implementation class, and each call
        // returns a different object.
        assertEquals(com.ixretia.uddi.database.hsql.Shutdown.class, first.getClass());
        assertTrue(first != am.getDatabaseDependantInstance(Shutdown.class.getName()));
        // An interface without mapping names its own class.
        assertEquals(DatabaseApiManager.class, am.getDatabaseDependantInstance(DatabaseApiManager.class.getName()).getClass());
    }

    @Test
    public void unusableComponentsFailWithTheirCodes() {
        // Three ways to fail: a class that does not exist, an abstract class, and a class without
        // a public constructor. Both lookup methods report the same code, and the getApiInstance
        // message contains the name.
        String[] names = {"com.ixretia.NoSuchApi", AbstractApi.class.getName(), HiddenApi.class.getName()};
        int[] codes = {12051, 12052, 12053};
        for (int i = 0; i < names.length; i++) {
            try {
                am.getApiInstance(names[i]);
                fail(names[i]);
            } catch (DatabaseCoreException e) {
                assertEquals(codes[i], e.getErrorCode());
                assertTrue(e.getMessage().contains(names[i]));
            }
            try {
                am.getDatabaseDependantInstance(names[i]);
                fail(names[i]);
            } catch (DatabaseCoreException e) {
                assertEquals(codes[i], e.getErrorCode());
            }
        }
    }
}
