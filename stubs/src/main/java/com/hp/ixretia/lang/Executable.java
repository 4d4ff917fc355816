/*
 * Stand-in for the maker's generic unit of work (outside code that can't be had here). The project
 * only passes it on, so it declares no member.
 */
package com.hp.ixretia.lang;

public interface Executable<T> {
}
