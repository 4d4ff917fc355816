/*
 * Mutable record for one loaded configuration: its name, the file it was read from, the local flag
 * and the saving period, built by ConfigHelper when the file is loaded.
 */
package com.ixretia.uddi.config;

import java.io.File;

/**
 * Configuration Information
 */
public class ConfigInfo {

    private String configName;
    private File configFile;
    private boolean local;
    /**
     * Milliseconds between scheduled flushes; ConfigHelper schedules none when this is 0 and uses
     * 2000 when reading the entry's value throws.
     */
    private int savingPeriod;

    public ConfigInfo(String configName, File file, boolean local, int savingPeriod) {
        this.configName = configName;
        this.configFile = file;
        this.local = local;
        this.savingPeriod = savingPeriod;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public File getConfigFile() {
        return configFile;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public int getSavingPeriod() {
        return savingPeriod;
    }

    public void setSavingPeriod(int savingPeriod) {
        this.savingPeriod = savingPeriod;
    }
}
