/*
 * Stand-in for the maker's marker of configuration beans whose properties may be refreshed at run
 * time (outside code that can't be had here).
 */
package com.hp.ixretia.configuration.refresh;

public interface ConfigurationRefreshable {
}
