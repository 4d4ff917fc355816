/*
 * Root configuration object holding a single Directory; newDirectory builds an empty DirectoryBean
 * without storing it, so the caller must pass it to setDirectory.
 */
package com.hp.ixretia.um.config.beans.directory;

import com.hp.ixretia.um.config.Configuration;
import com.ixretia.uddi.account.config.Directory;
import com.ixretia.uddi.account.config.DirectoryConfig;

public class DirectoryConfigBean implements DirectoryConfig, Configuration {

    private Directory directory = null;

    public DirectoryConfigBean() {
    }

    public Directory getDirectory() {
        return directory;
    }

    public Directory newDirectory() {
        return new DirectoryBean();
    }

    public void setDirectory(Directory directory) {
        this.directory = directory;
    }
}
