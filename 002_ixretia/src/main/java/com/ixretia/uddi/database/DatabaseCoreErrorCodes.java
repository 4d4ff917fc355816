package com.ixretia.uddi.database;

/**
 * Class contains error codes for JdbcDatabase
 */
public class DatabaseCoreErrorCodes {

    /**
     * The JDBC driver class was not found in the classpath.
     */
    public static final int ERROR_JDBC_DRIVER_NOT_FOUND = 12001;


    //
    // Drivermanager codes
    //
    public static final int ERROR_DRIVER_NOT_FOUND = 12011;
    /**
     * Codes come in blocks of ten per area (1201x driver loading, 1202x connection, 1203x
     * transaction, 1204x configuration). The message keys used with them embed the same number,
     * e.g. ERROR_12011_... with 12011.
     */
    public static final int ERROR_DRIVER_INSTANTIATION = 12012;
    public static final int ERROR_DRIVER_ILLEGAL_ACCESS = 12013;

    //
    // Connection codes
    //
    public static final int ERROR_OBTAIN_CONNECTION = 12021;


    //
    // Transaction codes
    //
    public static final int ERROR_NO_TRANSACTION = 12031;
    public static final int ERROR_IN_TRANSACTION = 12032;
    public static final int ERROR_COMMIT_ROLLBACK = 12033;
    public static final int ERROR_END_TRANSACTION = 12034;
    public static final int ERROR_STATEMET_NOT_CLOSED = 12035;

    //
    // Configuration codes
    //
    public static final int ERROR_NO_CONFIGURATION = 12041;
    /**
     * Used with a message parameter naming the missing element path, e.g.
     * "database/driverProperty/type".
     */
    public static final int ERROR_MISSING_ELEMENT = 12042;
    public static final int ERROR_MISSING_DB_MAPPINGS = 12043;
    public static final int ERROR_MISSING_DB_MAPPING = 12044;

    //
    // Component loading codes
    //
    public static final int ERROR_COMPONENT_NOT_FOUND = 12051;
    public static final int ERROR_COMPONENT_INSTANTIATION = 12052;
    public static final int ERROR_COMPONENT_ILLEGAL_ACCESS = 12053;

    //
    // Statement and resultset manipulation codes
    //
    public static final int ERROR_UNCLOSED_STATEMENT = 12061;
    public static final int ERROR_CLOSE_CONNECTION = 12062;


}
