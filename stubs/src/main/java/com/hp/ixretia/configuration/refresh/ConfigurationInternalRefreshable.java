/*
 * Stand-in for the maker's callback interface told of a configuration refresh (outside code that
 * can't be had here). The host calls onNewConfiguration with the changed properties.
 */
package com.hp.ixretia.configuration.refresh;

import com.hp.ixretia.lang.Executable;

import java.util.Map;

public interface ConfigurationInternalRefreshable {

    /**
     * @param refreshExecutable the refresh being run (may be null)
     * @param changedProperties changed property names mapped to their new values
     */
    void onNewConfiguration(Executable<Void> refreshExecutable, Map<String, ?> changedProperties);
}
