package com.ixretia.persistence;

/**
 * Decides whether a failed persistence operation is tried again.
 */
public interface RetryPolicy {

    /**
     * @param attempt number of the attempt that failed, 1 for the first one
     * @param lastFailure the failure of that attempt
     * @return below 0 to give up and rethrow lastFailure, 0 to retry at once, above 0 the number
     *         of milliseconds to wait before the next attempt
     */
    long getRetryTimeout(int attempt, PersistenceException lastFailure);
}
