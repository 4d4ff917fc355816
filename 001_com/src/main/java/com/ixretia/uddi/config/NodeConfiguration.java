/*
 * Holds node settings in public static fields, filled when the class loads and again on each
 * reload call. reload fetches the configuration named "node" from the configuration manager, casts
 * it to NodeConfig and copies its five values. Any failure becomes an unchecked exception, so a
 * failure during class loading leaves the class unusable.
 */
package com.ixretia.uddi.config;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.L10n;
import org.hp.ixretia.localization.LocalizedRuntimeException;

public class NodeConfiguration {

    private static final Log log = LogFactory.getLog(NodeConfiguration.class);

    public static final String configName = "node";

    public static String OPERATOR_NAME;
    public static String OPERATIONAL_BUSINESS_KEY;
    public static String OPERATIONAL_BUSINESS_KEY_V2;

    public static String WEB_UI_URL;
    public static String DEFAULT_KEY_GENERATOR;

    static {
        reload();
    }

    public static void reload() {
        try {
            NodeConfig config = (NodeConfig) ConfigManager.getInstance().getConfiguration(configName);
            initNodeConfiguration(config);
        } catch (Exception e) {
            // Checked and unchecked failures from the lookup, the cast or the copy are all
            // rethrown wrapped in RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Public, so a caller can install a NodeConfig directly without the manager. A null argument
     * logs the localized error and throws, leaving the fields with their previous values.
     */
    public static void initNodeConfiguration(NodeConfig nodeConfig) {
        if (nodeConfig != null) {
            OPERATOR_NAME = nodeConfig.getOperatorName();
            WEB_UI_URL = nodeConfig.getWebUIUrl();
            DEFAULT_KEY_GENERATOR = nodeConfig.getDefaultKeyGenerator();
            OPERATIONAL_BUSINESS_KEY = nodeConfig.getOperationalBusinessKey();
            OPERATIONAL_BUSINESS_KEY_V2 = nodeConfig.getOperationalBusinessKeyV2();
        } else {
            final L10n msg = new L10nUserManagement("ERROR_13013_InvalidNodeConfiguration");
            log.error(msg);
            throw new LocalizedRuntimeException(msg);
        }
	}
}
