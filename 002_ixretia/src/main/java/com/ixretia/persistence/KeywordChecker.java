/*
 * Keeps a fixed list of SQL reserved words and answers whether a table or column name is one of
 * them, ignoring case. At class load the word array is copied into a hash set. isKeyword then
 * upper-cases the name and does a single set lookup. Nothing in the class changes the set after it
 * is built, and the class has no instances.
 */
package com.ixretia.persistence;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Knows the words that are reserved in SQL-92 or in one of the databases the layer supports
 * (HSQLDB, PostgreSQL, Oracle, MS SQL, MySQL, DB2, Sybase) and so cannot name a table or column.
 */
public class KeywordChecker {

    /**
     * Every entry must be written in upper case, because isKeyword upper-cases the name before the
     * lookup and a lower-case entry would never match. A word listed twice is harmless, since the
     * set keeps only one copy. The comma after the last entry is allowed in a Java array
     * initializer.
     */
    private static final String[] KEYWORDS = {
        // SQL-92
        "ABSOLUTE", "ACTION", "ADD", "ALL", "ALLOCATE", "ALTER", "AND", "ANY", "ARE", "AS", "ASC",
        "ASSERTION", "AT", "AUTHORIZATION", "AVG", "BEGIN", "BETWEEN", "BIT", "BIT_LENGTH", "BOTH",
        "BY", "CASCADE", "CASCADED", "CASE", "CAST", "CATALOG", "CHAR", "CHARACTER", "CHAR_LENGTH",
        "CHARACTER_LENGTH", "CHECK", "CLOSE", "COALESCE", "COLLATE", "COLLATION", "COLUMN", "COMMIT",
        "CONNECT", "CONNECTION", "CONSTRAINT", "CONSTRAINTS", "CONTINUE", "CONVERT", "CORRESPONDING",
        "COUNT", "CREATE", "CROSS", "CURRENT", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
        "CURRENT_USER", "CURSOR", "DATE", "DAY", "DEALLOCATE", "DEC", "DECIMAL", "DECLARE", "DEFAULT",
        "DEFERRABLE", "DEFERRED", "DELETE", "DESC", "DESCRIBE", "DESCRIPTOR", "DIAGNOSTICS",
        "DISCONNECT", "DISTINCT", "DOMAIN", "DOUBLE", "DROP", "ELSE", "END", "ESCAPE", "EXCEPT",
        "EXCEPTION", "EXEC", "EXECUTE", "EXISTS", "EXTERNAL", "EXTRACT", "FALSE", "FETCH", "FIRST",
        "FLOAT", "FOR", "FOREIGN", "FOUND", "FROM", "FULL", "GET", "GLOBAL", "GO", "GOTO", "GRANT",
        "GROUP", "HAVING", "HOUR", "IDENTITY", "IMMEDIATE", "IN", "INDICATOR", "INITIALLY", "INNER",
        "INPUT", "INSENSITIVE", "INSERT", "INT", "INTEGER", "INTERSECT", "INTERVAL", "INTO", "IS",
        "ISOLATION", "JOIN", "KEY", "LANGUAGE", "LAST", "LEADING", "LEFT", "LEVEL", "LIKE", "LOCAL",
        "LOWER", "MATCH", "MAX", "MIN", "MINUTE", "MODULE", "MONTH", "NAMES", "NATIONAL", "NATURAL",
        "NCHAR", "NEXT", "NO", "NOT", "NULL", "NULLIF", "NUMERIC", "OCTET_LENGTH", "OF", "ON", "ONLY",
        "OPEN", "OPTION", "OR", "ORDER", "OUTER", "OUTPUT", "OVERLAPS", "PAD", "PARTIAL", "POSITION",
        "PRECISION", "PREPARE", "PRESERVE", "PRIMARY", "PRIOR", "PRIVILEGES", "PROCEDURE", "PUBLIC",
        "READ", "REAL", "REFERENCES", "RELATIVE", "RESTRICT", "REVOKE", "RIGHT", "ROLLBACK", "ROWS",
        "SCHEMA", "SCROLL", "SECOND", "SECTION", "SELECT", "SESSION", "SESSION_USER", "SET", "SIZE",
        "SMALLINT", "SOME", "SPACE", "SQL", "SQLCODE", "SQLERROR", "SQLSTATE", "SUBSTRING", "SUM",
        "SYSTEM_USER", "TABLE", "TEMPORARY", "THEN", "TIME", "TIMESTAMP", "TIMEZONE_HOUR",
        "TIMEZONE_MINUTE", "TO", "TRAILING", "TRANSACTION", "TRANSLATE", "TRANSLATION", "TRIM", "TRUE",
        "UNION", "UNIQUE", "UNKNOWN", "UPDATE", "UPPER", "USAGE", "USER", "USING", "VALUE", "VALUES",
        "VARCHAR", "VARYING", "VIEW", "WHEN", "WHENEVER", "WHERE", "WITH", "WORK", "WRITE", "YEAR",
        "ZONE",
        // PostgreSQL, HSQLDB, MySQL
        "ANALYSE", "ANALYZE", "ARRAY", "BINARY", "BOOLEAN", "CALL", "DO", "ILIKE", "INDEX", "KEYS",
        "LIMIT", "NOTNULL", "OFFSET", "OVER", "REGEXP", "RETURNING", "RLIKE", "SHOW", "WINDOW",
        // Oracle
        "ACCESS", "AUDIT", "CLUSTER", "COMMENT", "COMPRESS", "EXCLUSIVE", "FILE", "IDENTIFIED",
        "INCREMENT", "INITIAL", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MODE", "MODIFY", "NOAUDIT",
        "NOCOMPRESS", "NOWAIT", "NUMBER", "OFFLINE", "ONLINE", "PCTFREE", "RAW", "RENAME",
        "RESOURCE", "ROW", "ROWID", "ROWNUM", "SHARE", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE",
        "UID", "VALIDATE", "VARCHAR2",
        // MS SQL, Sybase, DB2
        "BACKUP", "BREAK", "BROWSE", "BULK", "CHECKPOINT", "CLUSTERED", "COMPUTE", "CONTAINS",
        "DATABASE", "DBCC", "DENY", "DISK", "DUMP", "ERRLVL", "EXIT", "FILLFACTOR", "FREETEXT",
        "FUNCTION", "HOLDLOCK", "KILL", "LINENO", "LOAD", "NOCHECK", "NONCLUSTERED", "OFF",
        "OFFSETS", "PERCENT", "PLAN", "PRINT", "PROC", "RAISERROR", "READTEXT", "RECONFIGURE",
        "REPLICATION", "RESTORE", "RETURN", "ROWCOUNT", "RULE", "SAVE", "SETUSER", "SHUTDOWN",
        "STATISTICS", "TEXTSIZE", "TOP", "TRAN", "TRIGGER", "TRUNCATE", "USE", "WAITFOR", "WHILE",
        "WRITETEXT",
    };

    /**
     * Built once from the array so that each lookup is a hash probe rather than a scan of several
     * hundred strings. The contains test compares the strings by equals.
     */
    private static final Set KEYWORD_SET = new HashSet(Arrays.asList(KEYWORDS));

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * method.
     */
    private KeywordChecker() {
    }

    /**
     * @param name table or column name
     * @return true if the name, in any case, is a reserved word
     */
    public static boolean isKeyword(String name) {
        return KEYWORD_SET.contains(name.toUpperCase(Locale.ENGLISH));
    }
}
