package com.ixretia.uddi.database;

import java.sql.SQLException;

/**
 * State of one thread's transaction: how deep begins are nested, whether any level is read-write,
 * whether a level has rolled back, and the transaction's id. Each begin opens a level; each end,
 * commit or rollback closes one. When the depth is back at 0, TransactionManager commits or rolls
 * back the connection.
 */
class TransactionInfo {

    private static long lastTransactionId = 0;

    private static synchronized long nextTransactionId() {
        return ++lastTransactionId;
    }

    private int deep = 0;
    private boolean readOnly = true;
    private final long transactionId = nextTransactionId();

    /**
     * Set when any level rolls back. The outermost commit then fails, so the work of a level that
     * rolled back is never committed by an outer level.
     */
    boolean rollback = false;

    void beginReadOnly() {
        deep++;
    }

    void beginReadWrite() {
        readOnly = false;
        deep++;
    }

    /* A level closed after the outermost one (e.g. a rollback after a failed commit) keeps 0. */
    void end() {
        if (deep > 0) {
            deep--;
        }
    }

    void rollback() {
        rollback = true;
        end();
    }

    void commit() throws SQLException {
        end();
        if (deep == 0 && rollback) {
            throw new SQLException("Transaction " + transactionId + " cannot be committed: a nested level has rolled it back");
        }
    }

    int getDeep() {
        return deep;
    }

    long getTransactionId() {
        return transactionId;
    }

    public String toString() {
        return "TransactionInfo[id=" + transactionId + ", deep=" + deep + (readOnly ? ", read-only" : ", read-write")
            + (rollback ? ", rollback" : "") + "]";
    }
}
