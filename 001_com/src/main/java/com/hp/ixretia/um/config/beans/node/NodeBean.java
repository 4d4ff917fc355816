package com.hp.ixretia.um.config.beans.node;

import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.config.NodeConfig;

/**
 * Configuration of the UDDI node.
 */
public class NodeBean implements NodeConfig, Configuration {

    /**
     * All five settings start as null and stay null until their setter is called. Getters return
     * them unchanged, so callers must handle null.
     */
    private String operatorName = null;
    private String operationalBusinessKey = null;
    private String operationalBusinessKeyV2 = null;
    private String webUiUrl = null;
    private String defaultKeyGenerator = null; 

    /**
     * operator name
     *
     * @direction IN
     */
    public void setOperatorName(String operatorName) {
        // The value is stored as given. Nothing checks it for null or empty.
        this.operatorName = operatorName;
    }

    /**
     * operator name
     *
     * @direction OUT
     */
    public String getOperatorName() {
        return operatorName;
    }

    /**
     * A business key for the 1.0 infrastructure node.
     *
     * @direction IN
     */
    public void setOperationalBusinessKey(String bk) {
        // The 1.0 and 2.0 business keys are held separately, so setting one never changes the
        // other.
        operationalBusinessKey = bk;
    }

    /**
     * A business key for the 1.0 infrastructure node.
     *
     * @direction OUT
     */
    public String getOperationalBusinessKey() {
        return operationalBusinessKey;
    }

    /**
     * A business key for the 2.0 infrastructure node.
     *
     * @direction IN
     */
    public void setOperationalBusinessKeyV2(String bk) {
        operationalBusinessKeyV2 = bk;
    }

    /**
     * A business key for the 2.0 infrastructure node.
     *
     * @direction OUT
     */
    public String getOperationalBusinessKeyV2() {
        return operationalBusinessKeyV2;
    }

    /**
     * operator web UI
     *
     * @direction IN
     */
    public void setWebUIUrl(String webUIUrl) {
        this.webUiUrl = webUIUrl;
    }

    /**
     * operator web UI
     *
     * @direction OUT
     */
    public String getWebUIUrl() {
        return webUiUrl;
    }

    /**
     * Key generator used by default.
     *
     * @direction IN
     */
    public void setDefaultKeyGenerator(String generator) {
        // The generator name is stored as given and is not checked here.
        this.defaultKeyGenerator = generator;
    }

    /**
     * Key generator used by default.
     *
     * @direction OUT
     */
    public String getDefaultKeyGenerator() {
        return defaultKeyGenerator;
    }
}
