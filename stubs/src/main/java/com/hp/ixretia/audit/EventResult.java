/*
 * Stand-in for the maker's audit event result (outside code that can't be had here).
 */
package com.hp.ixretia.audit;

public enum EventResult {
    INFO,
    ERROR
}
