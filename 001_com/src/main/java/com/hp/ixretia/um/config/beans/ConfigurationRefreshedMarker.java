/*
 * Records whether a configuration refresh touched any user-management setting. onNewConfiguration
 * is the refresh callback: while the flag is false it scans the changed property names and sets
 * the flag to true if one starts with "shared.um.". Once true, the flag stays true through later
 * refreshes until setUserManagementConfigurationRefreshed(false) is called. The flag is volatile,
 * so a thread polling isUserManagementConfigurationRefreshed sees the update without locking.
 */
package com.hp.ixretia.um.config.beans;

import com.hp.ixretia.configuration.refresh.ConfigurationInternalRefreshable;
import com.hp.ixretia.lang.Executable;
import com.hp.ixretia.um.config.Configuration;

import java.util.Iterator;
import java.util.Map;

public class ConfigurationRefreshedMarker  implements Configuration, ConfigurationInternalRefreshable {
    public static final String ACCOUNT_CONF_MARKER = "accountApi.configration.refreshedMarker";
    public static final String GROUP_CONF_MARKER = "groupApi.configration.refreshedMarker";
    public static final String USER_MANAGEMENT_CONFIGURATION_PREFIX = "shared.um.";

    private volatile boolean userManagementConfigurationRefreshed = false;

    public boolean isUserManagementConfigurationRefreshed() {
        return userManagementConfigurationRefreshed;
    }

    public void setUserManagementConfigurationRefreshed(boolean changed) {
        this.userManagementConfigurationRefreshed = changed;
    }

    public void onNewConfiguration(Executable<Void> refreshExecutable, Map<String, ?> changedProperties) {
        // The scan is skipped once the flag is set, so a later refresh with only unrelated keys
        // cannot turn it back to false.
        if (!isUserManagementConfigurationRefreshed()) {
            setUserManagementConfigurationRefreshed(checkRefreshExecuted(changedProperties));
        }
    }

    private boolean checkRefreshExecuted(Map<String, ?> changedProperties) {
        // A null or empty map counts as no user-management change.
        if (changedProperties == null || changedProperties.isEmpty()) {
            return false;
        }

        Iterator<?> entrySetIterator = changedProperties.entrySet().iterator();
        Map.Entry<String, ?> entry = null;
        while(entrySetIterator.hasNext()) {
            entry = (Map.Entry<String, ?>) entrySetIterator.next();
            // Case-sensitive prefix test: "shared.um.account.backend.type" matches, while
            // "shared.umx" and "Shared.um.x" do not. The first match ends the scan.
            if (entry.getKey().startsWith(USER_MANAGEMENT_CONFIGURATION_PREFIX)) {
                return true;
            }
        }

        return false;
    }
}
