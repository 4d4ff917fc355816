package com.ixretia.uddi.database.config;

/**
 * Root of the database configuration. Database, DatabaseMappings and BackendMapping each have a
 * new method that creates a child element and get and set accessors.
 */
public interface DatabaseConfig {
     Database newDatabase();

     Database getDatabase();

     void setDatabase(Database database);


     DatabaseMappings newDatabaseMappings();

     DatabaseMappings getDatabaseMappings();

     void setDatabaseMappings(DatabaseMappings databaseMappings);


     BackendMapping newBackendMapping();

     BackendMapping getBackendMapping();

     void setBackendMapping(BackendMapping backendMapping);

    interface Database {
        DriverProperty newDriverProperty();

        DriverProperty getDriverProperty();

        void setDriverProperty(DriverProperty driverProperty);
        
        
        ConnectionPool newConnectionPool();

        ConnectionPool getConnectionPool();

        void setConnectionPool(ConnectionPool connectionPool);
    }

    /**
     * Mappings are held as an array. addDatabaseMapping appends one entry, and setDatabaseMapping
     * takes the whole array at once.
     */
    interface DatabaseMappings {
        DatabaseMapping newDatabaseMapping();

        DatabaseMapping[] getDatabaseMapping();

        void setDatabaseMapping(DatabaseMapping[] databaseMapping);

        void addDatabaseMapping(DatabaseMapping databaseMapping);
    }

    /**
     * A mapping groups interface-to-class entries under one type string.
     */
    interface DatabaseMapping {
         String getType();

        /**
         * Sets the value of the 'type' attribute.
         */
        void setType(String type);

        /**
         * Returns a newly created <code>InterfaceMapping</code> instance.
         */
        InterfaceMapping newInterfaceMapping();

        InterfaceMapping[] getInterfaceMapping();

        void setInterfaceMapping(InterfaceMapping[] interfaceMapping);

        /**
         * Adds the <code>InterfaceMapping</code> to the copllection <code>interfaceMapping</code>
         */
        void addInterfaceMapping(InterfaceMapping interfaceMapping);

    }

    interface InterfaceMapping {
        String getInterfaceName();

        /**
         * Sets the value of the 'interfaceName' attribute.
         */
        void setInterfaceName(String interfaceName);

        /**
         * Returns the value of the 'className' attribute.
         */
        String getClassName();

        /**
         * Sets the value of the 'className' attribute.
         */
        void setClassName(String className);
    }

    /**
     * Uses the same InterfaceMapping entries as DatabaseMapping but carries no type.
     */
    interface BackendMapping {
        /**
         * Returns a newly created <code>InterfaceMapping</code> instance.
         */
        InterfaceMapping newInterfaceMapping();

        InterfaceMapping[] getInterfaceMapping();

        void setInterfaceMapping(InterfaceMapping[] interfaceMapping);

        /**
         * Adds the <code>InterfaceMapping</code> to the copllection <code>interfaceMapping</code>
         */
        void addInterfaceMapping(InterfaceMapping interfaceMapping);

    }
}
