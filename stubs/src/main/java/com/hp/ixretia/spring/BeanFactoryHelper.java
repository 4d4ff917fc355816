/*
 * Stand-in for the host's Spring helper (outside code that can't be had here): a counted holder of
 * one Spring application context. The first use() loads the context from configContext.xml in the
 * host's configuration directory, the system property wasp.db.config.dir (by default conf/, the
 * directory the database layer reads database.xml from); the last release() closes it.
 */
package com.hp.ixretia.spring;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public final class BeanFactoryHelper {

    private static final String CONFIG_DIR_PROPERTY = "wasp.db.config.dir";
    private static final String CONTEXT_FILE = "configContext.xml";

    private static ConfigurableApplicationContext context;
    private static int users;

    private BeanFactoryHelper() {
    }

    public static synchronized void use() {
        if (context == null) {
            String dir = System.getProperty(CONFIG_DIR_PROPERTY, "conf");
            context = new FileSystemXmlApplicationContext("file:" + dir + "/" + CONTEXT_FILE);
        }
        users++;
    }

    public static synchronized Object getBean(String name) {
        if (context == null) {
            throw new IllegalStateException("BeanFactoryHelper.getBean(" + name + ") without use()");
        }
        return context.getBean(name);
    }

    public static synchronized void release() {
        if (users == 0) {
            throw new IllegalStateException("BeanFactoryHelper.release() without use()");
        }
        if (--users == 0) {
            ConfigurableApplicationContext closing = context;
            context = null;
            closing.close();
        }
    }
}
