/*
 * Timer task that writes one configurator's pending changes by calling flush on each run;
 * ConfigHelper schedules one per configuration with a nonzero saving period.
 */
package com.ixretia.uddi.config;

import com.garnetor.debug.Category;

import java.util.TimerTask;

import org.garnetor.config.IConfigurator;

/**
 * Periodically write changes in the configuration to the disk
 */
class FlushDaemon extends TimerTask {

    private Category cat = Category.getCategory("application_core:com.ixretia.uddi.config.ConfigHelper.FlushDaemon");

    private IConfigurator configurator;

    FlushDaemon(IConfigurator configurator) {
        this.configurator = configurator;
    }

    public void run() {
        try {
            configurator.flush();
        }
        catch(Throwable e) {
            // Failures are logged at debug level and swallowed, because an uncaught throwable
            // would end the shared Timer thread and stop flushes of every configuration.
            cat.debug("Can't flush configuration", e);
        }
    }
}
