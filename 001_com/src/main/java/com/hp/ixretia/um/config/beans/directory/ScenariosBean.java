/*
 * Holds the list of scenarios and a scenarios type that comes either from the field annotated with
 * shared.um.scenarios.type or from setType.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationRefreshable;
import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.Directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScenariosBean implements Directory.Scenarios, ConfigurationRefreshable {

    @ConfigurationPropertyNameAware("shared.um.scenarios.type")
    private volatile String type = null;

    /*
    * type set explicitly through the setter; takes precedence over the configured type
    */
    private String setterType = null;

    private Scenario[] scenarios = null;

    public ScenariosBean() {
    }

    public String getType() {
        // Example: with the field holding X, getType returns X; after setType("Y") it returns Y;
        // setType(null) makes it fall back to X.
        return setterType != null ? setterType : type;
    }

    /**
     * Writes only the override; the annotated field is never changed here.
     */
    public void setType(String type) {
        this.setterType = type;
    }

    public void setType() {
        throw new NotImplementedException(new L10nUserManagement(
                "NotImplementedException.MethodNotImplemented_RP1", new String[]{"setType()"}));

    }

    public Scenario[] getScenario() {
        return scenarios;
    }

    public void setScenario(Scenario[] scenario) {
        scenarios = scenario;
    }

    /**
     * Copies into a new array on each add, keeping order and duplicates.
     */
    public void addScenario(Scenario scenario) {
        List scenarioList;
        if (scenarios != null) {
            scenarioList = new ArrayList(Arrays.asList(scenarios));
        } else {
            scenarioList = new ArrayList();
        }
        scenarioList.add(scenario);
        scenarios = (Scenario[]) scenarioList.toArray(new Scenario[scenarioList.size()]);
    }

    public Scenario newScenario() {
        return new ScenarioBean();
    }
}
